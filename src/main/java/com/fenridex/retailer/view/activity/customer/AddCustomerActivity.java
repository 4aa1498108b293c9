/*
 * Collects a customer's type, name, contact and region on one form and sends it to the server,
 * either creating a new customer or editing the one passed in under the "organ" extra. In create
 * mode, submitting first asks the server whether the unit name already exists; a non-empty match
 * list opens a dialog that either binds to an existing customer or continues creating. Otherwise
 * it calls submit, which runs a BaseRunnable on a worker thread and reports back through mHandler.
 * Region codes come from a local three-level picker or from SelectAreaActivity. Unit-name
 * verification comes from CustomerAddSearchActivity and is cleared whenever the name text changes.
 */
package com.fenridex.retailer.view.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.database.bean.CountryData;
import com.fenridex.retailer.database.service.AreaService;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.dialog.ExsitCustomerDialog;
import com.fenridex.retailer.suppport.dialog.ReminderDialog;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.CustomerAddSearchActivity;
import com.fenridex.retailer.view.activity.SelectAreaActivity;
import com.fenridex.retailer.view.activity.bean.CustomerBean;
import com.fenridex.retailer.view.activity.bean.ExsitCustomerData;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.ArrayAdapter;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.AutoCompleteTextViewHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 新建客户
public class AddCustomerActivity extends AppBaseActivity {
    private EditText etUnitName, etRealName, etIdentity, etPhoneNum, etDetailAddress, etAddress;
    private Button btnSubmit;
    private TextView tv_customer_no;
    /**
     * Rebuilt on every submit with mHandler as its callback target, so results always land on the
     * main-thread handler below.
     */
    private BaseRunnable mBaseRunnable;
    private AutoCompleteTextView tvOrganType;
    private View rlMain;
    private RelativeLayout layout_customer_no, layout_usable, layout_relate;
    private List<SpinnerExt> organTypeList;
    private String selectedOrganType;
    private Switch switch_usable, switch_relate;
    private TextView btn_area, btn_look_for;

    /**
     * Region codes sent to the server; all three must be non-empty before submit or getExsit
     * proceed. They are set by the local picker, by SelectAreaActivity's result or, in edit mode,
     * from the customer bean.
     */
    private String province = null, city = null, area = null;
    /**
     * Region display names, used only to build the "province-city-district" text shown in
     * etAddress.
     */
    protected String mCurrentProviceName = "";
    protected String mCurrentCityName = "";
    protected String mCurrentDistrictName = "";

    /**
     * Sent as "organId": empty when creating, the existing customer's ID when editing.
     */
    private String customerNo = "";
    String provinceName, cityName, countyName;

    // 统一信用码/社会统一信用代码
    private String creditCode = "";
    /**
     * True only after a unit-name search result is returned; the unit-name watcher resets it.
     * getExsit blocks type "3" customers while it is false.
     */
    private boolean isAvilableByTyc = false;

    /**
     * Null in create mode, non-null in edit mode; onClick, initData, submit and mHandler each
     * branch on this.
     */
    CustomerBean customerBean;

    /**
     * Receives the outcome of submit's BaseRunnable on the main thread. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed first for every code, because submit shows a progress dialog before
            // starting the runnable.
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                // For this code the message object is a single String, shown as-is.
                case -9:
                    MyDialog.showToast(AddCustomerActivity.this.getBaseContext(), (String) msg.obj);
                    break;
                // For these three codes the message object is a String array, and only its first
                // element is shown.
                case -3:
                case -2:
                case -1:
                    String[] errorInfo = (String[]) msg.obj;
                    MyDialog.showToast(AddCustomerActivity.this.getBaseContext(), errorInfo[0]);
                    break;
                // Success: its first element is the server's result text.
                case 0:
                    String[] resultInfo = (String[]) msg.obj;
                    // After a create, the result is shown in a reminder and the form is cleared so
                    // another customer can be entered; after an edit, the screen closes.
                    if (customerBean == null) {
                        ReminderDialog reminderDialog = new ReminderDialog(AddCustomerActivity.this);
                        reminderDialog.setInfo(resultInfo[0]);
                        reminderDialog.show();
                        clearUI();
                    } else {
                        MyDialog.showToast(AddCustomerActivity.this, "修改成功");
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private Handler downloadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            if (msg.what == -9 || msg.what == 0) {
                MyDialog.showToast(AddCustomerActivity.this, "修改成功");
                finish();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_add_customer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etAddress:
                selectArea();
                break;
            case R.id.btnSubmit:
                // Creation goes through the duplicate-name query first; an edit submits straight
                // away.
                if (customerBean == null) {
                    getExsit();
                } else {
                    submit();
                }
                break;
            case R.id.btn_look_for:
                lookFor();
                break;
            case R.id.btn_area:
                Bundle provinceBundle = new Bundle();
                openActivityForResult(this, SelectAreaActivity.class, 11, provinceBundle);
                break;
        }
    }

    /**
     * Needs a non-empty unit name. It opens the search screen with request code 10, whose result
     * fills the name and credit code in onActivityResult.
     */
    private void lookFor() {
        String organName = etUnitName.getText().toString().trim();
        if (TextUtils.isEmpty(organName)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_unit_name));
            return;
        }
        Bundle bundleCustomer = new Bundle();
        bundleCustomer.putString("organName", organName);
        openActivityForResult(this, CustomerAddSearchActivity.class, 10, bundleCustomer);
    }

    /**
     * Runs the same checks in the same order as submit, then adds the verification rule; the first
     * failing check shows its toast and stops. The name, mobile and detail values are only checked
     * here, because submit reads the fields again itself.
     */
    private void getExsit() {
        if (StringHelper.isNullOrEmpty(selectedOrganType)) {
            MyDialog.showToast(this, "请选择客户类型");
            return;
        }
        String organName = etUnitName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(organName)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_unit_name));
            return;
        }

        String name = etRealName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(name)) {
            name = "";
        }

        String mobile = etPhoneNum.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(mobile)) {
            mobile = "";
        }
        if (!TextUtils.isEmpty(mobile)) {
            if (!RegexHelper.isMobileValid2(mobile)) {
                MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
                return;
            }
        }

        String addressFull = etAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(addressFull)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_address));
            return;
        }

        if (StringHelper.isNullOrEmpty(province)) {
            MyDialog.showToast(this, "请选择省份");
            return;
        }

        if (StringHelper.isNullOrEmpty(city)) {
            MyDialog.showToast(this, "请选择城市");
            return;
        }

        if (StringHelper.isNullOrEmpty(area)) {
            MyDialog.showToast(this, "请选择地区");
            return;
        }

        String detailAddress = etDetailAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(detailAddress)) {
            detailAddress = "";
        }

        // Only the type with value "3", the first entry in the type list, needs a verified unit
        // name; for example, type "4" with an unverified name still goes on to the query.
        if (!isAvilableByTyc && "3".equals(selectedOrganType)) {
            MyDialog.showToast(this, "单位名称尚未通过天眼查验证，请先验证");
            return;
        }

        // Only the trimmed unit name goes to the duplicate query; the rest of the form is sent
        // later by submit.
        getExsit(organName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The credit code and the flag are set after setText. setText runs the unit-name watcher
        // synchronously, which resets both, so they end up set here.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            etUnitName.setText(data.getStringExtra("organFullName"));
            this.creditCode = data.getStringExtra("creditCode");
            isAvilableByTyc = true;
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            province = data.getStringExtra("provinceCode");
            city = data.getStringExtra("cityCode");
            area = data.getStringExtra("countryCode");
            mCurrentProviceName = data.getStringExtra("provinceName");
            mCurrentCityName = data.getStringExtra("cityName");
            mCurrentDistrictName = data.getStringExtra("countryName");
            // Setting etAddress keeps its text non-empty, which the address check in submit and
            // getExsit requires.
            etAddress.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);
        }

    }

    @Override
    protected void initView() {
        // A missing "organ" extra leaves customerBean null, which puts the whole screen in create
        // mode.
        customerBean = (CustomerBean) getIntent().getSerializableExtra("organ");
        btn_area = (TextView) findViewById(R.id.btn_area);
        layout_usable = relativeLayoutInit(R.id.layout_usable);
        switch_usable = (Switch) findViewById(R.id.switch_usable);
        layout_relate = relativeLayoutInit(R.id.layout_relate);
        switch_relate = (Switch) findViewById(R.id.switch_relate);
        btn_look_for = (TextView) findViewById(R.id.btn_look_for);
        etUnitName = editTextInit(R.id.etUnitName);
        etRealName = editTextInit(R.id.etRealName);
        etIdentity = editTextInit(R.id.etIdentity);
        etPhoneNum = editTextInit(R.id.etPhoneNum);
        etAddress = editTextInit(R.id.etAddress);
        tv_customer_no = (TextView) findViewById(R.id.tv_customer_no);
        etDetailAddress = editTextInit(R.id.etDetailAddress);
        rlMain = findViewById(R.id.rlMain);
        layout_customer_no = (RelativeLayout) findViewById(R.id.layout_customer_no);

        tvOrganType = autoCompleteTextViewInit(R.id.tvOrganType);
        tvOrganType.setDropDownBackgroundResource(R.drawable.shape_corner_white);
        tvOrganType.getDropDownBackground().setBounds(10, 10, 10, 10);
        // A tap opens the full dropdown, so the type is picked from the list rather than typed.
        tvOrganType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCustomerActivity.this.tvOrganType.showDropDown();
            }
        });

        btnSubmit = buttonInit(R.id.btnSubmit);

        // Each entry pairs the value sent as "organType" with its label; the list order gives the
        // dropdown order.
        organTypeList = new ArrayList<>();
        // 客户类型
        organTypeList.add(new SpinnerExt("3", "零售商"));
        organTypeList.add(new SpinnerExt("4", "合作社"));
        organTypeList.add(new SpinnerExt("5", "大农户"));
        organTypeList.add(new SpinnerExt("13", "政府采购"));
        organTypeList.add(new SpinnerExt("6", "其他"));

        ArrayAdapter<SpinnerExt> organTypeAdapter = new ArrayAdapter<>(this, R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, organTypeList);
        tvOrganType.setAdapter(organTypeAdapter);

        // Only a list selection sets selectedOrganType; typing text into the field does not change
        // it. The clicked position is looked up in organTypeList.
        tvOrganType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerExt organType = organTypeList.get(i);
                selectedOrganType = organType.getValue();
            }
        });

        // Attached before initData and before any search result. Every later setText on etUnitName
        // therefore clears the verification, including the one in initData.
        etUnitName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any change to the name resets the verification and the credit code from the last
            // search.
            @Override
            public void afterTextChanged(Editable editable) {
                isAvilableByTyc = false;
                creditCode = "";
            }
        });
    }

    @Override
    protected void setListener() {
        etAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btn_look_for.setOnClickListener(this);
        btn_area.setOnClickListener(this);
        initData();
    }

    /**
     * Resets the form after a successful create. Clearing etUnitName also fires the watcher, so
     * the verification flag is reset as well.
     */
    public void clearUI() {
        etUnitName.setText("");
        etRealName.setText("");
        etIdentity.setText("");
        etPhoneNum.setText("");
        etAddress.setText("");
        etDetailAddress.setText("");
        // selectedOrganType is cleared separately because clearing the dropdown text does not
        // change it.
        tvOrganType.setText("");
        selectedOrganType = "";
        creditCode = "";
        // Null until a duplicate list has been shown; a dialog left open from the query is closed
        // here.
        if (exsitCustomerDialog != null) {
            exsitCustomerDialog.dismiss();
        }
    }

    /**
     * Edit mode fills every field from customerBean, shows the usable and relate switches and
     * hides the search button. Create mode hides the customer-number row.
     */
    public void initData() {
        if (customerBean != null) {
            setHeader("客户修改", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
            customerNo = customerBean.getOrganId();
            String organName = customerBean.getOrganName();
            String name = customerBean.getName();
            String mobile = customerBean.getMobile();
            String address = customerBean.getAddress();

            tv_customer_no.setText(customerNo);
            // This setText fires the unit-name watcher, so the verification flag is false here;
            // edits never check it because they skip getExsit.
            etUnitName.setText(organName);
            etRealName.setText(name);
            etIdentity.setText("");
            etPhoneNum.setText(mobile);
            province = customerBean.getProvince();
            city = customerBean.getCity();
            area = customerBean.getAreas();
            etAddress.setText(customerBean.getProvinceName() + "-" + customerBean.getCityName() + "-" + customerBean.getAreasName());
            etDetailAddress.setText(address);
            // The dropdown text and selectedOrganType are set separately, since only a list click
            // sets the value otherwise.
            AutoCompleteTextViewHelper.showText(tvOrganType, customerBean.getTypeName());
            selectedOrganType = customerBean.getTypeId();
            provinceName = customerBean.getProvinceName();
            cityName = customerBean.getCityName();
            countyName = customerBean.getAreasName();
            layout_usable.setVisibility(View.VISIBLE);
            layout_relate.setVisibility(View.VISIBLE);
            // The server value "1" means on; any other value, including null, leaves the switch
            // off.
            if ("1".equals(customerBean.getUsable())) {
                switch_usable.setChecked(true);
            } else {
                switch_usable.setChecked(false);
            }
            if ("1".equals(customerBean.getIsRelated())) {
                switch_relate.setChecked(true);
            } else {
                switch_relate.setChecked(false);
            }
            //修改客户时隐藏查询按钮
            btn_look_for.setVisibility(View.GONE);

        } else {
            layout_customer_no.setVisibility(View.GONE);
            setHeader("创建客户", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        }
    }

    /**
     * Validates the form, builds the request parameters and runs a BaseRunnable on the shared
     * executor. mHandler gets the result. It is reached directly for edits, and for creates after
     * the duplicate query or the dialog's continue button.
     */
    private void submit() {

        if (StringHelper.isNullOrEmpty(selectedOrganType)) {
            MyDialog.showToast(this, "请选择客户类型");
            return;
        }
        String organName = etUnitName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(organName)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_unit_name));
            return;
        }

        String name = etRealName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(name)) {
            name = "";
        }

        String mobile = etPhoneNum.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(mobile)) {
            mobile = "";
        }
        if (!TextUtils.isEmpty(mobile)) {
            if (!RegexHelper.isMobileValid2(mobile)) {
                MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
                return;
            }
        }

        String addressFull = etAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(addressFull)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_address));
            return;
        }

        if (StringHelper.isNullOrEmpty(province)) {
            MyDialog.showToast(this, "请选择省份");
            return;
        }

        if (StringHelper.isNullOrEmpty(city)) {
            MyDialog.showToast(this, "请选择城市");
            return;
        }

        if (StringHelper.isNullOrEmpty(area)) {
            MyDialog.showToast(this, "请选择地区");
            return;
        }

        String detailAddress = etDetailAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(detailAddress)) {
            detailAddress = "";
        }

        MapUtil mapUtil = new MapUtil();
        // The trimmed detail text goes under "address", while "detailAddress" and "idCard" are
        // always sent empty; the region goes as the three codes.
        Map<String, String> params = mapUtil.addKeyValuePair("Username", getUserName())
                .addKeyValuePair("Password", getPassword())
                .addKeyValuePair("IMEI_number", getIMEI())
                .addKeyValuePair("organName", organName)
                .addKeyValuePair("organId", customerNo)
                .addKeyValuePair("name", name)
                .addKeyValuePair("idCard", "")
                .addKeyValuePair("mobile", mobile)
                .addKeyValuePair("address", detailAddress)
                .addKeyValuePair("detailAddress", "")
                .addKeyValuePair("province", province)
                .addKeyValuePair("city", city)
                .addKeyValuePair("area", area)
                .addKeyValuePair("organType", selectedOrganType)
                .build();

        mBaseRunnable = new BaseRunnable(this, mHandler);
        // Edits also send both switch states as "1"/"0" and post to the update action.
        if (customerBean != null) {
            params.put("usable", switch_usable.isChecked() ? "1" : "0");
            params.put("isRelated", switch_relate.isChecked() ? "1" : "0");
            mBaseRunnable.setTargetUrl("updOrganAction.do");

        } else {
            // For a create, the credit code from a unit-name search is added only when one is
            // present.
            if (!TextUtils.isEmpty(creditCode)) {
                params.put("creditCode", creditCode);
            }
            mBaseRunnable.setTargetUrl("addOrganAction.do");

        }
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在提交客户信息，请稍候……");
        // The network call runs off the main thread; the progress dialog stays up until mHandler
        // dismisses it.
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Posts the unit name to the existing-customer query. On a non-empty match it shows the choice
     * dialog; in the other cases set out in onResponse it calls submit after the request finishes.
     */
    private void getExsit(String organName) {
        OkHttpUtils
                .post()
                .url("https://retail-api.example/RTCI/phone/queryExistCustomerAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("organName", organName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    // Belongs to this one callback object, so each query has its own flag.
                    // onResponse only sets it; onAfter acts on it after the query's progress
                    // dialog is gone, so submit can show its own.
                    private boolean submitPending = false;

                    @Override
                    public void onResponse(String json) {
                        JSONObject jsonObject = JSONHelper.getJSONObject(json);
                        try {
                            // A return code of "0" with a non-empty list shows the choice dialog.
                            // An empty list or any other code submits once the query dialog is
                            // closed.
                            if ("0".equals(jsonObject.getString("returnCode"))) {
                                ExsitCustomerData exsitCustomerData = new Gson().fromJson(json, ExsitCustomerData.class);
                                if (exsitCustomerData.getReturnData() != null && exsitCustomerData.getReturnData().size() != 0) {
                                    showExsit(organName, exsitCustomerData.getReturnData());
                                } else {
                                    submitPending = true;
                                }
                            } else {
                                //查询失败时直接提交
                                submitPending = true;
                            }
                        } catch (JSONException e) {
                            // When "returnCode" is missing, the flag stays false and nothing is
                            // submitted.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(AddCustomerActivity.this, "", "正在查询...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                        // The flag is cleared before submit so this callback can submit only once.
                        if (submitPending) {
                            submitPending = false;
                            submit();
                        }
                    }
                });
    }

    /**
     * Links the current user to an existing customer picked from the duplicate dialog. Any
     * response's message is shown as a toast, and the screen closes only when the return code is
     * "0".
     */
    private void bindCustomer(String organId) {
        OkHttpUtils
                .post()
                .url("https://retail-api.example/RTCI/phone/bindCustomerAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("organId", organId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String json) {
                        BaseData baseData = new Gson().fromJson(json, BaseData.class);
                        MyDialog.showToast(AddCustomerActivity.this, baseData.getReturnMsg());
                        if ("0".equals(baseData.getReturnCode())) {
                            finish();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(AddCustomerActivity.this, "", "正在获取数据...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Kept in a field so clearUI can close it after a create finishes.
     */
    ExsitCustomerDialog exsitCustomerDialog;

    /**
     * Shows the matches found for the unit name and routes the dialog's two buttons.
     */
    private void showExsit(String organName, List<ExsitCustomerData.ReturnDataBean> returnData) {
        exsitCustomerDialog = new ExsitCustomerDialog(organName, returnData, this);
        exsitCustomerDialog.setOnButtonClickListener(new ExsitCustomerDialog.OnButtonClickListener() {
            @Override
            public void onContinueClick() {
                // Continue ignores the matches and creates the customer with the current form
                // values.
                AddCustomerActivity.this.submit();
            }

            @Override
            public void onRelateClick(ExsitCustomerData.ReturnDataBean returnDataBean) {
                // Relating binds to the chosen match instead of creating a new record.
                AddCustomerActivity.this.bindCustomer(returnDataBean.getOrganId());
            }
        });
        exsitCustomerDialog.show();
    }

    /**
     * Builds the three picker levels from the locally stored area rows for the current user, then
     * shows a linked picker whose choice sets the region codes and the etAddress text.
     */
    private void selectArea() {

        // Hidden first so the picker is not covered by the soft keyboard.
        hideKeyboard(this);

        List<AreaBean> areaBeanList = AreaService.getAreaBeanList(this, getUserName());
        final List<CountryData.AreaBean> options1Items = new ArrayList<>();
        final List<List<CountryData.AreaBean>> options2Items = new ArrayList<>();
        final List<List<List<CountryData.AreaBean>>> options3Items = new ArrayList<>();
        // LinkedHashMap drops repeated codes but keeps first-seen order. For example, rows
        // (P1,C1,D1), (P1,C1,D2), (P1,C2,D3) and (P2,C3,D4) give level 1 [P1,P2], level 2
        // [[C1,C2],[C3]] and level 3 [[[D1,D2],[D3]],[[D4]]].
        Map<String, String> provinceMap = new LinkedHashMap<>();
        for (AreaBean areaBean : areaBeanList) {
            if (!provinceMap.containsKey(areaBean.getProvinceCode())) {
                provinceMap.put(areaBean.getProvinceCode(), areaBean.getProvinceName());
            }
        }
        Set<Map.Entry<String, String>> provinceEntry = provinceMap.entrySet();
        // Indices must line up across the three lists: options2Items.get(i) holds the cities of
        // options1Items.get(i), and options3Items.get(i).get(j) holds the districts of that city.
        for (Map.Entry<String, String> province : provinceEntry) {
            options1Items.add(new CountryData.AreaBean(province.getKey(), province.getValue()));

            // 二级城市数据
            List<CountryData.AreaBean> options2Data = new ArrayList();

            // 三级地区数据
            List<List<CountryData.AreaBean>> options3Data = new ArrayList();

            Map<String, String> cityMap = new LinkedHashMap<>();
            // Cities are grouped by province code, and each pass rescans all rows, so the work
            // grows with provinces times rows.
            for (AreaBean areaBean : areaBeanList) {
                if (areaBean.getProvinceCode().equals(province.getKey())) {
                    if (!cityMap.containsKey(areaBean.getCityCode())) {
                        cityMap.put(areaBean.getCityCode(), areaBean.getCityName());
                    }
                }
            }
            Set<Map.Entry<String, String>> cityEntry = cityMap.entrySet();
            for (Map.Entry<String, String> city : cityEntry) {
                options2Data.add(new CountryData.AreaBean(city.getKey(), city.getValue()));

                List<CountryData.AreaBean> countryData = new ArrayList();
                Map<String, String> countryMap = new LinkedHashMap<>();
                // Districts are matched by city code alone, without checking the province.
                for (AreaBean areaBean : areaBeanList) {
                    if (areaBean.getCityCode().equals(city.getKey())) {
                        if (!countryMap.containsKey(areaBean.getCountryCode())) {
                            countryMap.put(areaBean.getCountryCode(), areaBean.getCountryName());
                        }
                    }
                }
                Set<Map.Entry<String, String>> countryEntry = countryMap.entrySet();
                for (Map.Entry<String, String> country : countryEntry) {
                    countryData.add(new CountryData.AreaBean(country.getKey(), country.getValue()));
                }
                options3Data.add(countryData);
            }
            options3Items.add(options3Data);
            options2Items.add(options2Data);
        }

        // The three positions index straight into the nested lists built above; for example,
        // (1,0,0) with the sample rows gives P2, C3 and D4.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = options1Items.get(options1).getAreaId();
                city = options2Items.get(options1).get(option2).getAreaId();
                area = options3Items.get(options1).get(option2).get(options3).getAreaId();
                mCurrentProviceName = options1Items.get(options1).getAreaName();
                mCurrentCityName = options2Items.get(options1).get(option2).getAreaName();
                mCurrentDistrictName = options3Items.get(options1).get(option2).get(options3).getAreaName();

                etAddress.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);
            }
        })
                .setSubmitColor(getResources().getColor(R.color.c_blue1))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.c_blue1))//取消按钮文字颜色
                .isRestoreItem(true)
                .build();

        // The linked form of setPicker makes the city and district wheels follow the chosen
        // province and city.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

}
