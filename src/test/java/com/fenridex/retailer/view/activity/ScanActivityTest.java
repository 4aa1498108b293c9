/*
 * Exercises bill scanning, the stored-code list, batch upload, camera, capture and
 * hardware-scanner input, and the code trace through Robolectric, with StubServer as the backend
 * and CodeService's local database holding scanned codes. home logs in, waits until the three
 * products have synced and clears the local codes of the two bill types the tests scan into; bill
 * builds the extras a bill screen hands CollectorNoBillActivity, and qr builds codes carrying a
 * product number and an idcode. Typed input goes through type, camera input through onPreviewFrame
 * with a generated QR bitmap. Assertions read the screens, the local code table and the store's
 * uploadedCodes, wlmCodes and uploads tables.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.fenridex.retailer.view.activity.complaint.ComplaintAddActivity;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.fenridex.retailer.view.activity.logistics.LogisticsResultActivity;
import com.fenridex.retailer.view.activity.shared.CodeListActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.Serializable;
import java.util.ArrayList;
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
 * Scanning against bills (typed, camera and hardware scanner), the stored-code list, uploads and
 * the code trace, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ScanActivityTest {
    /**
     * LAGER and FRESH are product numbers placed at positions 8-15 of qr's output; C1 to C5 are
     * idcodes seeded in the store.
     */
    static final String USER = "retailer01", LAGER = "10000001", FRESH = "10000002";
    static final String C1 = "81000000000000000101", C2 = "81000000000000000102", C3 = "81000000000000000103";
    static final String C4 = "81000000000000000201", C5 = "81000000000000000301";

    /** Logs in and waits for the master data the scan checks read. */
    private static HomeActivity home() {
        HomeActivity home = open(AppTestSupport.login(USER, "Retail#2026"));
        // The scan checks read the synced product list, so scanning before all three products
        // arrive would fail on them.
        assertTrue(await(() -> ProductService.getProductList(home, USER).size() == 3));
        // the database helper is one per test run, so codes left by an earlier test are dropped
        CodeService.deleteByType(home, "1", "23", USER);
        // The return bill type used in serverRefusalKeepsTheCodesAndEmptyListsHaveNothingToUpload.
        CodeService.deleteByType(home, "7", "26", USER);
        return home;
    }

    /** A 58-character QR code: product number at 8-15, idcode at the end. */
    private static String qr(String mcode, String idcode) {
        // Lengths add to 8 + 8 + 22 + 20 = 58 for the constants here; qr(LAGER, C1) puts LAGER at
        // index 8 through 15 and C1 in the last 20 characters.
        return "01234567" + mcode + "0000000000000000000000" + idcode;
    }

    /** The extras the bill screens hand to the scan screen; lines are productId, mcode, planned count. */
    private static Intent bill(String type, String subType, String in, Object... lines) {
        List<ProductEntity> detail = new ArrayList<>();
        // Lines are read in threes; a varargs length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException. For ("P001", LAGER, 2) this makes one entity with id and
        // name P001, number LAGER and count "2".
        for (int i = 0; i < lines.length; i += 3) {
            ProductEntity p = new ProductEntity();
            p.setProductId((String) lines[i]);
            p.setProductNo((String) lines[i + 1]);
            // The name is set to the product id, so rows show P001 and not a product name.
            p.setProductName((String) lines[i]);
            // String.valueOf lets callers pass int counts.
            p.setProductCount(String.valueOf(lines[i + 2]));
            p.setIdcodeCount("0");
            detail.add(p);
        }
        // The bill number is subType + "O100" + in, e.g. "23O100O201", the key the CodeService
        // queries below use.
        return new Intent(RuntimeEnvironment.getApplication(), CollectorNoBillActivity.class)
                .putExtra("billNo", subType + "O100" + in).putExtra("EXTRA_OPERATETYPE", type)
                .putExtra("EXTRA_OPERATESUBTYPE", subType).putExtra("EXTRA_OUTORGANID", "O100")
                .putExtra("EXTRA_INORGANID", in).putExtra("billDetail", (Serializable) detail);
    }

    /**
     * Buttons differ per screen (btn_confirm, tv_confirm), so the caller names the one to click.
     */
    private static void type(Activity screen, int button, String code) {
        ((EditText) screen.findViewById(R.id.et_idCode)).setText(code);
        screen.findViewById(button).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text; a failure names the latest toast. */
    private static void shows(Activity screen, int id, String expected) {
        // A timeout falls through to assertEquals, whose message carries the latest toast to show
        // why the scan was refused.
        if (!await(() -> expected.equals(text(screen, id))))
            assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), expected, text(screen, id));
    }

    private static boolean toast(String text) {
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Confirms the latest alert and returns its message. */
    private static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, since the dialog is dismissed afterwards.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the confirm button posts, such as starting the upload.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** What the camera sees: a QR code of the text. */
    private static Bitmap frame(String text) throws Exception {
        // 200 by 200 on both sides, so every matrix cell maps to one pixel, black where set.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    private static List<Map<String, Object>> uploaded(String idcode) {
        return StubServer.store().filter("uploadedCodes", c -> idcode.equals(c.get("idcode")));
    }

    private static String holder(String idcode) {
        // A row without holder reads as "null" through String.valueOf; a missing row throws.
        return String.valueOf(StubServer.store().find("wlmCodes", "idcode", idcode).get("holder"));
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void billScanChecksTheWarehouseAndUploadsToTheCustomer() {
        home();
        // The plan allows two cartons of P001 for customer O201.
        CollectorNoBillActivity scan = open(bill("1", "23", "O201", "P001", LAGER, 2));
        type(scan, R.id.btn_confirm, qr(LAGER, C1));
        shows(scan, R.id.tv_scan_count, "1");
        type(scan, R.id.btn_confirm, qr(LAGER, C2));
        shows(scan, R.id.tv_scan_count, "2");
        // The first child is the P001 row; its real count follows the number of scanned codes.
        View row = ((RecyclerView) scan.findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals("2", ((TextView) row.findViewById(R.id.tvRealCount)).getText().toString());

        scan.findViewById(R.id.btn_upload).performClick();
        // The confirmation counts the stored codes of this bill.
        assertEquals("共有[2]条条码，确定要上传吗？", confirm());
        // After the upload the screen finishes with RESULT_OK, the bill's local codes are gone and
        // the store has moved both codes to O201.
        assertTrue(await(scan::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(CodeService.getIdcodeList(scan, "23O100O201", USER).isEmpty());
        assertEquals("O201", uploaded(C1).get(0).get("toOrganId"));
        assertEquals("O201", holder(C2));
    }

    @Test
    public void cameraSavesEachCodeOnceAndReturnsASingleScan() throws Exception {
        home();
        CollectorNoBillActivity collector = open(bill("1", "23", "O201", "P001", LAGER, 5));
        collector.findViewById(R.id.btn_scan).performClick();
        SendOutScanActivity camera = open(next(collector));
        // Frames are fed straight to the preview callback, which decodes the QR bitmap.
        camera.onPreviewFrame(frame(qr(LAGER, C3)));
        assertEquals("1", text(camera, R.id.tv_scan_count));
        // tvCount shows the plan of 5 while tv_scan_count counts saved codes.
        assertEquals("5", text(camera, R.id.tvCount));
        assertEquals(C3, CodeService.getIdcodeList(camera, "23O100O201", USER).get(0).getIdcode());
        // The same frame again is refused with a toast and saves nothing.
        camera.onPreviewFrame(frame(qr(LAGER, C3)));
        assertEquals("条码已扫描（或者在其他单据中已扫描）", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CodeService.getIdcodeList(camera, "23O100O201", USER).size());

        // the stored-code list scans once and gets the code back
        collector.findViewById(R.id.btn_list).performClick();
        IdcodeListActivity list = open(next(collector));
        list.findViewById(R.id.btn_scan_idcode).performClick();
        Intent single = next(list);
        // scan_no_repeat makes the camera finish after one code instead of saving it.
        assertEquals("scan_no_repeat", single.getStringExtra("scan_mode"));
        SendOutScanActivity once = open(single);
        once.onPreviewFrame(frame(qr(LAGER, C3)));
        assertTrue(once.isFinishing());
        // The result carries the whole QR text, not only the idcode.
        assertEquals(qr(LAGER, C3), shadowOf(once).getResultIntent().getStringExtra("idCode"));
    }

    @Test
    public void codeListSelectsDeletesAndUploadsTheStoredCodes() {
        home();
        CollectorNoBillActivity scan = open(bill("1", "23", "O201", "P001", LAGER, 5));
        String[] codes = {C1, C2, C3};
        for (int i = 0; i < codes.length; i++) {
            type(scan, R.id.btn_confirm, qr(LAGER, codes[i]));
            shows(scan, R.id.tv_scan_count, String.valueOf(i + 1));
        }
        scan.findViewById(R.id.btn_list).performClick();
        IdcodeListActivity list = open(next(scan));
        ListView rows = list.findViewById(R.id.lvIdcode);
        assertTrue(await(() -> rows.getAdapter().getCount() == 3));

        // Typing a stored code in the list selects it, which the delete dialog then counts as one.
        type(list, R.id.btn_confirm, qr(LAGER, C2));
        list.findViewById(R.id.btnDelete).performClick();
        assertEquals("已选择[1]条条码，确定要删除吗？", confirm());
        assertEquals(2, CodeService.getIdcodeList(list, "23O100O201", USER).size());

        // tvCustom uploads the two remaining codes; afterwards the list opens MainActivity.
        list.findViewById(R.id.tvCustom).performClick();
        assertEquals("共有[2]条条码，确定要上传吗？", confirm());
        assertEquals(MainActivity.class.getName(), next(list).getComponent().getClassName());
        assertTrue(CodeService.getIdcodeList(list, "23O100O201", USER).isEmpty());
        assertEquals("O201", uploaded(C3).get(0).get("toOrganId"));
        // C2 was deleted before the upload, so the store has no row for it.
        assertTrue(uploaded(C2).isEmpty());
    }

    @Test
    public void traceShowsTheCodeHistoryAndStartsAComplaint() {
        HomeActivity home = home();
        assertTrue(await(() -> findText(home, "溯源查询") != null));
        clickRow(findText(home, "溯源查询"));
        ResultActivity trace = open(next(home));
        type(trace, R.id.tv_confirm, C1);
        // Polls because the trace query answers asynchronously; the text carries its label prefix.
        assertTrue(await(() -> "产品名称：Sample Lager 500ml".equals(text(trace, R.id.tvProduct))));
        assertEquals("批次编号：2512200101", text(trace, R.id.tvBatch));
        ListView moves = trace.findViewById(R.id.lvWLLX);
        assertEquals(3, moves.getAdapter().getCount());
        assertNotNull(findText(trace, "Sample Wholesale B->Example Retail Store"));
        trace.findViewById(R.id.tvIdcode).performClick();
        // Tapping the code shows a dialog with related codes, closed by its button.
        TextView codes = ShadowDialog.getLatestDialog().findViewById(R.id.textview);
        assertTrue(codes.getText().toString().contains("小包装码：60000000000000000101"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();

        trace.findViewById(R.id.btnPower).performClick();
        // The count dialog can appear after asynchronous work, so the wait also requires tv_sure,
        // telling it apart from the code dialog shown before.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null));
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.etCode)).setText("13");
        count.findViewById(R.id.tv_sure).performClick();
        // 13 is above the maximum of 12.0 the toast gives, so the complaint does not open.
        assertEquals("该产品最多投诉最小包装数12.0", ShadowToast.getTextOfLatestToast());
        ((EditText) count.findViewById(R.id.etCode)).setText("5");
        count.findViewById(R.id.tv_sure).performClick();
        Intent complaint = next(trace);
        assertEquals(ComplaintAddActivity.class.getName(), complaint.getComponent().getClassName());
        // The complaint screen gets the pack count typed, a carton code and the product id in one
        // SelectProductBean.
        SelectProductBean info = (SelectProductBean) complaint.getSerializableExtra("info");
        assertEquals("5", info.getPackQuantity());
        assertEquals("91000000000000000101", info.getCartonCode());
        assertEquals("P001", info.getProductId());
    }

    @Test
    public void hardwareScannerFeedsTheScreenInFront() {
        home();
        ResultActivity trace = open(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
        // Key code 139 makes the screen broadcast SCANNER_BUTTON_DOWN, checked on the last sent
        // broadcast.
        trace.onKeyDown(139, new KeyEvent(KeyEvent.ACTION_DOWN, 139));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("android.intent.action.SCANNER_BUTTON_DOWN", sent.get(sent.size() - 1).getAction());
        // A SCANRESULT broadcast with the code in value fills the field of the screen in front and
        // starts its query.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", C2));
        assertTrue(await(() -> C2.equals(text(trace, R.id.et_idCode))));
        assertTrue(await(() -> ((ListView) trace.findViewById(R.id.lvWLLX)).getAdapter().getCount() == 2));
    }

    @Test
    public void batchUploadSendsOneFilePerBill() {
        HomeActivity home = home();
        for (String[] billCode : new String[][]{{"O201", C1}, {"O202", C4}}) {
            // Two bills, each planning one P001 and one P002 line, for O201 and O202.
            CollectorNoBillActivity scan = open(bill("1", "23", billCode[0], "P001", LAGER, 1, "P002", FRESH, 1));
            // C1 is scanned under LAGER and C4 under FRESH, one code per bill.
            type(scan, R.id.btn_confirm, qr(billCode[1].equals(C1) ? LAGER : FRESH, billCode[1]));
            shows(scan, R.id.tv_scan_count, "1");
        }
        assertTrue(await(() -> findText(home, "批量上传") != null));
        clickRow(findText(home, "批量上传"));
        UploadBatchActivity upload = open(next(home));
        // The sales-out entry uploads every stored code of type 1/23 across both bills.
        upload.findViewById(R.id.layout_sales_out).performClick();
        assertEquals("共有[2]条条码，确定要上传吗？", confirm());
        assertTrue(await(() -> CodeService.getIdcodeListByType(upload, "1", "23", USER).isEmpty()));
        assertEquals("O201", holder(C1));
        assertEquals("O202", holder(C4));
        // One upload row per bill, though both went out from one tap.
        assertEquals(2, StubServer.store().table("uploads").size());
    }

    @Test
    public void directCaptureOpensTheTraceResultOfTheCode() throws Exception {
        home();
        // scan_type "2" with a bare idcode sends the camera to the trace result instead of
        // returning a code.
        CaptureActivity capture = open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("scan_mode", "scan_no_repeat").putExtra("scan_type", "2"));
        capture.onPreviewFrame(frame(C1));
        Intent result = next(capture);
        assertTrue(capture.isFinishing());
        assertEquals(C1, result.getStringExtra("scan_barcode"));
        LogisticsResultActivity logistics = open(result);
        // fl1 becomes visible once the trace reply arrives; its list holds the three moves of C1.
        assertTrue(await(() -> logistics.findViewById(R.id.fl1).getVisibility() == View.VISIBLE));
        assertEquals(C1, text(logistics, R.id.tvCode));
        assertEquals(3, ((ListView) logistics.findViewById(R.id.lvData)).getAdapter().getCount());
    }

    @Test
    public void codeListPlaceholderOpens() {
        CodeListActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), CodeListActivity.class));
        // The screen opens and stays open.
        assertFalse(screen.isFinishing());
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    public void billScanRefusesCodesTheWarehouseOrPlanDoesNotAllow() {
        home();
        CollectorNoBillActivity scan = open(bill("1", "23", "O201", "P001", LAGER, 1));
        // Empty input is refused synchronously, so the toast is read without waiting.
        type(scan, R.id.btn_confirm, "");
        assertEquals("请添加条码", ShadowToast.getTextOfLatestToast());
        // Each refusal below stores nothing: a code of a product outside the warehouse, an unknown
        // code, and C4 under FRESH, which this bill does not plan.
        type(scan, R.id.btn_confirm, qr("10000003", C5));
        assertTrue(toast("条码不在当前仓库中"));
        type(scan, R.id.btn_confirm, qr(LAGER, "81000000000000000999"));
        assertTrue(toast("条码不存在"));
        type(scan, R.id.btn_confirm, qr(FRESH, C4));
        assertTrue(toast("产品不存在"));
        type(scan, R.id.btn_confirm, qr(LAGER, C1));
        shows(scan, R.id.tv_scan_count, "1");
        // The plan is one carton and C1 already fills it, so C2 is refused.
        type(scan, R.id.btn_confirm, qr(LAGER, C2));
        assertTrue(toast("扫描数量不能大于计划数量"));
        assertEquals(1, CodeService.getIdcodeList(scan, "23O100O201", USER).size());
    }

    @Test
    public void palletCreditsItsCartonsAgainstThePlan() {
        home();
        CollectorNoBillActivity scan = open(bill("1", "23", "O201", "P001", LAGER, 100));
        // Pallet mode needs the product row chosen before a pallet code is accepted.
        scan.findViewById(R.id.rb_pallete).performClick();
        assertTrue(await(() -> findText(scan, LAGER) != null));
        clickRow(findText(scan, LAGER));
        type(scan, R.id.btn_confirm, "81000000000000009001");
        // One pallet code is stored as one row counting 60 cartons against the plan of 100.
        shows(scan, R.id.tv_scan_count, "60");
        assertEquals("60", CodeService.getIdcodeList(scan, "23O100O201", USER).get(0).getCount());
        type(scan, R.id.btn_confirm, "81000000000000009002");
        // The second pallet would take the scanned total past the plan, so it is refused and not
        // stored.
        assertTrue(toast("已扫数量不能超过单据总计划数量"));
        assertEquals(1, CodeService.getIdcodeList(scan, "23O100O201", USER).size());
    }

    @Test
    public void serverRefusalKeepsTheCodesAndEmptyListsHaveNothingToUpload() {
        home();
        // a return (7/26) is checked locally only, so the same code can be scanned again after its upload
        for (int round = 0; round < 2; round++) {
            // The bill number becomes 26O100O101; each round opens a fresh screen for the same
            // bill.
            CollectorNoBillActivity scan = open(bill("7", "26", "O101", "P001", LAGER, 1));
            type(scan, R.id.btn_confirm, qr(LAGER, C1));
            shows(scan, R.id.tv_scan_count, "1");
            scan.findViewById(R.id.btn_upload).performClick();
            confirm();
            if (round == 0) {
                assertTrue(await(scan::isFinishing));
            } else {
                // The server refuses the second upload by naming the code; the screen stays open
                // and keeps the code stored locally.
                assertTrue(toast("条码已上传：" + C1));
                assertFalse(scan.isFinishing());
                assertEquals(1, CodeService.getIdcodeList(scan, "26O100O101", USER).size());
            }
        }
        // Only the first round's upload reached the store.
        assertEquals(1, uploaded(C1).size());

        // No codes are stored under "none", so upload and delete both answer with the same toast.
        IdcodeListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), IdcodeListActivity.class).putExtra("billNo", "none"));
        list.findViewById(R.id.tvCustom).performClick();
        assertEquals("没有条码信息", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btnDelete).performClick();
        assertEquals("没有条码信息", ShadowToast.getTextOfLatestToast());
        UploadBatchActivity batch = open(new Intent(RuntimeEnvironment.getApplication(), UploadBatchActivity.class));
        // Nothing is stored for transfer-out, so batch upload has nothing to send.
        batch.findViewById(R.id.layout_transfer_out).performClick();
        assertEquals("没有条码信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void traceRejectsBadCodesAndDrawsEachRowKind() {
        home();
        ResultActivity trace = open(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
        type(trace, R.id.tv_confirm, "");
        assertEquals("请扫描条码", ShadowToast.getTextOfLatestToast());
        // A code too short for the format is refused synchronously, before any query.
        type(trace, R.id.tv_confirm, "12345");
        assertEquals("码格式错误", ShadowToast.getTextOfLatestToast());
        type(trace, R.id.tv_confirm, "81000000000000000999");
        shows(trace, R.id.tvResult, "未查询到该码的物流信息");

        // two moves (header, footer), then three (header, item, footer)
        ListView moves = trace.findViewById(R.id.lvWLLX);
        type(trace, R.id.tv_confirm, C2);
        // Checking getChildCount waits until the rows are laid out, since the colors below are
        // read from child views.
        assertTrue(await(() -> moves.getAdapter().getCount() == 2 && moves.getChildCount() == 2));
        type(trace, R.id.tv_confirm, C1);
        assertTrue(await(() -> moves.getAdapter().getCount() == 3 && moves.getChildCount() == 3));
        // The first row is drawn green, a middle row gray and the last row in the common text
        // color.
        int[] colors = {R.color.color_button_green, R.color.c_text_gray, R.color.color_common_text};
        for (int i = 0; i < 3; i++) {
            TextView line = moves.getChildAt(i).findViewById(R.id.tvDescription);
            assertEquals(trace.getColor(colors[i]), line.getCurrentTextColor());
        }

        LogisticsResultActivity logistics = open(new Intent(RuntimeEnvironment.getApplication(), LogisticsResultActivity.class)
                .putExtra("scan_barcode", "81000000000000000999"));
        // The logistics screen shows the same not-found message in its own error view.
        shows(logistics, R.id.tvError, "未查询到该码的物流信息");
    }
}
