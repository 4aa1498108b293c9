/*
 * Tests the monthly receive/send summaries as a BKD user. more() logs in with that user type and
 * opens the more menu by intent. tile, picker and back wire taps and activity results between
 * screens by hand, while pickMonth, details, quantity and toast set the month fields and read the
 * summary rows. Each quantity is the month's scans for one organ and product, with returns counted
 * against receipts.
 */
package com.fenridex.retailer.view.activity.more;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.fenridex.retailer.view.activity.receiving.ChooerShippingagencyActivity;
import com.fenridex.retailer.view.activity.receiving.ReceivingQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The monthly receive/send summaries from the BKD more menu: the tabbed screen with its organ and
 * product pickers and drill-down, the flat and the receiving-only variants (no caller: by intent),
 * and the month rules. The seed's scans are all in 2026-01.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MonthlySummaryTest {

    /** Logs in as a BKD user and opens the more menu, which nothing in the code starts. */
    static MoreActivity more() {
        LoginActivity login = AppTestSupport.launch();
        // The server-side user becomes type "3" before the login is typed, so the login reply
        // carries that type.
        AppTestSupport.serverUser("retailer01").put("userType", "3");
        AppTestSupport.typeLogin(login, "retailer01", "Retail#2026");
        // next(login) takes the intent the login started without opening it. The more menu is
        // opened directly, since nothing starts it.
        next(login);
        return open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
    }

    /** Taps the more-menu tile with this text and opens the screen it starts. */
    static <T extends Activity> T tile(MoreActivity more, String text) {
        View label = findText(more, text);
        ((View) label.getParent().getParent()).findViewById(R.id.ivMenuItem).performClick();
        return open(next(more));
    }

    static void pickMonth(View field, int year, int month) {
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a 1-based month, and the dialog wants it 0-based with any day, so (2026, 1)
        // sets January. Idling afterwards runs the work the confirm posts to the main looper.
        dialog.updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the picker the host opened, lets the action run on it, and hands its result back. */
    static <T extends Activity> T picker(Activity host) {
        Intent request = next(host);
        T picker = open(request);
        // The request intent is stored on the picker's own intent, so back can later find it
        // without the test holding it.
        picker.getIntent().putExtra("request", request);
        return picker;
    }

    static void back(Activity host, Activity picker) {
        // Delivers the picker's result code and data to the host as the result of the stored
        // request, since Robolectric does not do this itself.
        shadowOf(host).receiveResult(picker.getIntent().getParcelableExtra("request"),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static View tab(ReceivingSendQuery2Activity query, int index) {
        // Tabs are read by their place in the fragment manager, 0 for receive and 1 for send.
        // Tests tap tv_send and settle before asking for index 1.
        return query.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The nested detail list of the summary row of this organ. */
    static ListView details(View root, String organ) {
        // An organ's summary row is two parents above its name label, and its lv_BKR list holds
        // one line per product.
        return (ListView) ((View) findText(root, organ).getParent().getParent()).findViewById(R.id.lv_BKR);
    }

    static String quantity(View root, String product) {
        // A product line keeps its tv_quantity next to the name label, under the same parent.
        return ((TextView) ((View) findText(root, product).getParent()).findViewById(R.id.tv_quantity)).getText().toString();
    }

    static boolean toast(String text) {
        // Waits until the latest toast equals the text, and returns false if the wait ends first.
        return await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tabsSumEachOrgansMonthFromTheScans() {
        ReceivingSendQuery2Activity query = tile(more(), "收发存查询");
        View receive = tab(query, 0);
        // the current month holds no scans
        assertTrue(toast("没有数据"));

        pickMonth(receive.findViewById(R.id.etDate), 2026, 1);
        assertTrue(await(() -> findText(receive, "Sample Wholesale A") != null));
        // The summary row shows its month as year and month, matching the 2026-01 that was picked.
        assertEquals("2026-01", ((TextView) ((View) findText(receive, "Sample Wholesale A").getParent()).findViewById(R.id.tv_date)).getText().toString());
        // 12 received, 1 sent back
        assertEquals("11", quantity(receive, "Sample Lager 500ml"));
        assertEquals("6", quantity(receive, "示例清爽 330ml"));

        query.findViewById(R.id.tv_send).performClick();
        AppTestSupport.settle();
        View send = tab(query, 1);
        pickMonth(send.findViewById(R.id.etDate), 2026, 1);
        assertTrue(await(() -> findText(send, "Demo Corner Shop") != null));
        // every organ row keeps its own product lines
        assertEquals(2, details(send, "测试便利店").getAdapter().getCount());
        assertEquals(1, details(send, "Demo Corner Shop").getAdapter().getCount());
        assertEquals(1, details(send, "Sample Wholesale B").getAdapter().getCount());
        // ll_receive belongs to the receive tab and is hidden while the send tab is shown.
        assertEquals(View.GONE, query.findViewById(R.id.ll_receive).getVisibility());
    }

    @Test
    public void detailQuantityDrillsDownToSpecsAndBills() {
        ReceivingSendQuery2Activity query = tile(more(), "收发存查询");
        View receive = tab(query, 0);
        pickMonth(receive.findViewById(R.id.etDate), 2026, 1);
        assertTrue(await(() -> findText(receive, "Sample Lager 500ml") != null));
        ((View) findText(receive, "Sample Lager 500ml").getParent()).findViewById(R.id.tv_quantity).performClick();

        Intent intent = next(query);
        assertEquals("O101", intent.getStringExtra("organId"));
        assertEquals("2026-01", intent.getStringExtra("yearMonth"));
        ProductDetailsActivity product = open(intent);
        assertTrue(await(() -> findText(product, "总计：11") != null));
        // The spec row opens the bill list for that spec. Its total 11 comes from the received
        // bill's 12 and the return's -1, which is drawn in red.
        clickRow(findText(product, "规格： 500ml*12"));

        SummaryDetailsActivity spec = open(next(product));
        assertTrue(await(() -> findText(spec, "-1") != null));
        // the received bill and the bill that sent one back, the return in red
        assertTrue(findText(spec, "12") != null);
        assertEquals(Color.RED, ((TextView) findText(spec, "-1")).getCurrentTextColor());
        assertTrue(findText(spec, "总计：11") != null);
    }

    @Test
    public void organPickerNarrowsTheSendTabToOneCustomer() {
        ReceivingSendQuery2Activity query = tile(more(), "收发存查询");
        query.findViewById(R.id.tv_send).performClick();
        AppTestSupport.settle();
        View send = tab(query, 1);
        pickMonth(send.findViewById(R.id.etDate), 2026, 1);
        // etSend starts SelectOrganActivity, which lists only the user's shops (type "2"), so the
        // wholesaler is not offered.
        send.findViewById(R.id.etSend).performClick();

        SelectOrganActivity organs = picker(query);
        // type "2": the user's shops only
        assertTrue(await(() -> findText(organs, "Demo Corner Shop") != null));
        assertNull(findText(organs, "Sample Wholesale A"));
        ((EditText) organs.findViewById(R.id.etSearch)).setText("Corner");
        assertTrue(await(() -> findText(organs, "测试便利店") == null));
        clickRow(findText(organs, "Demo Corner Shop"));
        back(query, organs);

        // The picked shop's name fills etSend, and the send tab then keeps only that shop's row,
        // with a quantity of 1.
        assertEquals("Demo Corner Shop", ((EditText) send.findViewById(R.id.etSend)).getText().toString());
        assertTrue(await(() -> findText(send, "测试便利店") == null && findText(send, "Demo Corner Shop") != null));
        assertEquals("1", quantity(send, "Sample Lager 500ml"));
    }

    @Test
    public void productNamePickerNarrowsTheReceiveTab() {
        ReceivingSendQuery2Activity query = tile(more(), "收发存查询");
        View receive = tab(query, 0);
        pickMonth(receive.findViewById(R.id.etDate), 2026, 1);
        receive.findViewById(R.id.etStore).performClick();

        ChooerShippingagencyActivity products = picker(query);
        assertTrue(await(() -> findText(products, "Demo Dark 600ml") != null));
        ((EditText) products.findViewById(R.id.etSearch)).setText("示例");
        assertTrue(await(() -> findText(products, "Demo Dark 600ml") == null));
        clickRow(findText(products, "示例清爽 330ml"));
        assertEquals("P002", shadowOf(products).getResultIntent().getStringExtra("DATA_PRODUCT_ID"));
        back(query, products);

        // After the pick the receive tab lists only that product, with its quantity of 6.
        assertTrue(await(() -> findText(receive, "Sample Lager 500ml") == null && findText(receive, "示例清爽 330ml") != null));
        assertEquals("6", quantity(receive, "示例清爽 330ml"));
    }

    @Test
    public void flatSummaryListsCategoriesAndFiltersByProductId() {
        more();
        // The flat summary has no caller in the app, so it is opened by intent after more() has
        // logged in.
        ReceivingSendQueryActivity query = open(new Intent(RuntimeEnvironment.getApplication(), ReceivingSendQueryActivity.class));
        pickMonth(query.findViewById(R.id.etDate), 2026, 1);
        assertTrue(await(() -> findText(query, "退回") != null));
        // Return lines carry the label 退回 in red.
        assertEquals(Color.RED, ((TextView) findText(query, "退回")).getCurrentTextColor());
        assertTrue(findText(query, "规格：330ml*24") != null);

        query.findViewById(R.id.etStore).performClick();
        ChooerShippingagencyActivity products = picker(query);
        assertTrue(await(() -> findText(products, "示例清爽 330ml") != null));
        clickRow(findText(products, "示例清爽 330ml"));
        back(query, products);
        // only the 330ml receipt is left: no return, no 500ml line
        assertTrue(await(() -> findText(query, "退回") == null));
        assertNull(findText(query, "Sample Lager 500ml"));
        assertTrue(findText(query, "6") != null);

        // Switching to sending shows the etReceiveAgrenc field and lists the send lines with the
        // label 发货.
        query.findViewById(R.id.tv_send).performClick();
        assertEquals(View.VISIBLE, query.findViewById(R.id.etReceiveAgrenc).getVisibility());
        assertTrue(await(() -> findText(query, "Sample Wholesale B") != null));
        assertTrue(findText(query, "发货") != null);
    }

    @Test
    public void receivingQueryListsReceiptsOfTheProductPicked() {
        more();
        // The receiving-only screen is also opened by intent. Its title reads 收货查询.
        ReceivingQueryActivity query = open(new Intent(RuntimeEnvironment.getApplication(), ReceivingQueryActivity.class));
        assertTrue(findText(query, "收货查询") != null);
        pickMonth(query.findViewById(R.id.etDate), 2026, 1);
        assertTrue(await(() -> findText(query, "Sample Wholesale A") != null));
        // Rows are searched from the window's decor view, since quantity needs a View root and not
        // an Activity.
        assertEquals("11", quantity(query.getWindow().getDecorView(), "Sample Lager 500ml"));

        query.findViewById(R.id.etStore).performClick();
        ChooerShippingagencyActivity products = picker(query);
        assertTrue(await(() -> findText(products, "Sample Lager 500ml") != null));
        clickRow(findText(products, "Sample Lager 500ml"));
        back(query, products);
        // the pick re-queries with the months shown, 2026-01 onwards
        assertTrue(await(() -> findText(query, "示例清爽 330ml") == null));
        assertEquals("11", quantity(query.getWindow().getDecorView(), "Sample Lager 500ml"));
    }

    @Test
    public void monthRulesRejectFutureAndReversedRanges() {
        ReceivingSendQuery2Activity query = tile(more(), "收发存查询");
        View receive = tab(query, 0);
        EditText start = receive.findViewById(R.id.etDate), end = receive.findViewById(R.id.etendDate);
        // Both month fields start at the current month, and each rejected pick below resets its
        // field to this value.
        String now = end.getText().toString();
        assertTrue(toast("没有数据"));

        // A month after the current one is refused for either field, with its own toast.
        pickMonth(start, 2099, 1);
        assertEquals("开始日期要小于当前日期", ShadowToast.getTextOfLatestToast());
        pickMonth(end, 2099, 1);
        assertEquals("截止日期要小于当前日期", ShadowToast.getTextOfLatestToast());
        assertEquals(now, start.getText().toString());
        assertEquals(now, end.getText().toString());

        // 2026-03 onwards: the January scans are outside
        pickMonth(start, 2026, 3);
        assertTrue(toast("没有数据"));
        assertNull(findText(receive, "Sample Wholesale A"));
        // An end month before the start month is refused, and the end field keeps its earlier
        // value.
        pickMonth(end, 2026, 2);
        assertEquals("截止日期要大于开始日期", ShadowToast.getTextOfLatestToast());
        assertEquals(now, end.getText().toString());
    }
}
