/*
 * Runs the add-customer form inside the customer admin screen, collecting an organization's type,
 * name, contact, phone and region, then registering it with the backend. Submitting first
 * validates the form and then asks the server whether an organization with that name already
 * exists. With no match it posts the new record on a background runnable whose outcome comes back
 * through mHandler. With matches it opens a dialog that either submits anyway or binds the
 * existing organization instead. Organization names can be verified through a search screen, which
 * also supplies a credit code, and regions come either from a selection screen or from a
 * three-level picker built from locally stored area rows.
 */
package com.fenridex.retailer.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseFragment;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.AreaBean;
import com.fenridex.retailer.database.bean.CountryData;
import com.fenridex.retailer.database.service.AreaService;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.dialog.ExsitCustomerDialog;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.CustomerAddSearchActivity;
import com.fenridex.retailer.view.activity.SelectAreaActivity;
import com.fenridex.retailer.view.activity.bean.ExsitCustomerData;
import com.fenridex.retailer.view.activity.customer.CustomerAdminActivity;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.SpinnerExt;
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

/**
 * Both submission paths share the fields below, so the verification flag, credit code and region
 * codes must stay in step with what the form currently shows.
 */
public class CustomerAddFragment extends AppBaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private Button btnSubmit;
    String loginProvince = "";
    private EditText etPhoneNum;
    private EditText etAddress;
    private EditText etDetailAddress;
    private EditText etUnitName;
    private EditText etRealName;
    private EditText etIdentity;
    private View rlMain;
    private TextView btn_area;
    //是否可用天眼查接口去验证
    private boolean isAvilableByTyc = false;

    /**
     * Region codes, set by either the selection screen or the picker; getExsit and submit refuse
     * to continue while any of the three is null or empty.
     */
    private String province = null;
    private String city = null;
    private String area = null;
    private TextView btn_look_for;
    ExsitCustomerDialog exsitCustomerDialog;
    private List<SpinnerExt> organTypeList;
    private AutoCompleteTextView tvOrganType;
    private String selectedOrganType;
    private BaseRunnable mBaseRunnable;

    // 处理提交客户信息的结果
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case -9:
                    MyDialog.showToast(getActivity(), (String) msg.obj);
                    break;
                case -3:
                case -2:
                case -1:
                    String[] result = (String[]) msg.obj;
                    MyDialog.showToast(getActivity(), result[0]);
                    break;
                case 0:
                    // On success the form is emptied and the host's pager is moved to its first
                    // page; the cast means this fragment must be hosted by CustomerAdminActivity.
                    clearUI();
                    ((CustomerAdminActivity) getActivity()).getViewPager().setCurrentItem(0);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; the default one
            // does nothing.
            return false;
        }
    });

    public CustomerAddFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomerAddFragment.
     */
    public static CustomerAddFragment newInstance(String param1, String param2) {
        // Packs both parameters into the arguments Bundle so onCreate can read them back after the
        // fragment is recreated.
        CustomerAddFragment fragment = new CustomerAddFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, which leaves
        // both parameters null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_add, container, false);

        initView(view);

        return view;
    }

    /**
     * Binds the form views, fills the customer-type dropdown, routes clicks to onClick, and
     * attaches the watcher that ties verification to the current unit name.
     */
    private void initView(View view) {
        btn_area = (TextView) view.findViewById(R.id.btn_area);
        btn_look_for = (TextView) view.findViewById(R.id.btn_look_for);
        etUnitName = (EditText) view.findViewById(R.id.etUnitName);
        etRealName = (EditText) view.findViewById(R.id.etRealName);
        etIdentity = (EditText) view.findViewById(R.id.etIdentity);
        etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        etDetailAddress = (EditText) view.findViewById(R.id.etDetailAddress);
        rlMain = view.findViewById(R.id.rlMain);

        tvOrganType = (AutoCompleteTextView) view.findViewById(R.id.tvOrganType);
        tvOrganType.setDropDownBackgroundResource(R.drawable.shape_corner_white);
        // The dropdown background is fetched after the white shape is set, so the 10-pixel bounds
        // apply to that shape.
        Drawable drawable = tvOrganType.getDropDownBackground();//得到他的样式
        Rect rect = new Rect(10, 10, 10, 10);//先调用Rect
        drawable.setBounds(rect);//在调用方法drawable.setBounds（Rect）；来实现。先写Rect(left,top,right,bottom)
        // Clicking the field opens the full list straight away instead of waiting for typed text
        // to filter it.
        tvOrganType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvOrganType.showDropDown();
            }
        });
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        organTypeList = new ArrayList<>();
        // Each entry pairs a server type code with a label. Code "3", the first entry, is the type
        // that getExsit blocks until the name has been verified.
        organTypeList.add(new SpinnerExt("3", "零售商"));
        organTypeList.add(new SpinnerExt("4", "合作社"));
        organTypeList.add(new SpinnerExt("5", "大农户"));
        organTypeList.add(new SpinnerExt("13", "政府采购"));
        organTypeList.add(new SpinnerExt("6", "其他"));

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.lorritra_spinner_dropdown_item_1line, R.id.tvItem, organTypeList);
        tvOrganType.setAdapter(adapter);
        // selectedOrganType is set only by picking an item from the list, so text typed by hand
        // leaves it unchanged.
        tvOrganType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpinnerExt item = organTypeList.get(position);
                selectedOrganType = item.getValue();
            }
        });

        // The login province is copied only when the user object exists; otherwise it stays an
        // empty string.
        if (MyApp.getUser_2() != null) {
            loginProvince = MyApp.getUser_2().getProvince();
        }

        btn_area.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btn_look_for.setOnClickListener(this);

        // 单位名称改变时，重置天眼查认证；
        etUnitName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the name resets the verification and the credit code from the last
                // search.
                isAvilableByTyc = false;
                creditCode = "";
            }
        });
    }

    /**
     * Request codes 10 and 11 must match the branches in onActivityResult. The address field opens
     * the in-place picker, while the area button opens the full selection screen; both fill the
     * same codes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                getExsit();
                break;
            case R.id.btn_look_for: {
                lookFor();
                break;
            }
            case R.id.btn_area: {

                openActivityForResult(getActivity(), SelectAreaActivity.class, 11, new Bundle());
            }
            break;
            case R.id.etAddress: {
                selectArea();
            }
            break;
        }
    }

    /**
     * Opens the organization search only when a name has been typed, passing it as the search
     * term.
     */
    private void lookFor() {
        String unitName = etUnitName.getText().toString().trim();
        if (TextUtils.isEmpty(unitName)) {
            MyDialog.showToast(getActivity(), getStringById(R.string.hint_enter_unit_name));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("organName", unitName);
        openActivityForResult(getActivity(), CustomerAddSearchActivity.class, 10, bundle);

    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. The customer type
     * and unit name are required, while the contact name and phone are optional. A phone number,
     * if given, must pass the mobile check, and the address text and all three region codes are
     * required. For example, type "4" with an unverified name passes, but type "3" with the same
     * name is stopped until a search result has been picked. Only after every check passes does it
     * start the duplicate lookup.
     */
    private void getExsit() {
        if (StringHelper.isNullOrEmpty(selectedOrganType)) {
            MyDialog.showToast(getActivity(), "请选择客户类型");
            return;
        }

        String unitName = etUnitName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(unitName)) {
            MyDialog.showToast(getActivity(), getStringById(R.string.hint_enter_unit_name));
            return;
        }

        String realName = etRealName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(realName)) {
            realName = "";
        }

        String phoneNum = etPhoneNum.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(phoneNum)) {
            phoneNum = "";
        }
        if (!TextUtils.isEmpty(phoneNum) && !RegexHelper.isMobileValid2(phoneNum)) {
            MyDialog.showToast(getActivity(), getStringById(R.string.toast_invalid_mobile));
            return;
        }
        // The address text and the codes are checked separately because the text is only a display
        // of the last choice, while the codes are what gets sent.
        if (StringHelper.isNullOrEmpty(etAddress.getText().toString().trim())) {
            MyDialog.showToast(getActivity(), getStringById(R.string.hint_enter_address));
            return;
        }

        if (StringHelper.isNullOrEmpty(province)) {
            MyDialog.showToast(getActivity(), "请选择省份");
            return;
        }
        if (StringHelper.isNullOrEmpty(city)) {
            MyDialog.showToast(getActivity(), "请选择城市");
            return;
        }
        if (StringHelper.isNullOrEmpty(area)) {
            MyDialog.showToast(getActivity(), "请选择地区");
            return;
        }
        String detailAddress = etDetailAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(detailAddress)) {
            detailAddress = "";
        }
        if (!isAvilableByTyc && "3".equals(selectedOrganType)) {
            MyDialog.showToast(getActivity(), "单位名称尚未通过天眼查验证，请先验证");
            return;

        }

        getExsit(unitName);
    }

    /**
     * Credit code from the last search result; it is cleared by name edits and by clearUI, and
     * sent by submit only when non-empty.
     */
    private String creditCode = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search result. The name is written first because setText fires the watcher that clears
        // verification; setting the credit code and flag afterwards keeps them in force. Reversing
        // these steps would leave every search result unverified.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            String unitName = data.getStringExtra("organFullName");
            etUnitName.setText(unitName);
            creditCode = data.getStringExtra("creditCode");
            isAvilableByTyc = true;

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The selection screen returns codes and names separately; the codes go to the
            // request, and the names build the "province-city-district" display text that the
            // picker also uses.
            province = data.getStringExtra("provinceCode");
            city = data.getStringExtra("cityCode");
            area = data.getStringExtra("countryCode");
            mCurrentProviceName = data.getStringExtra("provinceName");
            mCurrentCityName = data.getStringExtra("cityName");
            mCurrentDistrictName = data.getStringExtra("countryName");
            etAddress.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Emptying the unit name also fires its watcher, which resets the verification flag. The
     * duplicate dialog is dismissed too, so a bind or submit that started from it leaves nothing
     * open.
     */
    public void clearUI() {
        etUnitName.setText("");
        etRealName.setText("");
        etIdentity.setText("");
        etPhoneNum.setText("");
        etAddress.setText("");
        etDetailAddress.setText("");
        tvOrganType.setText("");
        selectedOrganType = "";
        creditCode = "";
        if (exsitCustomerDialog != null) {
            exsitCustomerDialog.dismiss();
        }
    }


    /**
     * Repeats the required-field checks because it is also reached from the duplicate dialog and
     * from the server lookup. It then builds the request with the base class credentials. The
     * detail-address text is sent under the "address" key, while "idCard" and "detailAddress" are
     * sent as empty strings.
     */
    private void submit() {
        if (StringHelper.isNullOrEmpty(selectedOrganType)) {
            MyDialog.showToast(getActivity(), "请选择客户类型");
            return;
        }

        String unitName = etUnitName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(unitName)) {
            MyDialog.showToast(getActivity(), getStringById(R.string.hint_enter_unit_name));
            return;
        }

        String realName = etRealName.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(realName)) {
            realName = "";
        }

        String phoneNum = etPhoneNum.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(phoneNum)) {
            phoneNum = "";
        }
        if (StringHelper.isNullOrEmpty(etAddress.getText().toString().trim())) {
            MyDialog.showToast(getActivity(), getStringById(R.string.hint_enter_address));
            return;
        }

        if (StringHelper.isNullOrEmpty(province)) {
            MyDialog.showToast(getActivity(), "请选择省份");
            return;
        }
        if (StringHelper.isNullOrEmpty(city)) {
            MyDialog.showToast(getActivity(), "请选择城市");
            return;
        }
        if (StringHelper.isNullOrEmpty(area)) {
            MyDialog.showToast(getActivity(), "请选择地区");
            return;
        }
        String detailAddress = etDetailAddress.getText().toString().trim();
        if (StringHelper.isNullOrEmpty(detailAddress)) {
            detailAddress = "";
        }

        Map<String, String> params = new MapUtil()
                .addKeyValuePair("Username", getUserName())
                .addKeyValuePair("Password", getPassword())
                .addKeyValuePair("IMEI_number", MyApp.getIMEI())
                .addKeyValuePair("organName", unitName)//单位名称
                .addKeyValuePair("name", realName)//组织、机构负责人姓名
                .addKeyValuePair("idCard", "")//身份证
                .addKeyValuePair("mobile", phoneNum)//组织、机构负责人手机
                .addKeyValuePair("address", detailAddress)//地址
                .addKeyValuePair("detailAddress", "")//地址
                .addKeyValuePair("province", province)//省code
                .addKeyValuePair("city", city)//市code
                .addKeyValuePair("area", area) // 县code

                .addKeyValuePair("organType", selectedOrganType) // 客户类别
                .build();

        // The credit code is added only after a successful search with no later name edit; the
        // watcher and clearUI both reset it to empty.
        if (!TextUtils.isEmpty(creditCode)) {
            params.put("creditCode", creditCode);
        }


        // The runnable is given mHandler, so its result goes to handleMessage, which dismisses the
        // progress dialog shown here and, on code 0, resets the form.
        mBaseRunnable = new BaseRunnable(getActivity(), mHandler);
        mBaseRunnable.setTargetUrl("addOrganAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(getActivity(), "", "正在提交客户信息，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Asks the server for existing organizations matching the name, using the shared login name
     * and password rather than the base class getters. The progress dialog from onBefore is not
     * closed in onAfter. It is dismissed on network error, on parse failure, or before the
     * duplicate dialog opens, and on the submit path mHandler closes it when the result arrives.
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
                        MyDialog.dismissProgressDialog();
                    }


                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONHelper.getJSONObject(response);
                        try {
                            // A returnCode of "0" with an empty or missing list means no
                            // duplicate, so the record is submitted. Any other returnCode also
                            // falls through to submit, so a failed lookup never blocks adding the
                            // customer.
                            if ("0".equals(json.getString("returnCode"))) {
                                Gson gson = new Gson();
                                ExsitCustomerData data = gson.fromJson(response, ExsitCustomerData.class);
                                if (data.getReturnData() == null || data.getReturnData().size() == 0) {
                                    submit();
                                } else {
                                    MyDialog.dismissProgressDialog();
                                    showExsit(organName, data.getReturnData());
                                }

                            } else {
                                submit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDialog.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(getActivity(), "", "正在查询...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * Links the user to an existing organization instead of creating a new one. The server's
     * message is shown as a toast whatever the return code. Only code "0" clears the form and
     * returns to the first pager page, and onAfter always closes the progress dialog.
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
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        com.fenridex.retailer.view.activity.entity.BaseData baseData = gson.fromJson(response, BaseData.class);
                        if ("0".equals(baseData.getReturnCode())) {
                            clearUI();
                            ((CustomerAdminActivity) getActivity()).getViewPager().setCurrentItem(0);
                        }
                        MyDialog.showToast(getActivity(), baseData.getReturnMsg());
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(getActivity(), "", "正在获取数据...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }

    /**
     * Keeps a reference to the dialog so clearUI can close it. "Continue" runs the full submit
     * despite the matches, while "relate" binds the chosen organization by its id.
     */
    private void showExsit(String organFullName, List<ExsitCustomerData.ReturnDataBean> re) {
        exsitCustomerDialog = new ExsitCustomerDialog(organFullName, re, getActivity());
        exsitCustomerDialog.setOnButtonClickListener(new ExsitCustomerDialog.OnButtonClickListener() {
            @Override
            public void onContinueClick() {
                submit();
            }

            @Override
            public void onRelateClick(ExsitCustomerData.ReturnDataBean returnDataBean) {
                bindCustomer(returnDataBean.getOrganId());
            }
        });
        exsitCustomerDialog.show();
    }

    /**
     * Display names of the chosen province, city and district, filled by both the selection screen
     * and the picker.
     */
    protected String mCurrentProviceName = "";
    protected String mCurrentCityName = "";
    protected String mCurrentDistrictName = "";


    /**
     * Builds a cascading province, city and district picker from the flat area rows stored for the
     * current user. LinkedHashMap keys drop duplicate codes while keeping the order each code
     * first appears. For example, rows (P1,C1,D1), (P1,C1,D2) and (P1,C2,D3) give provinces [P1],
     * cities [[C1,C2]] and districts [[[D1,D2],[D3]]]. The three lists share the same index shape,
     * so the picker's three indices address them directly.
     */
    private void selectArea() {
        hideKeyboard(getActivity());
        List<AreaBean> areaBeanList = AreaService.getAreaBeanList(getActivity(),getUserName());
        // 选项1 省
        List<CountryData.AreaBean> options1Items = new ArrayList<>();
        // 选项2 市
        List<List<CountryData.AreaBean>> options2Items = new ArrayList<>();
        // 选项3 区
        List<List<List<CountryData.AreaBean>>> options3Items = new ArrayList<>();
        //得到省不重复的数据
        Map<String, String> mapProvince = new LinkedHashMap<String, String>();
        // First pass: one entry per distinct province code, named after the first row that carries
        // it.
        for (AreaBean bean : areaBeanList) {
            if (!mapProvince.containsKey(bean.getProvinceCode())) {
                mapProvince.put(bean.getProvinceCode(), bean.getProvinceName());
            }
        }
        Set<Map.Entry<String, String>> entrys = mapProvince.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            CountryData.AreaBean provinceBean = new CountryData.AreaBean(entry.getKey(), entry.getValue());
            options1Items.add(provinceBean);

            List<List<CountryData.AreaBean>> options2ItemsTemp = new ArrayList<>();
            List<CountryData.AreaBean> cityListTemp = new ArrayList<>();
            Map<String, String> mapCity = new LinkedHashMap<String, String>();
            // For each province, rescans all rows to collect its distinct cities, so the work
            // grows with provinces times rows.
            for (AreaBean bean : areaBeanList) {
                if (bean.getProvinceCode().equals(entry.getKey())) {
                    if (!mapCity.containsKey(bean.getCityCode())) {
                        mapCity.put(bean.getCityCode(), bean.getCityName());
                    }
                }
            }
            Set<Map.Entry<String, String>> entryCity = mapCity.entrySet();
            for (Map.Entry<String, String> cityEntry : entryCity) {
                CountryData.AreaBean cityBean = new CountryData.AreaBean(cityEntry.getKey(), cityEntry.getValue());
                cityListTemp.add(cityBean);
                List<CountryData.AreaBean> countryListTemp = new ArrayList<>();
                Map<String, String> mapCountry = new LinkedHashMap<String, String>();

                // Districts are gathered by matching the city code alone, without also checking
                // the province code.
                for (AreaBean bean : areaBeanList) {
                    if (bean.getCityCode().equals(cityEntry.getKey())) {
                        if (!mapCountry.containsKey(bean.getCountryCode())) {
                            mapCountry.put(bean.getCountryCode(), bean.getCountryName());
                        }
                    }
                }
                Set<Map.Entry<String, String>> entryCountry = mapCountry.entrySet();
                for (Map.Entry<String, String> countryEntry : entryCountry) {
                    CountryData.AreaBean countryBean = new CountryData.AreaBean(countryEntry.getKey(), countryEntry.getValue());
                    countryListTemp.add(countryBean);
                }
                // Each district list is added at the same index as its city in cityListTemp, which
                // keeps the two levels aligned.
                options2ItemsTemp.add(countryListTemp);
            }
            options3Items.add(options2ItemsTemp);
            options2Items.add(cityListTemp);
        }

        OptionsPickerView pickerView = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Stores the codes that getExsit and submit require, then writes the display names
                // to the address field in the same format as the selection screen.
                province = options1Items.get(options1).getAreaId();
                city = options2Items.get(options1).get(option2).getAreaId();
                area = options3Items.get(options1).get(option2).get(options3).getAreaId();
                mCurrentProviceName = options1Items.get(options1).getAreaName();
                mCurrentCityName = options2Items.get(options1).get(option2).getAreaName();
                mCurrentDistrictName = options3Items.get(options1).get(option2).get(options3).getAreaName();
                // 这里设置给表
                etAddress.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);
            }
        })
                .setSubmitColor(getResources().getColor(R.color.c_blue1))
                .setCancelColor(getResources().getColor(R.color.c_blue1))
                .isRestoreItem(true)
                .build();
        // The picker is rebuilt and its lists are re-read from storage on every tap of the address
        // field.
        pickerView.setPicker(options1Items, options2Items, options3Items);
        pickerView.show();
    }
}
