/*
 * Logs in as each seed user, opens the home screen and clicks tiles, report rows, personal rows
 * and side-menu rows by label or id. For each click it checks which activity class is started or
 * which toast is shown. The started screens are never created, so the home screen stays in front
 * for the following click.
 */
package com.fenridex.retailer.view;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Each user's tiles, tabs and side-menu rows open the screen their dispatch names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TileWalkTest {
    /**
     * Package prefix joined to each expected screen name; names such as more.LogFeedbackActivity
     * reach into subpackages.
     */
    private static final String A = "com.fenridex.retailer.view.activity.";

    private static void walk(Activity home, String[][] tiles) {
        for (String[] tile : tiles) {
            // Tiles arrive asynchronously, so each label is awaited before its row is clicked; the
            // label doubles as the assertion message.
            assertTrue(tile[0], await(() -> findText(home, tile[0]) != null));
            clickRow(findText(home, tile[0]));
            // A target starting with toast: is compared with the latest toast after its
            // six-character prefix is cut off. Any other target must name the next started
            // activity, and next() removes that intent, so each tile sees only its own.
            if (tile[1].startsWith("toast:"))
                assertTrue(tile[0], await(() -> tile[1].substring(6).equals(ShadowToast.getTextOfLatestToast())));
            else
                assertEquals(tile[0], A + tile[1], next(home).getComponent().getClassName());
        }
    }

    @Test
    public void retailerHomeTilesOpenTheirScreens() {
        // Logs in through the launcher, then opens the home screen from the intent the login
        // starts and lets its first replies arrive.
        Activity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        walk(home, new String[][]{
                {"收货确认", "ReceiveManageActivity"}, {"销售出库", "SendActivity"},
                {"退货", "ReturnBillManageActivity"}, {"调拨", "TransferManageActivity"},
                {"上传日志", "more.LogFeedbackActivity"}, {"单据确认", "BillConfirmActivity"},
                {"批量上传", "UploadBatchActivity"}, {"新建客户", "customer.CustomerAdminActivity"},
                {"积分", "IntegralManageActivity"}, {"返利", "RebateManageActivity"},
                {"溯源查询", "ResultActivity"}, {"盘点", "InventoryManageActivity"},
                {"投诉", "complaint.ComplaintListActivity"}, {"问卷调查", "QuestionnaireActivity"},
                {"数据管理", "WebviewActivity"}, {"数据下载", "toast:基础数据下载成功"}});
    }

    @Test
    public void salesmanHomeTilesOpenTheirScreens() {
        Activity home = open(AppTestSupport.login("sales01", "Sales#2026"));
        walk(home, new String[][]{
                {"盘点审核", "salesman.InventoryAuditActivity"}, {"返利申诉", "salesman.RebateAppealActivity"},
                {"活动审批", "salesman.IncentiveActivityListActivity"}, {"数据管理", "WebviewActivity"},
                {"溯源查询", "ResultActivity"}, {"投诉", "complaint.ComplaintListActivity"},
                {"调拨审核", "salesman.TransferAuditActivity"}, {"客户管理", "salesman.SalesCustomerAdminActivity"},
                {"返利信息", "toast:该功能暂未开放，敬请期待"}, {"销售管理", "toast:该功能暂未开放，敬请期待"},
                {"合作伙伴", "toast:该功能暂未开放，敬请期待"}});
    }

    @Test
    public void reportAndMyTabsAndTheSideMenuOpenTheirScreens() {
        Activity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        ((View) findText(home, "报表").getParent().getParent()).performClick();
        // Report rows are clicked through the label's parent, and the tabs above through the
        // label's grandparent, which are the views these clicks are aimed at.
        String[][] reports = {{"库存统计", "ReportStaticsActivity"}, {"销售明细", "SalesReportActivity"},
                {"消费明细", "ConsumeReportActivity"}, {"库存台账", "ReportStaticsAcountActivity"}};
        for (String[] report : reports) {
            assertTrue(await(() -> findText(home, report[0]) != null));
            ((View) findText(home, report[0]).getParent()).performClick();
            assertEquals(A + report[1], next(home).getComponent().getClassName());
        }
        ((View) findText(home, "个人中心").getParent().getParent()).performClick();
        // Personal-tab rows are found by id; rl5 and rl6 both lead to the password screen.
        int[][] rows = {{R.id.layout_integral_detail}, {R.id.layout_integral_product}, {R.id.rl5}, {R.id.rl6}, {R.id.rl7}};
        String[] screens = {"IntegralDetailActivity", "IntegralExchangeStandardActivity", "privacy.ChangePasswordActivity",
                "privacy.ChangePasswordActivity", "PrivacyNewActivity"};
        for (int i = 0; i < rows.length; i++) {
            // Copied into an effectively final local so the await lambda can use it.
            int id = rows[i][0];
            assertTrue(await(() -> home.findViewById(id) != null));
            home.findViewById(id).performClick();
            assertEquals(A + screens[i], next(home).getComponent().getClassName());
        }

        // MainActivity is opened directly from an explicit intent, after the login above, rather
        // than from a home click.
        Activity main = open(new Intent(RuntimeEnvironment.getApplication(), com.fenridex.retailer.view.activity.MainActivity.class));
        String[][] side = {{"个人中心", "more.PersonalCenterActivity"}, {"修改密码", "privacy.ChangePasswordActivity"},
                {"隐私声明", "PrivacyNewActivity"}};
        for (String[] row : side) {
            // iv_menu opens the side menu at the start of every round, and back() is called after
            // each row before the next round.
            main.findViewById(R.id.iv_menu).performClick();
            assertTrue(await(() -> findText(main.findViewById(R.id.left_menu), row[0]) != null));
            clickRow(findText(main.findViewById(R.id.left_menu), row[0]));
            assertEquals(A + row[1], next(main).getComponent().getClassName());
            ((com.fenridex.retailer.view.activity.MainActivity) main).back();
        }
    }
}
