/*
 * Walks the rebate screens end to end against the stub server, checking both the visible views and
 * the stub store's records. Each test logs in, optionally edits the store, then clicks the home
 * tile and drives the hub, reconciliation tabs, request tabs and statement picker. The store is
 * the only state shared between helpers and tests. Order matters: edits run after login but before
 * the tile click, so the screens' first loads see them. Replies arrive asynchronously, so list
 * counts, toasts and dialogs are polled with await instead of read once.
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.view.activity.bean.RebateCheckListBean;
import com.fenridex.retailer.view.activity.entity.RebateRequestListBean;
import com.fenridex.retailer.view.fragment.rebate.RebateApplayFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateConfirmFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateHistoryFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateReconciliationFragment;
import com.fenridex.retailer.view.fragment.rebate.RebateReconciliationHistoryFragment;
import com.google.android.material.tabs.TabLayout;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The rebate screens from a login: the hub (home tile 返利), the reconciliation tabs, the rebate
 * request tabs (apply, history, confirm) and the statement picker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class RebateActivityTest {

    /** The home tile 返利. */
    private static RebateManageActivity hub() {
        // An empty Runnable leaves the stub data as it is.
        return hub(() -> { });
    }

    /** The home tile 返利, after the server's data is set as the test needs it. */
    private static RebateManageActivity hub(Runnable serverData) {
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        // Runs after login and before the tile click, so every screen opened later loads from the
        // edited store.
        serverData.run();
        // The tile exists only once home has drawn its items, so it is awaited before clicking.
        assertTrue(await(() -> findText(home, "返利") != null));
        clickRow(findText(home, "返利"));
        // The tile click starts an activity; next returns that intent and open launches it as the
        // hub.
        return open(next(home));
    }

    /**
     * T is inferred from the caller's assignment, so a wrong target type fails there with a
     * ClassCastException.
     */
    private static <T extends Activity> T openRow(Activity from, int id) {
        from.findViewById(id).performClick();
        return open(next(from));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(FragmentActivity host, Class<T> type) {
        // Returns the first fragment of the class; a tab's fragment must already exist, which for
        // later tabs means selecting the tab first.
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        // Throwing rather than returning null makes a missing tab fail with its class name.
        throw new AssertionError(type.getSimpleName() + " not created");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static BaseQuickAdapter<?, ?> adapter(View root) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The items of a BRVAH list (its empty view not counted). */
    private static List<Object> data(View root) {
        List<Object> items = new java.util.ArrayList<>();
        // Relies on getItem returning null past the last item: with three items, positions 0 to 2
        // are added and position 3 stops the loop.
        while (adapter(root).getItem(items.size()) != null)
            items.add(adapter(root).getItem(items.size()));
        return items;
    }

    private static int rows(View root) {
        return data(root).size();
    }

    /** The state shown for a statement of a list, or null when it is not listed. */
    private static String state(View list, String id) {
        // Every item is cast to RebateCheckListBean, so this suits only the reconciliation and
        // picker lists.
        for (Object b : data(list))
            if (id.equals(((RebateCheckListBean) b).getId()))
                return ((RebateCheckListBean) b).getCheckStatus();
        return null;
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, so a matching toast replaced by a newer one is not
        // seen.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, Object> check(String id) {
        // The record is looked up in the rebateChecks table by its id field.
        return StubServer.store().find("rebateChecks", "id", id);
    }

    /** Dates the statements into today, inside the screens' default range (last month to today). */
    private static void checkedToday(String... ids) {
        // LocalDate.toString gives the ISO yyyy-MM-dd form written into checkDate.
        for (String id : ids)
            check(id).put("checkDate", LocalDate.now().toString());
    }

    /** The OK button of the dialog shown last. */
    private static void sure() {
        // Works for every dialog here that has a tv_sure button: the appeal, confirm and receipt
        // dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    private static RebateRequestActivity requests() {
        return requests(() -> { });
    }

    private static RebateRequestActivity requests(Runnable serverData) {
        // Opens the hub, then its request row.
        return openRow(hub(serverData), R.id.layout_request);
    }

    /** The statement picker, opened from the apply tab. */
    private static RebateCheckListActivity picker(RebateRequestActivity requests) {
        // The layout_bd row of the apply tab starts the picker; next returns that intent.
        tab(requests, RebateApplayFragment.class).getView().findViewById(R.id.layout_bd).performClick();
        Intent pick = next(requests);
        return open(pick);
    }

    /** Picks statement RC006 (800) in the picker and hands the choice back to the apply tab. */
    private static View pickRc006(RebateRequestActivity requests) {
        // The apply view is taken before the round trip and returned so callers can read the
        // fields the choice fills.
        View apply = tab(requests, RebateApplayFragment.class).getView();
        apply.findViewById(R.id.layout_bd).performClick();
        Intent pick = next(requests);
        RebateCheckListActivity picker = open(pick);
        assertTrue(await(() -> findText(picker, "RC006") != null));
        clickRow(findText(picker, "RC006"));
        // Robolectric does not return results by itself; this feeds the picker's result intent
        // back to the request screen as RESULT_OK.
        shadowOf(requests).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return apply;
    }

    /** The amount rows of the apply tab, one per rebate policy of the login. */
    private static EditText amount(View apply, int row) {
        // The rows are children of layout_money in policy order; with the login's two policies,
        // row is 0 or 1.
        return (EditText) ((LinearLayout) apply.findViewById(R.id.layout_money)).getChildAt(row).findViewById(R.id.et_money);
    }

    @Test
    public void rebateTileOpensTheHubWithReconciliationAndRequests() {
        RebateManageActivity hub = hub();
        // The title is read from the decor view.
        assertEquals("返利", text(hub.getWindow().getDecorView(), R.id.tvTitle));
        hub.findViewById(R.id.layout_scan).performClick();
        // Each row is checked only by the intent it starts; neither screen is opened here.
        assertEquals(RebateReconciliationActivity.class.getName(), next(hub).getComponent().getClassName());
        hub.findViewById(R.id.layout_request).performClick();
        assertEquals(RebateRequestActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void reconciliationConfirmsTheSelectedStatementsAndAppealsOne() {
        // RC003 and RC004 are dated today so both fall inside the default range; the list then
        // expects exactly these two.
        RebateReconciliationActivity rec = openRow(hub(() -> checkedToday("RC003", "RC004")), R.id.layout_scan);
        View list = tab(rec, RebateReconciliationFragment.class).getView();
        // Waits for the first load before rows are touched.
        assertTrue(await(() -> rows(list) == 2));

        // select the pending statement RC004 (700) and confirm it
        View rc004 = findText(list, "RC004");
        ((View) rc004.getParent().getParent().getParent()).findViewById(R.id.layout_confirm).performClick();
        // The confirm button acts on the row selected through its layout_confirm.
        list.findViewById(R.id.btn_comfirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppealDialog);
        // The dialog text carries the total of the selection: RC004 alone gives 700.0.
        assertEquals("返利对账确认，合计金额700.0元", ((EditText) dialog.findViewById(R.id.etCode)).getText().toString());
        sure();
        assertTrue(toast("已确认"));
        // The confirmed statement leaves the pending list, two rows down to one.
        assertTrue(await(() -> rows(list) == 1));
        // The store shows the confirm reached the server: checkStatusId is now "4".
        assertEquals("4", check("RC004").get("checkStatusId"));

        // appeal the answered statement RC003 with a reason
        list.findViewById(R.id.layout_appeal).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCode)).setText("目标箱数有误");
        // The reason typed into etCode is sent with the appeal.
        sure();
        assertTrue(toast("已申诉"));
        // The appealed statement also leaves the list, one row down to zero.
        assertTrue(await(() -> rows(list) == 0));
        assertEquals("2", check("RC003").get("checkStatusId"));
        // The stored remark must equal the typed reason.
        assertEquals("目标箱数有误", check("RC003").get("remark"));

        // the history tab, reloaded by a date pick, shows both with their new states
        ((TabLayout) rec.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The history fragment exists only after its tab is selected.
        View history = tab(rec, RebateReconciliationHistoryFragment.class).getView();
        history.findViewById(R.id.tv_end).performClick();
        LocalDate today = LocalDate.now();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based while getMonthValue is one-based: month 12 becomes 11.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        // The positive button sets the end date and reloads the history list.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the reload, then checks each statement's shown state.
        assertTrue(await(() -> state(history, "RC004") != null));
        assertEquals("已确认", state(history, "RC004"));
        assertEquals("已申诉", state(history, "RC003"));
        // Clicking the appealed state opens a ReminderDialog.
        findText(history, "已申诉").performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ReminderDialog));

        // a range with no statements empties the list
        ShadowDialog.getLatestDialog().dismiss();
        // The end date is moved long before every statement's date, so the range holds nothing.
        history.findViewById(R.id.tv_end).performClick();
        DatePickerDialog early = (DatePickerDialog) ShadowDialog.getLatestDialog();
        early.updateDate(2000, 0, 1);
        early.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload leaves no rows.
        assertTrue(await(() -> rows(history) == 0));
    }

    @Test
    public void reconciliationRefusesAnEmptySelectionAndShowsTheServersRefusal() {
        RebateReconciliationActivity rec = openRow(hub(() -> {
            // Only RC004 is dated today; RC003 is moved out of the default range, so the list
            // shows one row.
            checkedToday("RC004");
            check("RC003").put("checkDate", "2000-01-01");
        }), R.id.layout_scan);
        View list = tab(rec, RebateReconciliationFragment.class).getView();
        assertTrue(await(() -> rows(list) == 1));
        // With nothing selected, the confirm is refused by a toast.
        list.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(toast("请选择对账单"));

        // confirmed meanwhile elsewhere: the appeal is refused and the list reloads empty
        check("RC004").put("checkStatusId", "4");
        // The store now shows RC004 as confirmed elsewhere, so the appeal sent below is refused.
        list.findViewById(R.id.layout_appeal).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCode)).setText("金额不对");
        sure();
        // The refusal toast comes first, then the list reloads and shows RC004 no longer pending.
        assertTrue(toast("对账单不可申诉"));
        assertTrue(await(() -> rows(list) == 0));
        // The remark is unchanged, so the refused appeal stored no reason.
        assertEquals("", check("RC004").get("remark"));
    }

    @Test
    public void statementPickerListsTheConfirmedUnusedStatementsAndFilters() {
        RebateCheckListActivity picker = picker(requests());
        View root = picker.getWindow().getDecorView();
        // RC007 is confirmed too, but a rebate request already uses it
        assertTrue(await(() -> rows(root) == 1));
        // Only RC006 is listed, so the single row's code and amount are read straight from the
        // window.
        assertEquals("返利编号：FL2026Q3-004", text(root, R.id.tv_code));
        assertEquals("800.00元", text(root, R.id.tv_money));
        // The picker row hides layout_field.
        assertEquals(View.GONE, root.findViewById(R.id.layout_field).getVisibility());
        ((EditText) picker.findViewById(R.id.etFilter)).setText("Wholesale B");
        // No await: the filter applies to the loaded rows as text is typed, so counts change at
        // once.
        assertEquals(0, rows(root));
        ((EditText) picker.findViewById(R.id.etFilter)).setText("一号仓");
        assertEquals(1, rows(root));

        clickRow(findText(picker, "RC006"));
        Intent result = shadowOf(picker).getResultIntent();
        // The choice goes back as string extras: applyId RC006 and money "800".
        assertEquals("RC006", result.getStringExtra("applyId"));
        assertEquals("800", result.getStringExtra("money"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void statementPickerLoadsTheNextPageInsteadOfRepeatingTheFirst() {
        RebateCheckListActivity picker = picker(requests(() -> {
            // i runs from 10 to 20, adding 11 copies RC010 to RC020; with RC006 that makes 12
            // eligible statements.
            for (int i = 10; i < 21; i++) {
                Map<String, Object> copy = new LinkedHashMap<>(check("RC006"));
                copy.put("id", "RC0" + i);
                StubServer.store().insert("rebateChecks", copy);
            }
        }));
        View root = picker.getWindow().getDecorView();
        // The first page holds 10 of the 12.
        assertTrue(await(() -> rows(root) == 10));
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        // Scrolling to the last loaded row makes the list load its next page; two more rows make
        // 12.
        rv.scrollToPosition(9);
        assertTrue(await(() -> rows(root) == 12));
        List<Object> data = data(root);
        // Twelve distinct ids prove the second page did not repeat the first.
        assertEquals(12, data.stream().map(b -> ((RebateCheckListBean) b).getId()).distinct().count());
    }

    @Test
    public void applySplitsTheStatementAmountAndTheHistoryListsTheRequest() {
        RebateRequestActivity requests = requests();
        View apply = pickRc006(requests);
        // tv_bd shows the picked id and its amount.
        assertEquals("序号：RC006\n返利金额：800.0", text(apply, R.id.tv_bd));
        // 300.5 plus 499.5 is 800.0, the statement's amount, so the split is accepted.
        amount(apply, 0).setText("300.5");
        amount(apply, 1).setText("499.5");
        apply.findViewById(R.id.btn_comfirm).performClick();
        // Success shows a ReminderDialog and clears the picked statement from tv_bd.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ReminderDialog));
        assertEquals("", text(apply, R.id.tv_bd));

        Map<String, Object> made = StubServer.store().find("rebates", "rebateId", "RC006");
        // The stored request keeps money "800" and one detail per amount row.
        assertEquals("800", made.get("money"));
        assertEquals(2, ((List<?>) made.get("details")).size());

        // the history tab lists it for the default range, under review
        ((TabLayout) requests.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View history = tab(requests, RebateHistoryFragment.class).getView();
        // On the history tab, btn_comfirm runs the query for the default range.
        history.findViewById(R.id.btn_comfirm).performClick();
        // The applyId comes from the stored record, so the row is matched by the id the server
        // assigned.
        assertTrue(await(() -> data(history).stream()
                .anyMatch(b -> made.get("applyId").equals(((RebateRequestListBean) b).getApplyId()))));
        RebateRequestListBean row = (RebateRequestListBean) data(history).stream()
                .filter(b -> made.get("applyId").equals(((RebateRequestListBean) b).getApplyId())).findFirst().get();
        // A new request is listed with status 审核中 and the statement's rebate code.
        assertEquals("审核中", row.getStatus());
        assertEquals("FL2026Q3-004", row.getRebateCode());
    }

    @Test
    public void applyRefusesWithoutAStatementOrWhenTheSplitDoesNotAddUp() {
        RebateRequestActivity requests = requests();
        View apply = tab(requests, RebateApplayFragment.class).getView();
        // No statement picked yet, so the submit is refused.
        apply.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(toast("请选择返利对账单"));

        pickRc006(requests);
        // 300 plus 400 is 700, not 800, so the mismatch toast shows.
        amount(apply, 0).setText("300");
        amount(apply, 1).setText("400");
        apply.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(toast("输入总金额与返利单金额不相等，请检查"));
        // "." cannot be read as an amount, so the amount toast shows even though 800 alone would
        // match.
        amount(apply, 0).setText(".");
        amount(apply, 1).setText("800");
        apply.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(toast("请输入正确的金额"));
        // No attempt created a rebate record for RC006.
        assertNull(StubServer.store().find("rebates", "rebateId", "RC006"));
    }

    @Test
    public void confirmingAPaidRebateMarksItReceived() {
        RebateRequestActivity requests = requests();
        ((TabLayout) requests.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View confirm = tab(requests, RebateConfirmFragment.class).getView();
        // The stub data holds one paid rebate awaiting confirmation.
        assertTrue(await(() -> rows(confirm) == 1));
        // The amount is shown with two decimals: 300.5 as 300.50.
        assertEquals("300.50元", text(confirm, R.id.tv_integral));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_confirm).getVisibility());

        confirm.findViewById(R.id.tv_confirm).performClick();
        // The dialog is prefilled with the rebate's code.
        assertEquals("确认FL2026Q3-005的返利已到账",
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etCode)).getText().toString());
        sure();
        assertTrue(toast("已确认到账"));
        Map<String, Object> done = StubServer.store().find("rebates", "applyId", "RA20261202001");
        // The store marks the rebate with statusId "3", and confirmMsg starts with its amount,
        // 300.5.
        assertEquals("3", done.get("statusId"));
        assertTrue(done.get("confirmMsg").toString().startsWith("返利300.5元已于"));
        // The received rebate leaves the list.
        assertTrue(await(() -> rows(confirm) == 0));
    }
}
