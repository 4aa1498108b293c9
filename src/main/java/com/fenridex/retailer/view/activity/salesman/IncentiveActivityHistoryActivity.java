/*
 * Lists the incentive activity entries with status ids 2 and 3 for a date range, filters them by
 * typed text, and opens a detail screen for a tapped row. initView fills in a default range and
 * sets up the adapter. Resuming, pulling to refresh and picking a date all call listActivity,
 * which posts the range to the server. A good reply is kept in allList and then filtered by the
 * search text into list, which backs the adapter. The isStart flag links onClick to the shared
 * date listener, so the tapped field decides which date the picker writes.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.salesman.bean.IncentiveActivityListData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Implements the adapter's item-click interface so that setListener can pass this activity as the
 * row-tap handler.
 */
public class IncentiveActivityHistoryActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the full result of the last good request. Only chooseData reads it, and it stays
     * untouched while the user types.
     */
    private List<IncentiveActivityListData.ReturnDataBean> allList = new ArrayList<>();
    /**
     * This is the same list object that initView hands to the adapter. Its contents are cleared
     * and refilled in place, followed by a notify, and the object is never replaced.
     */
    private List<IncentiveActivityListData.ReturnDataBean> list = new ArrayList<>();
    private TextView tv_start, tv_end;
    /**
     * Both dates are yyyy-MM-dd strings sent to the server as they are. They stay empty until
     * initView fills them.
     */
    private String endDate = "", startDate = "";//起始时间
    /**
     * Tells the shared date listener which field to write. onClick sets it just before it opens
     * the picker.
     */
    boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_incentive_history);
    }

    @Override
    public void onClick(View view) {
        // The flag has to be set before the dialog is shown, because the listener reads it only
        // when a date is chosen. Clicks on any other id do nothing.
        int id = view.getId();
        if (id == R.id.tv_end) {
            isStart = false;
            MyDialog.showDatePickerDialog(this, mDateSetListener).show();
        } else if (id == R.id.tv_start) {
            isStart = true;
            MyDialog.showDatePickerDialog(this, mDateSetListener).show();
        }
    }

    @Override
    protected void initView() {
        // Sets a back-arrow header with a null listener, so this screen has no right-hand header
        // action.
        setHeader(getStringById(R.string.menu_activity_approve_history), true, 0, R.drawable.ic_left_arrow, false, R.string.text_approve_history, 0, null);
        etSearch = editTextInit(R.id.etSearch);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter shows this view whenever list is empty, for example after a non-zero return
        // code or a search that matches nothing.
        View v_empty = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActivityAdapter(R.layout.item_incentive_activity);
        adapter.setEmptyView(v_empty);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(list);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        // The default range runs from getLastMonth to today. The end date uses the same yyyy-MM-dd
        // pattern that onDateSet builds, so the first request already has both dates.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months count from zero, so one is added, and then month and day are
            // padded to two digits. Example: month index 8 and day 5 become 9, then "09" and "05",
            // giving year-09-05.
            month = month + 1;
            String month_format = month + "";
            String date_format = dayOfMonth + "";
            if (String.valueOf(month).length() == 1) {
                month_format = "0" + month;
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                date_format = "0" + dayOfMonth;
            }
            // Only the field chosen by isStart changes. Nothing checks that the start date comes
            // before the end date, so the server gets whatever was picked.
            if (isStart) {
                startDate = year + "-" + month_format + "-" + date_format;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month_format + "-" + date_format;
                tv_end.setText(endDate);
            }
            // Every pick reloads at once with the new range, without a separate confirm step.
            listActivity();
        }
    };

    @Override
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

        // Row taps go to onItemClick. A pull-to-refresh repeats the request with the dates
        // currently stored.
        adapter.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listActivity();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the rows again from allList on the device, with no
                // network request.
                chooseData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the detail screen, so the list shows
        // what the server returns at that moment.
        listActivity();
    }

    private void listActivity() {
        // The request carries the stored user name and password, the status filter and both dates.
        AjaxParams param = new AjaxParams();
        param.put("username", MyApp.getSharedUserName());
        param.put("password", MyApp.getSharedPassword());
        // Asks for status ids 2 and 3, where the pending list screen asks for "1".
        param.put("statusId", "2,3");
        param.put("startDate", startDate);
        param.put("endDate", endDate);
        FinalHttp finalHttp = new FinalHttp();
        // A new FinalHttp is created for each call, and its timeout is set to 90000 before the
        // post.
        finalHttp.configTimeout(90000);
        finalHttp.post("https://rtci-reward.example//api/rtci/listActivity", param, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner is turned on here, not only by the swipe gesture, so date picks and
                // resumes show it too. Both onSuccess and onFailure turn it off.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Object o) {
                swipeRefreshLayout.setRefreshing(false);
                super.onSuccess(o);
                // The whole body is parsed with Gson. A returnCode of "0" is the only value
                // treated as success.
                IncentiveActivityListData data = new Gson().fromJson(o.toString(), IncentiveActivityListData.class);
                // Both lists are emptied before the return code is checked. A code other than "0"
                // leaves the screen empty and toasts returnMsg. Text already in etSearch is
                // reapplied to the new data.
                list.clear();
                allList.clear();
                if ("0".equals(data.getReturnCode())) {
                    list.addAll(data.getReturnData());
                } else {
                    MyDialog.showToast(getApplication(), data.getReturnMsg());
                }
                adapter.notifyDataSetChanged();
                // allList is copied from list before chooseData runs, because chooseData rebuilds
                // list from allList. Reversing the two would empty the screen. Example: 5 rows
                // come back and the search text matches 2 of them, so allList keeps 5 and list
                // shows 2.
                allList.addAll(list);
                chooseData(etSearch.getText().toString());
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorNo) {
                swipeRefreshLayout.setRefreshing(false);
                // Shows errorNo as a toast. Neither list is changed, so the rows from the previous
                // load stay on screen.
                MyDialog.showToast(getApplication(), errorNo);
                super.onFailure(t, strMsg, errorNo);
            }
        });
    }

    /**
     * Keeps, in their original order, the beans whose customer code, customer name or activity
     * name contains key. The match is case-sensitive, and an empty key keeps every row because
     * contains("") is true.
     */
    private void chooseData(String key) {
        List<IncentiveActivityListData.ReturnDataBean> d = new ArrayList<>();
        for (IncentiveActivityListData.ReturnDataBean bean : allList) {
            if (bean.getCustomerCode().contains(key) || bean.getCustomerName().contains(key) || bean.getName().contains(key)) {
                d.add(bean);
            }
        }
        // The results are collected in d first, and then the adapter's list object is refilled and
        // notified.
        list.clear();
        list.addAll(d);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position points into the filtered list, so the tapped bean is correct while a search is
        // active.
        IncentiveActivityListData.ReturnDataBean bean = list.get(position);
        Bundle bundle = new Bundle();
        // Passes the region, the participation id and the audit status id under the keys "region",
        // "id" and "stateId".
        bundle.putSerializable("region", bean.getRegion());
        bundle.putSerializable("id", bean.getParticipateId());
        bundle.putSerializable("stateId", bean.getAuditStatusId());
        openActivity(this, IncentiveActivityDetailActivity.class, bundle, false);
    }

    /**
     * Binds each bean to the item_incentive_activity layout, which the pending list screen also
     * uses.
     */
    class ActivityAdapter extends BaseQuickAdapter<IncentiveActivityListData.ReturnDataBean, BaseViewHolder> {
        public ActivityAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, IncentiveActivityListData.ReturnDataBean data) {
            helper.setText(R.id.tv_time, data.getParticipateTime());
            helper.setText(R.id.tv_organId, data.getCustomerCode());
            // Shows the activity period as the start time and end time joined by a separator.
            helper.setText(R.id.tv_activity_date, data.getStartTime() + "——" + data.getEndTime());
            helper.setText(R.id.tv_activity_area, data.getRegion());
            helper.setText(R.id.tv_activity_name, data.getName());
            // This screen fills in the audit status name, while the pending list screen hides that
            // row.
            helper.setText(R.id.tv_approve_state, data.getAuditStatusName());
            helper.setText(R.id.tv_organName, data.getCustomerName());
        }
    }
}
