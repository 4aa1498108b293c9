/*
 * Lists target bonus detail rows per organisation for a chosen year and optional customer, and
 * totals their points beside a target value passed in by the caller. onCreate reads the year and
 * target extras, and initView seeds the year field with that year or the current one before
 * running query. query runs again whenever a year is picked in the dialog or a customer comes back
 * from the selection screen. mHandler passes the JSON reply to showData, which rebuilds the shared
 * group and child lists, sums the children's points into the total and refreshes the
 * always-expanded list.
 */
package com.fenridex.retailer.view.activity.integral;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 目标积分明细
 */
@SuppressLint("DefaultLocale")
public class TargetIntegralDetailActivity extends AppBaseActivity {
    /**
     * Request code for the customer selection screen; onActivityResult handles only results that
     * carry it.
     */
    public final static int RequestCode_Customer = 0;

    public static final String PARAM_YEAR = "PARAM_YEAR";
    public static final String PARAM_TARGET_INTEGRAL = "PARAM_TARGET_INTEGRAL";

    /**
     * Both stay null when the activity starts without an intent or without these extras.
     */
    protected String param_year;
    protected String param_target_integral;

    private EditText etDate;
    private EditText etCustomer;
    private ExpandableListView elData;
    private BaseExpandableListAdapter adapter;
    private List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();
    private TextView tvTotalIntegral, tvTargetIntegral;
    /**
     * Starts empty, so queries sent before a customer is chosen carry an empty organId.
     */
    private String mCustomerId = "";
    private String mCustomerName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setLayout(R.layout.activity_target_integral_detail);
    }

    protected void initParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        param_year = intent.getStringExtra(PARAM_YEAR);
        param_target_integral = intent.getStringExtra(PARAM_TARGET_INTEGRAL);
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.menu_item_target_integral_detail), true, 0, R.drawable.ic_left_arrow, false, 0,
                0, null);

        etDate = editTextInit(R.id.etDate);
        etCustomer = editTextInit(R.id.etCustomer);
        elData = expandableListViewInit(R.id.elData);
        tvTotalIntegral = textViewInit(R.id.tvTotalIntegral);
        tvTargetIntegral = textViewInit(R.id.tvTargetIntegral);
        tvTotalIntegral.setText("0");
        // The total starts at 0 until a reply arrives; the target is shown as passed in, and blank
        // if the extra was absent.
        tvTargetIntegral.setText(param_target_integral);

        // Consuming group clicks keeps the groups that the adapter expands from being collapsed.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // A year passed by the caller wins; otherwise the current year in four digits is used, so
        // the first query has a year to send.
        if (!StringHelper.isNullOrEmpty(param_year)) {
            etDate.setText(param_year);
        } else {
            etDate.setText(DateTimeHelper.formatDate("yyyy", new Date()));
        }

        adapter = new MyExpandableListAdapter(this, R.layout.activity_target_integral_detail_item,
                R.layout.activity_target_integral_detail_child_item);
        elData.setAdapter(adapter);
        query();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick replaces mCustomerId and mCustomerName and re-queries; a
        // cancelled pick keeps the previous customer. Other request codes go to the base class.
        switch (requestCode) {
            case RequestCode_Customer:
                if (resultCode == RESULT_OK) {
                    OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
                    mCustomerId = organBean.getId();
                    mCustomerName = organBean.getName();
                    etCustomer.setText(mCustomerName);
                    query();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void setListener() {
        etDate.setOnClickListener(this);
        etCustomer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etDate:
                MyDialog.showYearDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.etCustomer:
                SelectCustomerUtils.selectCustomer(this, "1", RequestCode_Customer);
                break;
            default:
                break;
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Month and day arguments are ignored, so the field holds only the year as text.
            etDate.setText(String.valueOf(year));
            query();
        }
    };

    private void query() {
        // The query is skipped with a toast only when both the year and customer fields are blank
        // after trimming.
        if (etDate.getText().toString().trim().equals("") && etCustomer.getText().toString().trim().equals("")) {
            MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
            return;
        }

        // No type parameter is sent here; year is the raw field text and organId is the chosen
        // customer id or an empty string.
        Map<String, String> param = new MapUtil()
                .addKeyValuePair("Username", getUserName())
                .addKeyValuePair("Password", getPassword())
                .addKeyValuePair("IMEI_number", getIMEI())
                .addKeyValuePair("year", etDate.getText().toString())
                .addKeyValuePair("organId", mCustomerId)
                .build();

        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryBonusTargetDetailAction.do");
        runnable.setParams(param);
        // mHandler dismisses this dialog on any reply.
        MyDialog.showProgressDialog(this, "",
                "\u6b63\u5728\u67e5\u8be2\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    private void showData(String data) {
        for (Map<String, Object> map : groupList) {
            map.clear();
        }
        groupList.clear();
        for (List<Map<String, Object>> list : childList) {
            list.clear();
        }
        childList.clear();

        // Running sum of every child's bonusPoint across all groups; e.g. two groups with children
        // worth 30, 12 and 8 give a total of 50.
        int integral = 0;
        if (!StringHelper.isNullOrEmpty(data)) {
            JSONArray jsonarray = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = JSONHelper.getJSONObject(jsonarray, i);
                // Each array element becomes a group, and a matching child list is added even when
                // details is absent, keeping childList index-aligned with groupList.
                groupList.add(createGroupMap(jsonobject));

                List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
                childList.add(child);

                JSONArray childarray = JSONHelper.getJSONArray(jsonobject, "details");
                if (null != childarray) {
                    for (int j = 0; j < childarray.length(); j++) {
                        jsonobject = JSONHelper.getJSONObject(childarray, j);
                        Map<String, Object> map = createChildMap(jsonobject);
                        child.add(map);
                        // The point string stored in the map is converted with NumberHelper.toInt,
                        // so the total adds up the same values the rows display.
                        integral += NumberHelper.toInt(map.get("integral"));
                    }
                }
            }
        }
        // Written even when data is null or empty, which resets the total to 0.
        tvTotalIntegral.setText(String.valueOf(integral));

        adapter.notifyDataSetChanged();
    }

    /**
     * Groups show only the organisation name.
     */
    private Map<String, Object> createGroupMap(JSONObject jsonobject) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("organName", JSONHelper.getString(jsonobject, "organName"));
        return map;
    }

    private Map<String, Object> createChildMap(JSONObject jsonobject) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("productName", JSONHelper.getString(jsonobject, "productName"));
        map.put("count", JSONHelper.getString(jsonobject, "spec"));// 规格
        map.put("activeCount", JSONHelper.getString(jsonobject, "amount"));// 活动进货单位数
        map.put("integral", JSONHelper.getString(jsonobject, "bonusPoint"));// 活动积分
        return map;
    }

    public class MyExpandableListAdapter extends SimpleExpandableListAdapter {
        public MyExpandableListAdapter(Context context, int groupLayout, int childLayout) {
            // Keys map by position onto view ids; the lists passed are the same groupList and
            // childList objects that showData rebuilds in place.
            super(context, groupList, groupLayout,
                    new String[]{"organName"}, new int[]{R.id.tvOrganName},
                    childList, childLayout, new String[]{"productName", "count", "activeCount", "integral"},
                    new int[]{R.id.tvProductName, R.id.tvCount, R.id.tvActiveCount, R.id.tvIntegral});
        }

        /**
         * Expanding all groups after every refresh, together with the consumed group clicks, keeps
         * the list permanently open.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            for (int i = 0; i < getGroupCount(); i++) {
                elData.expandGroup(i);// 默认全部展开
            }
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            // what 0 holds a String[] of toast text and JSON data; -1 and -2 hold a String[] whose
            // first entry is the toast, after showData(null) clears the list and total; -9 holds a
            // plain String and leaves the list as it was.
            switch (msg.what) {
                case 0:
                    String[] aResultS = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), aResultS[0]);
                    showData(aResultS[1]);
                    break;
                case -2:
                case -1:
                    showData(null);
                    String[] aResultF = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), aResultF[0]);
                    break;
                case -9:
                    MyDialog.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage still run.
            return false;
        }
    });
}
