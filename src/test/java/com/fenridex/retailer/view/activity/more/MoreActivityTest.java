/*
 * Drives the more menu and the screens its tiles open through Robolectric against a stub server,
 * checking what each screen shows and what ends up in the server's store. Most tests start from
 * more() (imported with tile, picker, back and toast from MonthlySummaryTest) and open a tile's
 * screen. From there they open pickers and return, so a value chosen in a picker must appear on
 * the parent screen. Small helpers here read and type into views by id, tap a grid tile by its
 * label and confirm a year in a date dialog, while results are read from StubServer.store() rows,
 * toasts and started intents.
 */
package com.fenridex.retailer.view.activity.more;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static com.fenridex.retailer.view.activity.more.MonthlySummaryTest.back;
import static com.fenridex.retailer.view.activity.more.MonthlySummaryTest.more;
import static com.fenridex.retailer.view.activity.more.MonthlySummaryTest.picker;
import static com.fenridex.retailer.view.activity.more.MonthlySummaryTest.tile;
import static com.fenridex.retailer.view.activity.more.MonthlySummaryTest.toast;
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
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.UploadBatchActivity;
import com.google.zxing.activity.CaptureActivity;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The BKD more menu (no caller: by its manifest entry) and its tiles: targets, support evaluation,
 * the target template page and the customer data; the trace by a typed code (no caller: by intent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MoreActivityTest {

    /**
     * Casts to TextView, so it also reads EditText fields, which extend TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than by key events, so the screen sees it only through text
     * listeners or when it next reads the field.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Climbs two parents from the label to the tile's root and clicks the ivMenuItem icon there,
     * so the click reaches the icon's listener; the tile layout must keep the label exactly two
     * levels below that root.
     */
    private static void tap(MoreActivity more, String tile) {
        ((View) findText(more, tile).getParent().getParent()).findViewById(R.id.ivMenuItem).performClick();
    }

    /**
     * Opens the field's date dialog, sets 1 January of the year (month 0 is January for
     * DatePickerDialog) and confirms.
     */
    private static void pickYear(View field, int year) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm posted to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * First 2026 target row for the organ and product pair, or null when none; the year is fixed,
     * so rows for other years never match.
     */
    private static Map<String, Object> target(String organId, String productId) {
        return StubServer.store().filter("sbonusTargets", t -> organId.equals(t.get("organId")) && productId.equals(t.get("productId"))
                && "2026".equals(t.get("year"))).stream().findFirst().orElse(null);
    }

    /**
     * The user signed in by more() sees eight tiles; retailer01 sees three.
     */
    @Test
    public void bkdMenuHasEightTilesThatOpenTheirScreens() {
        MoreActivity more = more();
        assertEquals(8, ((android.widget.GridView) more.findViewById(R.id.gvMenu)).getAdapter().getCount());
        tap(more, "批量上报");
        assertEquals(UploadBatchActivity.class.getName(), next(more).getComponent().getClassName());

        tap(more, "物流条码查询");
        Intent scan = next(more);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen gets its mode and type as string extras.
        assertEquals("scan_no_repeat", scan.getStringExtra("scan_mode"));
        assertEquals("88", scan.getStringExtra("scan_type"));

        PersonalCenterActivity centre = tile(more, "个人中心");
        assertNotNull(centre);

        // other users get three tiles; the two disabled query tiles open nothing
        LoginActivity login = AppTestSupport.launch();
        // A new login as retailer01 precedes reopening the menu, whose tile count is then compared
        // with the first user's eight.
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        next(login);
        MoreActivity plain = open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        assertEquals(3, ((android.widget.GridView) plain.findViewById(R.id.gvMenu)).getAdapter().getCount());
        tap(plain, "收发存查询");
        // A null next activity means the tap on the disabled tile started nothing.
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void targetsAreSetForAKeyRetailersPickedProducts() {
        CustomerIntegrationGoalSetActivity goals = tile(more(), "客户积分");
        // the newest year with targets
        assertTrue(await(() -> "2026".equals(text(goals, R.id.etDate))));

        goals.findViewById(R.id.etCustomer).performClick();
        CustomerIntegrationGoalSetYinHeActivity customers = picker(goals);
        // key retailers only
        assertTrue(await(() -> findText(customers, "测试便利店") != null));
        // The customer that is not a key retailer must not be listed.
        assertNull(findText(customers, "Demo Corner Shop"));
        clickRow(findText(customers, "测试便利店"));
        back(goals, customers);
        // Choosing the customer loads its existing targets, the 100 and the 50 that also show up
        // as O201 rows at the end.
        assertTrue(await(() -> findText(goals, "100箱") != null));
        assertNotNull(findText(goals, "50箱"));

        goals.findViewById(R.id.etStore).performClick();
        GoodsChooserIntegrationActivity products = picker(goals);
        assertTrue(await(() -> findText(products, "产品名：Demo Dark 600ml") != null));
        ((CheckBox) ((View) findText(products, "产品名：Demo Dark 600ml").getParent().getParent()).findViewById(R.id.isChecked)).setChecked(true);
        products.findViewById(R.id.tvSure).performClick();
        back(goals, products);
        // The chooser writes each picked name followed by a comma, so one pick leaves one trailing
        // comma.
        assertEquals("Demo Dark 600ml,", text(goals, R.id.etStore));
        // After the pick the 50 row is gone and the picked product shows 0 until a number is set
        // for it.
        assertTrue(await(() -> findText(goals, "50箱") == null && findText(goals, "0箱") != null));

        // Clicking the 0 row opens the number entry for that row.
        findText(goals, "0箱").performClick();
        SetNewNumberActivity number = picker(goals);
        type(number, R.id.et_num, "30");
        number.findViewById(R.id.btn_sure).performClick();
        back(goals, number);
        assertTrue(await(() -> findText(goals, "30箱") != null));

        goals.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("设置成功"));
        // After submit P003 holds the entered 30 while P001 still holds its 100.
        assertEquals(30L, ((Number) target("O201", "P003").get("amount")).longValue());
        assertEquals(100L, ((Number) target("O201", "P001").get("amount")).longValue());
    }

    @Test
    public void targetRulesNeedACustomerAndANumber() {
        CustomerIntegrationGoalSetActivity goals = tile(more(), "客户积分");
        // Opening the product chooser with no customer chosen only raises a toast.
        goals.findViewById(R.id.etStore).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        goals.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        // Neither refused click started a screen.
        assertNull(shadowOf(goals).getNextStartedActivity());

        // Opened directly with position 0 so the empty-number rule is tested without going through
        // the target list.
        SetNewNumberActivity number = open(new Intent(goals, SetNewNumberActivity.class).putExtra("position", 0));
        number.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        // The rejected confirm leaves the number screen open.
        assertTrue(!number.isFinishing());
    }

    @Test
    public void supportIsRatedForEveryCustomerWithTargets() {
        SupportDegreeEvaluationActivity support = tile(more(), "支持度评价");
        // Confirming 2026 in the dialog selects the year whose figures are checked next.
        pickYear(support.findViewById(R.id.etDate), 2026);
        assertTrue(await(() -> findText(support, "测试便利店") != null));
        // targets 100 + 50, 3 + 2 sent in the year
        assertNotNull(findText(support, "150"));
        assertNotNull(findText(support, "完成率3.33%"));
        assertNotNull(findText(support, "完成率5.00%"));

        support.findViewById(R.id.tv_submit).performClick();
        // Submitting while any row is unrated is refused with a toast.
        assertEquals("您有客户未评价，请评价后重新提交", ShadowToast.getTextOfLatestToast());

        ListView rows = support.findViewById(R.id.lvData);
        // The first row is rated yes and the second no; the stored values checked below give these
        // as 1 for O201 and 2 for O202.
        rows.getChildAt(0).findViewById(R.id.tv_suport_yes).performClick();
        rows.getChildAt(1).findViewById(R.id.tv_suport_no).performClick();
        support.findViewById(R.id.tv_submit).performClick();
        assertTrue(toast("评价成功"));
        // A successful submit closes the screen.
        assertTrue(support.isFinishing());
        assertEquals("1", StubServer.store().filter("customerSupports", s -> "O201".equals(s.get("organId")) && "2026".equals(s.get("year")))
                .get(0).get("isSupported"));
        assertEquals("2", StubServer.store().find("customerSupports", "organId", "O202").get("isSupported"));
    }

    @Test
    public void templatePageIsPostedAndItsDownloadHandedOn() throws Exception {
        DownLoadingSettingActivity page = tile(more(), "下载设置");
        assertEquals("目标设置模板", text(page, R.id.tvTitle));
        WebView web = page.findViewById(R.id.wv_new_message);
        // The page is loaded with JavaScript enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // what the WebView posts: the page, which links the template
        String url = "https://retail-portal.example/RTCI/phone/downloadBonusFile.jsp";
        // Fetches the page the way the WebView posts it, with a form body of empty Username and
        // Password fields.
        OkHttpClient http = new OkHttpClient();
        String html = http.newCall(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "Username=&Password=")).build())
                .execute().body().string();
        // The leading greedy .* makes the regex keep the last href on the page; that relative name
        // replaces the JSP name, so the link resolves in the page's directory.
        String link = url.replace("downloadBonusFile.jsp", html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        // Fires the WebView's download listener as tapping the link would, passing a text/csv type
        // and zero length.
        shadowOf(web).getDownloadListener().onDownloadStart(link, "", "", "text/csv", 0);
        Intent view = next(page);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The handed-on intent's data is fetched, so it must point at the CSV itself, whose rows
        // include a product name and its pack spec.
        String csv = http.newCall(new Request.Builder().url(view.getData().toString()).build()).execute().body().string();
        assertTrue(csv.contains("Demo Dark 600ml,600ml*12"));

        // back on the start page closes the screen
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        page.findViewById(R.id.btnBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerDataIsLoadedEditedAndSaved() {
        CustomerMsgActivity msg = tile(more(), "客户信息");
        msg.findViewById(R.id.et_customer).performClick();
        ChooserCustomerMesAcrivity customers = picker(msg);
        assertTrue(await(() -> findText(customers, "Placeholder Hotel") != null));
        ((EditText) customers.findViewById(R.id.etSearch)).setText("测试");
        assertTrue(await(() -> findText(customers, "Placeholder Hotel") == null));
        clickRow(findText(customers, "测试便利店"));
        back(msg, customers);

        // The organ type label fills once the chosen customer's data has loaded; the other fields
        // are read after it.
        assertTrue(await(() -> "零售商".equals(text(msg, R.id.tvOrganType))));
        assertEquals("测试便利店", text(msg, R.id.etUnitName));
        assertEquals("13700000201", text(msg, R.id.etPhoneNum));
        // The screen shows the area parts joined by hyphens, while the store keeps them joined by
        // spaces, as the final check shows.
        assertEquals("示例省-示例市-东区", text(msg, R.id.etAddress));
        // it received from the user's store
        assertNotNull(findText(msg, "Example Retail Store"));

        msg.findViewById(R.id.tvOrganType).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // Option tvt2 is the one saved as organ type 4.
        types.findViewById(R.id.tvt2).performClick();
        type(msg, R.id.etRealName, "赵六");
        type(msg, R.id.etAddress, "示例省-示例市-西区");
        msg.findViewById(R.id.btnSubmit).performClick();
        assertTrue(toast("更新成功"));
        assertTrue(msg.isFinishing());

        Map<String, Object> organ = StubServer.store().find("organs", "organId", "O201");
        assertEquals("4", organ.get("organType"));
        assertEquals("赵六", organ.get("name"));
        assertEquals("示例省 示例市 西区", organ.get("areaInfo"));
    }

    @Test
    public void customerDataRulesStopTheSubmit() {
        CustomerMsgActivity msg = tile(more(), "客户信息");
        msg.findViewById(R.id.btnSubmit).performClick();
        // With no customer chosen, submit stops at the first rule.
        assertEquals("客户不能为空", ShadowToast.getTextOfLatestToast());

        msg.findViewById(R.id.et_customer).performClick();
        ChooserCustomerMesAcrivity customers = picker(msg);
        assertTrue(await(() -> findText(customers, "Demo Corner Shop") != null));
        clickRow(findText(customers, "Demo Corner Shop"));
        back(msg, customers);
        assertTrue(await(() -> "零售商".equals(text(msg, R.id.tvOrganType))));
        msg.findViewById(R.id.btnSubmit).performClick();
        // The checks run in order: real name, then mobile, then street address, and each submit
        // stops at the first failure.
        assertEquals(msg.getString(R.string.hint_enter_real_name), ShadowToast.getTextOfLatestToast());
        type(msg, R.id.etRealName, "钱七");
        // Five digits fail the mobile rule.
        type(msg, R.id.etPhoneNum, "12345");
        msg.findViewById(R.id.btnSubmit).performClick();
        assertEquals(msg.getString(R.string.toast_invalid_mobile), ShadowToast.getTextOfLatestToast());
        type(msg, R.id.etPhoneNum, "13700000202");
        msg.findViewById(R.id.btnSubmit).performClick();
        // the shop has no street address yet
        assertEquals(msg.getString(R.string.hint_enter_detail_address), ShadowToast.getTextOfLatestToast());
        assertTrue(!msg.isFinishing());
        // O202 still has no name in the store, so none of the refused submits saved anything.
        assertNull(StubServer.store().find("organs", "organId", "O202").get("name"));
    }

    @Test
    public void typedCodeShowsItsTraceFromProducerToStore() {
        // Called only for its side effects; the menu it returns is not used.
        more();
        FlowInputActivity input = open(new Intent(RuntimeEnvironment.getApplication(), FlowInputActivity.class));
        type(input, R.id.et_code, "81000000000000000101");
        input.findViewById(R.id.btn_sure).performClick();
        // The confirm starts the trace screen, which is then opened from that intent.
        FlowDirectionActivity trace = open(next(input));

        assertTrue(await(() -> "Sample Lager 500ml".equals(text(trace, R.id.tv_productName))));
        assertEquals("91000000000000000101", text(trace, R.id.tv_cartonCode));
        assertEquals("2512200101", text(trace, R.id.tv_batch));
        ListView moves = trace.findViewById(R.id.lv_flowDirection);
        // Three moves are listed for this code, one of them at the user's store.
        assertEquals(3, moves.getAdapter().getCount());
        assertNotNull(findText(trace, "Example Retail Store"));
        assertNotNull(findText(trace, "2026-01-03 10:15:00"));
    }

    @Test
    public void traceTellsUnknownUntracedAndForeignCodesApart() {
        more();
        FlowInputActivity input = open(new Intent(RuntimeEnvironment.getApplication(), FlowInputActivity.class));
        // A field of spaces counts as empty, so the input is trimmed before the check.
        type(input, R.id.et_code, "   ");
        input.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入编码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(input).getNextStartedActivity());

        // Each case holds a code, the toast expected for it and the name of the text view that
        // shows the code in that state.
        String[][] cases = {{"81000000000000009999", "无条码信息", "tv_code2"}, {"81000000000000000103", "无物流信息", "tv_code1"},
                {"81000000000000000301", "无权限", "tv_code4"}};
        for (String[] c : cases) {
            FlowDirectionActivity trace = open(new Intent(input, FlowDirectionActivity.class).putExtra("scan_barcode", c[0]));
            assertTrue(c[1], toast(c[1]));
            // Resolved by name at runtime because the table holds id names, not R constants.
            int id = trace.getResources().getIdentifier(c[2], "id", trace.getPackageName());
            assertEquals(c[0], text(trace, id));
            // In every failure case the move list stays hidden.
            assertEquals(View.GONE, trace.findViewById(R.id.lv_flowDirection).getVisibility());
        }
    }
}
