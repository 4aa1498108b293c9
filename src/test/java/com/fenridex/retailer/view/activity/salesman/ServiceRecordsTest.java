/*
 * Drives the salesman's service-record screens under Robolectric, each helper opening the screen
 * that the previous step started. list() logs in and opens the list by an explicit intent.
 * create() taps the list's create button and opens the detail screen from the intent it started,
 * and customer() walks the dealer picker and hands its result back to the detail screen. The tests
 * check the list's date-range and keyword filtering, dealer search, a saved record with its
 * uploaded photo in StubServer's tables, and the order in which submit reports empty fields.
 * Helpers must run in order because next() reads the intent the given screen last started.
 */
package com.fenridex.retailer.view.activity.salesman;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static com.fenridex.retailer.view.activity.salesman.SalesCustomerAdminTest.answer;
import static com.fenridex.retailer.view.activity.salesman.SalesCustomerAdminTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The salesman's service (visit) records. Nothing in the app starts the list (the partner tile
 * only toasts), so it is opened by its manifest entry after the salesman's login; from it a
 * record is created, its customer picked and a photo attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ServiceRecordsTest {

    /**
     * Returns the list screen in the same logged-in state for every test, with the salesman's
     * credentials.
     */
    static ServiceRecordsListActivity list() {
        // the home (which sets up the image library) comes first, as after every login
        open(AppTestSupport.login("sales01", "Sales#2026"));
        return open(new Intent(RuntimeEnvironment.getApplication(), ServiceRecordsListActivity.class));
    }

    /**
     * Returns a detail screen for a new record, opened from the intent the list's create button
     * starts.
     */
    static ServiceRecordsDetailActivity create() {
        ServiceRecordsListActivity list = list();
        // The click has to come before next(list), which picks up the intent this click starts.
        list.findViewById(R.id.tv_creat).performClick();
        return open(next(list));
    }

    /** Picks the customer through the dealer screen: its row with this text. */
    static void customer(ServiceRecordsDetailActivity detail, String row) {
        detail.findViewById(R.id.tv_customer_no).performClick();
        // The request is kept so answer() can deliver the dealer screen's result to the detail
        // screen as the reply to this same intent.
        Intent request = next(detail);
        ServiceRecordsSelectDealerActivity dealers = open(request);
        // The dealer rows appear only after the screen's list has loaded, so the row is awaited
        // before it is clicked.
        assertTrue(await(() -> findText(dealers, row) != null));
        clickRow(findText(dealers, row));
        answer(detail, request, dealers);
    }

    /**
     * Sets the text directly on the EditText with that id; a view of another type fails on the
     * cast.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void listShowsTheVisitsOfTheRangeAndTheKeyword() {
        // The range is set from 2026-11-01 to 2026-12-15, and the visit shown has the period
        // 2026-12-01 to 2026-12-02, printed with a doubled dash between the dates.
        ServiceRecordsListActivity list = list();
        list.findViewById(R.id.tv_start).performClick();
        pick(2026, 11, 1);
        list.findViewById(R.id.tv_end).performClick();
        pick(2026, 12, 15);
        // each pick loads the list again; both replies are in before the keyword's load
        AppTestSupport.settle();
        assertNotNull(findText(list, "Riverside Farm (河畔农场)"));
        assertNotNull(findText(list, "检查陈列和库存"));
        assertNotNull(findText(list, "2026-12-01——2026-12-02"));

        // The keyword takes effect with the tv_filtrate click. The wait needs the earlier visit
        // gone and the matching one present, so a list that has not reloaded cannot pass.
        type(list, R.id.et_key, "回访");
        list.findViewById(R.id.tv_filtrate).performClick();
        assertTrue(await(() -> findText(list, "检查陈列和库存") == null
                && findText(list, "回访用药效果") != null));

        // Moving the start to 2026-12-03 reloads with the keyword still set, and the matching
        // visit drops out, so range and keyword apply together.
        list.findViewById(R.id.tv_start).performClick();
        pick(2026, 12, 3);
        assertTrue(await(() -> findText(list, "回访用药效果") == null));
    }

    @Test
    public void dealerScreenSearchesThePassedCustomers() {
        ServiceRecordsDetailActivity detail = create();
        detail.findViewById(R.id.tv_customer_no).performClick();
        ServiceRecordsSelectDealerActivity dealers = open(next(detail));
        // Only some customers are offered here: B1004 and B1003 appear, B1001 does not.
        assertTrue(await(() -> findText(dealers, "B1004 Riverside Farm (河畔农场)") != null));
        assertNotNull(findText(dealers, "B1003 Harvest Shop (丰收门店)"));
        assertNull(findText(dealers, "B1001 Green Field Farm (绿野农场)"));
        // The search for "Harvest" narrows the rows to B1003; B1004 must vanish first so the old
        // list cannot satisfy the wait.
        type(dealers, R.id.et_key, "Harvest");
        dealers.findViewById(R.id.tv_search).performClick();
        assertTrue(await(() -> findText(dealers, "B1004 Riverside Farm (河畔农场)") == null
                && findText(dealers, "B1003 Harvest Shop (丰收门店)") != null));
        // Picking a row finishes the dealer screen with RESULT_OK; this test does not pass the
        // result back to the detail screen.
        clickRow(findText(dealers, "B1003 Harvest Shop (丰收门店)"));
        assertTrue(dealers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dealers).getResultCode());
    }

    @Test
    public void newRecordIsSavedWithItsCustomerTypeAndPhoto() throws Exception {
        ServiceRecordsDetailActivity detail = create();
        customer(detail, "B1004 Riverside Farm (河畔农场)");
        // The name field shows the customer without the "B1004 " code in front of it.
        assertEquals("Riverside Farm (河畔农场)", SalesCustomerAdminTest.text(detail, R.id.tv_customer_name));
        detail.findViewById(R.id.tv_start).performClick();
        pick(2026, 12, 10);
        detail.findViewById(R.id.tv_end).performClick();
        pick(2026, 12, 11);
        type(detail, R.id.et_times, "2");
        detail.findViewById(R.id.tv_record_type).performClick();
        // pick(2) from the record-type list gives 技术培训, which the save sends as commTypeId T3.
        pick(2);
        assertEquals("技术培训", SalesCustomerAdminTest.text(detail, R.id.tv_record_type));
        type(detail, R.id.et_remark, "讲解新品用法");

        // A small temporary .jpg file serves as the photo the gallery returns.
        File photo = File.createTempFile("visit", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The first cell of the photo grid opens the gallery. receiveResult then answers that
        // intent with a PictureSelector result holding one LocalMedia that points at the file.
        clickRow(((RecyclerView) detail.findViewById(R.id.recyclerView)).getChildAt(0));
        Intent gallery = next(detail);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        // The upload is complete once visitLogFiles holds one row.
        assertTrue(await(() -> StubServer.store().table("visitLogFiles").size() == 1));
        // the reply with the photo's id reaches the screen after the server has stored it
        AppTestSupport.settle();

        // Confirm posts the record; on success the screen finishes and toasts 提交成功, and the finish
        // is awaited because the reply comes back later.
        detail.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(detail::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The last row of visitLogs is the record just saved. It carries the picked customer's org
        // id, the type id, the start date and the id of the uploaded file.
        List<Map<String, Object>> logs = StubServer.store().table("visitLogs");
        Map<String, Object> saved = logs.get(logs.size() - 1);
        assertEquals("O604", saved.get("orgId"));
        assertEquals("T3", saved.get("commTypeId"));
        assertEquals("2026-12-10", saved.get("fromTime"));
        assertEquals(List.of("VF0001"), saved.get("imgIds"));
    }

    @Test
    public void submitChecksTheFieldsInOrderAndTheServerRefusesAZeroCount() {
        ServiceRecordsDetailActivity detail = create();
        // Each click stops at the first field still empty, so the toasts come in this order:
        // customer, start time, visit count, record type, content.
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        customer(detail, "B1003 Harvest Shop (丰收门店)");
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_start).performClick();
        pick(2026, 12, 1);
        detail.findViewById(R.id.tv_end).performClick();
        pick(2026, 12, 1);
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入拜访次数", ShadowToast.getTextOfLatestToast());
        // A count of 0 passes the screen's own check, which moves on to the record type; only the
        // server refuses it.
        type(detail, R.id.et_times, "0");
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择记录类型", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_record_type).performClick();
        pick(0);
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入服务内容", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.et_remark, "门店检查");
        detail.findViewById(R.id.btn_confirm).performClick();
        // The server's refusal comes back later, hence the await. The screen stays open, and
        // visitLogs is expected to still hold 2 rows.
        assertTrue(await(() -> "拜访次数须为正整数".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail.isFinishing());
        assertEquals(2, StubServer.store().table("visitLogs").size());

        // Cancel finishes the screen straight away, so it is checked without waiting.
        detail.findViewById(R.id.btn_cancle).performClick();
        assertTrue(detail.isFinishing());
    }
}
