/*
 * Covers the salesman's customer administration from the 客户管理 tile, whose list switches between
 * customer sources through a type popup and between audit states through a state popup. The
 * helpers drive widgets as a user would: popup taps a popup row by its text, pick turns
 * NumberPicker columns and fires their change listeners, filter opens the filter DialogFragment,
 * and answer hands a finished screen's result back to its caller so the picker screens can report
 * their choices. Detail screens reached from list rows send pass, reject, close and verify
 * requests, and each test confirms them by reading the customer's record from the StubServer
 * store. SalesCustomerAdminActivity.customerSource is a static field shared by every instance.
 */
package com.fenridex.retailer.view.activity.salesman;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static com.fenridex.retailer.view.activity.salesman.IncentiveActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.dialog.StartCoorYearDialog;
import com.fenridex.retailer.view.activity.CustomerAddSearchActivity;
import com.fenridex.retailer.view.activity.salesman.dialog.QueryParentOrganDialog;

import java.util.ArrayList;
import java.util.List;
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
 * The salesman's customers from the 客户管理 tile: the three lists with their status and type
 * popups, the filter dialog and its pickers, the start-year dialog, the SCP query record and the
 * customer detail with its audits, against the stand-in's seed customers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SalesCustomerAdminTest {

    /**
     * Waits for the default list, shown by Green Field Farm, before returning, so every test
     * starts from a loaded list.
     */
    static SalesCustomerAdminActivity admin() {
        SalesCustomerAdminActivity admin = tile("客户管理");
        assertTrue(await(() -> findText(admin, "Green Field Farm (绿野农场)") != null));
        return admin;
    }

    /** Opens a popup of the screen and taps its row with this text. */
    static void popup(Activity screen, int opener, String row) {
        screen.findViewById(opener).performClick();
        // A popup is not part of the activity's window, so it is taken from the application's
        // shadow; the row's parent is tapped because the text view sits inside the clickable row.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) findText(window.getContentView(), row).getParent()).performClick();
    }

    /**
     * Reads a bztCustomers record by customerId, for checking what the detail and dialog requests
     * wrote.
     */
    static Map<String, Object> bzt(String id) {
        return StubServer.store().find("bztCustomers", "customerId", id);
    }

    /**
     * Walks the view tree depth first and collects every NumberPicker in layout order, which pick
     * relies on to match its values to columns; out is filled in place and returned.
     */
    static List<NumberPicker> pickers(View root, List<NumberPicker> out) {
        if (root instanceof NumberPicker) out.add((NumberPicker) root);
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) pickers(((ViewGroup) root).getChildAt(i), out);
        return out;
    }

    /** Turns the columns of the open picker dialog to these values, as swipes do, and submits. */
    static void pick(int... values) {
        // The picker is taken to be the newest dialog, and its columns are searched from its decor
        // view.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> columns = pickers(root, new ArrayList<>());
        // Values are applied to columns from the first; passing more values than there are columns
        // throws IndexOutOfBoundsException, and fewer leave the later columns as they were.
        for (int i = 0; i < values.length; i++) {
            NumberPicker p = columns.get(i);
            int old = p.getValue();
            p.setValue(values[i]);
            // setValue does not call the change listener as a swipe would, so the listener is
            // called by hand with the old and new value; without it the dialog keeps its earlier
            // choice.
            shadowOf(p).getOnValueChangeListener().onValueChange(p, old, values[i]);
        }
        findText(root, "确定").performClick();
    }

    /** Taps 筛选 and returns the filter dialog's view. */
    static View filter(SalesCustomerAdminActivity admin) {
        admin.findViewById(R.id.tv_filtrate).performClick();
        // Showing a DialogFragment only queues a transaction; running it now makes the fragment
        // and its view exist for the lookup by tag.
        admin.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) admin.getSupportFragmentManager().findFragmentByTag("filterCustomerFragment")).getView();
    }

    /** Hands the result the called screen finished with back to its caller. */
    static void answer(Activity caller, Intent request, Activity called) {
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // called screen's result code and intent are handed to the caller for the same request.
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void threeSourcesListTheirCustomersByStatus() {
        SalesCustomerAdminActivity admin = admin();
        // The default list shows pending customers only; the passed Harvest Shop and another
        // salesman's farm are absent.
        assertNotNull(findText(admin, "Demo Agri Store (示范农资店)"));
        assertNull(findText(admin, "Harvest Shop (丰收门店)"));
        assertNull(findText(admin, "Far Away Farm"));

        // Choosing 审核通过 swaps the list for passed customers: Harvest Shop appears with the text 关闭
        // and the pending farm leaves.
        popup(admin, R.id.layout_state, "审核通过");
        assertTrue(await(() -> findText(admin, "Harvest Shop (丰收门店)") != null));
        assertNotNull(findText(admin, "关闭"));
        assertNull(findText(admin, "Green Field Farm (绿野农场)"));

        // The type popup switches the source; this source lists Demo Seed Shop and not the pending
        // 新绿农资店.
        popup(admin, R.id.layout_type, "SCP新建下游客户查询及审批");
        assertTrue(await(() -> findText(admin, "Demo Seed Shop (示范种子店)") != null));
        assertNull(findText(admin, "新绿农资店"));

        popup(admin, R.id.layout_type, "SCP查询");
        assertTrue(await(() -> findText(admin, "Sample Wholesale A") != null));
        assertNotNull(findText(admin, "Example Retail Store"));
        // For SCP查询 the state selector is set INVISIBLE, so it keeps its space but cannot be used.
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.layout_state).getVisibility());

        ((EditText) admin.findViewById(R.id.et_key)).setText("Wholesale");
        // The keyword Wholesale is sent only when iv_search is tapped, not as it is typed.
        admin.findViewById(R.id.iv_search).performClick();
        // the search empties the list at once, then shows its reply
        assertTrue(await(() -> findText(admin, "Example Retail Store") == null
                && findText(admin, "Sample Wholesale A") != null));
    }

    @Test
    public void startYearDialogChangesTheRowAndTheServer() {
        SalesCustomerAdminActivity admin = admin();
        popup(admin, R.id.layout_state, "审核通过");
        // The row's start-year text is itself the tap target, and the dialog it opens is titled
        // with that customer's name.
        assertTrue(await(() -> findText(admin, "合作起始时间：2019-05") != null));
        findText(admin, "合作起始时间：2019-05").performClick();
        StartCoorYearDialog dialog = (StartCoorYearDialog) ShadowDialog.getLatestDialog();
        assertEquals("Harvest Shop (丰收门店)", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        dialog.findViewById(R.id.tv_start_coop_time).performClick();
        // pick(2020, 6) sets the year and month columns, shown as 2020-06 with the month padded to
        // two digits.
        pick(2020, 6);
        assertEquals("2020-06", ((TextView) dialog.findViewById(R.id.tv_start_coop_time)).getText().toString());
        // Sure sends the change; once the row shows 2020-06, B1003's startCoopYear is 2020-06 and
        // the toast reads 修改成功.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(await(() -> findText(admin, "合作起始时间：2020-06") != null));
        assertEquals("2020-06", bzt("B1003").get("startCoopYear"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterDialogNarrowsTheList() {
        SalesCustomerAdminActivity admin = admin();
        View sheet = filter(admin);
        // The sheet loads its options after it opens, so both 示例大区 and A are awaited before they
        // are tapped.
        assertTrue(await(() -> findText(sheet, "示例大区") != null && findText(sheet, "A") != null));
        clickRow(findText(sheet, "示例大区"));
        clickRow(findText(sheet, "A"));
        sheet.findViewById(R.id.btn_confirm).performClick();
        // Choosing the region and A keeps Green Field Farm and drops Demo Agri Store from the
        // list.
        assertTrue(await(() -> findText(admin, "Demo Agri Store (示范农资店)") == null
                && findText(admin, "Green Field Farm (绿野农场)") != null));
    }

    @Test
    public void pickersReturnAreaCityCountyAndCrops() {
        SalesCustomerAdminActivity admin = admin();
        View sheet = filter(admin);
        sheet.findViewById(R.id.layout_area).performClick();
        // Before a region is chosen, the area layout only toasts 请选择大区 and starts no screen.
        assertEquals("请选择大区", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> findText(sheet, "示例大区") != null));
        clickRow(findText(sheet, "示例大区"));

        sheet.findViewById(R.id.layout_area).performClick();
        Intent request = next(admin);
        // With 示例大区 chosen, the area screen is started with regionId R1, so it lists that region's
        // areas and leaves out 样例片区.
        assertEquals("R1", request.getStringExtra("regionId"));
        SelectLargeAreaActivity area = open(request);
        assertNotNull(findText(area, "示范片区"));
        assertNull(findText(area, "样例片区"));
        clickRow(findText(area, "示例片区"));
        area.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the area screen with the picked area's id, A11, in the areaId extra.
        assertEquals("A11", shadowOf(area).getResultIntent().getStringExtra("areaId"));
        answer(admin, request, area);
        // Only after answer delivers the result does the sheet show the chosen area's name.
        assertEquals("示例片区", ((TextView) sheet.findViewById(R.id.tv_area)).getText().toString());

        sheet.findViewById(R.id.layout_city).performClick();
        request = next(admin);
        SelectCityActivity city = open(request);
        assertTrue(await(() -> findText(city, "示范市") != null));
        clickRow(findText(city, "示例市"));
        city.findViewById(R.id.btn_confirm).performClick();
        answer(admin, request, city);
        assertEquals("示例市", ((TextView) sheet.findViewById(R.id.tv_city)).getText().toString());

        sheet.findViewById(R.id.layout_county).performClick();
        request = next(admin);
        // The county picker is started with cityId C111, the id of the city just chosen, so county
        // choices follow the city.
        assertEquals("C111", request.getStringExtra("cityId"));
        SelectCountyActivity county = open(request);
        assertTrue(await(() -> findText(county, "东区") != null));
        clickRow(findText(county, "西区"));
        county.findViewById(R.id.btn_confirm).performClick();
        answer(admin, request, county);
        assertEquals("西区", ((TextView) sheet.findViewById(R.id.tv_county)).getText().toString());

        // the places picked narrow the pending list to the one farm in 西区
        sheet.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> findText(admin, "Demo Agri Store (示范农资店)") == null
                && findText(admin, "Green Field Farm (绿野农场)") != null));

        // from the filter any number of crops may be ticked; none of those farms grows them
        View again = filter(admin);
        // The filter keeps its earlier picks when it is opened again.
        assertEquals("西区", ((TextView) again.findViewById(R.id.tv_county)).getText().toString());
        again.findViewById(R.id.layout_crops).performClick();
        request = next(admin);
        SelectCropsActivity crops = open(request);
        clickRow(findText(crops, "水稻"));
        clickRow(findText(crops, "小麦"));
        clickRow(findText(crops, "玉米"));
        crops.findViewById(R.id.btn_confirm).performClick();
        // Crops come back as ids joined by commas in the order ticked, and the sheet shows their
        // names joined the same way.
        assertEquals("CR01,CR02,CR03", shadowOf(crops).getResultIntent().getStringExtra("crops"));
        answer(admin, request, crops);
        assertEquals("水稻,小麦,玉米", ((TextView) again.findViewById(R.id.tv_crops)).getText().toString());
        again.findViewById(R.id.btn_confirm).performClick();
        // With the three crops added to the filter, the farm that matched by county is dropped as
        // well.
        assertTrue(await(() -> findText(admin, "Green Field Farm (绿野农场)") == null));
    }

    @Test
    public void scpQueryRowOpensItsRecord() {
        SalesCustomerAdminActivity admin = admin();
        popup(admin, R.id.layout_type, "SCP查询");
        assertTrue(await(() -> findText(admin, "Sample Wholesale A") != null));
        clickRow(findText(admin, "Sample Wholesale A"));
        ScpQueryDetailActivity record = open(next(admin));
        // The record shows the tapped row's customer number, address, type and large area.
        assertEquals("SC002", text(record, R.id.tv_customer_no));
        assertEquals("样例省样例市中心区", text(record, R.id.tv_customer_address));
        assertEquals("CP", text(record, R.id.tv_customer_type));
        assertEquals("样例大区", text(record, R.id.tv_customer_large_area));
    }

    @Test
    public void newScpCustomerPassesAfterItsParentOrgansAreConfirmed() {
        SalesCustomerAdminActivity admin = admin();
        popup(admin, R.id.layout_type, "SCP新建下游客户查询及审批");
        assertTrue(await(() -> findText(admin, "新绿农资店") != null));
        clickRow(findText(admin, "新绿农资店"));
        Intent request = next(admin);
        SalesAdminDetailActivity detail = open(request);
        // The detail names the customer's source and builds the address from province, city and
        // district.
        assertEquals("SCP新建下游客户", text(detail, R.id.tv_customer_source));
        assertEquals("示例省示例市东区", text(detail, R.id.tv_customer_address));

        detail.findViewById(R.id.btn_pass).performClick();
        // Pass first fetches the customer's parent organs, so the dialog is awaited; it lists them
        // one per line, and only its tv_sure sends the pass.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof QueryParentOrganDialog));
        QueryParentOrganDialog parents = (QueryParentOrganDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sample Wholesale A\nSample Wholesale B", parents.getEtCode().getText().toString().trim());
        parents.findViewById(R.id.tv_sure).performClick();
        assertTrue(await(detail::isFinishing));
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        // The pass sets statusId 1 on the scpEndUsers record for organ O501.
        assertEquals("1", StubServer.store().find("scpEndUsers", "organId", "O501").get("statusId"));

        // Handing the detail's result back reloads the list: 新绿农资店 leaves it and Harvest Co-op
        // appears.
        answer(admin, request, detail);
        assertTrue(await(() -> findText(admin, "新绿农资店") == null
                && findText(admin, "Harvest Co-op (丰收合作社)") != null));
    }

    @Test
    public void bztCustomerPassesWithThePickedStartYearAndPrincipal() {
        SalesCustomerAdminActivity admin = admin();
        clickRow(findText(admin, "Green Field Farm (绿野农场)"));
        Intent request = next(admin);
        SalesAdminDetailActivity detail = open(request);
        // The target text starts with the total amount and ends with the per-product targets;
        // awaiting its start waits for the detail to load.
        assertTrue(await(() -> text(detail, R.id.tv_target).startsWith("总金额：50000 元")));
        assertEquals("Sample Wholesale A\nSample Wholesale B", text(detail, R.id.tv_customer_goods_source));
        assertTrue(text(detail, R.id.tv_target).endsWith("示例清爽：800 升/公斤"));

        // a farm (type 5) needs no crops, but a start year
        detail.findViewById(R.id.btn_pass).performClick();
        // A type 5 customer skips the crop check, so the first missing field reported is the start
        // year.
        assertEquals("请选择合作起始时间", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.layout_start_coop_time).performClick();
        pick(2021, 4);
        assertEquals("2021-04", text(detail, R.id.tv_start_coop_time));

        // The principal picker leaves one seeded principal out of its list.
        detail.findViewById(R.id.layout_principal).performClick();
        Intent principal = next(detail);
        SelectPrincipalActivity select = open(principal);
        assertNull(findText(select, "Wu Jingli (吴经理)"));
        clickRow(findText(select, "Zhou Jingli (周经理)"));
        answer(detail, principal, select);
        assertEquals("Zhou Jingli (周经理)", text(detail, R.id.tv_principal));

        // With year and principal set, pass writes auditStatus 2, the year 2021-04 and the
        // principal's code P02 to B1001.
        detail.findViewById(R.id.btn_pass).performClick();
        assertTrue(await(detail::isFinishing));
        Map<String, Object> farm = bzt("B1001");
        assertEquals("2", farm.get("auditStatus"));
        assertEquals("2021-04", farm.get("startCoopYear"));
        assertEquals("P02", farm.get("principalCode"));
    }

    @Test
    public void auditRulesAskForOpinionCropsAndAtMostTwoCrops() {
        SalesCustomerAdminActivity admin = admin();
        clickRow(findText(admin, "Demo Agri Store (示范农资店)"));
        SalesAdminDetailActivity detail = open(next(admin));
        detail.findViewById(R.id.btn_reject).performClick();
        // An empty opinion blocks reject before any request.
        assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_appeal_tips)).setText(new String(new char[256]).replace('\0', '长'));
        detail.findViewById(R.id.btn_reject).performClick();
        // 256 characters exceed the 255 limit, and this check comes only after the empty check, so
        // the two messages appear in turn.
        assertEquals("审核意见不能超过255个字", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_pass).performClick();
        // Pass does not stop at the long opinion but asks for main crops, which this store lacks.
        assertEquals("请选择主营作物", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.layout_crops).performClick();
        SelectCropsActivity crops = open(next(detail));
        clickRow(findText(crops, "水稻"));
        clickRow(findText(crops, "小麦"));
        clickRow(findText(crops, "玉米"));
        // The third tick is refused with a toast, so confirm returns only the first two ids,
        // CR01,CR02.
        assertEquals("最多可以选择两个", ShadowToast.getTextOfLatestToast());
        crops.findViewById(R.id.btn_confirm).performClick();
        assertEquals("CR01,CR02", shadowOf(crops).getResultIntent().getStringExtra("crops"));
        // settle lets pending work run; auditStatus staying 1 shows that none of the refused
        // actions reached the server.
        AppTestSupport.settle();
        assertEquals("1", bzt("B1002").get("auditStatus"));
    }

    @Test
    public void moreMenuClosesACustomerAndVerifiesACreditCode() {
        SalesCustomerAdminActivity admin = admin();
        popup(admin, R.id.layout_state, "审核通过");
        assertTrue(await(() -> findText(admin, "Harvest Shop (丰收门店)") != null));
        clickRow(findText(admin, "Harvest Shop (丰收门店)"));
        SalesAdminDetailActivity detail = open(next(admin));
        detail.findViewById(R.id.iv_more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The more menu is a popup; its 关闭 row sends the usable-status change, giving B1003
        // usableStatus 2, and closes the detail.
        findText(more.getContentView(), "关闭").performClick();
        assertTrue(await(detail::isFinishing));
        assertEquals("可用状态修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", bzt("B1003").get("usableStatus"));

        popup(admin, R.id.layout_type, "SCP新建下游客户查询及审批");
        assertTrue(await(() -> findText(admin, "Demo Seed Shop (示范种子店)") != null));
        clickRow(findText(admin, "Demo Seed Shop (示范种子店)"));
        SalesAdminDetailActivity passed = open(next(admin));
        passed.findViewById(R.id.iv_more).performClick();
        more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // 验证 starts CustomerAddSearchActivity with the organ name; the test answers it directly
        // with a credit code, and the detail then stores that code on O503 with isValidated 1.
        findText(more.getContentView(), "验证").performClick();
        Intent search = next(passed);
        assertEquals(CustomerAddSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Demo Seed Shop (示范种子店)", search.getStringExtra("organName"));
        shadowOf(passed).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("creditCode", "91000000MA00000503"));
        assertTrue(await(passed::isFinishing));
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> shop = StubServer.store().find("scpEndUsers", "organId", "O503");
        assertEquals("1", shop.get("isValidated"));
        assertEquals("91000000MA00000503", shop.get("creditCode"));
    }

    @Test
    public void popupListenersChangeTheListLikeThePopupRows() {
        SalesCustomerAdminActivity admin = admin();
        admin.findViewById(R.id.layout_state).performClick();
        View state = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The listener is built directly from the popup's icons and labels and fed a row view, to
        // show that it changes the list the same way a tapped popup row does.
        StatePopupClickListener listener = new StatePopupClickListener(admin, state.findViewById(R.id.iv_unappeal),
                state.findViewById(R.id.iv_appeal_pass), state.findViewById(R.id.iv_appeal_not_pass),
                state.findViewById(R.id.tv_unappeal), state.findViewById(R.id.tv_appeal_pass), state.findViewById(R.id.tv_appeal_not_pass));
        listener.onClick(state.findViewById(R.id.layout_appeal_not_pass));
        assertTrue(await(() -> findText(admin, "Old Orchard (老果园)") != null));
        assertEquals("审核未通过", text(admin, R.id.tv_state));
        // The chosen state's tick icon is made visible, and tv_state shows 审核未通过 after the list
        // reloads.
        assertEquals(View.VISIBLE, ((ImageView) state.findViewById(R.id.iv_appeal_not_pass)).getVisibility());

        admin.findViewById(R.id.layout_type).performClick();
        View type = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        new TypePopupClickListener(admin, type.findViewById(R.id.iv_scp), type.findViewById(R.id.iv_mini),
                type.findViewById(R.id.iv_scp_query), type.findViewById(R.id.tv_scp), type.findViewById(R.id.tv_mini),
                type.findViewById(R.id.tv_scp_query)).onClick(type.findViewById(R.id.layout_scp));
        assertTrue(await(() -> findText(admin, "Placeholder Farm Supply") != null));
        // Choosing layout_scp also sets the static customerSource to 0.
        assertEquals("0", SalesCustomerAdminActivity.customerSource);
    }
}
