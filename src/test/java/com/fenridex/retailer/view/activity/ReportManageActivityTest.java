package com.fenridex.retailer.view.activity;

import static com.fenridex.retailer.AppTestSupport.await;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.lorritra.library.view.LorritraSpinner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The reports from the Report tab of the home screen (and the reports hub): stock, sales,
 * consumption and the stock ledger, all computed by the stand-in from the uploaded scans in its
 * seed (January 2026: received from Sample Wholesale A, sold to two shops, transferred, returned,
 * counted).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReportManageActivityTest {

    /** Logs in as the retailer, taps the Report tab and the entry, and opens the report. */
    private static <T extends Activity> T report(String entry) {
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        ((View) findText(home, "报表").getParent().getParent()).performClick();
        assertTrue(await(() -> findText(home, entry) != null));
        ((View) findText(home, entry).getParent()).performClick();
        return open(next(home));
    }

    /** The number of rows the report's list holds (the empty view is no row). */
    private static int rows(Activity report) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) report.findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        while (adapter.getItem(n) != null)
            n++;
        return n;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the start date in the date dialog, which queries again. */
    private static void startFrom(Activity report, int year, int month, int day) {
        report.findViewById(R.id.tv_start).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the bill type at this position of the drop-down, which queries again. */
    private static void billType(Activity report, int position, String name) {
        LorritraSpinner<?> type = report.findViewById(R.id.wsType);
        report.findViewById(R.id.tvDropDown).performClick();
        AutoCompleteTextView field = type.getActvText();
        assertTrue(await(field::isPopupShowing));
        field.setListSelection(position);
        field.performCompletion();
        assertEquals(name, field.getText().toString());
    }

    /** Taps the product field and answers the product picker with this product. */
    private static void pickProduct(Activity report, String productId, String name) {
        report.findViewById(R.id.et_product).performClick();
        Intent picker = next(report);
        assertEquals(SelectProductAcitvity.class.getName(), picker.getComponent().getClassName());
        assertEquals("1", picker.getStringExtra("REQUEST_CODE_PRODUCT"));
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("productId", productId).putExtra("product_name", name));
    }

    @Test
    public void reportsHubOpensTheFourReportsWithItsExtras() {
        AppTestSupport.login("retailer01", "Retail#2026");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_OPERATETYPE", "1");
        ReportManageActivity hub = open(new Intent(RuntimeEnvironment.getApplication(), ReportManageActivity.class).putExtras(extras));
        assertEquals("报表管理", text(hub, R.id.tvTitle));
        Map<Integer, Class<?>> entries = Map.of(R.id.layout_statics, ReportStaticsActivity.class,
                R.id.layout_sales_detail, SalesReportActivity.class, R.id.layout_consume_detail, ConsumeReportActivity.class,
                R.id.layout_statics_acount, ReportStaticsAcountActivity.class);
        entries.forEach((id, screen) -> {
            hub.findViewById(id).performClick();
            Intent intent = next(hub);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            assertEquals("1", intent.getStringExtra("EXTRA_OPERATETYPE"));
        });
    }

    @Test
    public void stockStatisticsShowsTheStockLeftByTheScansAndFollowsASale() {
        ReportStaticsActivity stock = report("库存统计");
        // P001: 12 received - 3 - 1 sold - 1 returned = 7, counted 6; P002: 6 - 2 - 1 transferred = 3
        assertTrue(await(() -> rows(stock) == 2));
        assertNotNull(findText(stock, "Sample Lager 500ml"));
        assertEquals("6", text(stock, R.id.tvRealCount));
        assertEquals("箱", text(stock, R.id.tvUnit));

        pickProduct(stock, "P002", "示例清爽 330ml");
        assertTrue(await(() -> rows(stock) == 1 && findText(stock, "Sample Lager 500ml") == null));
        assertEquals("3", text(stock, R.id.tvRealCount));

        // a sale of two cartons uploaded since: the reset queries every product again
        StubServer.store().insert("uploadedCodes", new HashMap<>(Map.of("billNo", "23O100O202", "idcode", "82000000000000000031",
                "productId", "P002", "count", "2", "fromOrganId", "O100", "toOrganId", "O202", "operateSubType", "23",
                "uploadDate", "2026-02-01 09:00:00")));
        stock.findViewById(R.id.tvCustom).performClick();
        assertTrue(await(() -> rows(stock) == 2 && findText(stock, "1") != null));
        assertEquals("", text(stock, R.id.et_product));
    }

    @Test
    public void salesDetailListsTheSentLinesOfThePeriodAndType() {
        SalesReportActivity sales = report("销售明细");
        // today has no scans
        assertTrue(await(() -> findText(sales, "暂无数据") != null));
        startFrom(sales, 2026, 0, 1);
        // two lines to 测试便利店, one to Demo Corner Shop, a transfer and a return
        assertTrue(await(() -> rows(sales) == 5));
        assertEquals("23O100O201", text(sales, R.id.tv_bill_no));
        assertEquals("测试便利店", text(sales, R.id.tv_organ));
        assertEquals("3", text(sales, R.id.tvSalesCount));
        // the shop signed for all three
        assertEquals("3", text(sales, R.id.tvSignCount));

        billType(sales, 1, "转仓单");
        assertTrue(await(() -> rows(sales) == 1));
        assertEquals("5O100O102", text(sales, R.id.tv_bill_no));
        assertEquals("Sample Wholesale B", text(sales, R.id.tv_organ));
    }

    @Test
    public void consumeDetailListsTheLinesOfTheChosenCustomer() {
        ConsumeReportActivity consume = report("消费明细");
        startFrom(consume, 2026, 0, 1);
        // three sales lines, a return and the two lines of the stock check
        assertTrue(await(() -> rows(consume) == 6));

        consume.findViewById(R.id.etSendOutOrgan).performClick();
        Intent chooser = next(consume);
        assertEquals(CustomerChooseActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("2", chooser.getStringExtra("PARAM_CUSTOMER_TYPE"));
        shadowOf(consume).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("DATA_CUSTOMER_CODE", "O201")
                .putExtra("DATA_CUSTOMER_NAME", "测试便利店").putExtra("DATA_CUSTOMER_INFO", "13700000201"));
        assertEquals("测试便利店", text(consume, R.id.etSendOutOrgan));
        assertEquals("13700000201", text(consume, R.id.tv_info));
        assertTrue(await(() -> rows(consume) == 2));
        assertEquals("Sample Lager 500ml", text(consume, R.id.tvProductName));
        assertEquals("3", text(consume, R.id.tvSalesCount));
        assertEquals("3", text(consume, R.id.tvOtherCount));
    }

    @Test
    public void stockLedgerShowsEachLineWithTheStockBeforeAndAfter() {
        ReportStaticsAcountActivity ledger = report("库存台账");
        startFrom(ledger, 2026, 0, 1);
        // three received lines, five sent, two counted
        assertTrue(await(() -> rows(ledger) == 10));
        assertEquals("FH20260105001", text(ledger, R.id.tv_bill_no));
        assertEquals("2512200101", text(ledger, R.id.tvProductBatch));
        assertEquals("10", text(ledger, R.id.tvInCount));
        assertEquals("10", text(ledger, R.id.tvCurrentCount));

        billType(ledger, 3, "盘点单");
        assertTrue(await(() -> rows(ledger) == 2));
        pickProduct(ledger, "P001", "Sample Lager 500ml");
        // 7 on the books, 6 counted
        assertTrue(await(() -> rows(ledger) == 1 && "PK20260120001".equals(text(ledger, R.id.tv_bill_no))));
        assertEquals("7", text(ledger, R.id.tvStartCount));
        assertEquals("1", text(ledger, R.id.tvOutCount));
        assertEquals("6", text(ledger, R.id.tvCurrentCount));
    }

    @Test
    public void reportsShowAnEmptyListAndTheServerError() {
        ReportStaticsActivity stock = report("库存统计");
        assertTrue(await(() -> rows(stock) == 2));
        // P003 was never scanned
        pickProduct(stock, "P003", "Demo Dark 600ml");
        assertTrue(await(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, rows(stock));
        assertNotNull(findText(stock, "暂无数据"));

        // the password changed on the server since the login
        AppTestSupport.serverUser("retailer01").put("password", "Other#2026");
        stock.findViewById(R.id.tvCustom).performClick();
        assertTrue(await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, rows(stock));
        assertNull(findText(stock, "Sample Lager 500ml"));
    }
}
