/*
 * Drives the return-bill list, the transfer menu, transfer requests and the warehouse picker
 * through Robolectric, checking both what the screens show and the rows that StubServer's store
 * records. tile logs in, moves two seeded bills to the current time so the screens' default date
 * range holds them, and opens the tapped home entry; transferRequests goes one screen further,
 * into the request form. answer hands a result to the activity the host last started and drains
 * the main looper, so the fragment has applied it before the next assertion. Tests read and change
 * the store directly, and bill returns the row later assertions read back.
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.fragment.TransfeRequestFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Returns and transfer-out bills, the transfer menu, transfer requests and the warehouse picker,
 * from the home tiles against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReturnTransferActivityTest {

    /** Logs in and taps the home tile; the bills are dated today so the default range holds them. */
    private static Activity tile(String label) {
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        // Formatted as yyyy-MM-dd HH:mm:ss and written before the tile's screen is opened, so the
        // list query made by that screen already sees today's date on both bills.
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bill("TH20261201007").put("billDate", today);
        bill("5O100O102").put("billDate", today);
        // The home entries can appear after asynchronous loading, so this polls instead of
        // asserting at once.
        assertTrue(await(() -> findText(home, label) != null));
        clickRow(findText(home, label));
        return open(next(home));
    }

    /**
     * Callers put into the returned map and later read isConfirm from it, relying on it being the
     * store's own row and not a copy.
     */
    private static Map<String, Object> bill(String billNo) {
        return StubServer.store().find("bills", "billNo", billNo);
    }

    /**
     * Returns await's boolean instead of failing, so each caller wraps it in assertTrue.
     */
    private static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Looks through the support fragment manager instead of the ViewPager adapter; the
     * AssertionError means the request fragment was not attached when asked.
     */
    private static TransfeRequestFragment requestTab(Activity screen) {
        for (Fragment f : ((TransferQequestActivity) screen).getSupportFragmentManager().getFragments())
            if (f instanceof TransfeRequestFragment) return (TransfeRequestFragment) f;
        throw new AssertionError("no request tab");
    }

    /** Hands the fragment's latest started screen the result. */
    private static void answer(Activity host, Intent data) {
        // getNextStartedActivity takes the intent off the queue, so each answer must follow
        // exactly one click that started a screen; otherwise the result would go to an older
        // intent or to none.
        Intent started = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, data);
        // Runs posted main-thread work so the fields that onActivityResult fills are set when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity transferRequests() {
        // The request entry sits behind the transfer menu, so the menu is opened first.
        Activity menu = tile("调拨");
        menu.findViewById(R.id.layout_request).performClick();
        return open(next(menu));
    }

    @Test
    public void returnTileListsPendingReturnsAndRejectsOne() {
        Activity returns = tile("退货");
        assertTrue(returns instanceof ReturnBillManageActivity);
        // TH20261201007 shows only because tile moved its date to today; TH20260114006 keeps its
        // seeded date, so it is not expected in the list.
        assertTrue(await(() -> findText(returns, "TH20261201007") != null));
        assertTrue(findText(returns, "Demo Corner Shop") != null);
        assertNull(findText(returns, "TH20260114006"));
        // The row root is two levels above the bill-number text, which depends on the item
        // layout's nesting.
        View row = (View) findText(returns, "TH20261201007").getParent().getParent();
        row.findViewById(R.id.btnReject).performClick();
        // Rejecting asks for confirmation first; the positive button sends it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls because the rejection reaches the store asynchronously; "1" in isConfirm is how
        // the store row records it.
        assertTrue(await(() -> "1".equals(bill("TH20261201007").get("isConfirm"))));
        // Passes whether the bill vanished from the pending tab's view tree or is still present
        // but no longer shown.
        assertTrue(await(() -> findText(returns.findViewById(R.id.tvTabPending).getRootView(), "TH20261201007") == null
                || !findText(returns, "TH20261201007").isShown()));
    }

    @Test
    public void transferMenuOpensTheTransferOutBills() {
        Activity menu = tile("调拨");
        assertTrue(menu instanceof TransferManageActivity);
        menu.findViewById(R.id.layout_scan).performClick();
        Intent intent = next(menu);
        // The transfer-out entry marks its screen with operate type "2".
        assertEquals("2", intent.getStringExtra("EXTRA_OPERATETYPE"));
        Activity bills = open(intent);
        assertTrue(await(() -> findText(bills, "5O100O102") != null));
        assertTrue(findText(bills, "Sample Wholesale B") != null);
    }

    @Test
    public void transferRequestPicksAWarehouseAndIsListed() {
        // Fills the form in the order its checks demand: organization, then warehouse, then
        // product and quantity.
        Activity screen = transferRequests();
        TransfeRequestFragment form = requestTab(screen);
        View v = form.getView();
        v.findViewById(R.id.et_receive_organ).performClick();
        // The chosen organization code is what the warehouse picker receives as organId, checked
        // below.
        answer(screen, new Intent().putExtra("DATA_CUSTOMER_CODE", "O301").putExtra("DATA_CUSTOMER_NAME", "Placeholder Hotel"));
        v.findViewById(R.id.et_receive_warehouse).performClick();
        // peek leaves the intent queued, so the answer after the picker finishes still pairs with
        // it.
        Intent pick = shadowOf(screen).peekNextStartedActivity();
        assertEquals("O301", pick.getStringExtra("organId"));
        Activity picker = open(pick);
        ListView list = picker.findViewById(R.id.lvData);
        // O301 has two warehouses in the store; the count arrives after the picker's asynchronous
        // load.
        assertTrue(await(() -> list.getAdapter().getCount() == 2));
        ((EditText) picker.findViewById(R.id.etFilter)).setText("bar");
        // The filter applies synchronously on text change, leaving one warehouse that matches
        // "bar".
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Clicking the only filtered row sets the picker's result with that warehouse's id.
        assertEquals("WH3012", shadowOf(picker).getResultIntent().getStringExtra("warehouseId"));
        answer(screen, shadowOf(picker).getResultIntent());
        assertEquals("Placeholder Hotel bar store", ((EditText) v.findViewById(R.id.et_receive_warehouse)).getText().toString());

        v.findViewById(R.id.et_receive_product).performClick();
        answer(screen, new Intent().putExtra("product_no", "10000001").putExtra("product_name", "Sample Lager 500ml")
                .putExtra("spec", "500ml*12").putExtra("productId", "P001"));
        ((EditText) v.findViewById(R.id.et_product_num)).setText("5");
        // btn_add moves the chosen product and quantity into the request; btn_scan then submits
        // it.
        v.findViewById(R.id.btn_add).performClick();
        v.findViewById(R.id.btn_scan).performClick();
        assertTrue(toast("申请成功"));
        List<Map<String, Object>> applies = StubServer.store().filter("transferApplies", t -> "O301".equals(t.get("toOrganId")));
        assertEquals(1, applies.size());
        assertEquals("Placeholder Hotel bar store", applies.get(0).get("toWarehouse"));
        // Each apply keeps its lines under details, with the quantity stored as the string "5".
        assertEquals("5", ((List<Map<String, Object>>) applies.get(0).get("details")).get(0).get("quantity"));

        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling lets the second page's fragment start and request its list.
        shadowOf(Looper.getMainLooper()).idle();
        // The bill number comes from the stored apply, so the list is checked against what the
        // server assigned.
        String billNo = (String) applies.get(0).get("billNo");
        assertTrue(await(() -> findText(screen, billNo) != null));
        assertTrue(findText(screen, "待审核") != null);
    }

    @Test
    public void transferRequestTurnedBeforeTheReplyStartsAgainEmpty() {
        Activity menu = tile("调拨");
        menu.findViewById(R.id.layout_request).performClick();
        // Built through a controller instead of open so the test can recreate the activity
        // mid-request.
        ActivityController<TransferQequestActivity> controller =
                Robolectric.buildActivity(TransferQequestActivity.class, next(menu)).setup();
        Activity screen = controller.get();
        View v = requestTab(screen).getView();
        v.findViewById(R.id.et_receive_organ).performClick();
        answer(screen, new Intent().putExtra("DATA_CUSTOMER_CODE", "O301").putExtra("DATA_CUSTOMER_NAME", "Placeholder Hotel"));
        v.findViewById(R.id.et_receive_warehouse).performClick();
        // Answers with a warehouse result made by hand instead of going through the picker.
        answer(screen, new Intent().putExtra("warehouseId", "WH3012").putExtra("warehouseName", "Placeholder Hotel bar store"));
        v.findViewById(R.id.et_receive_product).performClick();
        answer(screen, new Intent().putExtra("product_no", "10000001").putExtra("product_name", "Sample Lager 500ml")
                .putExtra("spec", "500ml*12").putExtra("productId", "P001"));
        ((EditText) v.findViewById(R.id.et_product_num)).setText("5");
        v.findViewById(R.id.btn_add).performClick();
        v.findViewById(R.id.et_receive_product).performClick();
        // A second product is chosen and its quantity typed but not added, so the form holds
        // unsaved input when it turns.
        answer(screen, new Intent().putExtra("product_no", "10000002").putExtra("product_name", "示例清爽 330ml")
                .putExtra("spec", "330ml*24").putExtra("productId", "P002"));
        ((EditText) v.findViewById(R.id.et_product_num)).setText("3");

        // the screen turns while the request waits for the server
        synchronized (StubServer.store()) {
            v.findViewById(R.id.btn_scan).performClick();
            controller.recreate();
        }
        // Once the lock is released the apply still reaches the store, so the old screen's request
        // went out.
        assertTrue(await(() -> !StubServer.store().filter("transferApplies", t -> "O301".equals(t.get("toOrganId"))).isEmpty()));
        // Lets the late reply run before the recreated form is read.
        AppTestSupport.settle();
        View turned = requestTab(controller.get()).getView();
        // The new fragment starts empty, with the add button disabled, instead of taking the old
        // screen's input or reply.
        assertEquals("", ((EditText) turned.findViewById(R.id.et_receive_organ)).getText().toString());
        assertEquals("", ((EditText) turned.findViewById(R.id.et_receive_product)).getText().toString());
        assertFalse(turned.findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void transferRequestRulesAndAnEmptyWarehouseList() {
        Activity screen = transferRequests();
        View v = requestTab(screen).getView();
        // Submitting with no products is refused before anything else is checked.
        v.findViewById(R.id.btn_scan).performClick();
        assertTrue(toast("请添加产品"));
        // The warehouse picker will not open until an organization is chosen.
        v.findViewById(R.id.et_receive_warehouse).performClick();
        assertTrue(toast("请选择机构"));
        v.findViewById(R.id.et_receive_organ).performClick();
        answer(screen, new Intent().putExtra("DATA_CUSTOMER_CODE", "O201").putExtra("DATA_CUSTOMER_NAME", "测试便利店"));
        // The product picker will not open until a warehouse is chosen.
        v.findViewById(R.id.et_receive_product).performClick();
        assertTrue(toast("请选择仓库"));
        v.findViewById(R.id.et_receive_warehouse).performClick();
        // O201 has no warehouses, so the picker opens, shows a toast and keeps an empty list.
        Activity picker = open(shadowOf(screen).peekNextStartedActivity());
        assertTrue(toast("没有仓库"));
        assertEquals(0, ((ListView) picker.findViewById(R.id.lvData)).getAdapter().getCount());
    }
}
