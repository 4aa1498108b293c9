/*
 * Drives the salesman's incentive-activity audit screens under Robolectric: each test logs in
 * through tile, opens the 活动审批 home tile, then steers the list, history and detail activities and
 * checks both what they show and what the StubServer store holds afterwards. A screen is reached
 * by taking the intent the current activity just started with next and launching it with open, so
 * each step relies on the step before having started exactly that screen. A date pick reloads the
 * list asynchronously. Participation rows are read back by participateId to check what approve and
 * reject wrote.
 */
package com.fenridex.retailer.view.activity.salesman;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.HomeActivity;
import com.fenridex.retailer.view.activity.WebviewActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The salesman's incentive-activity audits from the home tile: the pending list, the history and
 * the detail with approve and reject, against the participations in the stand-in's seed
 * (October to December 2026).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class IncentiveActivityTest {

    /** Logs in as the salesman and opens the home tile with this text. */
    static <T extends Activity> T tile(String text) {
        // Every test logs in afresh, and the home tiles appear asynchronously, so the tile text is
        // awaited before it is tapped.
        HomeActivity home = open(AppTestSupport.login("sales01", "Sales#2026"));
        assertTrue(await(() -> findText(home, text) != null));
        clickRow(findText(home, text));
        // next takes the intent the tile tap started and open launches it; T is taken from the
        // caller's variable, so the caller must name the activity this tile opens.
        return open(next(home));
    }

    /**
     * Picks a date in the date dialog the view opens (month from 1), which reloads the list, and
     * waits for that load to end, so that no earlier reply lands after a later one.
     */
    static void pickDate(Activity screen, int viewId, int year, int month, int day) {
        screen.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 10 passed in becomes 9 here and still means
        // October.
        dialog.updateDate(year, month - 1, day);
        // The date-set callback, and with it the reload, runs only when the positive button is
        // pressed; updateDate by itself just moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The swipe-refresh spinner is used as the sign of a load in progress.
        SwipeRefreshLayout loading = screen.findViewById(R.id.swipeRefreshLayout);
        assertTrue(await(() -> !loading.isRefreshing()));
    }

    /**
     * Reads one participation row from the StubServer store by participateId, so the tests can
     * check the fields the audit requests wrote.
     */
    static Map<String, Object> participation(String id) {
        return StubServer.store().find("incentiveActivities", "participateId", id);
    }

    @Test
    public void pendingListShowsTheRangeAndFiltersByText() {
        IncentiveActivityListActivity list = tile("活动审批");
        // Start and end are set in two separate picks, each a reload of its own; waiting inside
        // pickDate keeps the second reply from being overtaken by the first.
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        pickDate(list, R.id.tv_end, 2026, 12, 31);
        assertTrue(await(() -> findText(list, "Winter promotion (冬季促销)") != null));
        assertNotNull(findText(list, "Spring display contest (春季陈列评比)"));
        // approved ones, and another salesman's, are not pending here
        assertNull(findText(list, "Autumn field day (秋季观摩会)"));
        assertNull(findText(list, "Far Away Store"));

        // With the start moved to 1 December, the spring contest drops out of the range, and the
        // header shows the new range as start至end, here 2026-12-01至2026-12-31.
        pickDate(list, R.id.tv_start, 2026, 12, 1);
        assertTrue(await(() -> findText(list, "Spring display contest (春季陈列评比)") == null
                && findText(list, "2026-12-01至2026-12-31") != null));

        // Widening the range again restores the spring contest, so the search below starts from a
        // full list.
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        assertTrue(await(() -> findText(list, "Spring display contest (春季陈列评比)") != null));
        ((EditText) list.findViewById(R.id.etSearch)).setText("C1002");
        // Typing C1002 filters with no button press, and the result comes later, hence the await;
        // the spring contest row goes and Demo Agri Store stays.
        assertTrue(await(() -> findText(list, "Spring display contest (春季陈列评比)") == null));
        assertNotNull(findText(list, "Demo Agri Store (示范农资店)"));
    }

    @Test
    public void historyShowsTheAuditedOnesWithTheirState() {
        IncentiveActivityListActivity list = tile("活动审批");
        // tvCustom on the pending list is the control that starts the history screen.
        list.findViewById(R.id.tvCustom).performClick();
        IncentiveActivityHistoryActivity history = open(next(list));
        pickDate(history, R.id.tv_start, 2026, 10, 1);
        // The history lists both audit results, 审核驳回 and 审核通过, but not the still-pending spring
        // contest.
        assertTrue(await(() -> findText(history, "审核驳回") != null));
        assertNotNull(findText(history, "审核通过"));
        assertNotNull(findText(history, "Harvest Shop (丰收门店)"));
        assertNull(findText(history, "Spring display contest (春季陈列评比)"));
    }

    @Test
    public void detailApprovesAndRejectsThroughTheServer() {
        IncentiveActivityListActivity list = tile("活动审批");
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        assertTrue(await(() -> findText(list, "Spring display contest (春季陈列评比)") != null));
        clickRow(findText(list, "Spring display contest (春季陈列评比)"));
        IncentiveActivityDetailActivity detail = open(next(list));
        // The detail fills in after its own request; NO.P1001 shows that the spring contest row
        // stands for participation P1001.
        assertTrue(await(() -> findText(detail, "NO.P1001") != null));
        assertNotNull(findText(detail, "示例大区"));
        assertNotNull(findText(detail, "门店陈列照片两张，视频一段。"));

        // a video row plays the url at its position
        clickRow(((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.rv_video)).getChildAt(0));
        Intent play = next(detail);
        assertEquals(WebviewActivity.class.getName(), play.getComponent().getClassName());
        // The url extra is the clip's address for P1001, taken from the tapped row's position.
        assertEquals("https://static.example/incentive/P1001_v1.mp4", play.getStringExtra("url"));

        // tv_sure approves; the toast is awaited because it follows the server's reply, and only
        // after that are finishing and auditStatusId 2 checked.
        detail.findViewById(R.id.tv_sure).performClick();
        assertTrue(await(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(detail.isFinishing());
        assertEquals("2", participation("P1001").get("auditStatusId"));

        // the list loads again and the approved one is gone; the other is rejected with a remark
        pickDate(list, R.id.tv_end, 2026, 12, 31);
        // The list is reloaded here by a fresh date pick, and the approved spring contest no
        // longer comes back from the server.
        assertTrue(await(() -> findText(list, "Spring display contest (春季陈列评比)") == null));
        clickRow(findText(list, "Winter promotion (冬季促销)"));
        IncentiveActivityDetailActivity other = open(next(list));
        ((EditText) other.findViewById(R.id.et_remark)).setText("照片不全");
        // With a remark entered, reject writes auditStatusId 3 and keeps the remark as auditMsg.
        other.findViewById(R.id.tv_reject).performClick();
        assertTrue(await(other::isFinishing));
        assertEquals("3", participation("P1002").get("auditStatusId"));
        assertEquals("照片不全", participation("P1002").get("auditMsg"));
    }

    @Test
    public void rejectNeedsARemarkAndAuditedOnesAreReadOnly() {
        IncentiveActivityListActivity list = tile("活动审批");
        pickDate(list, R.id.tv_start, 2026, 10, 1);
        assertTrue(await(() -> findText(list, "Winter promotion (冬季促销)") != null));
        clickRow(findText(list, "Winter promotion (冬季促销)"));
        IncentiveActivityDetailActivity detail = open(next(list));
        // With no remark, reject only shows 请输入备注信息 at once; settle then lets any pending work
        // run, and auditStatusId staying 1 shows nothing was sent.
        detail.findViewById(R.id.tv_reject).performClick();
        assertEquals("请输入备注信息", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle();
        assertEquals("1", participation("P1002").get("auditStatusId"));

        // History is opened from the same list so that the rejected participation can be viewed;
        // its detail hides ll2, which is how the read-only state shows here.
        list.findViewById(R.id.tvCustom).performClick();
        IncentiveActivityHistoryActivity history = open(next(list));
        pickDate(history, R.id.tv_start, 2026, 10, 1);
        assertTrue(await(() -> findText(history, "审核驳回") != null));
        clickRow(findText(history, "审核驳回"));
        IncentiveActivityDetailActivity done = open(next(history));
        assertEquals(android.view.View.GONE, done.findViewById(R.id.ll2).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServerMessage() {
        HomeActivity home = open(AppTestSupport.login("sales01", "Sales#2026"));
        // The password is changed on the server after login, so the list's later load is refused
        // and only the server's message appears as a toast, with no rows.
        AppTestSupport.serverUser("sales01").put("password", "Changed#1");
        assertTrue(await(() -> findText(home, "活动审批") != null));
        clickRow(findText(home, "活动审批"));
        IncentiveActivityListActivity list = open(next(home));
        assertTrue(await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(findText(list, "Spring display contest (春季陈列评比)"));
    }
}
