/*
 * Tests the upload log screen reached from its home tile. uploadLog opens it and waits for the
 * empty layout of its first query, and startFrom sets the start date through the DatePickerDialog,
 * which queries again. bills counts the expandable list's groups, one per bill. The tests check
 * the period and bill-type filters and the failure-file detail screen.
 */
package com.fenridex.retailer.view.activity.more;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.HomeActivity;
import com.lorritra.library.view.LorritraSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload log from its home tile: the bills of a period and type, and their failure files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LogFeedbackActivityTest {

    /** Opens the upload log from the home tile; it first queries today, which has no uploads. */
    private static LogFeedbackActivity uploadLog() {
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        assertTrue(await(() -> findText(home, "上传日志") != null));
        clickRow(findText(home, "上传日志"));
        LogFeedbackActivity log = open(next(home));
        // The screen first queries today, which has no uploads, so the empty layout is the sign
        // that this query has finished before a new start date is picked.
        assertTrue(await(() -> log.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE));
        return log;
    }

    /** Picks the start date in the date dialog, which queries again. */
    private static void startFrom(LogFeedbackActivity log, int year, int month, int day) {
        log.findViewById(R.id.tv_start).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (2026, 0, 1) is 1 January and shows as
        // 2026-01-01. Confirming with the positive button applies the date and queries again.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int bills(LogFeedbackActivity log) {
        // Only the group count is read, so expanded child rows of a bill do not change the number.
        return ((ExpandableListView) log.findViewById(R.id.elData)).getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void uploadLogListsTheBillsOfThePeriodAndType() {
        LogFeedbackActivity log = uploadLog();
        startFrom(log, 2026, 0, 1);
        // From 2026-01-01 to today there are three bills, and one of them reports one failed item.
        assertTrue(await(() -> bills(log) == 3));
        assertEquals("2026-01-01", ((TextView) log.findViewById(R.id.tv_start)).getText().toString());
        assertEquals(View.GONE, log.findViewById(R.id.layout_empty).getVisibility());
        assertTrue(await(() -> findText(log, "FH20260106001") != null));
        assertTrue(findText(log, "失败: 1件") != null);

        // the first type of the drop-down: 发货单 (billSort 1)
        LorritraSpinner<?> type = log.findViewById(R.id.wsType);
        // The drop-down opener is looked up from the whole screen, so this taps the first
        // tvDropDown in the layout, the type spinner's. Entry 0 is 发货单, which leaves two bills and
        // drops RK20260109001.
        log.findViewById(R.id.tvDropDown).performClick();
        AutoCompleteTextView field = type.getActvText();
        assertTrue(await(field::isPopupShowing));
        field.setListSelection(0);
        field.performCompletion();
        assertEquals("发货单", field.getText().toString());
        assertTrue(await(() -> bills(log) == 2));
        assertTrue(findText(log, "RK20260109001") == null);
    }

    @Test
    public void failureFileShowsTheServerTextAndAnEmptyOneSaysSo() {
        LogFeedbackActivity log = uploadLog();
        startFrom(log, 2026, 0, 1);
        assertTrue(await(() -> findText(log, "失败: 1件") != null));
        // Tapping a failure count opens LogFeedbackDetailsActivity, which loads the failure file's
        // text from the server into tvLogFileContent.
        findText(log, "失败: 1件").performClick();
        LogFeedbackDetailsActivity details = open(next(log));
        assertTrue(await(() -> "条码 00000000000000000003 上传失败：该条码已出库"
                .equals(((TextView) details.findViewById(R.id.tvLogFileContent)).getText().toString())));

        // RK20260109001 uploaded without failures and has no file
        ((View) findText(log, "RK20260109001").getParent().getParent()).findViewById(R.id.tv_fail).performClick();
        open(next(log));
        assertTrue(await(() -> "该文件没有内容".equals(ShadowToast.getTextOfLatestToast())));
    }
}
