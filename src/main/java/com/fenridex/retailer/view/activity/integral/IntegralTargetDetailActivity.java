/*
 * Shows a read-only, fully expanded two-level list of target bonus details for one customer and
 * year passed in as intent extras. initView fills the header fields and starts query, which sends
 * the request on a background executor through BaseRunnable. The reply comes back as a Message to
 * mHandler, whose success branch hands the JSON text to showData. showData rebuilds groupList and
 * childList in place, and the adapter was built over those same list objects, so
 * notifyDataSetChanged is enough to redraw; the adapter's override then expands every group.
 */
package com.fenridex.retailer.view.activity.integral;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 积分达标详情 */
public class IntegralTargetDetailActivity extends AppBaseActivity {
    private BaseExpandableListAdapter adapter;

    private ExpandableListView elData;

    /**
     * One map per top-level record; the adapter holds this exact list, so it is cleared and
     * refilled but never reassigned.
     */
    private List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();

    /**
     * Entry i holds the detail rows of group i; showData adds one list per group, even an empty
     * one, so both lists stay index-aligned.
     */
    private List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();

    private TextView tvCustomerName;

    private TextView tvYear;

    /**
     * Intent extras read in initView and again in query; they are expected to hold customerName,
     * year and customerId.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_integral_target_detail);
    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        setHeader(getStringById(R.string.menu_item_integral_target_detail), true, 0, R.drawable.ic_left_arrow, false, 0,
                0, null);

        mBundle = getIntent().getExtras();
        tvCustomerName = textViewInit(R.id.tvCustomerName);
        tvYear = textViewInit(R.id.tvYear);
        elData = expandableListViewInit(R.id.elData);

        // Consuming every group click stops the user from collapsing the groups that the adapter
        // expands after each refresh.
        elData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;// 返回true 分组不能 伸缩
            }
        });
        // Created before any data exists; it binds to the still-empty groupList and childList that
        // showData fills later.
        adapter = new MyExpandableListAdapter(this, R.layout.activity_integral_target_detail_item,
                R.layout.activity_integral_target_detail_child_item);
        elData.setAdapter(adapter);

        tvCustomerName.setText(mBundle.getString("customerName"));
        tvYear.setText(mBundle.getString("year"));
        query();
    }

    private void query() {
        String customerId = mBundle.getString("customerId");
        String year = mBundle.getString("year");
        // Sends the login credentials, the IMEI_number value, the year extra as year, the
        // customerId extra as organId and the fixed type value 2.
        Map<String, String> params = new MapUtil().addKeyValuePair("Username", getUserName())
                .addKeyValuePair("Password", getPassword()).addKeyValuePair("IMEI_number", getIMEI())
                .addKeyValuePair("year", year).addKeyValuePair("organId", customerId).addKeyValuePair("type", "2")
                .build();

        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("queryBonusTargetDetailAction.do");
        runnable.setParams(params);
        // The dialog stays up until mHandler receives a message, because its callback dismisses it
        // first.
        MyDialog.showProgressDialog(this, "",
                "\u6b63\u5728\u67e5\u8be2\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    private void showData(String data) {
        // Each old map and child list is emptied before the outer lists are cleared, so a reply
        // with empty data leaves an empty list on screen.
        for (Map<String, Object> map : groupList) {
            map.clear();
        }
        groupList.clear();
        for (List<Map<String, Object>> list : childList) {
            list.clear();
        }
        childList.clear();

        if (!StringHelper.isNullOrEmpty(data)) {
            // Each element of the top-level array becomes one group, and its details array, when
            // present, becomes that group's children; e.g.
            // [{organName:A,details:[p1,p2]},{organName:B}] gives group A with two children and
            // group B with none.
            JSONArray jsonarray = JSONHelper.getJSONArray(data);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = JSONHelper.getJSONObject(jsonarray, i);
                groupList.add(createGroupMap(jsonobject));

                List<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
                childList.add(child);

                JSONArray childarray = JSONHelper.getJSONArray(jsonobject, "details");
                if (null != childarray) {
                    for (int j = 0; j < childarray.length(); j++) {
                        jsonobject = JSONHelper.getJSONObject(childarray, j);
                        child.add(createChildMap(jsonobject));
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private Map<String, Object> createGroupMap(JSONObject jsonobject) {
        Map<String, Object> map = new HashMap<>();
        map.put("organName", JSONHelper.getString(jsonobject, "organName"));
        // The status column is filled from the record's year field.
        map.put("status", JSONHelper.getString(jsonobject, "year"));
        map.put("curIntegral", JSONHelper.getString(jsonobject, "curBonusPoint"));
        return map;
    }


    /**
     * Builds one product row; each value stays the string returned by JSONHelper.getString.
     */
    private Map<String, Object> createChildMap(JSONObject jsonobject) {
        Map<String, Object> map = new HashMap<>();
        map.put("productName", JSONHelper.getString(jsonobject, "productName"));
        map.put("count", JSONHelper.getString(jsonobject, "spec"));// 规格
        map.put("activeCount", JSONHelper.getString(jsonobject, "amount"));// 活动进货单位数
        map.put("integral", JSONHelper.getString(jsonobject, "bonusPoint"));
        return map;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            // what 0 carries a String[] of toast text and JSON data; -1 and -2 carry a String[]
            // whose first entry is shown; -9 carries a plain String. On failure the rows already
            // shown stay in place.
            switch (msg.what) {
                case 0:
                    String[] aResultS = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), aResultS[0]);
                    showData(aResultS[1]);
                    break;
                case -2:
                case -1:
                    String[] aResultF = (String[]) msg.obj;
                    MyDialog.showToast(getBaseContext(), aResultF[0]);
                    break;
                case -9:
                    MyDialog.showToast(getApplicationContext(), (String) msg.obj);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * 设置监听
     */
    @Override
    protected void setListener() {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {

    }

    public class MyExpandableListAdapter extends SimpleExpandableListAdapter {
        public MyExpandableListAdapter(Context context, int groupLayout, int childLayout) {
            // Each key array lines up by position with its view id array, e.g. curIntegral fills
            // R.id.tvCurIntegral; a key missing from a map leaves that view blank.
            super(context, groupList, groupLayout,
                    new String[]{"organName", "status", "curIntegral"}, new int[]{R.id.tvOrganName, R.id.tvStatus,
                    R.id.tvCurIntegral}, childList, childLayout, new String[]{"productName",
                    "count", "activeCount", "integral"}, new int[]{R.id.tvProductName, R.id.tvCount,
                    R.id.tvActiveCount, R.id.tvIntegral});
        }

        /**
         * Expanding here, after the base refresh, leaves all groups open after every data change
         * without callers doing it.
         */
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            for (int i = 0; i < getGroupCount(); i++) {
                elData.expandGroup(i);// 默认全部展开
            }
        }

        /**
         * Child rows never react to selection, so the list stays display-only.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

    }
}
