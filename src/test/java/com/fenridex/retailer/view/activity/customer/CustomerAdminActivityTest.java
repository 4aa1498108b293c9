/*
 * Drives the customer screens end to end under Robolectric. Each test logs in, reaches a screen
 * through the home tile or an explicit intent, fills fields through the small view helpers, and
 * then checks both the screen and the record the StubServer store kept. admin() and addTab() reach
 * the admin screen, and choose, organType and filter work its drop-down fields. areaFromList and
 * answer carry a called screen's result back to its caller by hand, and customer() reads what the
 * server saved. The class holds no fields, and loading or submitting is awaited wherever the
 * screen finishes it later.
 */
package com.fenridex.retailer.view.activity.customer;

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
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.AreaService;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.AddressData;
import com.fenridex.retailer.suppport.dialog.ExsitCustomerDialog;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.view.activity.CustomerAddSearchActivity;
import com.fenridex.retailer.view.activity.CustomerAddSearchFromNetActivity;
import com.fenridex.retailer.view.activity.HomeActivity;
import com.fenridex.retailer.view.activity.SelectAreaActivity;
import com.lorritra.library.view.LorritraSpinner;
import com.lorritra.library.view.wheel.view.PopupWheelView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Customers from the retailer's home tile "新建客户": the list and add tabs, creating, binding and
 * editing customers, the company-name lookup and the area pickers, against the stand-in's
 * customers (测试便利店 and Demo Corner Shop of retailer01, 样例农资合作社 of another retailer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CustomerAdminActivityTest {

    /** Logs in as the retailer, waits for the master data and taps the tile. */
    private static CustomerAdminActivity admin() {
        // The login helper hands back the intent that open then starts as the home screen, so
        // every test using admin() begins from a fresh login as retailer01.
        HomeActivity home = open(AppTestSupport.login("retailer01", "Retail#2026"));
        // The tile is tapped only once master data has arrived, seen as five stored areas for
        // retailer01, and once its label exists. Tapping earlier could find no view, or open a
        // screen whose area pickers are still empty.
        assertTrue(await(() -> AreaService.getAreaBeanList(home, "retailer01").size() == 5 && findText(home, "新建客户") != null));
        // clickRow taps the tile's label row, and next(home) takes the intent that tap started so
        // that open can launch it as the admin screen.
        clickRow(findText(home, "新建客户"));
        return open(next(home));
    }

    /** The admin screen on its add tab. */
    private static CustomerAdminActivity addTab() {
        CustomerAdminActivity admin = admin();
        // Switching to the add tab moves the view pager to its second page. settle lets that
        // finish before any test looks up a field that lives on the add page.
        admin.findViewById(R.id.tvTabAdd).performClick();
        AppTestSupport.settle();
        return admin;
    }

    private static int rows(Activity activity) {
        // Counts the adapter's data items, not visible rows, by probing getItem upward until it
        // returns null. This relies on the adapter answering null past the last item; an empty
        // list gives 0 at once.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        int n = 0;
        while (adapter.getItem(n) != null)
            n++;
        return n;
    }

    /**
     * EditText extends TextView, so this reads typed fields as well as labels.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text directly fires the field's text watchers the way typing would, so filters
     * that listen on the field run at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the item at this position of a drop-down field, as a tap in its list does. */
    private static void choose(AutoCompleteTextView field, View opener, int position) {
        // The opener is the field itself for the type list, or a separate drop-down button for a
        // spinner. The popup must be showing before a list selection has anything to act on, hence
        // the wait.
        opener.performClick();
        assertTrue(await(field::isPopupShowing));
        // setListSelection highlights the entry, and performCompletion commits it as if tapped.
        // For example, position 1 picks the second entry of the list.
        field.setListSelection(position);
        field.performCompletion();
    }

    private static void organType(Activity activity, int position) {
        AutoCompleteTextView field = activity.findViewById(R.id.tvOrganType);
        // The type field opens its own list, so it serves as both the field and the opener.
        choose(field, field, position);
    }

    private static void filter(Activity activity, int spinnerId, int position) {
        LorritraSpinner<?> spinner = activity.findViewById(spinnerId);
        // A LorritraSpinner keeps its text in the inner AutoCompleteTextView from getActvText, and
        // its list opens from the tvDropDown child.
        choose(spinner.getActvText(), spinner.findViewById(R.id.tvDropDown), position);
    }

    /** Hands the result the called screen finished with back to its caller. */
    private static void answer(Activity caller, Intent request, Activity called) {
        // Robolectric does not pass results between started activities, so this calls the caller's
        // result handling with the code and data the called screen set. The request must be the
        // very intent the caller started, because the request code is taken from it.
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** Picks the area through btn_area: the area list filtered by the text, its first row. */
    private static void areaFromList(Activity form, String filter) {
        // btn_area starts SelectAreaActivity. next(form) takes that request so it can be opened
        // and later answered.
        form.findViewById(R.id.btn_area).performClick();
        Intent request = next(form);
        SelectAreaActivity select = open(request);
        type(select, R.id.etFilter, filter);
        // Idling the main looper lets the filtered list lay out its rows before the first child is
        // read; without it, getChildAt(0) could still be an unfiltered row or null.
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(((ViewGroup) select.findViewById(R.id.lvData)).getChildAt(0));
        answer(form, request, select);
    }

    private static Map<String, Object> customer(String organName) {
        // Returns the first record in the "customers" collection whose organName matches, or null
        // when there is none, which the form-rules test relies on.
        return StubServer.store().find("customers", "organName", organName);
    }

    /** Turns a picker column to this value, as a swipe on it does. */
    private static void spin(NumberPicker picker, int value) {
        // NumberPicker.setValue does not call the change listener, so it is fired by hand with the
        // old and new values. A wheel that updates its dependent columns from that listener then
        // reacts as it would to a swipe.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void listTabShowsOwnCustomersFiltersAndTheRejectionRemark() {
        // The default list shows only retailer01's own two customers. The other retailer's 样例农资合作社
        // must stay out of it.
        CustomerAdminActivity admin = admin();
        assertEquals("新建客户", text(admin, R.id.tvTitle));
        assertTrue(await(() -> rows(admin) == 2));
        assertNotNull(findText(admin, "测试便利店"));
        assertNotNull(findText(admin, "示例省示例市南区"));
        assertNull(findText(admin, "样例农资合作社"));

        // Tapping a row's rejected status opens a ReminderDialog. The rejection remark is shown in
        // its etCode view.
        findText(admin, "审核未通过").performClick();
        ReminderDialog remark = (ReminderDialog) ShadowDialog.getLatestDialog();
        assertEquals("营业执照信息不完整，请补充后重新提交 (licence details incomplete)",
                ((TextView) remark.findViewById(R.id.etCode)).getText().toString());

        // The name search filters the list without a server call, which is why the row count is
        // read straight away with no await.
        type(admin, R.id.et_select, "Qian");
        assertTrue(rows(admin) == 1 && findText(admin, "Demo Corner Shop") != null);
        type(admin, R.id.et_select, "");
        // Clearing the search first keeps the type filter from combining with it. Position 1 of
        // the type list then leaves only 测试便利店.
        filter(admin, R.id.wsType, 1);
        assertTrue(await(() -> rows(admin) == 1 && findText(admin, "测试便利店") != null));

        admin.findViewById(R.id.tvTabAdd).performClick();
        assertEquals(1, admin.getViewPager().getCurrentItem());
        assertTrue(admin.findViewById(R.id.tvTabAdd).isSelected());
    }

    @Test
    public void addedCustomerIsListedAndInTheCustomerPickers() {
        // The add form is filled in a valid order: type position 1, name, contact, an eleven-digit
        // mobile, and then the area picked from the list by the filter "西".
        CustomerAdminActivity admin = addTab();
        organType(admin, 1);
        type(admin, R.id.etUnitName, "Sample Farm Supply");
        type(admin, R.id.etRealName, "Zhou Min");
        type(admin, R.id.etPhoneNum, "13612345678");
        areaFromList(admin, "西");
        assertEquals("示例省-示例市-西区", text(admin, R.id.etAddress));
        type(admin, R.id.etDetailAddress, "3 Field Road");
        admin.findViewById(R.id.btnSubmit).performClick();

        // A successful submit switches the pager back to the list tab, where the new customer
        // appears with the unreviewed status and the type label 合作社, and the add form's name field
        // is emptied.
        assertTrue(await(() -> admin.getViewPager().getCurrentItem() == 0 && findText(admin, "Sample Farm Supply") != null));
        assertNotNull(findText(admin, "未审核"));
        assertNotNull(findText(admin, "合作社"));
        assertEquals("", text(admin, R.id.etUnitName));
        Map<String, Object> row = customer("Sample Farm Supply");
        // The picked area is stored as its code, 910102 for 示例省-示例市-西区, and the detail address
        // goes in its own field.
        assertEquals("910102", row.get("areas"));
        assertEquals("3 Field Road", row.get("address"));

        // the next master-data download brings it into the customer pickers
        HomeActivity home = open(new Intent(admin, HomeActivity.class));
        assertTrue(await(() -> OrganService.getOrganListByType(home, "2", "retailer01").stream()
                .map(OrganBean::getName).anyMatch("Sample Farm Supply"::equals)));
    }

    @Test
    public void existingCustomerCanBeBoundOrCreatedAgain() {
        CustomerAdminActivity admin = addTab();
        organType(admin, 1);
        type(admin, R.id.etUnitName, "样例农资合作社");
        areaFromList(admin, "中心");
        admin.findViewById(R.id.btnSubmit).performClick();
        // The name belongs to another retailer's customer, so submitting shows an
        // ExsitCustomerDialog instead of creating it. The dialog lists that customer's number with
        // its name, and its contact with the phone.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ExsitCustomerDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "O401 样例农资合作社"));
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Sun Qiang (孙强) 13700000401"));

        // tv_exsit binds the existing customer to this user rather than creating a new one. The
        // list then holds three rows, the two own customers plus the bound one, and a success
        // toast is shown.
        dialog.findViewById(R.id.tv_exsit).performClick();
        assertTrue(await(() -> findText(admin, "样例农资合作社") != null && admin.getViewPager().getCurrentItem() == 0));
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(admin));

        // bound now, the same name is no longer offered: it is the user's own customer
        admin.findViewById(R.id.tvTabAdd).performClick();
        organType(admin, 1);
        type(admin, R.id.etUnitName, "样例农资合作社");
        areaFromList(admin, "中心");
        admin.findViewById(R.id.btnSubmit).performClick();
        // A second attempt with the same name now gets the toast 该客户已存在 and no binding dialog,
        // because the customer already belongs to the user.
        assertTrue(await(() -> "该客户已存在".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void editFromTheListChangesTheCustomerAndItsSwitches() {
        CustomerAdminActivity admin = admin();
        assertTrue(await(() -> findText(admin, "测试便利店") != null));
        clickRow(findText(admin, "测试便利店"));
        // A row tap opens AddCustomerActivity in edit mode. It shows the title 客户修改, the customer
        // number, the stored area and the type, and hides the company lookup button.
        AddCustomerActivity edit = open(next(admin));
        assertEquals("客户修改", text(edit, R.id.tvTitle));
        assertEquals("O201", text(edit, R.id.tv_customer_no));
        assertEquals("示例省-示例市-东区", text(edit, R.id.etAddress));
        assertEquals("零售商", text(edit, R.id.tvOrganType));
        assertEquals(View.GONE, edit.findViewById(R.id.btn_look_for).getVisibility());

        type(edit, R.id.etPhoneNum, "13787654321");
        ((Switch) edit.findViewById(R.id.switch_usable)).setChecked(false);
        edit.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(edit::isFinishing));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13787654321", customer("测试便利店").get("mobile"));

        // no longer usable: out of the default list, shown under "不可用"
        filter(admin, R.id.wsAvailable, 1);
        assertTrue(await(() -> rows(admin) == 1 && findText(admin, "测试便利店  13787654321") == null
                && findText(admin, "Zhao Lei (赵磊)  13787654321") != null));
    }

    @Test
    public void createScreenAddsWithTheLocalAreaPickerAndClears() {
        AppTestSupport.login("retailer01", "Retail#2026");
        // The create screen is opened by an explicit intent, with no tile. Home is started only to
        // wait for the five areas its local wheel reads.
        HomeActivity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertTrue(await(() -> AreaService.getAreaBeanList(home, "retailer01").size() == 5));
        AddCustomerActivity add = open(new Intent(home, AddCustomerActivity.class));
        assertEquals("创建客户", text(add, R.id.tvTitle));
        // In create mode the customer-number row is hidden. Type position 2 is stored later as
        // typeId "5".
        assertEquals(View.GONE, add.findViewById(R.id.layout_customer_no).getVisibility());
        organType(add, 2);
        type(add, R.id.etUnitName, "Demo Big Farm");

        add.findViewById(R.id.etAddress).performClick();
        // The wheel dialog's columns are reached by position: the content's first child, then its
        // second child, whose first column is the province.
        ViewGroup columns = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        columns = (ViewGroup) columns.getChildAt(1);
        // Turning the province column to value 1 leaves the text 样例省-样例市-中心区 once confirmed. 中心区
        // is stored as the area code 920101.
        spin((NumberPicker) columns.getChildAt(0), 1);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("样例省-样例市-中心区", text(add, R.id.etAddress));
        add.findViewById(R.id.btnSubmit).performClick();

        // Creating from this screen ends in a ReminderDialog. Its message embeds the organId the
        // server assigned, read back from the store to build the expected text.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof ReminderDialog));
        String id = (String) customer("Demo Big Farm").get("organId");
        assertEquals("客户Demo Big Farm已创建，编号" + id + "，等待审核",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etCode)).getText().toString());
        assertEquals("5", customer("Demo Big Farm").get("typeId"));
        assertEquals("920101", customer("Demo Big Farm").get("areas"));
        assertEquals("", text(add, R.id.etUnitName));
    }

    @Test
    public void companyLookupSearchesLocallyThenTheRegistry() {
        CustomerAdminActivity admin = addTab();
        type(admin, R.id.etUnitName, "示例农业");
        admin.findViewById(R.id.btn_look_for).performClick();
        Intent local = next(admin);
        // The lookup button starts the local company search with the typed name as the organName
        // extra, and locally nothing matches yet.
        assertEquals("示例农业", local.getStringExtra("organName"));
        CustomerAddSearchActivity search = open(local);
        assertEquals(0, rows(search));

        // btnSubmit on the empty local search moves on to CustomerAddSearchFromNetActivity, the
        // registry search, which finds two companies.
        search.findViewById(R.id.btnSubmit).performClick();
        Intent remote = next(search);
        assertEquals(CustomerAddSearchFromNetActivity.class.getName(), remote.getComponent().getClassName());
        CustomerAddSearchFromNetActivity net = open(remote);
        assertTrue(await(() -> rows(net) == 2));
        clickRow(findText(net, "示例农业科技有限公司"));
        // Results go back in order, the registry to the local search first, which then finishes,
        // and only then the local search to the admin screen. Answering the admin screen first
        // would carry no company name.
        answer(search, remote, net);
        assertTrue(search.isFinishing());
        answer(admin, local, search);
        assertEquals("示例农业科技有限公司", text(admin, R.id.etUnitName));

        // what the registry found is known locally now
        CustomerAddSearchActivity again = open(local);
        assertTrue(await(() -> rows(again) == 2));
    }

    @Test
    public void resultScreenShowsTheDetailsOnlyWhenNotCreated() {
        AppTestSupport.login("retailer01", "Retail#2026");
        // STATUS_OK with a message shows that message and keeps the ll2 details block hidden.
        Intent ok = new Intent(RuntimeEnvironment.getApplication(), AddResultActivity.class)
                .putExtra(AddResultActivity.PARAM_STATUS, AddResultActivity.STATUS_OK).putExtra(AddResultActivity.PARAM_MESSAGE, "编号 O402");
        AddResultActivity created = open(ok);
        assertEquals("创建结果", text(created, R.id.tvTitle));
        assertEquals("编号 O402", text(created, R.id.tvMessage));
        assertEquals(View.GONE, created.findViewById(R.id.ll2).getVisibility());

        // new Intent(ok) copies the extras, so only the status changes to STATUS_SAME and the unit
        // name is added. ll2 then shows that name, and btnContinue finishes the screen.
        AddResultActivity same = open(new Intent(ok).putExtra(AddResultActivity.PARAM_STATUS, AddResultActivity.STATUS_SAME)
                .putExtra(AddResultActivity.PARAM_CUSTOMER_UNIT_NAME, "测试便利店"));
        assertEquals(View.VISIBLE, same.findViewById(R.id.ll2).getVisibility());
        assertEquals("测试便利店", text(same, R.id.tvUnitName));
        same.findViewById(R.id.btnContinue).performClick();
        assertTrue(same.isFinishing());
    }

    @Test
    public void areaDataFeedsAThreeLevelWheel() {
        // A bare Activity with a RelativeLayout root is enough to host PopupWheelView. It writes
        // the confirmed choice into the given TextView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(host);
        TextView field = new TextView(host);
        root.addView(field);
        host.setContentView(root);
        // initThree preselects a province, a city and an area. Confirming without turning any
        // column writes them joined with "-".
        new PopupWheelView(host, root, field, AddressData.Provinces, AddressData.Cities, AddressData.Areas)
                .initThree("样例省", "样例市", "中心区");
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.lorritra.library.R.id.btnConfirm).performClick();
        assertEquals("样例省-样例市-中心区", field.getText().toString());
        assertEquals("920101", AddressData.getAreaId("中心区"));
        // An area id of 0 leaves the third part out, so only province and city are joined with the
        // given separator.
        assertEquals("示例省-示范市", AddressData.toString(910000, 910200, 0, "-"));
    }

    @Test
    public void formRulesStopBeforeTheServer() {
        CustomerAdminActivity admin = addTab();
        View submit = admin.findViewById(R.id.btnSubmit);
        // Checks run in a fixed order and stop at the first failure: customer type, unit name,
        // mobile format, area, then verification of the name. Each tap here shows only the next
        // toast in that order.
        submit.performClick();
        assertEquals("请选择客户类型", ShadowToast.getTextOfLatestToast());
        organType(admin, 0);
        submit.performClick();
        assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
        type(admin, R.id.etUnitName, "Unverified Shop");
        type(admin, R.id.etPhoneNum, "12345");
        submit.performClick();
        assertEquals(admin.getString(R.string.toast_invalid_mobile), ShadowToast.getTextOfLatestToast());
        // An empty phone passes, since the next toast asks for the area and not for the mobile.
        // Only a malformed number like "12345" is rejected.
        type(admin, R.id.etPhoneNum, "");
        submit.performClick();
        assertEquals(admin.getString(R.string.hint_enter_address), ShadowToast.getTextOfLatestToast());
        areaFromList(admin, "东");
        submit.performClick();
        // With every field valid, an unverified name is still refused before any request. After
        // settling, no "Unverified Shop" record exists.
        assertEquals("单位名称尚未通过天眼查验证，请先验证", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle();
        assertNull(customer("Unverified Shop"));
    }

    @Test
    public void creditCodeGoesOnlyWithTheVerifiedCustomer() {
        CustomerAdminActivity admin = addTab();
        type(admin, R.id.etUnitName, "示例商贸");
        admin.findViewById(R.id.btn_look_for).performClick();
        Intent local = next(admin);
        CustomerAddSearchActivity search = open(local);
        // "示例商贸" matches one local company, and picking it fills the name together with the credit
        // code the search found.
        assertTrue(await(() -> rows(search) == 1));
        clickRow(findText(search, "示例商贸有限公司"));
        answer(admin, local, search);
        organType(admin, 0);
        areaFromList(admin, "北");
        admin.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> customer("示例商贸有限公司") != null && admin.getViewPager().getCurrentItem() == 0));
        // The code found by the lookup is stored with the customer only while the verified name is
        // submitted unchanged.
        assertEquals("91910000MA01SAMP1A", customer("示例商贸有限公司").get("creditCode"));

        // a verified name that is then edited no longer carries the found code
        admin.findViewById(R.id.tvTabAdd).performClick();
        type(admin, R.id.etUnitName, "示例商贸");
        admin.findViewById(R.id.btn_look_for).performClick();
        Intent again = next(admin);
        CustomerAddSearchActivity second = open(again);
        assertTrue(await(() -> rows(second) == 1));
        clickRow(findText(second, "示例商贸有限公司"));
        answer(admin, again, second);
        organType(admin, 4);
        // Typing over the verified name after the pick drops the found code, so the stored
        // creditCode is the empty string.
        type(admin, R.id.etUnitName, "Demo Tea House");
        areaFromList(admin, "北");
        admin.findViewById(R.id.btnSubmit).performClick();
        assertTrue(await(() -> customer("Demo Tea House") != null));
        assertEquals("", customer("Demo Tea House").get("creditCode"));
    }

    @Test
    public void emptyFilterResultClearsTheList() {
        CustomerAdminActivity admin = admin();
        assertTrue(await(() -> rows(admin) == 2));
        // Type position 3 matches none of the user's customers. The list is emptied rather than
        // left showing the old rows, and the toast 没有数据 appears.
        filter(admin, R.id.wsType, 3);
        assertTrue(await(() -> rows(admin) == 0));
        assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
    }
}
