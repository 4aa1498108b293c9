/*
 * Lets the user pick a customer from a list that is refreshed from the server each time the screen
 * opens, or switch to ScanCustomerActivity to pick one by barcode. queryCustomers runs in the
 * background: it clears the user's stored organs, downloads types 1, 2 and 3 through saveOrgan,
 * then reads back the rows of the requested customer type. On the UI thread those rows become maps
 * in allMapList. filterCustomers copies the maps that match the search box into mapList, which the
 * adapter shows. A tapped row and a scan result both go through onCustomerChoosed, which returns
 * the code, name and info on the launching intent.
 */
package com.fenridex.retailer.view.activity;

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
import android.widget.Toast;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.database.service.OrganService;
import com.fenridex.retailer.suppport.common.AWorker;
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

public class SelectBDActivity extends AppBaseActivity {

    /**
     * These keys have the same values as ScanCustomerActivity's, so a caller can read results from
     * either screen with one set of keys.
     */
    public static final String DATA_CUSTOMER_INFO = "DATA_CUSTOMER_INFO";
    public static final String DATA_CUSTOMER_CODE = "DATA_CUSTOMER_CODE";
    public static final String DATA_CUSTOMER_NAME = "DATA_CUSTOMER_NAME";

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_TITLE_SCAN = "PARAM_TITLE_SCAN";
    public static final String PARAM_SCAN_VISIBLE = "PARAM_SCAN_VISIBLE";
    public static final String PARAM_CUSTOMER_TYPE = "PARAM_CUSTOMER_TYPE";

    public static final int RequestCode_Scan = 0;

    private String param_title;
    private String param_title_scan;
    private boolean param_scan_visible = true;
    private String param_customer_type;

    private EditText etSearch;
    private ListView lvCustomer;

    private BaseAdapter adapter;
    private List<Map<String, Object>> allMapList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing customer type becomes an empty string, which is passed unchanged to
        // getOrganListByType and to the scanner.
        initParams();
        setLayout(R.layout.activity_customer_choose);
    }

    protected void initParams() {
        Intent it = getIntent();
        if (it == null) return;

        param_title = it.getStringExtra(PARAM_TITLE);
        param_title_scan = it.getStringExtra(PARAM_TITLE_SCAN);
        param_scan_visible = it.getBooleanExtra(PARAM_SCAN_VISIBLE, true);
        param_customer_type = it.getStringExtra(PARAM_CUSTOMER_TYPE);
        if (param_customer_type == null) param_customer_type = "";
    }

    @Override
    protected void initView() {
        String defaultTitle = getString(R.string.module_item_customer_choose_receive);
        // The header gets a scan icon with this activity as its listener, so clicks on it reach
        // onClick.
        setHeader(!StringHelper.isNullOrEmpty(param_title) ? param_title : defaultTitle, true, 0,
                R.drawable.ic_left_arrow, false, 0, R.drawable.ic_scan, this);

        etSearch = editTextInit(R.id.etSearch);
        lvCustomer = listViewInit(R.id.lvCustomer);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterCustomers(s.toString());
            }
        });

        // The adapter wraps mapList itself, so filterCustomers updates the display by refilling
        // that list and calling notifyDataSetChanged.
        adapter = new CustomerAdapter(this, mapList, R.layout.item_choose_bd);
        lvCustomer.setAdapter(adapter);

        lvCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = mapList.get(position);
                // Rows come from createMap, so code holds the organ id. Info joins the type name
                // and the address with two spaces.
                String code = (String) map.get("code");
                String name = (String) map.get("name");
                String info = (String) map.get("typeName") + "  " + (String) map.get("address");
                onCustomerChoosed(code, name, info);
            }
        });

        // queryCustomers must run last, because its first filterCustomers call reads etSearch and
        // notifies the adapter, and both have to exist by then.
        queryCustomers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCustom:
                Bundle bundle = new Bundle();
                // The scanner gets this screen's scan title, a hidden select button so it cannot
                // open a chooser of its own, and the same customer type for its lookups.
                bundle.putString(ScanCustomerActivity.PARAM_TITLE, param_title_scan);
                bundle.putBoolean(ScanCustomerActivity.PARAM_SELECT_BUTTON_VISIBLE, false);
                bundle.putString(ScanCustomerActivity.PARAM_CUSTOMER_TYPE, param_customer_type);

                openActivityForResult(this, ScanCustomerActivity.class, RequestCode_Scan, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result is passed on unchanged. Cancelling the scanner leaves this list open, and
        // the branch returns without calling super.
        if (requestCode == RequestCode_Scan) {
            if (resultCode == RESULT_OK) {
                String customerCode = data.getStringExtra(ScanCustomerActivity.DATA_CUSTOMER_CODE);
                String customerName = data.getStringExtra(ScanCustomerActivity.DATA_CUSTOMER_NAME);
                String customerInfo = data.getStringExtra(ScanCustomerActivity.DATA_CUSTOMER_INFO);
                onCustomerChoosed(customerCode, customerName, customerInfo);
            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCustomerChoosed(String customerCode, String customerName, String customerInfo) {
        // As in ScanCustomerActivity, the launching intent is sent back as the result, together
        // with its original extras.
        Intent it = getIntent();
        it.putExtra(DATA_CUSTOMER_CODE, customerCode);
        it.putExtra(DATA_CUSTOMER_NAME, customerName);
        it.putExtra(DATA_CUSTOMER_INFO, customerInfo);
        setResult(RESULT_OK, it);
        finish();
    }

    public void queryCustomers() {
        // Clearing allMapList and refiltering empties the visible list at once, so stale rows are
        // not shown while the reload runs.
        allMapList.clear();
        filterCustomers();

        AWorker task = new AWorker(this) {
            private List<OrganBean> organs;
            private String errorMsg;

            @Override
            protected Object doInBackground(Object... params) {
                // All of this user's organs are deleted before the downloads. If a type's download
                // fails, that type has no local rows afterwards, and the first error message
                // from saveOrgan is shown to the user once loading ends.
                OrganService.delete(SelectBDActivity.this, SelectBDActivity.this.getUserName());
                String msg1 = saveOrgan("1");
                String msg2 = saveOrgan("2");
                String msg3 = saveOrgan("3");
                // The first failure is the one reported. For example, if types 1, 2 and 3 return
                // null, "A" and "B", errorMsg is "A".
                errorMsg = msg1 != null ? msg1 : (msg2 != null ? msg2 : msg3);
                organs = OrganService.getOrganListByType(getContext(), param_customer_type,
                        SelectBDActivity.this.getUserName());
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // organs is filled in the background, but allMapList is only filled here, after
                // that work ends. The refilter then applies whatever is already typed in the
                // search box.
                if (organs != null) {
                    for (OrganBean organBean : organs) {
                        allMapList.add(createMap(organBean));
                    }
                }
                filterCustomers();
                if (errorMsg != null) {
                    Toast.makeText(SelectBDActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        };
        // A progress dialog with a loading message is shown while the task runs.
        task.setProgressDialogTips("正在加载客户列表...");
        task.setNeedNetwork(false);
        task.setShowProgressDialogTips(true);
        task.execute();
    }

    public void filterCustomers() {
        filterCustomers(etSearch.getText().toString());
    }

    public void filterCustomers(String keyword) {
        // The keyword and the name, code, mobile and address fields are all lowercased, with null
        // fields treated as empty, so matching ignores case. A null or empty keyword keeps every
        // row. For example, "AB" becomes "ab" and keeps a customer named "Abc Store".
        if (keyword != null) {
            keyword = keyword.toLowerCase();
        }
        mapList.clear();
        for (Map<String, Object> map : allMapList) {
            String name = (String) map.get("name");
            String code = (String) map.get("code");
            String mobile = (String) map.get("mobile");
            String address = (String) map.get("address");

            name = name == null ? "" : name.toLowerCase();
            code = code == null ? "" : code.toLowerCase();
            mobile = mobile == null ? "" : mobile.toLowerCase();
            address = address == null ? "" : address.toLowerCase();

            if (StringHelper.isNullOrEmpty(keyword)
                    || name.contains(keyword)
                    || code.contains(keyword)
                    || mobile.contains(keyword)
                    || address.contains(keyword)) {
                mapList.add(map);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * These map keys are the ones read by filterCustomers, the row click handler and
     * CustomerAdapter, and code holds the organ's id.
     */
    private Map<String, Object> createMap(OrganBean organBean) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", organBean.getId());
        map.put("name", organBean.getName());
        map.put("mobile", organBean.getMobile());
        map.put("address", organBean.getAddress());
        map.put("typeName", organBean.getTypeName());
        return map;
    }

    @Override
    protected void setListener() {
    }

    private class CustomerAdapter extends SimpleAdapter {
        public CustomerAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
            // Only code and name are bound, to tvId and tvName. Mobile, address and typeName are
            // kept for searching and for the result.
            super(context, data, resource, new String[]{"code", "name"}, new int[]{R.id.tvId, R.id.tvName});
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            return view;
        }
    }

    /**
     * Returns null on success and a message for the user on failure. An empty response gives a
     * no-response message, and a negative returnCode gives a message ending in the server's
     * returnMsg. The exception is -2, which returns null without inserting anything for that type.
     * Otherwise returnData is stored under this type and the user's name.
     */
    private String saveOrgan(String type) {
        String url = MyApp.getFullUrl("queryOrganAction.do");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each request carries the login name, the stored password, the device IMEI and the organ
        // type being downloaded.
        params.add(new BasicNameValuePair("Username", MyApp.getLoginName()));
        params.add(new BasicNameValuePair("Password", MyApp.getSharedPassword()));
        params.add(new BasicNameValuePair("IMEI_number", MyApp.getIMEI()));
        params.add(new BasicNameValuePair("type", type));

        String json = CloudHelper.getStringDataOfCloudByPost(url, params, "UTF-8");
        if (StringHelper.isNullOrEmpty(json)) {
            return "下载机构信息失败，服务器无响应";
        }
        JSONObject jsonObj = JSONHelper.getJSONObject(json);
        int code = JSONHelper.getInt(jsonObj, "returnCode");
        String msg = JSONHelper.getString(jsonObj, "returnMsg");
        if (code == -2) {
            return null;
        }
        if (code < 0) {
            return "下载机构信息失败，" + msg;
        }
        JSONArray dataArray = JSONHelper.getJSONArray(jsonObj, "returnData");
        OrganService.insert(this, dataArray, type, getUserName());
        return null;
    }
}
