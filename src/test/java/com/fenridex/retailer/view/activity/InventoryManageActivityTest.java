/*
 * Exercises the stock-check screens under Robolectric. menu() seeds StubServer's uploadedCodes for
 * organ O100 and sets the user's hasStockCheck flag before logging in, so every test starts from
 * known book stock and check state. Tests move from the menu to the bill list, the barcode and
 * quantity count screens, the request tabs and the product picker, driving them with taps and
 * hand-built result intents. They check the screen text and the stockCheckApplies rows in the
 * store. Row lookups wait, because lists fill asynchronously. noReply swaps one server action for
 * an empty reply while a block runs.
 */
package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.view.fragment.InventoryRequestFragment;
import com.lorritra.library.view.LorritraSpinner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Stock checks from the home tile: the bills to count (by barcode or by quantity), the requests
 * and their list with recounts, and the product picker, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class InventoryManageActivityTest {
    static final String USER = "retailer01";
    /**
     * The barcode and quantity bills are open for counting. The done bill is already completed and
     * is not offered for counting.
     */
    static final String BARCODE_BILL = "PK20260115001", QUANTITY_BILL = "PK20260301002", DONE_BILL = "PK20260120001";

    /**
     * Logs in with the server's hasStockCheck set to pk and taps the stock-check tile. The
     * organ's scans are set first, so its book stock is known: lager 10 in and 4 out, fresh 3 in.
     */
    private static InventoryManageActivity menu(String pk) {
        LoginActivity login = AppTestSupport.launch();
        // The flag is set before login, so the user fetched at login already carries it.
        AppTestSupport.serverUser(USER).put("hasStockCheck", pk);
        List<Map<String, Object>> codes = StubServer.store().table("uploadedCodes");
        // Only codes to or from O100 are removed, so seeds for other organs stay and repeated
        // setup does not count twice.
        codes.removeIf(c -> "O100".equals(c.get("fromOrganId")) || "O100".equals(c.get("toOrganId")));
        // Book stock follows from these rows: P001 has 10 in and 4 out, so 6; P002 has 3 in.
        codes.add(scan("FH1", "P001", "10", "O101", "O100", "25"));
        codes.add(scan("23O100O201", "P001", "4", "O100", "O201", "23"));
        codes.add(scan("FH1", "P002", "3", "O101", "O100", "25"));
        AppTestSupport.typeLogin(login, USER, "Retail#2026");
        HomeActivity home = open(next(login));
        // Also waits until ProductService holds at least 3 products, since the count screens and
        // pickers read products from it.
        assertTrue(await(() -> findText(home, "盘点") != null && ProductService.getProductList(home, USER).size() >= 3));
        clickRow(findText(home, "盘点"));
        return open(next(home));
    }

    private static Map<String, Object> scan(String billNo, String productId, String count, String from, String to, String subType) {
        // Map.of gives an immutable map, so it is copied into a HashMap that can be changed.
        return new HashMap<>(Map.of("billNo", billNo, "productId", productId, "count", count, "fromOrganId", from,
                "toOrganId", to, "operateSubType", subType, "uploadDate", "2026-01-05 09:30:00"));
    }

    private static InventoryBillActivity bills(InventoryManageActivity menu) {
        menu.findViewById(R.id.layout_scan).performClick();
        return open(next(menu));
    }

    private static InventoryQequestActivity requests(InventoryManageActivity menu) {
        menu.findViewById(R.id.layout_request).performClick();
        return open(next(menu));
    }

    /** The list row (a RecyclerView child) that shows the text, once it shows. */
    private static View row(Activity screen, String text) {
        // Waits for the text first. It must sit inside a list row, because otherwise the climb
        // below runs past the window's root.
        assertTrue("no row " + text, await(() -> findText(screen, text) != null));
        View v = findText(screen, text);
        // Climbs until the view's parent is a RecyclerView or AbsListView, which makes the view
        // the whole row.
        while (!(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof android.widget.AbsListView))
            v = (View) v.getParent();
        return v;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses OK on the latest alert. */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's handler and anything it posts run before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> serverBill(String billNo) {
        return StubServer.store().find("stockCheckApplies", "billNo", billNo);
    }

    private static InventoryRequestFragment requestTab(InventoryQequestActivity screen) {
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof InventoryRequestFragment)
                return (InventoryRequestFragment) f;
        throw new AssertionError("no request tab");
    }

    /** Picks the plan date and the check type (position 0 条码盘点, 1 数量盘点) in the request form. */
    private static void fillForm(View form, int year, int month, int day, int type) {
        // A year of 0 or less skips the date and a negative type skips the type, so tests can
        // leave either field empty. The month is zero-based: (2026, 3, 7) gives 2026-04-07.
        if (year > 0) {
            form.findViewById(R.id.etDate).performClick();
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(year, month, day);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (type >= 0) {
            LorritraSpinner<?> spinner = form.findViewById(R.id.wsType);
            form.findViewById(R.id.tvDropDown).performClick();
            AutoCompleteTextView field = spinner.getActvText();
            // The drop-down must be showing before a list selection can be set. performCompletion
            // then applies it as a tap would.
            assertTrue(await(field::isPopupShowing));
            field.setListSelection(type);
            field.performCompletion();
        }
    }

    /** Opens the product picker from the form, toggles the rows showing these texts and adds. */
    private static void pickProducts(InventoryQequestActivity screen, View form, String... rows) {
        form.findViewById(R.id.tv_product).performClick();
        Intent intent = next(screen);
        assertEquals(SelectProductInventoryActivity.class.getName(), intent.getComponent().getClassName());
        SelectProductInventoryActivity picker = open(intent);
        // Each clickRow toggles the product whose row shows that text. Labels are the name, two
        // spaces and the spec.
        for (String row : rows)
            clickRow(findText(picker, row));
        // tvCustom confirms the choice and finishes the picker, and its result intent goes back to
        // the request screen.
        picker.findViewById(R.id.tvCustom).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the action with an empty body (no reply) while run runs. */
    @SuppressWarnings("unchecked")
    private static void noReply(String action, Runnable run) throws Exception {
        // ACTIONS is private, so reflection is used to read the server's action map and keep the
        // real handler.
        Field field = StubServer.class.getDeclaredField("ACTIONS");
        field.setAccessible(true);
        Map<String, StubServer.Action> actions = (Map<String, StubServer.Action>) field.get(null);
        StubServer.Action real = actions.get(action);
        StubServer.route(action, r -> "");
        try {
            run.run();
        } finally {
            StubServer.route(action, real);
        }
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void tileOpensTheStockCheckMenu() {
        InventoryManageActivity menu = menu("1");
        menu.findViewById(R.id.layout_scan).performClick();
        Intent bills = next(menu);
        assertEquals(InventoryBillActivity.class.getName(), bills.getComponent().getClassName());
        // The bill screen is started with operate type "9" and subtype "99".
        assertEquals("9", bills.getStringExtra("EXTRA_OPERATETYPE"));
        assertEquals("99", bills.getStringExtra("EXTRA_OPERATESUBTYPE"));
        menu.findViewById(R.id.layout_request).performClick();
        assertEquals(InventoryQequestActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void barcodeBillIsScannedThenConfirmed() {
        InventoryManageActivity menu = menu("0");
        InventoryBillActivity bills = bills(menu);
        // The quantity bill is listed. The completed bill is not, because only bills still open
        // for counting appear.
        row(bills, QUANTITY_BILL);
        assertNull(findText(bills, DONE_BILL));
        View bill = row(bills, BARCODE_BILL);
        // No code has been uploaded against the barcode bill yet.
        assertEquals("0", text(bill, R.id.tv_confirm_count));
        assertNotNull(findText(bill, "产品名：Sample Lager 500ml"));

        bill.findViewById(R.id.btn_scan).performClick();
        Intent intent = next(bills);
        assertEquals(CollectorNoBillActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BARCODE_BILL, intent.getStringExtra("billNo"));
        CollectorNoBillActivity scan = open(intent);
        ((EditText) scan.findViewById(R.id.et_idCode)).setText("0123456710000001" + "0000000000000000000000" + "81000000000000000101");
        scan.findViewById(R.id.btn_confirm).performClick();
        // The typed code is accepted after a wait, and the scan count rises to 1.
        assertTrue(await(() -> "1".equals(text(scan.getWindow().getDecorView(), R.id.tv_scan_count))));
        scan.findViewById(R.id.btn_upload).performClick();
        confirm();
        assertTrue(await(scan::isFinishing));

        // the list counts the uploaded code; confirming closes the bill and lifts the PK block
        InventoryBillActivity again = bills(menu);
        assertTrue(await(() -> "1".equals(text(row(again, BARCODE_BILL), R.id.tv_confirm_count))));
        row(again, BARCODE_BILL).findViewById(R.id.btn_confirm).performClick();
        confirm();
        // Confirming removes the bill from the list and sets its status to "4". hasStockCheck
        // becomes "1" on the server and on the local user.
        assertTrue(await(() -> findText(again, BARCODE_BILL) == null));
        assertEquals("4", serverBill(BARCODE_BILL).get("status"));
        assertEquals("1", AppTestSupport.serverUser(USER).get("hasStockCheck"));
        assertEquals("1", MyApp.getUser_2().getHasStockCheck());
    }

    @Test
    public void quantityBillIsCountedAndUploaded() {
        InventoryBillActivity bills = bills(menu("0"));
        row(bills, QUANTITY_BILL).findViewById(R.id.btn_scan).performClick();
        Intent intent = next(bills);
        assertEquals(InventoryNumActivity.class.getName(), intent.getComponent().getClassName());
        InventoryNumActivity num = open(intent);
        // book stock from the scans: lager 10 in, 4 out; fresh 3 in
        View lager = row(num, "Sample Lager 500ml");
        // 10 in − 4 out = 6 for lager. Fresh has only its 3 in.
        assertEquals("6", text(lager, R.id.tvCount));
        assertEquals("3", text(row(num, "示例清爽 330ml"), R.id.tvCount));
        assertEquals("2026-03-03", text(num.getWindow().getDecorView(), R.id.tv_bill_date));

        lager.findViewById(R.id.tv_confirm_count).performClick();
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.etCode)).setText("5");
        count.findViewById(R.id.tv_sure).performClick();
        // The count dialog sets the counted quantity to 5, while the book stock stays at 6.
        assertTrue(await(() -> "5".equals(text(row(num, "Sample Lager 500ml"), R.id.tv_confirm_count))));

        num.findViewById(R.id.et_product).performClick();
        Intent picker = next(num);
        assertEquals(SelectProductAcitvity.class.getName(), picker.getComponent().getClassName());
        // The product picker is answered by hand with P003.
        shadowOf(num).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("product_no", "10000003")
                .putExtra("product_name", "Demo Dark 600ml").putExtra("spec", "600ml*12").putExtra("productId", "P003"));
        ((EditText) num.findViewById(R.id.et_product_batch)).setText("2603010301");
        ((EditText) num.findViewById(R.id.et_product_num)).setText("4");
        num.findViewById(R.id.btn_add).performClick();
        assertEquals("4", text(row(num, "Demo Dark 600ml"), R.id.tv_confirm_count));

        num.findViewById(R.id.btn_confirm).performClick();
        confirm();
        assertTrue(await(num::isFinishing));
        Map<String, Object> bill = serverBill(QUANTITY_BILL);
        assertEquals("4", bill.get("status"));
        // Each line pairs book stock with the count. Fresh keeps its book 3 as its count. P003 is
        // new, so its stock is 0 and it carries the typed batch.
        assertEquals("[{productId=P001, batch=, stockQuantity=6, checkQuantity=5}, {productId=P002, batch=, stockQuantity=3, checkQuantity=3}, "
                + "{productId=P003, batch=2603010301, stockQuantity=0, checkQuantity=4}]", String.valueOf(bill.get("lines")));
        assertEquals("1", AppTestSupport.serverUser(USER).get("hasStockCheck"));
    }

    @Test
    public void applicationListOffersARecountOfTheLatestCompletedBill() {
        InventoryQequestActivity screen = requests(menu("1"));
        View done = row(screen, DONE_BILL);
        assertEquals("已完成", text(done, R.id.tv_bill_status));
        // Only the completed bill shows the recount icon. The rejected bill and the open quantity
        // bill hide it.
        assertEquals(View.VISIBLE, done.findViewById(R.id.iv_inventory).getVisibility());
        assertEquals("已驳回", text(row(screen, "PK20260209001"), R.id.tv_bill_status));
        assertEquals(View.GONE, row(screen, QUANTITY_BILL).findViewById(R.id.iv_inventory).getVisibility());

        done.findViewById(R.id.iv_inventory).performClick();
        // Tapping the icon shows the row's tv_inventory. The row is looked up again after idling,
        // because the list may rebind it.
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, DONE_BILL).findViewById(R.id.tv_inventory).performClick();
        AppealDialog dialog = (AppealDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入申请重盘原因", dialog.getEtCode().getHint().toString());
        dialog.getEtCode().setText("账实不符");
        dialog.findViewById(R.id.tv_sure).performClick();

        // The recount is stored as a new bill whose reApplyOf points to the done bill.
        assertTrue(await(() -> !StubServer.store().filter("stockCheckApplies", b -> DONE_BILL.equals(b.get("reApplyOf"))).isEmpty()));
        Map<String, Object> recount = StubServer.store().filter("stockCheckApplies", b -> DONE_BILL.equals(b.get("reApplyOf"))).get(0);
        assertEquals("账实不符", recount.get("remark"));
        assertEquals("1", recount.get("billType"));
        // The new bill is listed as pending review.
        assertEquals("待审核", text(row(screen, (String) recount.get("billNo")), R.id.tv_bill_status));
    }

    @Test
    public void newQuantityRequestIsListedAsPending() {
        InventoryQequestActivity screen = requests(menu("1"));
        View form = requestTab(screen).getView();
        fillForm(form, 2026, 3, 7, 1);
        assertEquals("2026-04-07", text(form, R.id.etDate));
        // Products are hidden for a quantity check.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.layout_product).getVisibility());
        form.findViewById(R.id.btn_scan).performClick();
        assertTrue(toast("申请成功"));
        // A successful request clears the form.
        assertEquals("", text(form, R.id.etDate));

        Map<String, Object> bill = StubServer.store().filter("stockCheckApplies", b -> "2026-04-07".equals(b.get("planDate"))).get(0);
        // The quantity type is stored as billType "2" with status "1".
        assertEquals("2", bill.get("billType"));
        assertEquals("1", bill.get("status"));
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("数量盘点", text(row(screen, (String) bill.get("billNo")), R.id.tv_bill_type));
    }

    @Test
    public void barcodeRequestNamesThePickedProducts() {
        InventoryQequestActivity screen = requests(menu("1"));
        View form = requestTab(screen).getView();
        fillForm(form, 2026, 4, 1, 0);
        // Products are shown for a barcode check, and the date is 2026-05-01.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_product).getVisibility());
        pickProducts(screen, form, "Sample Lager 500ml  500ml*12", "Demo Dark 600ml  600ml*12");

        // the picker shows the choice again; filtering keeps it, and a third pick is added
        form.findViewById(R.id.tv_product).performClick();
        Intent intent = next(screen);
        // The picker is started with the chosen names joined by commas, in the order Dark then
        // Lager, each followed by a comma.
        assertEquals("Demo Dark 600ml,Sample Lager 500ml,", intent.getStringExtra("productName"));
        SelectProductInventoryActivity picker = open(intent);
        ImageView tick = row(picker, "Sample Lager 500ml  500ml*12").findViewById(R.id.iv_select);
        assertEquals(R.drawable.checkbox_checked, shadowOf(tick.getDrawable()).getCreatedFromResId());
        ((EditText) picker.findViewById(R.id.etFilter)).setText("示例");
        // The already chosen Dark row still shows under the 示例 filter.
        assertNotNull(findText(picker, "Demo Dark 600ml  600ml*12"));
        clickRow(findText(picker, "示例清爽 330ml  330ml*24"));
        picker.findViewById(R.id.tvCustom).performClick();
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(form, "示例清爽 330ml  330ml*24"));

        form.findViewById(R.id.btn_scan).performClick();
        assertTrue(toast("申请成功"));
        Map<String, Object> bill = StubServer.store().filter("stockCheckApplies", b -> "2026-05-01".equals(b.get("planDate"))).get(0);
        assertEquals("1", bill.get("billType"));
        // All three picks are stored with the barcode bill.
        assertEquals(3, ((List<?>) bill.get("products")).size());
    }

    // ---- rules and error paths --------------------------------------------------------------------

    @Test
    public void requestFormChecksItsFieldsAndShowsNoReply() throws Exception {
        InventoryQequestActivity screen = requests(menu("0"));
        View form = requestTab(screen).getView();
        form.findViewById(R.id.btn_scan).performClick();
        // The date is checked before the type. The 2026-06-02 date is picked next.
        assertTrue(toast("请选择计划盘库时间"));
        fillForm(form, 2026, 5, 2, -1);
        form.findViewById(R.id.btn_scan).performClick();
        assertTrue(toast("请选择盘库类型"));
        // before a first full check no products can be picked
        fillForm(form, 0, 0, 0, 0);
        form.findViewById(R.id.tv_product).performClick();
        assertTrue(toast("首次盘库，请进行全盘！"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        noReply("applyStockCheckAction.do", () -> {
            form.findViewById(R.id.btn_scan).performClick();
            assertTrue(toast("服务器无响应，请稍后重试"));
        });
        // The empty reply left no request for 2026-06-02 in the store.
        assertTrue(StubServer.store().filter("stockCheckApplies", b -> "2026-06-02".equals(b.get("planDate"))).isEmpty());
    }

    @Test
    public void quantityRowsNeedATenCharacterBatchAndNoRepeats() {
        InventoryBillActivity bills = bills(menu("1"));
        row(bills, QUANTITY_BILL).findViewById(R.id.btn_scan).performClick();
        Intent intent = next(bills);
        InventoryNumActivity num = open(intent);
        row(num, "Sample Lager 500ml");
        Intent picked = new Intent().putExtra("product_no", "10000003").putExtra("product_name", "Demo Dark 600ml")
                .putExtra("spec", "600ml*12").putExtra("productId", "P003");
        EditText batch = num.findViewById(R.id.et_product_batch), qty = num.findViewById(R.id.et_product_num);
        View add = num.findViewById(R.id.btn_add);

        num.findViewById(R.id.et_product).performClick();
        // next(num) is the picker intent the tap started, and it is answered with P003.
        shadowOf(num).receiveResult(next(num), Activity.RESULT_OK, picked);
        batch.setText("26030103");
        qty.setText("0");
        // A quantity of 0 disables the add button, so no toast is shown.
        assertFalse(add.isEnabled());
        qty.setText("2");
        add.performClick();
        // The batch "26030103" has 8 characters, so the add is refused.
        assertEquals("请输入10位批次", ShadowToast.getTextOfLatestToast());

        batch.setText("2603010301");
        add.performClick();
        num.findViewById(R.id.et_product).performClick();
        shadowOf(num).receiveResult(next(num), Activity.RESULT_OK, picked);
        batch.setText("2603010301");
        qty.setText("1");
        add.performClick();
        // The same product with the same batch is refused the second time.
        assertEquals("不能添加重复产品", ShadowToast.getTextOfLatestToast());
        // The 2 bill rows plus the 1 added row make 3.
        assertEquals(3, ((RecyclerView) num.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void emptyBillListAndRefusedRecount() {
        InventoryManageActivity menu = menu("1");
        // no bill waits to be counted
        for (Map<String, Object> b : StubServer.store().table("stockCheckApplies"))
            if ("3".equals(b.get("status")))
                b.put("status", "4");
        InventoryBillActivity bills = bills(menu);
        assertNotNull(findText(bills, "暂无数据"));
        assertNull(findText(bills, QUANTITY_BILL));

        InventoryQequestActivity screen = requests(menu);
        // The quantity bill is now completed, so it offers a recount.
        row(screen, QUANTITY_BILL).findViewById(R.id.iv_inventory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, QUANTITY_BILL).findViewById(R.id.tv_inventory).performClick();
        AppealDialog dialog = (AppealDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // An empty reason is refused locally.
        assertEquals("请输入申请重盘原因", ShadowToast.getTextOfLatestToast());
        // the bill was reopened on the server meanwhile
        serverBill(QUANTITY_BILL).put("status", "3");
        dialog.getEtCode().setText("复盘");
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(toast("只有已完成的单据可以申请重盘"));
    }

    @Test
    public void pickerKeepsAProductWithoutSpecAndNeedsAChoice() {
        LoginActivity login = AppTestSupport.launch();
        // The product has an empty specMode, so its label is its name followed by two spaces.
        StubServer.store().insert("products", new java.util.LinkedHashMap<>(Map.of("productId", "P009", "mcode", "10000009",
                "productName", "Plain Soda", "specMode", "", "cartonCountInPallet", 40)));
        AppTestSupport.typeLogin(login, USER, "Retail#2026");
        HomeActivity home = open(next(login));
        // Waits until the product cache holds this product alongside the three seeded ones.
        assertTrue(await(() -> ProductService.getProductList(home, USER).size() == 4));
        clickRow(findText(home, "盘点"));
        InventoryQequestActivity screen = requests(open(next(home)));
        View form = requestTab(screen).getView();
        // Picks only the barcode type, which shows the product field.
        fillForm(form, 0, 0, 0, 0);

        pickProducts(screen, form, "Plain Soda  ");
        assertNotNull(findText(form, "Plain Soda  "));
        // opened again, the picker shows it chosen; unticked, nothing is chosen
        form.findViewById(R.id.tv_product).performClick();
        SelectProductInventoryActivity picker = open(next(screen));
        ImageView tick = row(picker, "Plain Soda  ").findViewById(R.id.iv_select);
        assertEquals(R.drawable.checkbox_checked, shadowOf(tick.getDrawable()).getCreatedFromResId());
        clickRow(findText(picker, "Plain Soda  "));
        picker.findViewById(R.id.tvCustom).performClick();
        // With every product unticked, the picker refuses to confirm and stays open.
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }
}
