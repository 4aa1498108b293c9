/*
 * Lets the user choose a customer, either from a searchable list or through a scan screen, and
 * returns its code, name and info on the launching intent. Intent extras set the title, the scan
 * screen's title, whether the scan entry shows, and an optional customer type. queryCustomers
 * empties the local organisation table for the user and downloads types 1 to 3 into it on a
 * worker. It then reads the rows back into allMapList. filterCustomers copies the matching entries
 * into mapList, the list the adapter displays. List taps and scan results both end in
 * onCustomerChoosed, which sets the result and finishes.
 */
package com.fenridex.retailer.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1,选择客户；2,扫码；3,搜索
 */
public class CustomerChooseActivity extends AppBaseActivity {

    /**
     * Keys of the extras read from the launching intent in initParams.
     */
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_SCAN_VISIBLE = "PARAM_SCAN_VISIBLE";
    public static final String PARAM_TITLE_SCAN = "PARAM_TITLE_SCAN";
    public static final String PARAM_CUSTOMER_TYPE = "PARAM_CUSTOMER_TYPE";

    /**
     * Keys of the result extras; onActivityResult also reads them from the scan screen's result,
     * so that screen must return the same keys.
     */
    public static final String DATA_CUSTOMER_CODE = "DATA_CUSTOMER_CODE";
    public static final String DATA_CUSTOMER_NAME = "DATA_CUSTOMER_NAME";
    public static final String DATA_CUSTOMER_INFO = "DATA_CUSTOMER_INFO";

    public static final int RequestCode_Scan = 0;

    private String param_title;
    private String param_title_scan;
    private String param_customer_type;
    /**
     * Defaults to showing the scan entry; initParams keeps the same default when the extra is
     * absent.
     */
    private boolean param_scan_visible = true;
    private EditText etSearch;
    private ListView lvCustomer;
    private BaseAdapter adapter;

    /**
     * allMapList holds every loaded customer; mapList is the filtered subset bound to the adapter
     * and is rebuilt in place so the adapter's reference stays valid.
     */
    private List<Map<String, Object>> allMapList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setLayout(R.layout.activity_customer_choose);
    }

    /**
     * A missing customer type becomes an empty string, which means all types both when reading the
     * table and when passed on to the scan screen.
     */
    protected void initParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        param_title = intent.getStringExtra(PARAM_TITLE);
        param_title_scan = intent.getStringExtra(PARAM_TITLE_SCAN);
        param_scan_visible = intent.getBooleanExtra(PARAM_SCAN_VISIBLE, true);
        param_customer_type = intent.getStringExtra(PARAM_CUSTOMER_TYPE);
        if (param_customer_type == null) {
            param_customer_type = "";
        }
    }

    @Override
    protected void initView() {
        // 未传入标题时使用默认标题
        String title = getString(R.string.module_item_customer_choose_receive);
        // Falls back to the string resource title when no title extra was given or it is empty.
        title = StringHelper.isNullOrEmpty(param_title) ? title : param_title;
        setHeader(title, true, 0, R.drawable.ic_left_arrow, false, 0, R.drawable.ic_scan, this);
        // Hiding tvCustom removes the entry to the scan screen that onClick handles.
        if (!param_scan_visible) {
            findViewById(R.id.tvCustom).setVisibility(View.GONE);
        }

        etSearch = editTextInit(R.id.etSearch);
        lvCustomer = listViewInit(R.id.lvCustomer);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each edit re-filters the in-memory list only; no network request is made.
                filterCustomers(text.toString());
            }
        });

        // The adapter is bound to mapList, so filtering changes what it shows without creating a
        // new adapter.
        adapter = new CustomerAdapter(this, mapList, R.layout.activity_customer_choose_item);
        lvCustomer.setAdapter(adapter);

        lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View source, int position, long id) {
                // position indexes mapList, the filtered list on screen, not allMapList. info
                // joins typeName and address with two spaces, e.g. "Store" and "Main St" give
                // "Store  Main St".
                Map<String, Object> map = mapList.get(position);
                String code = (String) map.get("code");
                String name = (String) map.get("name");
                String info = (String) map.get("typeName") + "  " + (String) map.get("address");
                onCustomerChoosed(code, name, info);
            }
        });

        queryCustomers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCustom) {
            Bundle bundle = new Bundle();
            // Passes the scan title, hides that screen's select button and forwards the customer
            // type, using the same key strings as this activity's own constants.
            bundle.putString("PARAM_TITLE", param_title_scan);
            bundle.putBoolean("PARAM_SELECT_BUTTON_VISIBLE", false);
            bundle.putString("PARAM_CUSTOMER_TYPE", param_customer_type);
            openActivityForResult(this, ScanCustomerActivity.class, RequestCode_Scan, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are handled here and never reach super; other request codes go to super.
        if (requestCode == RequestCode_Scan) {
            if (resultCode == Activity.RESULT_OK) {
                String customerCode = data.getStringExtra(DATA_CUSTOMER_CODE);
                String customerName = data.getStringExtra(DATA_CUSTOMER_NAME);
                String customerInfo = data.getStringExtra(DATA_CUSTOMER_INFO);
                onCustomerChoosed(customerCode, customerName, customerInfo);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setListener() {

    }

    /**
     * Puts the three values on the launching intent itself and returns it, so any extras the
     * caller sent come back with the result.
     */
    protected void onCustomerChoosed(String customerCode, String customerName, String customerInfo) {
        Intent intent = getIntent();
        intent.putExtra(DATA_CUSTOMER_CODE, customerCode);
        intent.putExtra(DATA_CUSTOMER_NAME, customerName);
        intent.putExtra(DATA_CUSTOMER_INFO, customerInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void queryCustomers() {
        // Clearing and filtering first empties the visible list at once while the download runs.
        allMapList.clear();
        filterCustomers();
        AWorker worker = new AWorker(this) {
            private List<OrganBean> organs;
            private String errorMsg;

            @Override
            protected Object doInBackground(Object... params) {
                // 清空表
                OrganService.delete(CustomerChooseActivity.this, CustomerChooseActivity.this.getUserName());

                // 从网络获取客户
                String msg1 = saveOrgan("1");
                String msg2 = saveOrgan("2");
                String msg3 = saveOrgan("3");
                // The first non-null of the three messages wins; e.g. success for type 1 and
                // failures for types 2 and 3 show only the type 2 message.
                errorMsg = msg1 != null ? msg1 : (msg2 != null ? msg2 : msg3);
                // Types 1 to 3 are downloaded in turn after the table is cleared. A failed type is
                // simply absent rather than stale, and the first error message from saveOrgan is
                // shown once loading ends. An empty type reads every stored type for this user;
                // otherwise only that type is read.
                if (StringHelper.isNullOrEmpty(param_customer_type)) {
                    this.organs = OrganService.getOrganList(getContext(), CustomerChooseActivity.this.getUserName());
                } else {
                    this.organs = OrganService.getOrganList(getContext(), param_customer_type, CustomerChooseActivity.this.getUserName());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the main thread after doInBackground; if no list was read, allMapList
                // stays empty.
                if (this.organs != null) {
                    for (OrganBean organ : this.organs) {
                        allMapList.add(createMap(organ));
                    }
                }
                // Re-applies the current search text, so text typed while loading still filters
                // the new rows.
                filterCustomers();
                if (errorMsg != null) {
                    MyDialog.showToast(CustomerChooseActivity.this, errorMsg);
                }
                super.onPostExecute(result);
            }
        };
        worker.setProgressDialogTips("正在加载客户列表...");
        worker.setNeedNetwork(false);
        worker.setShowProgressDialogTips(true);
        worker.execute();
    }

    public void filterCustomers() {
        // Reads etSearch, so it may only be called after initView has created it and the adapter.
        String filter = etSearch.getText().toString();
        filterCustomers(filter);
    }

    /**
     * Case-insensitive substring match over name, code, mobile, address and organCode, with null
     * fields treated as empty. A null or empty filter keeps every entry. Example: filter "AB"
     * becomes "ab" and matches a name "Cabin".
     */
    public void filterCustomers(String filter) {
        if (filter != null) {
            filter = filter.toLowerCase();
        }

        mapList.clear();
        for (Map<String, Object> map : allMapList) {
            String name = (String) map.get("name");
            String code = (String) map.get("code");
            String mobile = (String) map.get("mobile");
            String address = (String) map.get("address");
            String organCode = (String) map.get("organCode");
            name = name == null ? "" : name.toLowerCase();
            code = code == null ? "" : code.toLowerCase();
            mobile = mobile == null ? "" : mobile.toLowerCase();
            address = address == null ? "" : address.toLowerCase();
            organCode = organCode == null ? "" : organCode.toLowerCase();

            if (StringHelper.isNullOrEmpty(filter)) {
                mapList.add(map);
            } else {
                boolean isMatched = name.contains(filter) || code.contains(filter) || mobile.contains(filter) || organCode.contains(filter) || address.contains(filter);
                if (isMatched) {
                    mapList.add(map);
                }
            }
        }

        // The adapter holds mapList itself, so it is notified after the list is rebuilt in place.
        adapter.notifyDataSetChanged();
    }

    private Map<String, Object> createMap(OrganBean organ) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", organ.getId());
        map.put("name", organ.getName());
        map.put("mobile", organ.getMobile());
        map.put("address", organ.getAddress());
        map.put("typeName", organ.getTypeName());
        // The organCode key holds the bean's person name; this value is shown in tvId and searched
        // as organCode.
        map.put("organCode", organ.getPersonName());
        return map;
    }

    /**
     * Called from the worker thread once per type. Returns null on success, or an error message
     * when the body is empty or the return code is negative. Code -2 also returns null with
     * nothing inserted, so it is not reported as an error. On success the returnData rows are
     * stored tagged with the type and user.
     */
    private String saveOrgan(String type) {
        String url = MyApp.getFullUrl("queryOrganAction.do");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Username", MyApp.getLoginName()));
        params.add(new BasicNameValuePair("Password", MyApp.getSharedPassword()));
        params.add(new BasicNameValuePair("IMEI_number", MyApp.getIMEI()));
        params.add(new BasicNameValuePair("type", type));

        String jsonString = CloudHelper.getStringDataOfCloudByPost(url, params, "UTF-8");
        if (StringHelper.isNullOrEmpty(jsonString)) {
            return "下载机构信息失败，服务器无响应";
        }

        JSONObject jo = JSONHelper.getJSONObject(jsonString);
        int returnCode = JSONHelper.getInt(jo, "returnCode");
        String returnMsg = JSONHelper.getString(jo, "returnMsg");

        if (returnCode == -2) {
            return null;
        }
        if (returnCode < 0) {
            return "下载机构信息失败，" + returnMsg;
        }

        JSONArray ja = JSONHelper.getJSONArray(jo, "returnData");
        OrganService.insert(this, ja, type, getUserName());

        return null;
    }

    /**
     * Maps organCode, name, mobile and address to four text views.
     */
    private class CustomerAdapter extends SimpleAdapter {

        public CustomerAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
            super(context, data, resource, new String[]{"organCode", "name", "mobile", "address"}, new int[]{R.id.tvId, R.id.tvName, R.id.tvPhoneNum, R.id.tvAddress});
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Visibility is set both ways on every bind, because a recycled row may still be
            // hidden from an earlier item.
            View view = super.getView(position, convertView, parent);

            TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            TextView tvPhoneNum = (TextView) view.findViewById(R.id.tvPhoneNum);
            // Address and phone rows are hidden when their text is blank after trimming.
            if (StringHelper.isNullOrEmpty(tvAddress.getText().toString().trim())) {
                tvAddress.setVisibility(View.GONE);
            } else {
                tvAddress.setVisibility(View.VISIBLE);
            }
            if (StringHelper.isNullOrEmpty(tvPhoneNum.getText().toString().trim())) {
                tvPhoneNum.setVisibility(View.GONE);
            } else {
                tvPhoneNum.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
