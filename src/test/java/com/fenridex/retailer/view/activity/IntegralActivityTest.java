/*
 * Drives the points screens end to end under Robolectric by logging in through AppTestSupport,
 * tapping views, and opening the activity each tap starts with open(next(...)). Assertions cover
 * both the shown text and the rows kept in StubServer's store. The helpers build on each other:
 * hub() runs home(), exchange() runs hub(), and applyForm() expects the exchange screen to be open
 * already. Pickers that belong to other areas are answered by passing a hand-built intent to
 * receiveResult. Data loads asynchronously, so most first reads are wrapped in await rather than
 * asserted at once.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.AppealDialog;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.view.activity.integral.CurIntegralDetailActivity;
import com.fenridex.retailer.view.activity.integral.IntegralQueryActivity;
import com.fenridex.retailer.view.activity.integral.IntegralQueryListActivity;
import com.fenridex.retailer.view.activity.integral.IntegralTargetActivity;
import com.fenridex.retailer.view.activity.integral.IntegralTargetDetailActivity;
import com.fenridex.retailer.view.activity.integral.TargetIntegralDetailActivity;
import com.fenridex.retailer.view.activity.target.TargetDetailActivity;
import com.fenridex.retailer.view.activity.target.TargetSetActivity;
import com.fenridex.retailer.view.fragment.integral.IntegralApplayFragment;
import com.fenridex.retailer.view.fragment.integral.IntegralConfirmFragment;
import com.fenridex.retailer.view.fragment.integral.IntegralHistoryFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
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
 * The points screens from a login: the hub and its history page, my points, the exchange tabs
 * (apply, history, confirm), points detail and standard, vouchers, the BD picker, the yearly
 * points query with its rebates, and customer targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IntegralActivityTest {

    /**
     * Every call logs in again and opens the home activity from the intent the login starts, so
     * each test begins from a fresh session.
     */
    private static HomeActivity home() {
        return open(AppTestSupport.login("retailer01", "Retail#2026"));
    }

    /** The home tile 积分. */
    private static IntegralManageActivity hub() {
        HomeActivity home = home();
        // The tile's label shows up only after the home screen has loaded, so the test waits for
        // it before clickRow taps the row that holds it.
        assertTrue(await(() -> findText(home, "积分") != null));
        clickRow(findText(home, "积分"));
        return open(next(home));
    }

    /**
     * The return type is inferred from the variable the caller assigns to. A screen of a different
     * class fails with ClassCastException at that assignment, not inside this method.
     */
    private static <T extends Activity> T openRow(Activity from, int id) {
        from.findViewById(id).performClick();
        return open(next(from));
    }

    /** A link of the personal tab (MyFragment). */
    private static <T extends Activity> T personalLink(int id) {
        HomeActivity home = home();
        ((View) findText(home, "个人中心").getParent().getParent()).performClick();
        // The link views exist only once the personal fragment is laid out, so the test waits for
        // the id before tapping it.
        assertTrue(await(() -> home.findViewById(id) != null));
        return openRow(home, id);
    }

    private static IntegralExchangeManageActivity exchange() {
        IntegralExchangeManageActivity exchange = openRow(hub(), R.id.layout_exchange);
        // Waiting for 1280 makes sure the usable points have loaded before a test changes them.
        // The numbers other tests assert, such as 1280 − 300 = 980, start from this value.
        assertTrue(await(() -> "1280".equals(text(exchange, R.id.tv_integral))));
        return exchange;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(FragmentActivity host, Class<T> type) {
        // Returns the first attached fragment of the type, so the tab must already be created. If
        // none matches, the AssertionError names the missing class.
        for (Fragment f : host.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (T) f;
        throw new AssertionError(type.getSimpleName() + " not created");
    }

    /**
     * Reads a view's text by id from an activity. The overload below does the same from any root
     * view, such as a fragment's view or a list row.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Rows of a BRVAH list (its empty view not counted). */
    private static int rows(View root) {
        // Assumes the screen or fragment has a view with the id recyclerView that carries a
        // BaseQuickAdapter. Any other adapter fails the cast.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        // BaseQuickAdapter.getItem returns null past the end of its data, so counting until null
        // gives only the data rows. The empty view and any headers are not counted.
        while (adapter.getItem(n) != null)
            n++;
        return n;
    }

    /** Sets the date picker the last tap opened and presses OK (the dialog posts the button). */
    private static void pickDate(int year, int month, int day) {
        // The month is zero-based, as in DatePickerDialog, so pickDate(2025, 11, 1) selects 1
        // December 2025. The detail test reads that date back as 2025-12-01.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted button click and the date listener run before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toast(String text) {
        // The toast may come after a background request, so this waits until the latest toast
        // matches. A matching toast left over from an earlier step also passes.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, Object> serverRow(String table, String key, String value) {
        return StubServer.store().find(table, key, value);
    }

    private static String serverPoints(String key) {
        // Reads retailer01's points row from the store. The value is turned into a String so it
        // can be compared with text, and a missing key throws NullPointerException.
        return serverRow("points", "loginname", "retailer01").get(key).toString();
    }

    /** The apply tab with the upstream BD O101 picked in its picker and warehouse WH1011 in its own. */
    private static IntegralApplayFragment applyForm(IntegralExchangeManageActivity exchange) {
        IntegralApplayFragment apply = tab(exchange, IntegralApplayFragment.class);
        apply.getView().findViewById(R.id.layout_bd).performClick();
        // The pick intent is kept so that receiveResult can answer that same request on the
        // exchange activity.
        Intent pick = next(exchange);
        SelectBDActivity bd = open(pick);
        assertTrue(await(() -> findText(bd, "O101") != null));
        clickRow(findText(bd, "O101"));
        // Hands the picker's own result intent back to the exchange activity. The tv_bd text
        // asserted next shows that the apply fragment took it in.
        shadowOf(exchange).receiveResult(pick, Activity.RESULT_OK, shadowOf(bd).getResultIntent());
        assertEquals("O101 Sample Wholesale A", text(apply.getView(), R.id.tv_bd));

        apply.getView().findViewById(R.id.layout_bd_warehouse).performClick();
        Intent warehouse = next(exchange);
        // The warehouse picker is started with the chosen BD's code as organId, so the BD must be
        // picked before the warehouse.
        assertEquals("O101", warehouse.getStringExtra("organId"));
        // the warehouse picker (another area's screen) answers the user's pick
        shadowOf(exchange).receiveResult(warehouse, Activity.RESULT_OK, new Intent().putExtra("warehouseId", "WH1011")
                .putExtra("warehouseCode", "W0001-01").putExtra("warehouseName", "Wholesale A main warehouse (一号仓)"));
        // The field shows the warehouse code and name joined by a single space.
        assertEquals("W0001-01 Wholesale A main warehouse (一号仓)", text(apply.getView(), R.id.tv_bd_warehouse));
        return apply;
    }

    @Test
    public void hubOpensTheHistoryPageOfTheUser() {
        IntegralManageActivity hub = hub();
        hub.findViewById(R.id.layout_history).performClick();
        Intent page = next(hub);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.point.example/#/home?userCode=retailer0", page.getStringExtra("url"));
        assertEquals("历史积分", page.getStringExtra("title"));
    }

    @Test
    public void myPointsShowTheTotalsAndTheMovementsOfThePeriodAndMode() {
        MyIntegralActivity my = openRow(hub(), R.id.layout_my);
        assertEquals("Example Retail Store", text(my, R.id.tvUnitAddress));
        assertTrue(await(() -> "1500".equals(text(my, R.id.tv_integral_current))));
        // The overdue field shows 1280, the same figure the exchange screen shows as usable.
        assertEquals("1280", text(my, R.id.tv_integral_overdue));

        my.findViewById(R.id.tv_start).performClick();
        // Starts the period on 1 December 2025. The query runs only when btn_comfirm is pressed,
        // and then six movements are listed.
        pickDate(2025, 11, 1);
        my.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(await(() -> rows(my.getWindow().getDecorView()) == 6));

        my.findViewById(R.id.tvDropDown).performClick();
        // LorritraSpinner wraps an AutoCompleteTextView. The drop-down is opened first so that a
        // list selection can be set on it.
        AutoCompleteTextView type = ((com.lorritra.library.view.LorritraSpinner<?>) my.findViewById(R.id.wsType)).getActvText();
        assertTrue(await(type::isPopupShowing));
        type.setListSelection(1);
        // setListSelection(1) followed by performCompletion picks the second mode as if it had
        // been tapped.
        type.performCompletion();
        my.findViewById(R.id.btn_comfirm).performClick();
        // The second mode leaves 4 of the 6 rows. None of them is labelled 获得, and one is exchange
        // JF20260118001.
        assertTrue(await(() -> rows(my.getWindow().getDecorView()) == 4));
        assertNull(findText(my, "获得"));
        assertNotNull(findText(my, "积分兑换 JF20260118001"));
    }

    @Test
    public void myPointsHeadImageIsUploaded() throws Exception {
        MyIntegralActivity my = openRow(hub(), R.id.layout_my);
        my.findViewById(R.id.ivPic).performClick();
        Intent pick = next(my);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(my.getFilesDir(), "me.png");
        // Writes a 4-byte file to the app's files directory and returns it as the picked URI. The
        // final length check shows the saved head image holds those 4 bytes.
        Files.write(picked.toPath(), new byte[]{4, 5, 6, 7});
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(toast("头像修改成功"));
        assertEquals(4, new File(MyApp.getUser_2().getHeadPath()).length());
    }

    @Test
    public void exchangeApplicationFreezesItsPointsAndShowsInTheHistory() {
        IntegralExchangeManageActivity exchange = exchange();
        IntegralApplayFragment apply = applyForm(exchange);
        ((EditText) apply.getView().findViewById(R.id.et_exchange_num)).setText("300");
        apply.getView().findViewById(R.id.btn_comfirm).performClick();

        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ReminderDialog));
        // The reminder states the points used and the balance left: 1280 − 300 = 980.
        assertEquals("你已成功向Wholesale A main warehouse (一号仓)兑换积分抵抵货款，使用300积分，剩余积分980。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etCode)).getText().toString());
        assertTrue(await(() -> "980".equals(text(exchange, R.id.tv_integral))));
        // Together with the confirm test, these asserts imply a seeded frozen total of 220: 220 +
        // 300 = 520 here, and 220 − 120 = 100 there.
        assertEquals("520", serverPoints("unusablePoint"));
        // The BD field is emptied once the application succeeds.
        assertEquals("", text(apply.getView(), R.id.tv_bd));

        // the history tab lists it, pending review
        View history = tab(exchange, IntegralHistoryFragment.class).getView();
        ((com.google.android.material.tabs.TabLayout) exchange.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The history tab loads only when its btn_comfirm is pressed. Selecting tab 1 alone does
        // not add the row.
        history.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(await(() -> rows(history) == 1));
        assertEquals("300", text(history, R.id.tv_integral));
        assertEquals("待审核", text(history, R.id.tv_states));
        // The stored deduction with statusId 1 and 300 points carries O101, the BD picked in the
        // form.
        assertEquals("O101", StubServer.store().filter("deductions", d -> "1".equals(d.get("statusId"))
                && "300".equals(String.valueOf(d.get("point")))).get(0).get("organId"));
    }

    @Test
    public void confirmingAPaidExchangeSpendsItsPointsAndTheVoucherSaysSo() {
        IntegralExchangeManageActivity exchange = exchange();
        ((com.google.android.material.tabs.TabLayout) exchange.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Tab index 2 is the confirm tab. The fragment is looked up after the tab is selected.
        View confirm = tab(exchange, IntegralConfirmFragment.class).getView();
        assertTrue(await(() -> rows(confirm) == 1));
        assertEquals("待确认", text(confirm, R.id.tv_states));
        // The single pending row for 120 points is worth 12.00元.
        assertEquals("12.00元", text(confirm, R.id.tv_money));

        confirm.findViewById(R.id.tv_confirm).performClick();
        // The dialog is taken without a wait, so the tap must open the AppealDialog synchronously.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppealDialog);
        assertEquals("向Wholesale B warehouse (二号仓)使用120积分，兑换12.00元现金。",
                ((EditText) dialog.findViewById(R.id.etCode)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(toast("确认成功"));
        assertTrue(await(() -> findText(confirm, "已确认") != null));
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_confirm).getVisibility());
        // Confirming releases the frozen points: 220 − 120 = 100.
        assertEquals("100", serverPoints("unusablePoint"));

        // the row opens its voucher: the payment and the confirmation, with the two voucher images
        clickRow(confirm.findViewById(R.id.tv_states));
        ExchangeDetailActivity detail = open(next(exchange));
        assertEquals("JF20260112001", detail.getIntent().getStringExtra("applyId"));
        // The confirmation date comes from the confirm step just run, so only the fixed start and
        // end of the text are checked.
        assertTrue(await(() -> text(detail, R.id.tv_confirm_info).startsWith("已于2026-01-15支付12.00元，已于")));
        assertTrue(text(detail, R.id.tv_confirm_info).endsWith("确认收款"));
        // The two adapter items are the two voucher images.
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void pointsDetailPagesTheMovementsOfThePeriod() {
        IntegralDetailActivity detail = personalLink(R.id.layout_integral_detail);
        // With its default period the screen finds nothing and says so in a toast.
        assertTrue(toast("暂无数据"));
        detail.findViewById(R.id.tv_start).performClick();
        pickDate(2025, 11, 1);
        // Unlike my points, this screen queries as soon as the start date is picked, with no
        // confirm button, and lists 6 rows.
        assertTrue(await(() -> rows(detail.getWindow().getDecorView()) == 6));
        assertEquals("2025-12-01", text(detail, R.id.tv_start));
        assertNotNull(findText(detail, "积分：800"));
        assertNotNull(findText(detail, "说明：积分兑换 JF20260112001"));
    }

    @Test
    public void exchangeStandardListsTheProductsAndFilters() {
        IntegralExchangeStandardActivity standard = personalLink(R.id.layout_integral_product);
        assertTrue(await(() -> rows(standard.getWindow().getDecorView()) == 3));
        ((EditText) standard.findViewById(R.id.etFilter)).setText("Lager");
        // Filtering applies as the text is set, with no wait, and leaves only the lager product
        // 10000001.
        assertEquals(1, rows(standard.getWindow().getDecorView()));
        assertEquals("10000001", text(standard, R.id.tv_material_no));
        assertEquals("100", text(standard, R.id.tv_bkr_intagral_exchange));
    }

    /** A camera frame showing the text as a QR code. */
    private static Bitmap frame(String text) throws Exception {
        // QRCodeWriter encodes the text into a 200 × 200 matrix. Each true module becomes a black
        // pixel and each false module a white one.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return b;
    }

    @Test
    public void bdPickerListsTheUpstreamOrgansFiltersAndScans() throws Exception {
        IntegralExchangeManageActivity exchange = exchange();
        tab(exchange, IntegralApplayFragment.class).getView().findViewById(R.id.layout_bd).performClick();
        SelectBDActivity bd = open(next(exchange));
        assertEquals("选择上游BD", text(bd, R.id.tvTitle));
        ListView list = bd.findViewById(R.id.lvCustomer);
        // Two upstream organs are listed before any filter is applied.
        assertTrue(await(() -> list.getCount() == 2));
        ((EditText) bd.findViewById(R.id.etSearch)).setText("WHOLESALE b");
        // "WHOLESALE b" still matches Sample Wholesale B, so the search ignores letter case.
        assertEquals(1, list.getCount());
        assertNotNull(findText(list, "Sample Wholesale B"));

        // the header's scan icon: the scanned organ code picks it
        bd.findViewById(R.id.tvCustom).performClick();
        Intent scan = next(bd);
        // The scanner is started with customer type "1".
        assertEquals("1", scan.getStringExtra(ScanCustomerActivity.PARAM_CUSTOMER_TYPE));
        ScanCustomerActivity camera = open(scan);
        // Passing a frame with O102 to onPreviewFrame is enough to make the scanner finish with
        // that code.
        camera.onPreviewFrame(frame("O102"));
        assertTrue(camera.isFinishing());
        shadowOf(bd).receiveResult(scan, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The scanned code makes the BD picker finish with O102 and the matching organ name, the
        // same result a tapped row gives.
        Intent result = shadowOf(bd).getResultIntent();
        assertEquals("O102", result.getStringExtra(SelectBDActivity.DATA_CUSTOMER_CODE));
        assertEquals("Sample Wholesale B", result.getStringExtra(SelectBDActivity.DATA_CUSTOMER_NAME));
        assertTrue(bd.isFinishing());
    }

    /** IntegralQueryActivity (no caller in the app) for the year picked. */
    private static IntegralQueryActivity query(Activity from, int year) {
        // Opens the screen directly, then picks 1 January of the year. The screen reads only the
        // year from that date.
        IntegralQueryActivity query = open(new Intent(from, IntegralQueryActivity.class));
        query.findViewById(R.id.etDate).performClick();
        pickDate(year, 0, 1);
        return query;
    }

    @Test
    public void yearQueryShowsTheYearAndOpensItsMonthTargetAndCustomerScreens() {
        IntegralQueryActivity query = query(home(), 2026);
        // For 2026 the screen shows 350 earned points against a 5000 target and a 95% evaluation.
        // The customer row rl2 is visible.
        assertTrue(await(() -> "350".equals(text(query, R.id.tvCurIntegral))));
        assertEquals("5000", text(query, R.id.tvTargetIntegral));
        assertEquals("95%", text(query, R.id.tvSystemEvaluation));
        assertEquals(View.VISIBLE, query.findViewById(R.id.rl2).getVisibility());

        CurIntegralDetailActivity month = openRow(query, R.id.rl0);
        assertEquals("350", text(month, R.id.tvCurIntegral));
        month.findViewById(R.id.etDate).performClick();
        pickDate(2026, 0, 1);
        // Picking January 2026 on the month screen loads 200 points for that month, with the time
        // of its record.
        assertTrue(await(() -> "200".equals(text(month, R.id.tvTotalIntegral))));
        assertEquals("2026-01-08 10:20:30", text(month, R.id.tvTime));

        TargetIntegralDetailActivity target = openRow(query, R.id.rl5);
        // The target screen repeats the year's 350 points and its 5000 target.
        assertTrue(await(() -> "350".equals(text(target, R.id.tvTotalIntegral))));
        assertEquals("5000", text(target, R.id.tvTargetIntegral));

        IntegralQueryListActivity customers = openRow(query, R.id.rl2);
        // The customer list holds three customers, at least one of them marked 未达标.
        assertTrue(await(() -> ((ListView) customers.findViewById(R.id.lv_data)).getCount() == 3));
        assertNotNull(findText(customers, "未达标"));
    }

    @Test
    public void rebatesAreConfirmedOnceForTheYearAndForReachedCustomers() {
        IntegralQueryActivity query = query(home(), 2026);
        assertTrue(await(() -> "350".equals(text(query, R.id.tvCurIntegral))));
        query.findViewById(R.id.btnConfirmRebate).performClick();
        // The confirmation is an AlertDialog, and only its positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toast("返利确认成功"));
        // 95% of the 350 points earned in 2026
        assertEquals("1613", serverPoints("usablePoint"));
        // A second confirmation for the same year is refused with its own toast, and the points
        // stay unchanged.
        query.findViewById(R.id.btnConfirmRebate).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toast("该年度返利已确认"));

        IntegralQueryListActivity customers = openRow(query, R.id.rl2);
        assertTrue(await(() -> findText(customers, "测试便利店") != null));
        // The customer's label sits two levels below its list row, so the row is its grandparent.
        View reached = (View) findText(customers, "测试便利店").getParent().getParent();
        assertEquals("确认返利", text(reached, R.id.tv_isSure));
        reached.findViewById(R.id.tv_isSure).performClick();
        assertTrue(await(() -> "已确认".equals(text(reached, R.id.tv_isSure))));
        // The store's bonusConfirms row for O201 records the confirmation as isConfirmed "1".
        assertEquals("1", StubServer.store().filter("bonusConfirms", c -> "O201".equals(c.get("organId"))).get(0).get("isConfirmed"));
    }

    @Test
    public void customerTargetsOfTheYearFilterByCustomerAndShowTheDetail() {
        HomeActivity home = home();
        IntegralTargetActivity targets = open(new Intent(home, IntegralTargetActivity.class));
        targets.findViewById(R.id.etDate).performClick();
        pickDate(2026, 0, 1);
        // January 2026 is picked, and the screen lists two customer targets for that year.
        assertTrue(await(() -> ((ListView) targets.findViewById(R.id.lvData)).getCount() == 2));
        assertNotNull(findText(targets, "测试便利店"));

        targets.findViewById(R.id.etCustomer).performClick();
        Intent pick = next(targets);
        // The customer picker is started with customer type "2".
        assertEquals("2", pick.getStringExtra("PARAM_CUSTOMER_TYPE"));
        // the customer list (another area's screen) answers the user's pick
        shadowOf(targets).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("DATA_CUSTOMER_CODE", "O202").putExtra("DATA_CUSTOMER_NAME", "Demo Corner Shop"));
        // Answering with O202 narrows the list to that one customer, with a 400 target and 150
        // points reached.
        assertTrue(await(() -> ((ListView) targets.findViewById(R.id.lvData)).getCount() == 1));
        assertEquals("400", text(targets, R.id.tvIntegral));
        assertEquals("150", text(targets, R.id.tvCurIntegral));

        // a row takes its own taps
        ((View) findText(targets.findViewById(R.id.lvData), "Demo Corner Shop").getParent().getParent()).performClick();
        // Tapping the row opens the detail screen for that customer, which lists products and an
        // active count of 30.
        IntegralTargetDetailActivity detail = open(next(targets));
        assertTrue(await(() -> findText(detail, "Sample Lager 500ml") != null));
        assertEquals("Demo Corner Shop", text(detail, R.id.tvCustomerName));
        assertEquals("30", text(detail, R.id.tvActiveCount));
    }

    @Test
    public void targetPlaceholderScreensOpen() {
        HomeActivity home = home();
        // Each screen only needs to open and lay out its tvVersion view.
        for (Class<?> screen : new Class<?>[]{TargetDetailActivity.class, TargetSetActivity.class}) {
            Activity activity = open(new Intent(home, screen));
            assertNotNull(activity.findViewById(R.id.tvVersion));
        }
    }

    @Test
    public void applicationRulesAndServerRefusals() {
        IntegralExchangeManageActivity exchange = exchange();
        IntegralApplayFragment apply = tab(exchange, IntegralApplayFragment.class);
        View form = apply.getView();
        form.findViewById(R.id.btn_comfirm).performClick();
        // Submitting an empty form is refused first for the missing BD. The warehouse picker is
        // refused next, because no organ has been chosen.
        assertEquals("请选择上游BD", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_bd_warehouse).performClick();
        assertEquals("请选择机构", ShadowToast.getTextOfLatestToast());

        // Fills the same fragment's form, so the view held in form now shows the BD and warehouse.
        applyForm(exchange);
        form.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("请输入兑换积分数", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_exchange_num)).setText("1281");
        form.findViewById(R.id.btn_comfirm).performClick();
        // 1281 is one more than the 1280 available, so the remainder would drop below zero.
        assertEquals("剩余积分不能小于0", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_exchange_num)).setText("12.5");
        form.findViewById(R.id.btn_comfirm).performClick();
        // A non-integer amount is refused only after a wait, unlike the checks above.
        assertTrue(toast("兑换积分须为正整数"));
        assertEquals("1280", serverPoints("usablePoint"));
        // No refusal changed the server: the usable points stay at 1280 and the deductions table
        // still has its 4 seeded rows.
        assertEquals(4, StubServer.store().table("deductions").size());
    }

    @Test
    public void emptyListsAndUnknownRecordsAreShownAsSuch() {
        IntegralExchangeManageActivity exchange = exchange();
        // no application in the last month
        View history = tab(exchange, IntegralHistoryFragment.class).getView();
        assertTrue(await(() -> findText(history, "暂无数据") != null));
        // The empty view is shown, and rows() still counts 0, because the empty view is left out.
        assertEquals(0, rows(history));

        IntegralQueryActivity query = query(exchange, 2024);
        assertTrue(toast("没有数据"));
        // The 2024 query finds nothing: it shows a toast, a target of 0, and hides rl1.
        assertEquals("0", text(query, R.id.tvTargetIntegral));
        assertEquals(View.INVISIBLE, query.findViewById(R.id.rl1).getVisibility());

        ExchangeDetailActivity unknown = open(new Intent(query, ExchangeDetailActivity.class).putExtra("applyId", "JF1"));
        assertTrue(toast("申请不存在"));
        // An unknown applyId leaves the confirmation text empty after the toast.
        assertEquals("", text(unknown, R.id.tv_confirm_info));
        // a rebate voucher (from the rebate tabs)
        ExchangeDetailActivity rebate = open(new Intent(query, ExchangeDetailActivity.class)
                .putExtra("applyId", "FL20260110001").putExtra("from", "RebateConfirmFragment"));
        // With from set to RebateConfirmFragment, the screen loads applyId as a rebate and shows
        // its amount, date and how it was paid.
        assertTrue(await(() -> "返利1,200.00元已于2026-01-25以货款抵扣兑付".equals(text(rebate, R.id.tv_confirm_info))));
    }
}
