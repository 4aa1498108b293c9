/*
 * Robolectric tests that drive the retailer app's send screens through login, menu, pickers,
 * scanning and upload, checking both the views and the records the StubServer store keeps. Each
 * test starts from home(), which logs in and clears leftover local codes, then walks screen to
 * screen by taking the intent the last screen fired with next() and opening it with open().
 * Robolectric does not hand results back between activities, so answer() carries a finished
 * picker's result to its caller by hand. Scans enter either as typed QR text through scanAndUpload
 * or as camera frames drawn by frame(). Dialog and toast checks read the latest shadow, so they
 * must follow the action that raised them.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.view.activity.bean.CustomerBean;
import com.fenridex.retailer.view.activity.customer.AddCustomerActivity;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The send menu, sales and exchange outbound, no-bill outbound, a bill's box codes and the
 * customer and product pickers, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SendActivityTest {
    /**
     * USER owns the local code rows that home() clears and that the last no-bill check reads;
     * LAGER is an eight-character product number that qr() places at positions 8 to 15 and that
     * the product picker lists as a row.
     */
    static final String USER = "retailer01", LAGER = "10000001";
    /**
     * Twenty-character idcodes that end each qr() string; C1 and C2 share one product, while C4 is
     * paired with another product number in the exchange scan.
     */
    static final String C1 = "81000000000000000101", C2 = "81000000000000000102", C4 = "81000000000000000201";

    /** Logs in, waits for the master data and drops the codes an earlier test left on the device. */
    private static HomeActivity home() {
        // The product count of 3 is the sign that the master-data download has finished, and the
        // screens below need it before they can list or check products.
        HomeActivity home = open(AppTestSupport.login(USER, "Retail#2026"));
        assertTrue(await(() -> ProductService.getProductList(home, USER).size() == 3));
        // Codes are stored by operate type and subtype, and the pairs cleared here are the ones
        // these tests scan (1/23 for sales, 1/4 for exchange); leftover rows would change every
        // scan count and upload total.
        CodeService.deleteByType(home, "1", "23", USER);
        CodeService.deleteByType(home, "1", "4", USER);
        return home;
    }

    /** The send menu from its home tile. */
    private static SendActivity sendMenu() {
        HomeActivity home = home();
        // The tile appears only after the home grid has loaded, so the click waits for its text.
        assertTrue(await(() -> findText(home, "销售出库") != null));
        clickRow(findText(home, "销售出库"));
        return open(next(home));
    }

    /** The screen an intent names, kept with its controller so a test can leave and return to it. */
    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume; the controller is returned so a test can call
        // pause().resume(), which makes the screen reload its data after a scan done on another
        // screen.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        AppTestSupport.settle();
        return controller;
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** The seed bills dated today, so the lists' default range (the last month) holds them. */
    private static void billsOfToday() {
        // Rewrites only the first ten characters, the yyyy-MM-dd part, and keeps the rest through
        // substring(10); a value made of a date, a space and a time keeps its time and gets
        // today's date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (Map<String, Object> bill : StubServer.store().table("bills"))
            bill.put("billDate", today + String.valueOf(bill.get("billDate")).substring(10));
    }

    /** Hands the finished picker's result back to the screen that opened it. */
    private static void answer(Activity caller, Intent request, Activity picker) {
        // The picker must already have called finish with its result set; receiveResult then calls
        // the caller's onActivityResult with that code and intent, as a real return would.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks the customer of this name in the customer list the caller opened. */
    private static void chooseCustomer(Activity caller, String name) {
        // The caller's click must come first, since the picker is opened from the intent that
        // click fired.
        Intent request = next(caller);
        CustomerChooseActivity chooser = open(request);
        // The customer list is downloaded before it shows, so the click waits for the row to
        // appear.
        assertTrue(await(() -> findText(chooser, name) != null));
        clickRow(findText(chooser, name));
        answer(caller, request, chooser);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view with this id in the list row that shows the text. */
    private static View inRow(View root, String shown, int id) {
        // findText returns null when the text is missing, and the next line then throws, so the
        // text must already be shown.
        View view = findText(root, shown);
        // Climbs from the matched text to the nearest ancestor that holds the id, which is that
        // text's own row; a higher ancestor would hold every row and return the first row's view.
        // The loop has no stop of its own, so some ancestor must hold the id.
        while (view.findViewById(id) == null)
            view = (View) view.getParent();
        return view.findViewById(id);
    }

    private static boolean toast(String text) {
        // Waits rather than reads, since some toasts are posted only after a background reply
        // arrives.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, because the positive button dismisses the dialog
        // and starts its handler.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted, so the caller sees its
        // effect when confirm() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static void date(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so month 0 is written to the field as 01.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the camera sees: a QR code of the text. */
    private static Bitmap frame(String text) throws Exception {
        // BitMatrix.get takes the column first, so x walks across and y walks down, giving one
        // pixel per module in a 200 by 200 image.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    /** A 58-character QR code: product number at 8-15, idcode at the end. */
    private static String qr(String mcode, String idcode) {
        // Lengths add up to 58: 8 leading characters, an 8-character product number at 8 to 15, 22
        // zeros, and a 20-character idcode, so qr(LAGER, C1) ends in C1.
        return "01234567" + mcode + "0000000000000000000000" + idcode;
    }

    /** Types the QR codes into the bill scan screen, waits for each to count, and uploads the bill. */
    private static void scanAndUpload(CollectorNoBillActivity scan, String... codes) {
        for (int i = 0; i < codes.length; i++) {
            ((EditText) scan.findViewById(R.id.et_idCode)).setText(codes[i]);
            scan.findViewById(R.id.btn_confirm).performClick();
            // Each code must be counted before the next one is typed, because typing replaces the
            // field; after the second code the counter must read 2.
            String count = String.valueOf(i + 1);
            assertTrue(await(() -> count.equals(text(scan.getWindow().getDecorView(), R.id.tv_scan_count))));
        }
        scan.findViewById(R.id.btn_upload).performClick();
        // Upload asks for confirmation first, and the screen finishes only after the positive
        // answer.
        confirm();
        assertTrue(await(scan::isFinishing));
    }

    private static Map<String, Object> uploaded(String idcode) {
        List<Map<String, Object>> rows = StubServer.store().filter("uploadedCodes", c -> idcode.equals(c.get("idcode")));
        // Returns null when no uploaded row has the idcode, so a test can assert that a code was
        // never sent.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static View page(FragmentActivity tabs, int index) {
        // Fragments are indexed in the order the manager holds them, and in the tab screens here 0
        // is the pending page and 1 the processed page.
        return tabs.getSupportFragmentManager().getFragments().get(index).getView();
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void sendTileOpensTheMenuWhoseEntriesCarryTheSendExtras() {
        SendActivity send = sendMenu();
        // Opening the menu is checked through its title before its two entries are tried.
        assertEquals("发货管理", text(send.getWindow().getDecorView(), R.id.tvTitle));
        send.findViewById(R.id.layout_sales).performClick();
        Intent sales = next(send);
        assertEquals(SalesSendActivity.class.getName(), sales.getComponent().getClassName());
        send.findViewById(R.id.layout_exchange).performClick();
        Intent exchange = next(send);
        assertEquals(ExchangeSendManageActivity.class.getName(), exchange.getComponent().getClassName());
        // Both entries must carry operate type 1 and subtype 23; the exchange screen later
        // switches to subtype 4 for the scan it starts.
        for (Intent i : new Intent[]{sales, exchange}) {
            assertEquals("1", i.getStringExtra("EXTRA_OPERATETYPE"));
            assertEquals("23", i.getStringExtra("EXTRA_OPERATESUBTYPE"));
        }
    }

    @Test
    public void salesOutboundPlansProductsForACustomerAndUploadsTheScan() {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_sales).performClick();
        SalesSendActivity sales = open(next(send));
        sales.findViewById(R.id.et_receive_organ).performClick();
        chooseCustomer(sales, "测试便利店");
        // The customer's name is written into the field, which lets the product picker and scan
        // button work.
        assertEquals("测试便利店", text(sales.getWindow().getDecorView(), R.id.et_receive_organ));

        sales.findViewById(R.id.et_receive_product).performClick();
        Intent request = next(sales);
        SelectProductAcitvity products = open(request);
        clickRow(findText(products, LAGER));
        answer(sales, request, products);
        ((EditText) sales.findViewById(R.id.et_product_num)).setText("2");
        assertTrue(sales.findViewById(R.id.btn_add).isEnabled());
        sales.findViewById(R.id.btn_add).performClick();
        RecyclerView lines = sales.findViewById(R.id.recyclerView);
        assertTrue(await(() -> lines.getChildCount() == 1));
        assertEquals("2", text(lines.getChildAt(0), R.id.tvCount));

        sales.findViewById(R.id.btn_scan).performClick();
        Intent scanRequest = next(sales);
        // The expected bill number joins subtype 23, O100 (the outgoing organ that the detail test
        // also sees) and O201, the chosen customer's organ id that the uploads later carry as
        // toOrganId.
        assertEquals("23O100O201", scanRequest.getStringExtra("billNo"));
        CollectorNoBillActivity scan = open(scanRequest);
        scanAndUpload(scan, qr(LAGER, C1), qr(LAGER, C2));
        answer(sales, scanRequest, scan);
        // Returning from a finished scan clears the customer and the planned lines, ready for the
        // next order.
        assertEquals("", text(sales.getWindow().getDecorView(), R.id.et_receive_organ));
        assertEquals(0, lines.getAdapter().getItemCount());
        assertEquals("O201", uploaded(C2).get("toOrganId"));
        assertEquals("23", uploaded(C1).get("operateSubType"));
    }

    @Test
    public void exchangeTabsScanRejectAndListTheProcessedBills() {
        SendActivity send = sendMenu();
        // Without this the seed bills would fall outside the list's default one-month range and
        // the pending page would show nothing.
        billsOfToday();
        send.findViewById(R.id.layout_exchange).performClick();
        ActivityController<ExchangeSendManageActivity> controller = start(ExchangeSendManageActivity.class, next(send));
        ExchangeSendManageActivity tabs = controller.get();
        View pending = page(tabs, 0), processed = page(tabs, 1);
        // the user's pending exchange bills: not the sales bill, not another organ's
        assertTrue(await(() -> findText(pending, "EX20260110001") != null && findText(pending, "EX20260112002") != null));
        // A bill with the sales prefix and a bill of another organ must both stay off the pending
        // page.
        assertNull(findText(pending, "FH20260115004"));
        assertNull(findText(pending, "EX20260111005"));

        inRow(pending, "EX20260110001", R.id.btnConfirm).performClick();
        Intent scanRequest = next(tabs);
        // The exchange scan is started with subtype 4, not the 23 the menu passed in.
        assertEquals("4", scanRequest.getStringExtra("EXTRA_OPERATESUBTYPE"));
        scanAndUpload(open(scanRequest), qr("10000002", C4));
        // The scan happened on another screen, so the list refreshes its counts only through a
        // pause and resume.
        controller.pause().resume();
        // The product name identifies the row, and its real count must reach 1 after the single C4
        // code.
        assertTrue(await(() -> "1".equals(text(inRow(pending, "示例清爽 330ml", R.id.tvRealCount), R.id.tvRealCount))));
        assertEquals("O201", uploaded(C4).get("toOrganId"));
        assertEquals("EX20260110001", uploaded(C4).get("billNo"));

        inRow(pending, "EX20260112002", R.id.btnReject).performClick();
        // The reject dialog names the bill, and its positive answer removes the bill from the
        // pending page.
        assertEquals("确定驳回单据：EX20260112002吗？", confirm());
        assertTrue(await(() -> findText(pending, "EX20260112002") == null));
        tabs.findViewById(R.id.tvTabProcessed).performClick();
        // The processed page loads on resume, so the tab click is followed by a pause and resume.
        controller.pause().resume();
        assertTrue(await(() -> findText(processed, "EX20260112002") != null));
        assertEquals("已驳回", text(inRow(processed, "EX20260112002", R.id.tv_bill_status), R.id.tv_bill_status));
        // The processed page shows the bill just rejected alongside a bill that was already
        // shipped.
        assertEquals("已发货", text(inRow(processed, "EX20260105003", R.id.tv_bill_status), R.id.tv_bill_status));
    }

    @Test
    public void oldExchangeScreenListsFiltersAndScansThePendingBills() {
        home();
        // The screen is started directly with the same type and subtype extras the menu would
        // pass.
        ExchangeSendActivity exchange = open(intent(ExchangeSendActivity.class)
                .putExtra("EXTRA_OPERATETYPE", "1").putExtra("EXTRA_OPERATESUBTYPE", "23"));
        View root = exchange.getWindow().getDecorView();
        assertTrue(await(() -> findText(root, "EX20260110001") != null && findText(root, "EX20260112002") != null));
        exchange.findViewById(R.id.etSendOutOrgan).performClick();
        chooseCustomer(exchange, "Demo Corner Shop");
        // Choosing the second customer narrows the list to that customer's bills, so the first
        // customer's bill drops out.
        assertTrue(await(() -> findText(root, "EX20260110001") == null));
        inRow(root, "EX20260112002", R.id.btnConfirm).performClick();
        Intent scan = next(exchange);
        assertEquals(CollectorNoBillActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("EX20260112002", scan.getStringExtra("billNo"));
        // The scan intent carries the bill number and the chosen customer's organ id as the
        // receiving organ.
        assertEquals("O202", scan.getStringExtra("EXTRA_INORGANID"));
    }

    @Test
    public void noBillOutboundScansFinishesTheBillAndUploads() throws Exception {
        home();
        ActivityController<OutNobillActivity> controller = start(OutNobillActivity.class, intent(OutNobillActivity.class)
                .putExtra("EXTRA_OPERATETYPE", "1").putExtra("EXTRA_OPERATESUBTYPE", "23"));
        OutNobillActivity out = controller.get();
        out.findViewById(R.id.et_receive_organ).performClick();
        chooseCustomer(out, "测试便利店");
        // The scan and finish buttons appear only once a customer has been chosen.
        assertEquals(View.VISIBLE, out.findViewById(R.id.llButtons).getVisibility());

        out.findViewById(R.id.btnScanIdcode).performClick();
        SendOutScanActivity camera = open(next(out));
        // a code link ending in "?" has no code to read and is refused
        camera.onPreviewFrame(frame("https://trace.example/q?"));
        assertTrue(toast("条码不匹配规则"));
        camera.onPreviewFrame(frame(C1));
        camera.onPreviewFrame(frame(C2));
        // Two accepted frames are counted on the camera screen before the outbound screen shows
        // them.
        assertEquals("2", text(camera.getWindow().getDecorView(), R.id.tv_scan_count));
        controller.pause().resume();
        ListView products = out.findViewById(R.id.lvProducts);
        // Both the adapter count and the child count are awaited, so the row is drawn before its
        // text is read.
        assertTrue(await(() -> products.getAdapter().getCount() == 1 && products.getChildCount() == 1));
        assertEquals("2", text(products.getChildAt(0), R.id.tvScanCount));
        // the finished bill's codes leave the open list and wait for the upload
        out.findViewById(R.id.btnFinishBill).performClick();
        // Finishing needs a product row, and the finished codes then leave the open list but stay
        // stored for the upload.
        assertTrue(await(() -> products.getAdapter().getCount() == 0));

        out.findViewById(R.id.btnUpload).performClick();
        // The confirmation counts every stored code and, in brackets, how many belong to finished
        // bills; both are 2 here.
        assertEquals("共有2条条码(其中包含2条已结束单据条码),确定要上传吗？", confirm());
        assertTrue(await(out::isFinishing));
        assertEquals("O201", uploaded(C1).get("toOrganId"));
        // The upload moves the code on the server, so its holder becomes the customer's organ.
        assertEquals("O201", StubServer.store().find("wlmCodes", "idcode", C2).get("holder"));
        // A successful upload also deletes the local code rows of this type and subtype.
        assertTrue(CodeService.getIdcodeListByType(out, "1", "23", USER).isEmpty());
    }

    @Test
    public void scannedCustomerOpensItsNoBillDetailWithTheCodesScanned() throws Exception {
        home();
        // The field is typed as ScanCustomerActivity while the intent names
        // SendOutScanCustomerActivity, which suggests the latter is a subclass; the title check
        // confirms this mode.
        ScanCustomerActivity scanCustomer = open(intent(SendOutScanCustomerActivity.class)
                .putExtra("EXTRA_OPERATETYPE", "1").putExtra("EXTRA_OPERATESUBTYPE", "23"));
        assertEquals("扫码选择收货客户", text(scanCustomer.getWindow().getDecorView(), R.id.tvTitle));
        // A frame holding only an organ id picks that customer and opens its detail, with O100 as
        // the outgoing organ.
        scanCustomer.onPreviewFrame(frame("O202"));
        Intent detail = next(scanCustomer);
        assertEquals("O100", detail.getStringExtra("PARAM_OUTORGAN_ID"));
        ActivityController<SendOutCustomerDetailsActivity> controller = start(SendOutCustomerDetailsActivity.class, detail);
        SendOutCustomerDetailsActivity details = controller.get();
        assertEquals("Demo Corner Shop", text(details.getWindow().getDecorView(), R.id.tvCustomerName));

        details.findViewById(R.id.tvCustom).performClick();
        SendOutScanActivity camera = open(next(details));
        camera.onPreviewFrame(frame(C1));
        // The code was scanned on the camera screen, so the detail reloads its product rows on
        // resume.
        controller.pause().resume();
        ListView products = details.findViewById(R.id.lvProducts);
        assertTrue(await(() -> products.getAdapter().getCount() == 1 && products.getChildCount() == 1));
        assertEquals("1", text(products.getChildAt(0), R.id.tvScanCount));
        details.findViewById(R.id.btnIdcode).performClick();
        Intent codes = next(details);
        assertEquals(IdcodeListActivity.class.getName(), codes.getComponent().getClassName());
        // The code list is opened for the same customer, named by its organ id.
        assertEquals("O202", codes.getStringExtra("EXTRA_INORGANID"));
    }

    @Test
    public void boxCodesOfABillLineShowTheirPointsAndCanBeDeleted() {
        SendActivity send = sendMenu();
        billsOfToday();
        send.findViewById(R.id.layout_exchange).performClick();
        ExchangeSendManageActivity tabs = open(next(send));
        View pending = page(tabs, 0);
        pending.findViewById(R.id.etSendOutOrgan).performClick();
        chooseCustomer(tabs, "测试便利店");
        // Choosing the first customer leaves only that customer's bill on the pending page.
        assertTrue(await(() -> findText(pending, "EX20260110001") != null && findText(pending, "EX20260112002") == null));
        inRow(pending, "EX20260110001", R.id.btnConfirm).performClick();
        scanAndUpload(open(next(tabs)), qr(LAGER, C1), qr(LAGER, C2));

        // The box-code link sits in the product line of the bill just scanned.
        inRow(pending, "Sample Lager 500ml", R.id.tvViewBoxCode).performClick();
        Intent view = next(tabs);
        SendCodeDetailActivity codes = open(view);
        ListView rows = codes.findViewById(R.id.lvData);
        assertTrue(await(() -> rows.getAdapter().getCount() == 2));
        // two cartons at 5 points each
        assertEquals("10", text(codes.getWindow().getDecorView(), R.id.tvIntegral));
        assertNotNull(findText(codes, "5分"));
        // Opened from the bill line, the screen hides delete, so it only shows codes.
        assertEquals(View.INVISIBLE, codes.findViewById(R.id.btnDelete).getVisibility());

        // the bill confirmation screen opens it with the delete controls
        SendCodeDetailActivity editable = open(new Intent(view).putExtra("showDelete", "showDelete"));
        ((EditText) editable.findViewById(R.id.et_idCode)).setText(qr(LAGER, C2));
        // Confirming the typed code marks it for deletion; the dialog then counts one marked code.
        editable.findViewById(R.id.btn_confirm).performClick();
        editable.findViewById(R.id.btnDelete).performClick();
        assertEquals("确定要删除选中的[1]条条码吗？", confirm());
        assertTrue(toast("删除成功，共1条条码"));
        // Removing one 5-point code leaves 10 − 5 = 5 points and one code.
        assertEquals("5", text(editable.getWindow().getDecorView(), R.id.tvIntegral));
        assertEquals("1", text(editable.getWindow().getDecorView(), R.id.tvCount));
        assertNull(uploaded(C2));
        // Deletion takes the code back from the server, so it is no longer uploaded and its holder
        // returns to O100.
        assertEquals("O100", StubServer.store().find("wlmCodes", "idcode", C2).get("holder"));
    }

    @Test
    public void customerListDownloadsFiltersAndReturnsTheCustomer() {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_sales).performClick();
        SalesSendActivity sales = open(next(send));
        sales.findViewById(R.id.et_receive_organ).performClick();
        Intent request = next(sales);
        CustomerChooseActivity chooser = open(request);
        ListView rows = chooser.findViewById(R.id.lvCustomer);
        // the customer type "2" shops only
        assertTrue(await(() -> rows.getAdapter().getCount() == 2));
        ((EditText) chooser.findViewById(R.id.etSearch)).setText("13700000202");
        assertTrue(await(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1));
        clickRow(findText(chooser, "Demo Corner Shop"));
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("O202", result.getStringExtra("DATA_CUSTOMER_CODE"));
        answer(sales, request, chooser);
        assertEquals("Demo Corner Shop", text(sales.getWindow().getDecorView(), R.id.et_receive_organ));
        // The info line on the form is the picker's DATA_CUSTOMER_INFO text, ending in the
        // province, city and area joined by spaces.
        assertEquals(result.getStringExtra("DATA_CUSTOMER_INFO"), text(sales.getWindow().getDecorView(), R.id.tv_info));
        assertTrue(result.getStringExtra("DATA_CUSTOMER_INFO").endsWith("示例省 示例市 南区"));
    }

    @Test
    public void customerQrCodePicksTheCustomerWithItsInfo() throws Exception {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_sales).performClick();
        SalesSendActivity sales = open(next(send));
        sales.findViewById(R.id.et_receive_organ).performClick();
        Intent request = next(sales);
        CustomerChooseActivity chooser = open(request);
        chooser.findViewById(R.id.tvCustom).performClick();
        Intent scanRequest = next(chooser);
        ScanCustomerActivity scan = open(scanRequest);
        // The manual customer button is hidden when this screen is opened from the customer list.
        assertEquals(View.GONE, scan.findViewById(R.id.btnCustomer).getVisibility());
        scan.onPreviewFrame(frame("O301"));
        // An unknown organ id is refused with a toast that names it, and the screen stays open for
        // another frame.
        assertTrue(toast("O301，客户信息不存在！"));
        scan.onPreviewFrame(frame("O201"));
        // Results go back one level at a time: the scan screen to the list first, then the list to
        // the sales form.
        answer(chooser, scanRequest, scan);
        answer(sales, request, chooser);
        assertEquals("测试便利店", text(sales.getWindow().getDecorView(), R.id.et_receive_organ));
        assertEquals("示例省 示例市 东区", text(sales.getWindow().getDecorView(), R.id.tv_info));
    }

    @Test
    public void productPickerFiltersAndReturnsTheProduct() {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_sales).performClick();
        SalesSendActivity sales = open(next(send));
        sales.findViewById(R.id.et_receive_organ).performClick();
        chooseCustomer(sales, "测试便利店");
        sales.findViewById(R.id.et_receive_product).performClick();
        SelectProductAcitvity products = open(next(sales));
        ListView rows = products.findViewById(R.id.lvData);
        // The list is read at once, without waiting, since its three products come from the master
        // data home() already loaded.
        assertEquals(3, rows.getAdapter().getCount());
        ((EditText) products.findViewById(R.id.etFilter)).setText("Dark");
        assertTrue(await(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1));
        clickRow(findText(products, "10000003"));
        Intent result = shadowOf(products).getResultIntent();
        // The result carries the product id, name and spec for the line being planned.
        assertEquals("P003", result.getStringExtra("productId"));
        assertEquals("Demo Dark 600ml", result.getStringExtra("product_name"));
        assertEquals("600ml*12", result.getStringExtra("spec"));
    }

    @Test
    public void returnTileHostsTheReturnTabsWithTheProcessedReturns() {
        HomeActivity home = home();
        billsOfToday();
        assertTrue(await(() -> findText(home, "退货") != null));
        clickRow(findText(home, "退货"));
        ReturnBillManageActivity returns = open(next(home));
        // The return tile opens the tab screen with operate type 7.
        assertEquals("7", returns.getBundle().getString("EXTRA_OPERATETYPE"));
        assertEquals("退货管理", text(returns.getWindow().getDecorView(), R.id.tvTitle));
        View processed = page(returns, 1);
        returns.findViewById(R.id.tvTabProcessed).performClick();
        // Return bills show on the processed page once today's date puts them inside the default
        // range.
        assertTrue(await(() -> findText(processed, "TH20260114006") != null));
        assertNotNull(findText(processed, "测试便利店"));
        // An exchange bill stays off the return list even though it is also processed.
        assertNull(findText(processed, "EX20260105003"));
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    public void salesFormNeedsACustomerAndOneLinePerProduct() {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_sales).performClick();
        // Built without settle(), because the checks just below need no loaded data and the
        // controller is kept for recreate().
        ActivityController<SalesSendActivity> controller = Robolectric.buildActivity(SalesSendActivity.class, next(send)).setup();
        SalesSendActivity sales = controller.get();
        sales.findViewById(R.id.btn_scan).performClick();
        // These toasts are read without waiting, so each refusal must be shown during the click
        // itself.
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        sales.findViewById(R.id.et_receive_product).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());

        // a customer made on the spot comes back from the new-customer screen
        sales.findViewById(R.id.tv_new).performClick();
        Intent add = next(sales);
        assertEquals(AddCustomerActivity.class.getName(), add.getComponent().getClassName());
        CustomerBean organ = new Gson().fromJson("{organId:'O209',organName:'New Shop',typeName:'终端',provinceName:'示例省',"
                + "cityName:'示例市',areasName:'东区'}", CustomerBean.class);
        // The new-customer screen returns the whole CustomerBean under "organ", and the form takes
        // it as the chosen customer.
        shadowOf(sales).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("organ", organ));
        // The info line joins typeName, provinceName, cityName and areasName with single spaces.
        assertEquals("终端 示例省 示例市 东区", text(sales.getWindow().getDecorView(), R.id.tv_info));

        // Adds the same product twice: round one adds a line, and round two must be refused.
        for (int round = 0; round < 2; round++) {
            sales.findViewById(R.id.et_receive_product).performClick();
            Intent request = next(sales);
            SelectProductAcitvity products = open(request);
            clickRow(findText(products, LAGER));
            answer(sales, request, products);
            ((EditText) sales.findViewById(R.id.et_product_num)).setText("0");
            // A quantity of 0 turns add off, and 3 turns it back on for the click below.
            assertTrue(!sales.findViewById(R.id.btn_add).isEnabled());
            ((EditText) sales.findViewById(R.id.et_product_num)).setText("3");
            sales.findViewById(R.id.btn_add).performClick();
        }
        assertEquals("不能添加重复产品", ShadowToast.getTextOfLatestToast());
        // After the refused second add there is still exactly one line.
        assertEquals(1, ((RecyclerView) sales.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // the screen turns with a product picked: the form, which kept none of it, shows none of it
        controller.recreate();
        SalesSendActivity turned = controller.get();
        // After recreate() the product field is empty and add is off again, so a picked product
        // must be chosen again.
        assertEquals("", text(turned.getWindow().getDecorView(), R.id.et_receive_product));
        assertTrue(!turned.findViewById(R.id.btn_add).isEnabled());
    }

    @Test
    public void exchangeDatesFilterTheListAndAnEmptyRangeShowsTheEmptyView() {
        SendActivity send = sendMenu();
        send.findViewById(R.id.layout_exchange).performClick();
        ExchangeSendManageActivity tabs = open(next(send));
        View pending = page(tabs, 0);
        // Sets a start and end two days apart in the first month, which leaves only the bill dated
        // inside that window.
        date(pending.findViewById(R.id.tv_start), 2026, 0, 11);
        date(pending.findViewById(R.id.tv_end), 2026, 0, 12);
        assertEquals("2026-01-11", text(pending, R.id.tv_start));
        assertTrue(await(() -> findText(pending, "EX20260112002") != null));
        assertNull(findText(pending, "EX20260110001"));
        assertEquals(View.GONE, pending.findViewById(R.id.layout_empty).getVisibility());
        // A start in the month after the end makes the range empty, so no bill matches and the
        // empty view appears.
        date(pending.findViewById(R.id.tv_start), 2026, 1, 1);
        assertTrue(await(() -> pending.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE));
        assertNull(findText(pending, "EX20260112002"));
    }

    @Test
    public void noBillAndBoxCodeScreensRefuseWhatTheyCannotDo() {
        home();
        OutNobillActivity out = open(intent(OutNobillActivity.class)
                .putExtra("EXTRA_OPERATETYPE", "7").putExtra("EXTRA_OPERATESUBTYPE", "24"));
        // Type 7 with subtype 24 turns this screen into no-bill returns, with its own title and
        // return-customer prompts.
        assertEquals("无单退货", text(out.getWindow().getDecorView(), R.id.tvTitle));
        out.findViewById(R.id.btnUpload).performClick();
        // Upload checks the customer before it checks for codes.
        assertEquals("请选择退货客户", ShadowToast.getTextOfLatestToast());
        out.findViewById(R.id.et_receive_organ).performClick();
        chooseCustomer(out, "测试便利店");
        out.findViewById(R.id.btnFinishBill).performClick();
        // With a customer but no product rows, finishing is refused before any codes are looked
        // at.
        assertEquals("请选择需要结束单据的产品", ShadowToast.getTextOfLatestToast());
        out.findViewById(R.id.btnUpload).performClick();
        assertEquals("没有条码信息", ShadowToast.getTextOfLatestToast());

        SendCodeDetailActivity codes = open(intent(SendCodeDetailActivity.class).putExtra("PARAM_BILLNO", "EX20260110001")
                .putExtra("PARAM_PRODUCTID", "P001").putExtra("showDelete", "showDelete"));
        // A bill with no stored codes shows its toast as the screen opens.
        assertTrue(toast("没有条码"));
        codes.findViewById(R.id.btn_confirm).performClick();
        // Confirm with an empty code field asks for a scan first.
        assertEquals("请扫描条码", ShadowToast.getTextOfLatestToast());
        codes.findViewById(R.id.btnDelete).performClick();
        assertEquals("没有条码信息", ShadowToast.getTextOfLatestToast());
        // A bill from another organ, which the pending list also leaves out, is reported as
        // missing.
        open(intent(SendCodeDetailActivity.class).putExtra("PARAM_BILLNO", "EX20260111005").putExtra("PARAM_PRODUCTID", "P001"));
        assertTrue(toast("单据不存在"));
    }
}
