/*
 * Exercises the salesman's audits of retailer requests (transfer requests, stock-check requests
 * and rebate appeals), each screen opened through IncentiveActivityTest.tile with its home-tile
 * text. The transfer and stock-check screens share a bill popup: pickBill opens it from rl0, waits
 * for the expected number of bills and taps the matching one, after which the screen's info text
 * and product rows, read through lines, are compared with the seed. The rebate screen hosts a list
 * page and a history page as fragments, found with page, whose RecyclerView rows are counted with
 * rows. After each action the changed record is read back from the StubServer store by table and
 * key.
 */
package com.fenridex.retailer.view.activity.salesman;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.view.activity.salesman.IncentiveActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.view.activity.salesman.bean.SignBean;
import com.fenridex.retailer.view.activity.salesman.fragment.RebateAppealHistoryFragment;
import com.fenridex.retailer.view.activity.salesman.fragment.RebateAppealListFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The salesman's audits of what the retailers applied for: transfer requests, stock-check
 * requests and rebate appeals, each from its home tile, against the retailer01 requests in the
 * stand-in's seed (the salesman looks after the retailer's organ O100).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SalesAuditTest {

    /**
     * Popup windows are not dialogs, so the latest one is fetched through the application's
     * shadow; the caller must have just opened the popup it wants.
     */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the bill popup (rl0), waits for its bills and picks this one. */
    static void pickBill(View screen, int count, String billNo) {
        screen.findViewById(R.id.rl0).performClick();
        // The bill list lives in the popup's content view, not in the screen, so it is looked up
        // there.
        ListView bills = popup().findViewById(R.id.lvBillNo);
        // Waiting for an exact count, not just any rows, keeps the pick from running on a list
        // still loading; a wrong count makes the await time out and the assertion fail.
        assertTrue(await(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == count));
        // Every item is checked, so a billNo not in the list taps nothing, and the later
        // assertions fail instead.
        for (int i = 0; i < count; i++)
            if (billNo.equals(((SignBean) bills.getAdapter().getItem(i)).getBillNo())) bills.performItemClick(null, i, i);
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The product lines the screen lists, each "name spec count" as the rows show them. */
    static String lines(View screen) {
        ListView list = screen.findViewById(R.id.lvProducts);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built afresh from the adapter with no view to reuse, so it reflects
            // the adapter's data whether or not the ListView has laid it out; an empty adapter
            // yields the empty string.
            View row = list.getAdapter().getView(i, null, list);
            out.append(text(row, R.id.tvProductName)).append(' ').append(text(row, R.id.tvSpec)).append(' ')
                    .append(text(row, R.id.tvCount)).append('\n');
        }
        return out.toString();
    }

    static Map<String, Object> row(String table, String key, String value) {
        return StubServer.store().find(table, key, value);
    }

    @Test
    public void transferRequestIsApprovedOrRejectedWithAReason() {
        TransferAuditActivity audit = tile("调拨审核");
        View screen = audit.getWindow().getDecorView();
        // Two transfer bills are pending at first; once DB20261205001 is approved only
        // DB20261208002 remains, which is why the second pick expects a count of 1.
        pickBill(screen, 2, "DB20261205001");
        assertTrue(text(screen, R.id.tvInfo).contains("收货机构： 测试便利店"));
        assertEquals("产品名称： Sample Lager 500ml 产品规格： 500ml*12 产品数量： 5\n"
                + "产品名称： 示例清爽 330ml 产品规格： 330ml*24 产品数量： 3\n", lines(screen));
        audit.findViewById(R.id.tvPassed).performClick();
        assertTrue(await(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast())));
        // After an approval the product list is cleared, so lines gives the empty string.
        assertEquals("", lines(screen));
        assertEquals("2", row("transferApplies", "billNo", "DB20261205001").get("status"));

        pickBill(screen, 1, "DB20261208002");
        // tvRegist is the reject action: it opens a reason popup whose tvSure first refuses an
        // empty etResion with a toast, then sends the reason once one is typed.
        audit.findViewById(R.id.tvRegist).performClick();
        View reason = popup();
        reason.findViewById(R.id.tvSure).performClick();
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.etResion)).setText("目标门店库存已满");
        reason.findViewById(R.id.tvSure).performClick();
        // The reject writes status 3 and keeps the typed text as auditReason.
        assertTrue(await(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> rejected = row("transferApplies", "billNo", "DB20261208002");
        assertEquals("3", rejected.get("status"));
        assertEquals("目标门店库存已满", rejected.get("auditReason"));
    }

    @Test
    public void auditNeedsABillAndAnEmptyQueueSaysSo() {
        TransferAuditActivity audit = tile("调拨审核");
        // Both actions check for a chosen bill before any request, so the 请选择要审核的单据 toast is
        // immediate and needs no await.
        audit.findViewById(R.id.tvPassed).performClick();
        assertEquals("请选择要审核的单据", ShadowToast.getTextOfLatestToast());
        audit.findViewById(R.id.tvRegist).performClick();
        assertEquals("请选择要审核的单据", ShadowToast.getTextOfLatestToast());

        // Both seeded transfer bills are marked status 2 straight in the store, so the popup's
        // load finds nothing and the screen toasts 没有数据.
        row("transferApplies", "billNo", "DB20261205001").put("status", "2");
        row("transferApplies", "billNo", "DB20261208002").put("status", "2");
        audit.findViewById(R.id.rl0).performClick();
        assertTrue(await(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void stockCheckRequestIsApprovedAndTheQueueShowsTheRecountReason() {
        InventoryAuditActivity audit = tile("盘点审核");
        View screen = audit.getWindow().getDecorView();
        // Three stock-check bills are pending for this salesman.
        pickBill(screen, 3, "PK20261201001");
        // The stock-check info joins its fields with CRLF, unlike the transfer screen's text.
        assertEquals("盘库类型： 条码盘点\r\n盘点机构： Example Retail Store\r\n计划时间： 2026-12-20", text(screen, R.id.tvInfo));
        // Stock-check rows leave tvCount empty, so each line ends in a space before its newline.
        assertEquals("Sample Lager 500ml 500ml*12 \n示例清爽 330ml 330ml*24 \n", lines(screen));
        audit.findViewById(R.id.tvPassed).performClick();
        assertTrue(await(() -> "审核通过".equals(ShadowToast.getTextOfLatestToast())));
        // Approving a stock-check bill writes status 3, not the 2 used for transfer bills.
        assertEquals("3", row("stockCheckApplies", "billNo", "PK20261201001").get("status"));

        // tvTab1 switches to the queue list; the row for PK20261115001 is found by comparing that
        // bill number with the text of pktime_id.
        audit.findViewById(R.id.tvTab1).performClick();
        ListView queue = audit.findViewById(R.id.listview);
        assertTrue(await(() -> queue.getAdapter() != null && queue.getAdapter().getCount() > 0));
        View recount = null;
        for (int i = 0; i < queue.getAdapter().getCount(); i++) {
            View item = queue.getAdapter().getView(i, null, queue);
            if ("PK20261115001".equals(text(item, R.id.pktime_id)))
                recount = item;
        }
        assertEquals("数量盘点", text(recount, R.id.pktype_id));
        // tv_reason opens a ReminderDialog titled 重盘原因 whose etCode holds the recount reason
        // stored with the bill.
        recount.findViewById(R.id.tv_reason).performClick();
        ReminderDialog reason = (ReminderDialog) ShadowDialog.getLatestDialog();
        assertEquals("重盘原因", reason.getTvTitle().getText().toString());
        assertEquals("数量有误，申请重盘", ((TextView) reason.findViewById(R.id.etCode)).getText().toString());
    }

    /**
     * Fragments are matched by class, so the first one of that type wins; if none is attached, an
     * AssertionError names the missing class.
     */
    static <T extends Fragment> View page(RebateAppealActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Unlike IncentiveActivityTest.pickDate this does not wait for the reload, so callers await
     * the row count they expect.
     */
    static void pickDate(View page, int id, int year, int month, int day) {
        page.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The number of rows the page's list holds (the empty view is no row). */
    static int rows(View page) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        // Probes getItem from 0 until it returns null, which BaseQuickAdapter does past the end of
        // its data; with two rows it probes 0 and 1 and stops at 2, returning 2.
        while (adapter.getItem(n) != null)
            n++;
        return n;
    }

    @Test
    public void rebateAppealIsAnsweredAndMovesToTheHistory() {
        RebateAppealActivity appeals = tile("返利申诉");
        View list = page(appeals, RebateAppealListFragment.class);
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        // Of the seeded rebate checks, two are open appeals in the range; FL2026Q3-009 is not
        // among them.
        assertTrue(await(() -> rows(list) == 2));
        assertNull(findText(list, "返利编号：FL2026Q3-009"));
        assertNotNull(findText(list, "达成量统计有误"));

        // The text view holding the rebate number sits two levels below the row, so its
        // grandparent is the row whose layout_appeal is tapped.
        View row = (View) findText(list, "返利编号：FL2026Q3-001").getParent().getParent();
        row.findViewById(R.id.layout_appeal).performClick();
        AppealDialog dialog = (AppealDialog) ShadowDialog.getLatestDialog();
        // Sure with an empty answer keeps the dialog showing and sends nothing.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(dialog.isShowing());
        dialog.getEtCode().setText("已核实，按1050箱计算");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(await(() -> "已申诉".equals(ShadowToast.getTextOfLatestToast())));
        Map<String, Object> answered = row("rebateChecks", "id", "RC001");
        // The answer moves RC001 to checkStatusId 3, while appealRemark keeps the retailer's
        // appeal text, not the answer typed here.
        assertEquals("3", answered.get("checkStatusId"));
        assertEquals("达成量统计有误", answered.get("appealRemark"));
        // The answered appeal leaves the list, so one row remains.
        assertTrue(await(() -> rows(list) == 1));

        appeals.findViewById(R.id.tvTab1).performClick();
        View history = page(appeals, RebateAppealHistoryFragment.class);
        pickDate(history, R.id.tv_start, 2026, 10, 1);
        // History lists the appeal just answered next to an older one.
        assertTrue(await(() -> findText(history, "返利编号：FL2026Q3-001") != null && findText(history, "返利编号：FL2026Q2-001") != null));
        View old = (View) findText(history, "返利编号：FL2026Q2-001").getParent().getParent();
        // tv_state on a history row opens a ReminderDialog showing the answer stored for that
        // appeal.
        old.findViewById(R.id.tv_state).performClick();
        ReminderDialog remark = (ReminderDialog) ShadowDialog.getLatestDialog();
        assertEquals("已核实，按合同执行", ((TextView) remark.findViewById(R.id.etCode)).getText().toString());

        // a range with no open appeal leaves the list empty
        pickDate(list, R.id.tv_start, 2026, 12, 2);
        // Starting the range on 2 December leaves no open appeal, and rows gives 0 because the
        // empty view is not an item.
        assertTrue(await(() -> rows(list) == 0));
    }

    @Test
    public void tickedRebateAppealsAreConfirmed() {
        RebateAppealActivity appeals = tile("返利申诉");
        View list = page(appeals, RebateAppealListFragment.class);
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        assertTrue(await(() -> rows(list) == 2));
        // nothing ticked: the message at once, no request
        list.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("请选择对账单", ShadowToast.getTextOfLatestToast());

        // Tapping layout_confirm ticks a row, and btn_comfirm then confirms both in one action,
        // setting checkStatus 已确认 on RC001 and RC002 and emptying the list.
        for (String code : new String[] {"返利编号：FL2026Q3-001", "返利编号：FL2026Q3-002"})
            ((View) findText(list, code).getParent().getParent()).findViewById(R.id.layout_confirm).performClick();
        list.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(await(() -> "已确认".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("已确认", row("rebateChecks", "id", "RC001").get("checkStatus"));
        assertEquals("已确认", row("rebateChecks", "id", "RC002").get("checkStatus"));
        assertTrue(await(() -> rows(list) == 0));
    }
}
