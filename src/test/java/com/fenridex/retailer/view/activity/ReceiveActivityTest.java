/*
 * Drives the retailer app's receiving screens under Robolectric against StubServer's store. Each
 * test logs in through home(), seeds or edits store rows where needed, then clicks through the
 * receive tile's two tabs, the older ReceivingConfirmActivity, the code detail screen or
 * BillConfirmActivity. The helpers find views by their visible text and climb to the enclosing row
 * that holds a given id. They also press the latest alert or count dialog and poll with await for
 * results that arrive after server calls. Assertions check both what the screens show and what the
 * store recorded: the bills' isComplete or isConfirm flags and the uploadedCodes rows.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.BillEntity;
import com.fenridex.retailer.view.activity.receiving.ReceivingCodeDetailActivity;
import com.fenridex.retailer.view.activity.receiving.ReceivingConfirmActivity;
import com.fenridex.retailer.view.fragment.ReceiveConfirmFragment;
import com.fenridex.retailer.view.fragment.ReceiveConfirmedFragment;
import com.lorritra.library.view.LorritraSpinner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Receiving from the app's start: the pending and received tabs, signing for a bill by code count
 * and by count, the old single receive screen, the received codes of a bill line, and the sender's
 * bill confirmation, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReceiveActivityTest {
    /**
     * Two distinct 20-digit codes, used as idcodes by scanned() and later typed or looked up on
     * the code detail screen.
     */
    static final String C1 = "84000000000000000001", C2 = "84000000000000000002";

    private static HomeActivity home() {
        // Every test starts here, so each one runs on a freshly logged-in retailer01 home screen.
        return open(AppTestSupport.login("retailer01", "Retail#2026"));
    }

    /** Codes of a bill line the user's receive scan uploaded earlier, as SCAN's upload keeps them. */
    private static void scanned(String billNo, String productId, String... idcodes) {
        // One row per code, each with count "1", so two codes give the bill line a real count of
        // 2. Map.of is immutable, so it is copied into a HashMap to leave the stored row
        // changeable.
        for (String c : idcodes)
            StubServer.store().insert("uploadedCodes", new HashMap<>(Map.of("loginname", "retailer01", "billNo", billNo,
                    "idcode", c, "productId", productId, "count", "1", "fromOrganId", "O102", "toOrganId", "O100", "operateSubType", "25")));
    }

    private static Map<String, Object> bill(String billNo) {
        // Returns the store's own row, so reads see what the server changed, and a put on it
        // changes what the server serves next.
        return StubServer.store().find("bills", "billNo", billNo);
    }

    private static ReceiveManageActivity receiveTile(HomeActivity home) {
        // Waits for the tile to render before clicking it. Calling this again opens a new
        // ReceiveManageActivity, whose tabs load from scratch.
        assertTrue(await(() -> findText(home, "收货确认") != null));
        clickRow(findText(home, "收货确认"));
        return open(next(home));
    }

    private static View tab(ReceiveManageActivity manage, Class<? extends Fragment> cls) {
        // Searches only the fragments currently attached to the manager and fails with the class
        // name if none matches.
        for (Fragment f : manage.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return f.getView();
        throw new AssertionError(cls.getName());
    }

    /** The view with this id in the list row (or its nearest enclosing row part) that shows the text. */
    private static View inRow(View root, String text, int id) {
        // If the text is not shown, v is null; if no ancestor holds the id, the climb runs past
        // the row. Either way this ends in an exception rather than returning null.
        View v = findText(root, text);
        while (v.findViewById(id) == null)
            v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** The bill's product line in the confirmation list, where each bill's row is followed by its lines; null if not shown. */
    private static View line(BillConfirmActivity confirm, String billNo, String product) {
        ViewGroup list = confirm.findViewById(R.id.elData);
        boolean inBill = false;
        // The list is flat: a child with tvBillNo opens a bill section, and the children after it,
        // up to the next bill row, are that bill's product lines. Only the group's current child
        // views are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tvBillNo) != null) inBill = billNo.equals(text(row, R.id.tvBillNo));
            else if (inBill && findText(row, product) != null) return row;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the latest alert's button and returns its message. */
    private static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, because the click dismisses the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper, so the caller's next check sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Types a count into the open count dialog and presses its OK. */
    private static void count(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(value);
        // No idle follows, and the callers assert the refusal toasts right after this click.
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    private static boolean toast(String text) {
        // Used where the toast only appears after an asynchronous server reply.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void tabsListPendingAndReceivedBillsAndSignByCodeCount() {
        HomeActivity home = home();
        // Seeded before the tile opens, so the pending tab's first load already counts these two
        // codes.
        scanned("FH102001", "P003", C1, C2);
        ReceiveManageActivity manage = receiveTile(home);
        View pending = tab(manage, ReceiveConfirmFragment.class), received = tab(manage, ReceiveConfirmedFragment.class);
        assertTrue(await(() -> findText(pending, "FH102001") != null && findText(pending, "FH101001") != null));
        // The bill with scanned codes offers scan-receive on btnConfirm, while FH101001 hides its
        // sign-by-code button.
        assertEquals("扫码收货", ((TextView) inRow(pending, "FH102001", R.id.btnConfirm)).getText().toString());
        assertEquals(View.GONE, inRow(pending, "FH101001", R.id.btnConfirmSign).getVisibility());
        // Two parents up from the product name is the line layout holding tvRealCount. The 2 is
        // the two seeded rows at count 1 each.
        assertEquals("2", text((View) findText(pending, "Demo Dark 600ml").getParent().getParent(), R.id.tvRealCount));
        assertEquals(View.VISIBLE, received.findViewById(R.id.layout_empty).getVisibility());

        inRow(pending, "FH102001", R.id.btnConfirmSign).performClick();
        // The piece count in the prompt comes from the uploaded codes: 2 here, and 0 in the test
        // that seeds none.
        assertEquals("单据：FH102001(共2件)\n确认按条码数量签收入库？", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> "订单号：FH102001 收货确认成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // The second answer dismisses the success alert. The pending list then reloads without the
        // signed bill.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> findText(pending, "FH102001") == null && findText(pending, "FH101001") != null));
        assertEquals("1", bill("FH102001").get("isComplete"));

        // A fresh manage screen is opened so the received tab loads after signing. It shows only
        // FH102001, with the same real count of 2.
        View done = tab(receiveTile(home), ReceiveConfirmedFragment.class);
        assertTrue(await(() -> findText(done, "FH102001") != null));
        assertNull(findText(done, "FH101001"));
        assertEquals("2", text((View) findText(done, "Demo Dark 600ml").getParent().getParent(), R.id.tvRealCount));
    }

    @Test
    public void signByCountFixesTheMismatchAndRecordsTheReceipt() {
        HomeActivity home = home();
        ReceiveManageActivity manage = receiveTile(home);
        View pending = tab(manage, ReceiveConfirmFragment.class);
        assertTrue(await(() -> findText(pending, "FH101001") != null));
        // On FH101001, btnConfirm starts ConfirmReceiveActivity. The intent is kept so its result
        // can be handed back at the end.
        inRow(pending, "FH101001", R.id.btnConfirm).performClick();
        Intent sign = next(manage);
        ConfirmReceiveActivity confirm = open(sign);
        View lager = findText(confirm, "Sample Lager 500ml"), fresh = findText(confirm, "示例清爽 330ml");
        // the sender scanned 10 and 4 of the planned 10 and 5
        assertEquals("10", text((View) lager.getParent().getParent(), R.id.tv_confirm_count));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(answer(DialogInterface.BUTTON_POSITIVE).startsWith("产品：[10000002示例清爽 330ml]确认数量与计划数量不一致，"));
        assertEquals("0", bill("FH101001").get("isComplete"));

        View freshCount = ((View) fresh.getParent().getParent()).findViewById(R.id.tv_confirm_count);
        assertEquals("4", ((TextView) freshCount).getText().toString());
        // Tapping the count opens the count dialog. A value of 5 equals the plan, so it is
        // accepted and the line updates.
        freshCount.performClick();
        count("5");
        assertTrue(await(() -> "5".equals(((TextView) freshCount).getText().toString())));
        confirm.findViewById(R.id.btn_confirm).performClick();
        // With no mismatch left, only the plain confirmation is asked. After it, the screen
        // finishes with RESULT_OK and a success toast.
        assertEquals("确认签收单据：FH101001？", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(confirm::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("签收成功", ShadowToast.getTextOfLatestToast());
        // The receipt is stored as one row per product in insertion order, carrying the confirmed
        // counts, so P002 records 5 rather than the 4 scanned.
        List<Map<String, Object>> lines = StubServer.store().filter("uploadedCodes", c -> "FH101001".equals(c.get("billNo")) && "25".equals(c.get("operateSubType")));
        assertEquals("P001=10 P002=5", lines.get(0).get("productId") + "=" + lines.get(0).get("count") + " " + lines.get(1).get("productId") + "=" + lines.get(1).get("count"));

        // Robolectric does not deliver results by itself. Handing back RESULT_OK makes the manage
        // screen reload its pending list.
        shadowOf(manage).receiveResult(sign, Activity.RESULT_OK, new Intent());
        assertTrue(await(() -> findText(pending, "FH101001") == null && findText(pending, "FH102001") != null));
    }

    @Test
    public void oldReceiveScreenStartedWithoutExtrasOpensConfirmScanAndSigns() {
        home();
        // Started with no extras, the older screen still loads both pending bills.
        ReceivingConfirmActivity old = open(new Intent(RuntimeEnvironment.getApplication(), ReceivingConfirmActivity.class));
        assertTrue(await(() -> findText(old, "FH101001") != null && findText(old, "FH102001") != null));
        inRow(old.getWindow().getDecorView(), "FH101001", R.id.btnConfirm).performClick();
        Intent sign = next(old);
        assertEquals(ConfirmReceiveActivity.class.getName(), sign.getComponent().getClassName());
        // The signed-for bill travels as a serializable BillEntity under "billDetail".
        assertEquals("FH101001", ((BillEntity) sign.getSerializableExtra("billDetail")).getBillNo());

        inRow(old.getWindow().getDecorView(), "FH102001", R.id.btnConfirm).performClick();
        Intent scan = next(old);
        // The bill with scan-receive opens CollectorNoBillActivity with the bill's sending organ
        // and its one-line detail list.
        assertEquals(CollectorNoBillActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("O102", scan.getStringExtra("EXTRA_OUTORGANID"));
        assertEquals(1, ((List<?>) scan.getSerializableExtra("billDetail")).size());

        inRow(old.getWindow().getDecorView(), "FH102001", R.id.btnConfirmSign).performClick();
        // No codes were seeded in this test, so signing by code count reports 0 pieces and still
        // succeeds.
        assertEquals("单据：FH102001(共0件)\n确认按条码数量签收入库？", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> "订单号：FH102001 收货确认成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> findText(old, "FH102001") == null && findText(old, "FH101001") != null));
    }

    @Test
    public void receivedCodesShowTheirPointsAndDeleteTheChosenOne() {
        HomeActivity home = home();
        scanned("FH102001", "P003", C1, C2);
        ReceiveManageActivity manage = receiveTile(home);
        View pending = tab(manage, ReceiveConfirmFragment.class);
        assertTrue(await(() -> findText(pending, "Demo Dark 600ml") != null));
        View line = (View) findText(pending, "Demo Dark 600ml").getParent().getParent();
        // The line's box-code link opens ReceivingCodeDetailActivity for that bill line.
        line.findViewById(R.id.tvViewBoxCode).performClick();
        ReceivingCodeDetailActivity detail = open(next(manage));
        ListView codes = detail.findViewById(R.id.lvData);
        assertTrue(await(() -> codes.getCount() == 2));
        // 2 units at 3 points each
        assertEquals("6", text(detail.getWindow().getDecorView(), R.id.tvIntegral));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tvCount));

        ((EditText) detail.findViewById(R.id.et_idCode)).setText(C1);
        // Confirming a typed code selects that code in the list, which is why the delete prompt
        // counts one.
        detail.findViewById(R.id.btn_confirm).performClick();
        detail.findViewById(R.id.btnDelete).performClick();
        assertEquals("确定要删除选中的[1]条条码吗？", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(toast("删除成功，共1条条码"));
        assertEquals(1, codes.getCount());
        // Points and count follow the remaining codes: 1 unit at 3 points gives 3. The store keeps
        // only C2 for the bill.
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.tvIntegral));
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tvCount));
        assertEquals(List.of(C2), StubServer.store().filter("uploadedCodes", c -> "FH102001".equals(c.get("billNo"))
                && "25".equals(c.get("operateSubType"))).stream().map(c -> c.get("idcode")).toList());
    }

    @Test
    public void billConfirmSendsTheEditedCountsAndTheBillLeavesTheList() {
        HomeActivity home = home();
        assertTrue(await(() -> findText(home, "单据确认") != null));
        clickRow(findText(home, "单据确认"));
        BillConfirmActivity confirm = open(next(home));
        // Both bills are listed before a type is chosen.
        assertTrue(await(() -> findText(confirm, "23O100O201") != null && findText(confirm, "5O100O102") != null));

        // the first bill type: 发货单
        LorritraSpinner<?> type = confirm.findViewById(R.id.wsType);
        // Opening the dropdown and completing row 0 applies the first type, which drops 5O100O102
        // from the list.
        confirm.findViewById(R.id.tvDropDown).performClick();
        assertTrue(await(type.getActvText()::isPopupShowing));
        type.getActvText().setListSelection(0);
        type.getActvText().performCompletion();
        assertTrue(await(() -> findText(confirm, "5O100O102") == null && findText(confirm, "23O100O201") != null));

        // 2 of the planned 4 were scanned; 3 are confirmed
        View fresh = line(confirm, "23O100O201", "示例清爽 330ml");
        assertEquals("2", text(fresh, R.id.tv_confirm_count));
        // Confirming 3 is accepted because it lies between the 2 scanned and the 4 planned.
        fresh.findViewById(R.id.tv_confirm_count).performClick();
        count("3");
        assertTrue(await(() -> "3".equals(text(fresh, R.id.tv_confirm_count))));
        inRow(confirm.getWindow().getDecorView(), "23O100O201", R.id.btnConfirm).performClick();
        // Here the mismatch alert names the scanned count, and OK goes on to confirm, unlike the
        // receive screen above.
        assertEquals("产品：[10000002示例清爽 330ml]确认数量与条码数量不一致。\n", answer(DialogInterface.BUTTON_POSITIVE));
        assertTrue(toast("确认成功"));
        // the send area's pending bills of the type stay listed
        assertTrue(await(() -> findText(confirm, "23O100O201") == null && findText(confirm, "EX20260110001") != null));
        // Confirming sets isConfirm on the bill, and the bill leaves the list.
        assertEquals("1", bill("23O100O201").get("isConfirm"));
        // The extra quantity, 3 confirmed minus 2 scanned, is stored as a row with an empty
        // idcode: P002, count 1, subtype 23.
        List<Map<String, Object>> added = StubServer.store().filter("uploadedCodes", c -> "23O100O201".equals(c.get("billNo")) && "".equals(c.get("idcode")));
        assertEquals("P002 1 23", added.get(0).get("productId") + " " + added.get(0).get("count") + " " + added.get(0).get("operateSubType"));
    }

    // ---- rules and error paths ------------------------------------------------------------------

    @Test
    @Config(qualifiers = "w400dp-h3000dp")
    public void countDialogRefusesEmptyOverPlanAndUnderScannedCounts() {
        HomeActivity home = home();
        assertTrue(await(() -> findText(home, "单据确认") != null));
        clickRow(findText(home, "单据确认"));
        BillConfirmActivity confirm = open(next(home));
        // 23O100O201 plans 3 of Sample Lager, and 3 were scanned
        assertTrue(await(() -> line(confirm, "23O100O201", "Sample Lager 500ml") != null));
        View lager = line(confirm, "23O100O201", "Sample Lager 500ml");
        lager.findViewById(R.id.tv_confirm_count).performClick();
        // Each refused count leaves the dialog open and the line unchanged, as the last two
        // asserts check.
        count("");
        assertEquals("请输入确认数量", ShadowToast.getTextOfLatestToast());
        // 4 exceeds the plan of 3.
        count("4");
        assertEquals("确认数量不能大于计划数量", ShadowToast.getTextOfLatestToast());
        // A value beyond the int range gets the same prompt as empty input, not the over-plan
        // message.
        count("99999999999");
        assertEquals("请输入确认数量", ShadowToast.getTextOfLatestToast());
        // 2 is below the 3 already scanned.
        count("2");
        assertEquals("确认数量不能小于已扫码数量", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", text(lager, R.id.tv_confirm_count));
    }

    @Test
    public void aBillSignedElsewhereIsRefusedAndItsCodesCannotBeDeleted() {
        HomeActivity home = home();
        scanned("FH102001", "P003", C1);
        View pending = tab(receiveTile(home), ReceiveConfirmFragment.class);
        assertTrue(await(() -> findText(pending, "FH102001") != null));
        // signed on another device while the list was open: the refusal empties the list
        bill("FH102001").put("isComplete", "1");
        inRow(pending, "FH102001", R.id.btnConfirmSign).performClick();
        // The server refuses the sign, and the list then empties entirely, FH101001 included.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> pending.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE));
        assertNull(findText(pending, "FH101001"));

        ReceiveManageActivity manage = receiveTile(home);
        View done = tab(manage, ReceiveConfirmedFragment.class);
        // Now complete, the bill's line appears on the received tab, and its count area opens the
        // code detail.
        assertTrue(await(() -> findText(done, "Demo Dark 600ml") != null));
        ((View) findText(done, "Demo Dark 600ml").getParent().getParent()).findViewById(R.id.layout_count).performClick();
        ReceivingCodeDetailActivity detail = open(next(manage));
        ListView codes = detail.findViewById(R.id.lvData);
        assertTrue(await(() -> codes.getCount() == 1));
        // Deleting with nothing selected, confirming with an empty field, and confirming a code
        // not on the line are each refused by a toast.
        detail.findViewById(R.id.btnDelete).performClick();
        assertEquals("请选择要删除的条码", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请扫描条码", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_idCode)).setText(C2);
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("条码不存在", ShadowToast.getTextOfLatestToast());
        // Selecting by checkbox reaches the server, which refuses because the bill is signed, so
        // the list keeps its one code.
        detail.findViewById(R.id.cbSelect).performClick();
        detail.findViewById(R.id.btnDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast("单据已签收，不能删除条码"));
        assertEquals(1, codes.getCount());
    }
}
