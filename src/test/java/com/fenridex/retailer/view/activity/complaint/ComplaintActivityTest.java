/*
 * Robolectric tests that log in from the home screen, walk the complaint screens, and check both
 * what the views show and what StubServer's store holds afterwards. Helpers open each started
 * screen with AppTestSupport's open and next, and wait for RecyclerView rows to be laid out before
 * reading them. They also type into input dialogs, fake the gallery and the hardware scanner, and
 * hand a finished screen's result back to its starter with receiveResult. Each test begins with
 * home, which waits until the user's three products are stored, because the product pickers list
 * them.
 */
package com.fenridex.retailer.view.activity.complaint;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.view.activity.HomeActivity;
import com.fenridex.retailer.view.activity.ResultActivity;
import com.fenridex.retailer.view.activity.complaint.bean.SelectProductBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Complaints from a login: the list, filing one with products and photos (the SCP, product and
 * carton pickers), the detail and the photo viewer, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ComplaintActivityTest {
    /**
     * Carton codes fed to the scanner, the trace screen and addWith; the tests show each resolving
     * to the lager product.
     */
    static final String BOX1 = "91000000000000000101", BOX2 = "91000000000000000102", BOX3 = "91000000000000000103";
    /** A 1x1 PNG: what the gallery hands back. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Logs in and blocks until ProductService holds three products for that user. Without the
     * wait, a picker opened early could list fewer rows than the counts asserted later.
     */
    private static HomeActivity home(String name, String password) {
        HomeActivity home = open(AppTestSupport.login(name, password));
        assertTrue(await(() -> ProductService.getProductList(home, name).size() == 3));
        return home;
    }

    /** The complaint list from the home tile. */
    private static ComplaintListActivity list(HomeActivity home) {
        // findText gives null until the tile is drawn, so the click waits for it rather than
        // passing null to clickRow.
        assertTrue(await(() -> findText(home, "投诉") != null));
        clickRow(findText(home, "投诉"));
        return open(next(home));
    }

    /**
     * The add button starts the filing screen; next returns the intent the list started, and open
     * launches it.
     */
    private static ComplaintAddActivity add(ComplaintListActivity list) {
        list.findViewById(R.id.btn_add).performClick();
        return open(next(list));
    }

    /** The complaint screen as the trace screen opens it for a carton: the product with its quantity. */
    private static ComplaintAddActivity addWith(String carton, String quantity) {
        // Fills the bean by hand so a test can start on a filled product row without going through
        // the trace screen.
        SelectProductBean bean = new SelectProductBean();
        bean.setProductId("P001");
        bean.setProductName("Sample Lager 500ml");
        bean.setSpecMode("500ml*12");
        bean.setCartonCode(carton);
        bean.setPackQuantity(quantity);
        bean.setAssignment(true);
        bean.setImagePaths(new ArrayList<>(List.of("")));
        bean.setImageUrls(new ArrayList<>());
        // The bean travels under the extra key "info".
        return open(new Intent(RuntimeEnvironment.getApplication(), ComplaintAddActivity.class).putExtra("info", bean));
    }

    /** The list's item view at the position, once laid out. */
    private static View row(Activity screen, int list, int position) {
        return row((RecyclerView) screen.findViewById(list), position);
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null until the adapter has data and the row is laid out, so
        // every row read waits here first.
        assertTrue(await(() -> list.getLayoutManager().findViewByPosition(position) != null));
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int count(Activity screen, int list) {
        // Counts adapter items rather than drawn views and does not wait; callers wrap it in await
        // when the data loads from the server.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static Object item(Activity screen, int list, int position) {
        // Reads the adapter's data item instead of a view, which lets the detail test compare an
        // image URL that no TextView shows.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) screen.findViewById(list)).getAdapter()).getItem(position);
    }

    private static String text(View root, int id) {
        // EditText extends TextView, so this also reads typed or loaded fields such as the detail
        // screen's shop name.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view finds ids inside the screen's whole layout, including
        // included parts.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The product line of the complaint screen's row. */
    private static String product(Activity add, int position) {
        // The row text joins name, spec, carton and quantity with slashes, for example "Sample
        // Lager 500ml/500ml*12/" + BOX2 + "/4".
        return text(row(add, R.id.rv_product, position), R.id.tv_product);
    }

    private static boolean toast(String text) {
        // Waits because toasts raised from server replies arrive later. Only the latest toast is
        // compared, so a later toast hides an earlier one.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types into the latest input dialog and confirms it. */
    private static void input(String value) {
        // Expects the latest dialog to be an input dialog with etCode and tv_sure; the quantity
        // and code dialogs both qualify.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(value);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    /** Submits the latest picker with its first item (today for a date). */
    private static void submitPicker() {
        // Pressing the dialog's confirm text without scrolling keeps the picker's initial item.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    private static int images() {
        // Each accepted upload adds one row to complaintImages, so a rise in this count marks a
        // finished upload.
        return StubServer.store().table("complaintImages").size();
    }

    /** Taps a photo tile and picks a picture with these bytes in the gallery. */
    private static void gallery(Activity screen, View tile, String name, byte[] bytes) throws Exception {
        // the gallery ignores a second open within 800 ms of the wall clock
        Thread.sleep(850);
        // The tile must start the gallery for a result; otherwise there would be no request to
        // answer.
        tile.performClick();
        // The assertion on the next line fails if the tile opened anything other than
        // PictureSelectorActivity.
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The picked file lives in the app's cache dir under the given name, so the server stores
        // that file name with the image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        // Answers the gallery request with RESULT_OK and a one-item media list, as if the user had
        // chosen that file.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
    }

    /** Picks a new picture for the tile and waits for its upload. */
    private static void pickPhoto(Activity screen, View tile, String name) throws Exception {
        // The count is taken before the pick so the wait below needs exactly one new stored image,
        // not just any.
        int before = images();
        gallery(screen, tile, name, PNG);
        assertTrue(await(() -> images() == before + 1));
        // settle lets the screen apply the upload reply before the next step taps another tile.
        AppTestSupport.settle();
    }

    /** The photo tile at position of a product row. */
    private static View productTile(Activity add, int productRow, int position) {
        // Each product row holds its own nested RecyclerView of photo tiles; this reads the tile
        // inside the given row.
        return row((RecyclerView) row(add, R.id.rv_product, productRow).findViewById(R.id.recyclerView), position);
    }

    /** Starts the screen as the system does: its extras arrive as a copy, not the caller's objects. */
    private static <T extends Activity> T openCopy(Intent intent) {
        // Writes the intent to a Parcel and reads it back, so the picker edits copies and a change
        // to a shared bean cannot make a test pass.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start from position 0, or createFromParcel would read past the written
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is complete once created, so the parcel can be returned to the pool.
        parcel.recycle();
        return open(copy);
    }

    /** Opens the product picker from the complaint screen's row. */
    private static ComplaintSelectProductActivity pickerFor(ComplaintAddActivity add, int position) {
        // Tapping a row's product text starts the product picker for that row.
        row(add, R.id.rv_product, position).findViewById(R.id.tv_product).performClick();
        return openCopy(next(add));
    }

    /** The hardware scanner reads a code on the screen in front. */
    private static void scan(String code) {
        // The broadcast carries action android.intent.action.SCANRESULT with the code under
        // "value".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
    }

    /** On the picker: quantity, tick, confirm both dialogs; hands the pick back to the complaint screen. */
    private static void pickCarton(ComplaintAddActivity add, int position, String carton, String quantity) {
        // Scanning narrows the picker to the one carton, and the row text is checked before any
        // row view is touched.
        ComplaintSelectProductActivity picker = pickerFor(add, position);
        scan(carton);
        assertTrue(await(() -> count(picker, R.id.recyclerView) == 1 && carton.equals(text(row(picker, R.id.recyclerView, 0), R.id.tv_idcode))));
        // Views are looked up again after each step, since the picker's rows may be rebound after
        // each change.
        row(picker, R.id.recyclerView, 0).findViewById(R.id.tv_product_quatity).performClick();
        input(quantity);
        row(picker, R.id.recyclerView, 0).findViewById(R.id.iv_select).performClick();
        picker.findViewById(R.id.btn_comfirm).performClick();
        // Confirming shows a quantity-check dialog; its btn_sure completes the pick and finishes
        // the picker.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        returnResult(picker, add);
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // receiveResult below only makes sense for a screen that finished and so set its result.
        assertTrue(from.isFinishing());
        // The finished screen's own intent serves as the request to answer, and its result code
        // and data go to the starter.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppTestSupport.settle();
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void listShowsTheUsersComplaintsNewestFirstAndSearches() {
        ComplaintListActivity list = list(home("retailer01", "Retail#2026"));
        // The user has two seeded complaints, and the list loads them from the server, hence the
        // wait.
        assertTrue(await(() -> count(list, R.id.recyclerView) == 2));
        View first = row(list, R.id.recyclerView, 0);
        assertEquals("TS20260105001", text(first, R.id.tv_complaint_no));
        // List rows show name, spec and quantity without the carton code.
        assertEquals("Sample Lager 500ml/500ml*12/3", text(first, R.id.tv_scp_name));
        assertEquals("零售商", text(first, R.id.tv_source));
        assertEquals("2026-01-05", text(first, R.id.tv_date));
        // The second row has a different source value from the first.
        assertEquals("电商", text(row(list, R.id.recyclerView, 1), R.id.tv_source));

        // the search matches the id or the first product's name
        ((EditText) list.findViewById(R.id.etSearch)).setText("示例");
        // Filtering runs as the text changes, so the count is read straight away with no wait.
        assertEquals(1, count(list, R.id.recyclerView));
        // This term matches only the older complaint, through its first product's name.
        assertEquals("TS20251220001", text(row(list, R.id.recyclerView, 0), R.id.tv_complaint_no));
        ((EditText) list.findViewById(R.id.etSearch)).setText("TS2026");
        // An id prefix matches both, and the newest still comes first.
        assertEquals("TS20260105001", text(row(list, R.id.recyclerView, 0), R.id.tv_complaint_no));
    }

    /**
     * Follows a carton from the trace screen into a filed complaint, then checks the stored record
     * and the refreshed list.
     */
    @Test
    public void traceCartonIsFiledWithItsPhotosAndListed() throws Exception {
        HomeActivity home = home("retailer01", "Retail#2026");
        clickRow(findText(home, "溯源查询"));
        ResultActivity trace = open(next(home));
        ((EditText) trace.findViewById(R.id.et_idCode)).setText(BOX1);
        // btnPower looks up the typed code and asks for a quantity in an input dialog.
        trace.findViewById(R.id.btnPower).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.etCode) != null));
        input("5");
        // After the quantity, the trace screen opens the filing screen with that carton in row 0.
        ComplaintAddActivity add = open(next(trace));
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX1 + "/5", product(add, 0));
        // The SCP name comes from the logged-in retailer, with nothing picked.
        assertEquals("Li Ming (李明)", text(add, R.id.tv_scp_name));

        // Photo tile 0 of the product row is the carton photo that the server links to that
        // product.
        pickPhoto(add, productTile(add, 0, 0), "carton.png");
        add.findViewById(R.id.tv_find_date).performClick();
        // The find date keeps the picker's first item, today, as discoverDate shows below.
        submitPicker();
        add.findViewById(R.id.tv_physical).performClick();
        // The received-goods picker keeps its first item, stored as "1".
        submitPicker();
        ((EditText) add.findViewById(R.id.et_saler_info_name)).setText("Demo Corner Shop");
        ((EditText) add.findViewById(R.id.et_saler_info_linker)).setText("Zhao Lei");
        ((EditText) add.findViewById(R.id.et_saler_info_phone)).setText("13700000555");
        ((EditText) add.findViewById(R.id.et_saler_info_address)).setText("5 Example Lane");
        pickPhoto(add, row(add, R.id.rv_saler_info, 0), "shop.png");
        // The voucher-type picker sets the title text that the next assertion reads.
        add.findViewById(R.id.tv_transaction_voucher).performClick();
        submitPicker();
        assertEquals("交易凭证", text(add, R.id.tv_transaction_voucher));
        pickPhoto(add, row(add, R.id.rv_transaction_voucher, 0), "receipt.png");
        ((EditText) add.findViewById(R.id.et_transaction_voucher_remark)).setText("Paid in cash");
        pickPhoto(add, row(add, R.id.rv_whole_goods, 0), "goods1.png");
        // Whole-goods tile 1 exists only after tile 0 has a photo; two photos give two ids.
        pickPhoto(add, row(add, R.id.rv_whole_goods, 1), "goods2.png");
        // a picked photo opens in the viewer
        row(add, R.id.rv_whole_goods, 0).performClick();
        // Tapping a local photo starts the viewer with the file path under "imagePath".
        assertTrue(next(add).getStringExtra("imagePath").endsWith("goods1.png"));
        ((EditText) add.findViewById(R.id.et_problem_description)).setText("Flat beer");
        add.findViewById(R.id.btn_confirm).performClick();
        // The success toast follows the server reply, hence the wait.
        assertTrue(toast("投诉提交成功"));
        assertTrue(add.isFinishing());

        // The expected date is built from the device clock in the same yyyy-MM-dd form that the
        // screen sends.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The record is found by its unique description, since its id is given by the server.
        Map<String, Object> filed = StubServer.store().filter("complaints", c -> "Flat beer".equals(c.get("description"))).get(0);
        assertEquals(today, filed.get("discoverDate"));
        assertEquals("1", filed.get("isGoodsReceived"));
        assertEquals("U1001", filed.get("scpId"));
        assertEquals(2, ((List<?>) filed.get("wholeGoodsImgIds")).size());
        Map<?, ?> carton = (Map<?, ?>) ((List<?>) filed.get("products")).get(0);
        assertEquals(BOX1, carton.get("cartonCode"));
        assertEquals("5", carton.get("packQuantity"));
        // The carton's first image id leads back to the stored image named after the picked file.
        assertEquals("carton.png", StubServer.store().find("complaintImages", "imageId", ((List<?>) carton.get("imageIds")).get(0)).get("fileName"));

        ComplaintListActivity list = list(home);
        // The list now holds three complaints with the new one on top.
        assertTrue(await(() -> count(list, R.id.recyclerView) == 3));
        View first = row(list, R.id.recyclerView, 0);
        assertEquals(filed.get("id"), text(first, R.id.tv_complaint_no));
        assertEquals("Sample Lager 500ml/500ml*12/5", text(first, R.id.tv_scp_name));
        assertEquals(today, text(first, R.id.tv_date));
    }

    @Test
    public void salesmanPicksTheScpOrganisation() {
        // A salesman sees one complaint, only his own.
        ComplaintListActivity list = list(home("sales01", "Sales#2026"));
        // a salesman sees only his own complaints
        assertTrue(await(() -> count(list, R.id.recyclerView) == 1));
        ComplaintAddActivity add = add(list);
        // Salesman accounts see the sales block, which holds the SCP organisation picker.
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_salse).getVisibility());
        assertEquals("Wang Fang (王芳)", text(add, R.id.tv_sales_name));

        add.findViewById(R.id.layout_sales_scp).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // Request code 300 is the SCP picker's request code.
        assertEquals(300, request.requestCode);
        ComplaintSelectSCPActivity scp = open(request.intent);
        // Two responsible customers load from the server.
        assertTrue(await(() -> count(scp, R.id.recyclerView) == 2));
        assertEquals("Example Retail Store", text(row(scp, R.id.recyclerView, 0), R.id.tv_scp_name));
        ((EditText) scp.findViewById(R.id.etFilter)).setText("13700000201");
        // Filtering by phone leaves one row, with no wait.
        assertEquals(1, count(scp, R.id.recyclerView));
        row(scp, R.id.recyclerView, 0).performClick();
        // Tapping a row returns it and finishes the SCP picker.
        assertTrue(scp.isFinishing());
        shadowOf(add).receiveResult(request.intent, shadowOf(scp).getResultCode(), shadowOf(scp).getResultIntent());
        // The organisation name, a phone title and the phone number all come from the picked row.
        assertEquals("测试便利店", text(add, R.id.tv_organ_name));
        assertEquals("联系电话：", text(add, R.id.tv_organ_name_title));
        assertEquals("13700000201", text(add, R.id.tv_organ_phone));
    }

    @Test
    public void pickerTakesAScannedCartonWithinItsPackQuantity() {
        ComplaintAddActivity add = add(list(home("retailer01", "Retail#2026")));
        row(add, R.id.rv_product, 0).findViewById(R.id.tv_product).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // Row 0's product picker is started with request code 0.
        assertEquals(0, request.requestCode);
        ComplaintSelectProductActivity picker = openCopy(request.intent);
        // nothing chosen yet: every stored product is offered
        assertEquals(3, count(picker, R.id.recyclerView));

        scan(BOX2);
        // A scan replaces the full product list with just the scanned carton.
        assertTrue(await(() -> count(picker, R.id.recyclerView) == 1));
        View carton = row(picker, R.id.recyclerView, 0);
        assertEquals("Sample Lager 500ml", text(carton, R.id.tv_product_name));
        assertEquals(BOX2, text(carton, R.id.tv_idcode));
        carton.findViewById(R.id.tv_product_quatity).performClick();
        // 13 exceeds the 12 units of a 500ml*12 carton, so confirming is refused with a toast.
        input("13");
        carton.findViewById(R.id.iv_select).performClick();
        picker.findViewById(R.id.btn_comfirm).performClick();
        // a carton of 500ml*12 holds 12 smallest packages
        assertTrue(toast("该产品最多投诉最小包装数12"));

        row(picker, R.id.recyclerView, 0).findViewById(R.id.tv_product_quatity).performClick();
        // 4 is within the limit, so confirming now shows the check dialog quoting 4.
        input("4");
        picker.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_count) != null));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("最小包装投诉数量确认为4吗？", text(confirm.getWindow().getDecorView(), R.id.tv_product_count));
        confirm.findViewById(R.id.btn_sure).performClick();
        assertTrue(picker.isFinishing());
        // Passing the picker's result to the filing screen fills row 0 with the carton and
        // quantity 4.
        shadowOf(add).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX2 + "/4", product(add, 0));
    }

    @Test
    public void pickerWithoutBarcodeReturnsTheTickedProducts() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // The no-barcode picker is started directly, with no filing screen behind it.
        ComplaintSelectProductNoBarcodeActivity picker = open(new Intent(home, ComplaintSelectProductNoBarcodeActivity.class));
        assertEquals(3, count(picker, R.id.recyclerView));
        ((EditText) picker.findViewById(R.id.etFilter)).setText("Dark");
        // The filter keeps only the product whose name matches, P003.
        assertEquals(1, count(picker, R.id.recyclerView));
        View dark = row(picker, R.id.recyclerView, 0);
        dark.findViewById(R.id.tv_product_quatity).performClick();
        input("2");
        dark.findViewById(R.id.iv_select).performClick();
        picker.findViewById(R.id.btn_comfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

        assertTrue(picker.isFinishing());
        // The result carries the ticked beans as a serializable list under "selectProduct".
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectProduct");
        assertEquals(1, picked.size());
        assertEquals("P003", ((SelectProductBean) picked.get(0)).getProductId());
        assertEquals("2", ((SelectProductBean) picked.get(0)).getPackQuantity());
    }

    @Test
    public void detailShowsTheFiledComplaintAndOpensItsPhotos() {
        ComplaintListActivity list = list(home("retailer01", "Retail#2026"));
        row(list, R.id.recyclerView, 0).performClick();
        ComplaintDetailActivity detail = open(next(list));
        // The detail loads from the server; waiting on the shop name means the other fields are
        // also set.
        assertTrue(await(() -> "Demo Corner Shop".equals(text(detail, R.id.et_saler_info_name))));
        assertEquals("TS20260105001", text(detail, R.id.tv_id));
        assertEquals("处理中", text(detail, R.id.tv_state));
        assertEquals("已安排业务员核实", text(detail, R.id.tv_remark));
        assertEquals("收到实物", text(detail, R.id.tv_physical));
        assertEquals("交易凭证", text(detail, R.id.tv_transaction_voucher_title));
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX2 + "/3", text(row(detail, R.id.rv_product, 0), R.id.tv_product));
        // Server images are URLs, held as strings in the adapter.
        assertEquals("https://retail-service.example/RTCI/upload/complaint/IMG0002.jpg", item(detail, R.id.rv_transaction_voucher, 0));

        row(detail, R.id.rv_whole_goods, 0).performClick();
        Intent photo = next(detail);
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // A server photo opens the viewer with "imageUrl", not "imagePath".
        assertEquals("https://retail-service.example/RTCI/upload/complaint/IMG0003.jpg", photo.getStringExtra("imageUrl"));
    }

    /**
     * The complaint screen opens the viewer with a picked file's path (see the filing test). Its
     * file decoding needs the native graphics, whose sandbox can't share the server stand-in's port
     * with the others, so this one starts from that intent.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoViewerShowsThePickedPhotoAndClosesOnTap() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whole.png");
        Files.write(file.toPath(), PNG);
        PhotoViewActivity viewer = open(new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra("imagePath", file.getAbsolutePath()));
        ImageView photo = viewer.findViewById(R.id.photoView);
        // A width of 1 shows the 1x1 file was decoded rather than a placeholder being shown.
        assertEquals(1, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        photo.performClick();
        // A tap on the photo closes the viewer.
        assertTrue(viewer.isFinishing());
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void submitStopsAtTheFirstMissingItem() throws Exception {
        // Only the login and product store are needed; addWith opens the filing screen directly.
        home("retailer01", "Retail#2026");
        ComplaintAddActivity add = addWith(BOX1, "5");
        add.findViewById(R.id.btn_confirm).performClick();
        // Checks run in a fixed order and stop at the first failure; the find date comes before
        // anything that needs the server.
        assertEquals("请选择发现日期", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_find_date).performClick();
        submitPicker();
        add.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择是否收到实物", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_physical).performClick();
        submitPicker();
        // a photo the server refuses (an empty file) leaves the carton without an uploaded photo
        gallery(add, productTile(add, 0, 0), "empty.png", new byte[0]);
        AppTestSupport.settle();
        add.findViewById(R.id.btn_confirm).performClick();
        // The photo check comes after the date and received-goods checks have passed.
        assertEquals("请上传该箱码货物的照片（外箱码/瓶码/袋码均可）", ShadowToast.getTextOfLatestToast());

        // an unchosen row can't be followed by another
        add.findViewById(R.id.iv_add).performClick();
        // The first tap adds a blank row; the second is refused while that row is unfilled,
        // leaving two rows.
        add.findViewById(R.id.iv_add).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(add, R.id.rv_product));
        // nothing was filed: the three seeded complaints
        assertEquals(3, StubServer.store().table("complaints").size());
    }

    @Test
    public void pickerRulesForCodes() {
        ComplaintAddActivity add = add(list(home("retailer01", "Retail#2026")));
        ComplaintSelectProductActivity picker = pickerFor(add, 0);
        // A code too short for the barcode rules is refused before any lookup.
        scan("12345");
        assertTrue(toast("条码不匹配规则"));
        scan("123456789012");
        // A valid-looking code the server doesn't know asks for a manual pick.
        assertTrue(toast("请手动选择产品并填写码信息"));

        // a typed code the server knows: its product must match the row, and the row takes the
        // server's carton code
        View lager = row(picker, R.id.recyclerView, 0);
        assertEquals("Sample Lager 500ml", text(lager, R.id.tv_product_name));
        lager.findViewById(R.id.tv_idcode).performClick();
        input("81000000000000000201");
        // The code is refused because it belongs to a different product from the row.
        assertTrue(toast("条码产品与选择产品不匹配"));
        row(picker, R.id.recyclerView, 0).findViewById(R.id.tv_idcode).performClick();
        input("81000000000000000101");
        // The server answers this typed code with carton BOX1, which replaces the row's code.
        assertTrue(await(() -> BOX1.equals(text(row(picker, R.id.recyclerView, 0), R.id.tv_idcode))));

        // a second tap on the tick clears it
        row(picker, R.id.recyclerView, 0).findViewById(R.id.iv_select).performClick();
        row(picker, R.id.recyclerView, 0).findViewById(R.id.iv_select).performClick();
        picker.findViewById(R.id.btn_comfirm).performClick();
        // With the tick cleared, confirming reports that no product is chosen.
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        row(picker, R.id.recyclerView, 0).findViewById(R.id.iv_select).performClick();
        picker.findViewById(R.id.btn_comfirm).performClick();
        // A ticked row with no quantity is refused next.
        assertEquals("请投诉最小包装数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickFillsTheTappedRowAndOneComplaintKeepsOneProduct() {
        home("retailer01", "Retail#2026");
        ComplaintAddActivity add = addWith(BOX1, "5");
        add.findViewById(R.id.iv_add).performClick();
        // The blank second row receives the pick, leaving row 0 as it was.
        pickCarton(add, 1, BOX2, "3");
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX2 + "/3", product(add, 1));

        // editing the first row changes that row
        pickCarton(add, 0, BOX3, "2");
        // Picking again on row 0 replaces its carton and quantity, and row 1 keeps its own.
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX3 + "/2", product(add, 0));
        assertEquals("Sample Lager 500ml/500ml*12/" + BOX2 + "/3", product(add, 1));

        // a carton already on the complaint, and another product, are refused
        add.findViewById(R.id.iv_add).performClick();
        pickerFor(add, 2);
        scan(BOX2);
        // A carton already on another row is refused as already scanned.
        assertTrue(toast("条码已扫描"));
        scan("92000000000000000201");
        // A carton of a different product is refused; one complaint takes one product.
        assertTrue(toast("若需投诉不同产品，请另新建投诉"));
    }

    @Test
    public void emptyListsAndServerErrors() {
        HomeActivity home = home("retailer01", "Retail#2026");
        // The table is emptied before the list opens, so the list loads nothing and shows its
        // empty view.
        StubServer.store().table("complaints").clear();
        ComplaintListActivity list = list(home);
        assertTrue(await(() -> findText(list, "暂无数据") != null));

        // The detail is asked for an id that is no longer stored.
        ComplaintDetailActivity detail = open(new Intent(home, ComplaintDetailActivity.class).putExtra("id", "TS20260105001").putExtra("status", "处理中"));
        assertTrue(toast("投诉不存在"));
        // After the error the id field stays blank.
        assertEquals("", text(detail, R.id.tv_id));

        ComplaintAddActivity sales = add(list(home("sales01", "Sales#2026")));
        // Customers are removed after the screen has opened, so only the SCP picker's load sees no
        // data.
        StubServer.store().table("responsibleCustomers").clear();
        sales.findViewById(R.id.btn_confirm).performClick();
        // Without a chosen SCP organisation, a salesman's submit stops at this check.
        assertEquals("请选择SCP机构", ShadowToast.getTextOfLatestToast());
        sales.findViewById(R.id.layout_sales_scp).performClick();
        ComplaintSelectSCPActivity scp = open(next(sales));
        assertTrue(toast("没有数据"));
        // With no data, the SCP picker shows a toast and stays open instead of returning an empty
        // result.
        assertFalse(scp.isFinishing());
    }
}
