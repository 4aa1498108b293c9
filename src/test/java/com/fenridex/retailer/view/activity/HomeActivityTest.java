/*
 * Drives the home screens end to end against the stub server. Each test logs in as a seed user
 * through the launcher and opens the screen the login starts. It then checks what that screen
 * shows, what it stores or sends back to the server, and which screen each click would start.
 * Asynchronous replies are waited for with await, and started screens are checked only through
 * their intents unless a test opens them with open().
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.AreaService;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.dialog.PKTipsDialog;
import com.fenridex.retailer.suppport.dialog.SaleNDProductDialog;
import com.fenridex.retailer.view.activity.more.MessageDetailActivity;
import com.fenridex.retailer.view.activity.privacy.ChangePasswordActivity;
import com.fenridex.retailer.view.fragment.MyFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The home screens from a login: tabs, menu floors and tiles, master data, startup prompts,
 * notices and questionnaires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeActivityTest {

    /**
     * Runs the full launcher login and opens the home screen named by the intent it starts, after
     * letting its first replies arrive.
     */
    private static HomeActivity home(String name, String password) {
        return open(AppTestSupport.login(name, password));
    }

    @Test
    public void retailerGetsThreeTabsAndSalesmanTwo() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // The report tab label is expected as soon as the screen opens, while the tiles arrive
        // later and are awaited.
        assertNotNull(findText(home, "报表"));
        assertTrue(await(() -> findText(home, "收货确认") != null));

        HomeActivity sales = home("sales01", "Sales#2026");
        // The salesman's home has no report tab but keeps the personal one.
        assertNull(findText(sales, "报表"));
        assertNotNull(findText(sales, "个人中心"));
        // a salesman has no scan floor
        assertTrue(await(() -> findText(sales, "盘点审核") != null));
        assertNull(findText(sales, "收货确认"));
    }

    @Test
    public void startDownloadsMasterDataIntoTheDatabase() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // The products arrive through the start-up download, so their seed count of 3 is awaited;
        // the organ counts below are read without waiting once the products are in.
        assertTrue(await(() -> ProductService.getProductList(home, "retailer01").size() == 3));
        assertEquals(2, OrganService.getOrganListByType(home, "2", "retailer01").size());
        // type "1" lists wholesalers with the type-3 organs
        assertEquals(4, OrganService.getOrganList(home, "1", "retailer01").size());
        assertTrue(await(() -> AreaService.getAreaBeanList(home, "retailer01").size() == 5));
    }

    @Test
    public void tilesOpenTheirScreensAndStockCheckBlocksBills() {
        HomeActivity home = home("retailer01", "Retail#2026");
        assertTrue(await(() -> findText(home, "问卷调查") != null));
        clickRow(findText(home, "问卷调查"));
        assertEquals(QuestionnaireActivity.class.getName(), next(home).getComponent().getClassName());

        clickRow(findText(home, "数据管理"));
        Intent web = next(home);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The page URL must end with the sales=0 flag and the seed user's login token.
        assertTrue(web.getStringExtra("url").endsWith("sales=0&token=token-retailer01"));

        // Setting the in-memory user's stock-check flag to 0 makes the next bill tile refuse with
        // a toast.
        MyApp.getUser_2().setHasStockCheck("0");
        clickRow(findText(home, "销售出库"));
        assertEquals("请先完成盘点，再进行其他业务操作", ShadowToast.getTextOfLatestToast());
        // Earlier next() calls removed the started intents, so null here shows this click started
        // nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void startupPromptsFollowTheUserFlags() {
        com.fenridex.retailer.view.activity.LoginActivity login = AppTestSupport.launch();
        // The flags are set on the server row after launch, which resets the seed data, and before
        // logging in, so the login reply carries them.
        AppTestSupport.serverUser("retailer01").put("needUpdPwd", "1");
        AppTestSupport.serverUser("retailer01").put("hasStockCheck", "0");
        AppTestSupport.serverUser("retailer01").put("needAnswer", "1");
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        HomeActivity home = open(next(login));

        boolean pk = false;
        SaleNDProductDialog survey = null;
        // The prompts are picked out by class from every dialog shown so far; the survey must be
        // among them or the click below fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            pk |= dialog instanceof PKTipsDialog;
            if (dialog instanceof SaleNDProductDialog)
                survey = (SaleNDProductDialog) dialog;
        }
        assertTrue(pk);
        // Confirming the survey reaches the server: the thanks toast appears and the row's
        // needAnswer is reset to 0.
        survey.findViewById(R.id.tv_sure).performClick();
        assertTrue(await(() -> "谢谢您的参与".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0", AppTestSupport.serverUser("retailer01").get("needAnswer"));

        // the password prompt follows the download
        assertTrue(await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "立即修改".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText()))));
    }

    @Test
    public void pendingQuestionnaireOpensItsPage() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // With the seed flags, the first alert after login is the pending-questionnaire prompt,
        // and its positive button starts the questionnaire page.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = next(home);
        assertEquals(WJWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertNotNull(page.getStringExtra("qid"));
        WJWebviewActivity web = open(page);
        // Opening the page must load the url extra unchanged into its WebView.
        assertEquals(page.getStringExtra("url"), shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void noticesShowUnreadBadgeListAndDetail() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // The unread badge only shows once the notice reply arrives, hence the wait.
        assertTrue(await(() -> home.findViewById(R.id.iv_new_info).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.ivUpdate).performClick();
        // open() creates the list from the intent and lets its replies arrive before the row
        // lookup.
        NoticeListActivity list = open(next(home));
        assertTrue(await(() -> findText(list, "系统维护通知") != null));
        clickRow(findText(list, "系统维护通知"));
        MessageDetailActivity detail = open(next(list));
        assertNotNull(findText(detail, "系统维护通知"));
        // the list marks the user's four notices read
        assertTrue(await(() -> StubServer.store().filter("affiches", a -> ((List<?>) a.get("readBy")).contains("retailer01")).size() == 4));
    }

    @Test
    public void questionnaireListOpensAnUnansweredOne() {
        HomeActivity home = home("retailer01", "Retail#2026");
        assertTrue(await(() -> findText(home, "问卷调查") != null));
        clickRow(findText(home, "问卷调查"));
        QuestionnaireActivity list = open(next(home));
        assertTrue(await(() -> findText(list, "答题状态：未答") != null));
        assertNotNull(findText(list, "答题状态：已答"));
        clickRow(findText(list, "答题状态：未答"));
        assertEquals(WJWebviewActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void commonMenuEditIsSavedForTheUser() {
        HomeActivity home = home("retailer01", "Retail#2026");
        assertTrue(await(() -> home.findViewById(R.id.iv_add) != null));
        home.findViewById(R.id.iv_add).performClick();
        // The menu editor is a child fragment of the first fragment on the home screen, found by
        // its tag.
        assertTrue(await(() -> home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("setCommonMenuFragment") != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Confirming stores a menuChange value of 3, and stores the edited menu under the user
        // name followed by common.
        assertEquals("3", MyApp.shared.getValueByKey("menuChange"));
        assertNotNull(MyApp.shared.getValueByKey("retailer01common"));
    }

    @Test
    public void downloadTileReportsTheResult() {
        HomeActivity home = home("retailer01", "Retail#2026");
        assertTrue(await(() -> findText(home, "数据下载") != null));
        clickRow(findText(home, "数据下载"));
        assertTrue(await(() -> "基础数据下载成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void reportTabOpensAReportWithABundle() {
        HomeActivity home = home("retailer01", "Retail#2026");
        ((View) findText(home, "报表").getParent().getParent()).performClick();
        assertTrue(await(() -> findText(home, "库存台账") != null));
        ((View) findText(home, "库存台账").getParent()).performClick();
        Intent report = next(home);
        assertEquals(ReportStaticsAcountActivity.class.getName(), report.getComponent().getClassName());
        assertNotNull(report.getExtras());
    }

    @Test
    public void personalTabShowsTheUserUploadsTheHeadAndLogsOut() throws Exception {
        HomeActivity home = home("retailer01", "Retail#2026");
        ((View) findText(home, "个人中心").getParent().getParent()).performClick();
        // The integral total 1500 and the unit name come from the seed user.
        assertTrue(await(() -> "1500".equals(((TextView) home.findViewById(R.id.tv_integral_current)).getText().toString())));
        assertEquals("Example Retail Store", ((TextView) home.findViewById(R.id.tvUnitName)).getText().toString());

        File head = new File(home.getFilesDir(), "head.png");
        // Three arbitrary bytes serve as the picked image file; only the upload that follows is
        // checked.
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        Fragment my = home.getSupportFragmentManager().findFragmentByTag("2");
        // The album result is fed straight to the personal-tab fragment, found by tag 2, instead
        // of going through a picker.
        my.onActivityResult(MyFragment.Request_Album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));
        // The upload is done once the server row's imgurl is no longer empty.
        assertTrue(await(() -> !"".equals(AppTestSupport.serverUser("retailer01").get("imgurl"))));

        home.findViewById(R.id.btnQuit).performClick();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        // Logging out starts the login screen and finishes home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void legacyHomeSideMenuOpensItsRows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The login is run only for its side effects; its returned intent is ignored and
        // MainActivity is opened directly.
        AppTestSupport.login("retailer01", "Retail#2026");
        MainActivity main = open(intent);
        assertTrue(await(() -> findText(main, "收货确认") != null));
        main.findViewById(R.id.iv_menu).performClick();
        // The menu is expected to be showing straight after the click, without waiting.
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(await(() -> findText(main, "修改密码") != null));
        clickRow(findText(main, "修改密码"));
        assertEquals(ChangePasswordActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
