/*
 * Tests the grouped send/receive query, which is opened directly by intent once a login has filled
 * the local product list. Its organ and product fields open FilterConditionActivity on a touch;
 * the pick is returned by hand through receiveResult, and the date field opens a DatePickerDialog.
 * Once the conditions are set, the screen queries and lists rows of month, direction and quantity
 * in lvData. The order matters: pickers need the downloaded data, and the results only appear
 * after a condition is chosen.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.ProductService;
import com.fenridex.retailer.view.activity.shared.FilterConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The grouped send/receive query, which nothing in the app starts: opened by its manifest entry
 * after a login has downloaded the organs and products it picks from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ReceivingSendOutGroupQueryActivityTest {

    private static ReceivingSendOutGroupQueryActivity query() {
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        // Waits for all 3 products to be stored locally, because the product picker reads from
        // that list.
        assertTrue(await(() -> ProductService.getProductList(home, "retailer01").size() == 3));
        return open(new Intent(RuntimeEnvironment.getApplication(), ReceivingSendOutGroupQueryActivity.class));
    }

    /** A finger down and up on the field. */
    private static void tap(View view) {
        // Sends raw down and up events at (5,5), 50 ms apart, so listeners on touch see a full
        // gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the field, picks the row in the filter screen it opens, and hands the pick back. */
    private static void pick(ReceivingSendOutGroupQueryActivity query, int field, String type, String name) {
        tap(query.findViewById(field));
        Intent intent = next(query);
        // one tap opens one picker
        assertNull(shadowOf(query).getNextStartedActivity());
        // The type extra tells the picker what to list: "0" for organs and "1" for products, as
        // the callers pass.
        assertEquals(type, intent.getStringExtra(FilterConditionActivity.REQUEST_CODE_TYPE));
        FilterConditionActivity filter = open(intent);
        clickRow(findText(filter, name));
        // A row click finishes the picker at once, so its result code and intent are already set
        // for handing back.
        assertTrue(filter.isFinishing());
        shadowOf(query).receiveResult(intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    private static int rows(Activity query) {
        // Counts the adapter's rows rather than child views, so rows not laid out still count.
        return ((ListView) query.findViewById(R.id.lvData)).getAdapter().getCount();
    }

    @Test
    public void groupQueryCountsTheMonthsMovesWithTheChosenOrganAndProduct() {
        ReceivingSendOutGroupQueryActivity query = query();
        pick(query, R.id.etOrgan, "0", "Sample Wholesale A");
        pick(query, R.id.etProduct, "1", "Sample Lager 500ml");
        assertEquals("Sample Wholesale A", ((EditText) query.findViewById(R.id.etOrgan)).getText().toString());

        tap(query.findViewById(R.id.etStartDate));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // After OK, the field shows only the year and month, and the query reruns with that month.
        dialog.updateDate(2026, 0, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> "2026-01".equals(((EditText) query.findViewById(R.id.etStartDate)).getText().toString())));
        // January: 12 received from Sample Wholesale A, 1 returned to it (every column reads key "")
        assertTrue(await(() -> rows(query) == 2));
        // Each row reads month, direction and quantity, separated by two spaces.
        assertNotNull(findText(query, "2026-01  收货  12"));
        assertNotNull(findText(query, "2026-01  发货  1"));
    }

    @Test
    public void groupQueryAsksForItsConditionsAndFiltersThePickerByName() {
        ReceivingSendOutGroupQueryActivity query = query();
        // the first query runs with nothing chosen
        assertEquals("请选择查询条件", ShadowToast.getTextOfLatestToast());

        tap(query.findViewById(R.id.etProduct));
        Intent intent = next(query);
        FilterConditionActivity filter = open(intent);
        ((EditText) filter.findViewById(R.id.etFilter)).setText("Sample");
        // on the name: only Sample Lager 500ml (10000001) stays
        assertEquals(1, rows(filter));
        assertNotNull(findText(filter, "10000001"));

        // backing out chooses nothing
        shadowOf(query).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("未选择条件", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(query));
    }
}
