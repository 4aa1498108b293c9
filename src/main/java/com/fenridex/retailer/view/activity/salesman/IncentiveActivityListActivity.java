/*
 * Lists incentive activity entries with status id 1 for a date range, filters them by typed text,
 * and opens a detail screen for a tapped row. The header action opens the history screen.
 * Resuming, pulling to refresh and choosing a date each call listActivity. The server reply fills
 * allList, and chooseData copies the matching entries into list, which the adapter shows. The
 * isStart flag, set in onClick, tells the single date listener whether to update the start date or
 * the end date.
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
 * Acts as the row-tap handler for its adapter by implementing the item-click interface.
 */
public class IncentiveActivityListActivity extends AppBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The unfiltered rows from the latest good reply. Searching reads this list and never changes
     * it.
     */
    private List<IncentiveActivityListData.ReturnDataBean> allList = new ArrayList<>();
    /**
     * This object was passed to the adapter in initView, so every change is made in place and
     * followed by notifyDataSetChanged.
     */
    private List<IncentiveActivityListData.ReturnDataBean> list = new ArrayList<>();
    private TextView tv_start, tv_end;
    /**
     * These dates go out in the request exactly as stored, always in yyyy-MM-dd form once set.
     */
    private String endDate = "", startDate = "";//起始时间
    /**
     * Records which date field was tapped, so that onDateSet knows which one to update.
     */
    boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_incentive_list);
    }

    @Override
    public void onClick(View view) {
        // The flag has to be set before the picker opens, since the listener only reads it when a
        // date is chosen. Other view ids are ignored.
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
        // The header's right-hand action is enabled, and its click opens the history screen.
        setHeader(getStringById(R.string.str_menu_item_activity_approve), true, 0, R.drawable.ic_left_arrow, true, R.string.text_approve_history, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(IncentiveActivityListActivity.this, IncentiveActivityHistoryActivity.class, false);
            }
        });
        etSearch = editTextInit(R.id.etSearch);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter shows this view when list has no rows, for instance after a failed return
        // code or a search with no match.
        View v_empty = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ActivityAdapter(R.layout.item_incentive_activity);
        adapter.setEmptyView(v_empty);
        recyclerView.setAdapter(adapter);
        adapter.setNewData(list);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        // Starts with the range from getLastMonth to today, so the first request on resume already
        // has both dates. The end date's pattern matches what onDateSet produces.
        startDate = DateTimeHelper.getLastMonth();
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(startDate);
        tv_end.setText(endDate);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is zero-based, so one is added. Both parts are then padded to two
            // digits. Example: month index 10 and day 3 become "11" and "03", giving year-11-03.
            month = month + 1;
            String month_format = month + "";
            String date_format = dayOfMonth + "";
            if (String.valueOf(month).length() == 1) {
                month_format = "0" + month;
            }
            if (String.valueOf(dayOfMonth).length() == 1) {
                date_format = "0" + dayOfMonth;
            }
            // Writes only the date field chosen by isStart. The order of the two dates is never
            // checked.
            if (isStart) {
                startDate = year + "-" + month_format + "-" + date_format;
                tv_start.setText(startDate);
            } else {
                endDate = year + "-" + month_format + "-" + date_format;
                tv_end.setText(endDate);
            }
            // Any date change triggers a reload right away.
            listActivity();
        }
    };

    @Override
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        // Rows open the detail screen through onItemClick. A swipe reloads with the stored dates.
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
                // The rows are filtered locally on each change to the text, and no request is
                // sent.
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
        // Reloading on every resume means that coming back from the detail screen brings in the
        // server's latest rows.
        listActivity();
    }

    private void listActivity() {
        // The request sends the stored user name and password, the status filter and the date
        // range.
        AjaxParams param = new AjaxParams();
        param.put("username", MyApp.getSharedUserName());
        param.put("password", MyApp.getSharedPassword());
        // Asks only for status id "1", where the history screen asks for "2,3".
        param.put("statusId", "1");
        param.put("startDate", startDate);
        param.put("endDate", endDate);
        FinalHttp finalHttp = new FinalHttp();
        // Each load builds its own FinalHttp with the timeout set to 90000.
        finalHttp.configTimeout(90000);
        finalHttp.post("https://rtci-reward.example//api/rtci/listActivity", param, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // Turns the spinner on for every load, not just swipes. It is turned off again in
                // both result callbacks.
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onSuccess(Object o) {
                swipeRefreshLayout.setRefreshing(false);
                super.onSuccess(o);
                // The reply is parsed into IncentiveActivityListData, and only a returnCode of "0"
                // counts as success.
                IncentiveActivityListData data = new Gson().fromJson(o.toString(), IncentiveActivityListData.class);
                // Clearing happens before the code check, so a failed return code shows an empty
                // list plus the returnMsg toast. Existing search text is reapplied after loading.
                list.clear();
                allList.clear();
                if ("0".equals(data.getReturnCode())) {
                    list.addAll(data.getReturnData());
                } else {
                    MyDialog.showToast(getApplication(), data.getReturnMsg());
                }
                adapter.notifyDataSetChanged();
                // allList has to be filled before chooseData, which rebuilds list from allList.
                // Example: 4 rows arrive and the search box holds text matching 1 row, so allList
                // keeps 4 and the screen shows 1.
                allList.addAll(list);
                chooseData(etSearch.getText().toString());
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorNo) {
                swipeRefreshLayout.setRefreshing(false);
                // The failure toast shows errorNo. The old rows stay visible because neither list
                // is cleared.
                MyDialog.showToast(getApplication(), errorNo);
                super.onFailure(t, strMsg, errorNo);
            }
        });
    }

    /**
     * Checks the customer code, customer name and activity name of each bean with a case-sensitive
     * contains and keeps the original order. An empty key matches every row.
     */
    private void chooseData(String key) {
        List<IncentiveActivityListData.ReturnDataBean> d = new ArrayList<>();
        for (IncentiveActivityListData.ReturnDataBean bean : allList) {
            if (bean.getCustomerCode().contains(key) || bean.getCustomerName().contains(key) || bean.getName().contains(key)) {
                d.add(bean);
            }
        }
        // The matches are collected in d first, and then the adapter's list object is refilled and
        // notified.
        list.clear();
        list.addAll(d);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position points into the filtered list, so a tap during a search picks the right bean.
        IncentiveActivityListData.ReturnDataBean bean = list.get(position);
        Bundle bundle = new Bundle();
        // The detail screen receives the participation id, the region and the audit status id
        // under the keys "id", "region" and "stateId".
        bundle.putSerializable("id", bean.getParticipateId());
        bundle.putSerializable("region", bean.getRegion());
        bundle.putSerializable("stateId", bean.getAuditStatusId());
        openActivity(this, IncentiveActivityDetailActivity.class, bundle, false);
    }

    /**
     * Binds each bean to the item_incentive_activity layout, which this screen shares with the
     * history screen.
     */
    class ActivityAdapter extends BaseQuickAdapter<IncentiveActivityListData.ReturnDataBean, BaseViewHolder> {
        public ActivityAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, IncentiveActivityListData.ReturnDataBean data) {
            helper.setText(R.id.tv_time, data.getParticipateTime());
            helper.setText(R.id.tv_organId, data.getCustomerCode());
            // Shows the activity period as the start time and end time joined by a connecting
            // character.
            helper.setText(R.id.tv_activity_date, data.getStartTime() + "至" + data.getEndTime());
            helper.setText(R.id.tv_activity_area, data.getRegion());
            helper.setText(R.id.tv_activity_name, data.getName());
            helper.setText(R.id.tv_organName, data.getCustomerName());
            // Hides the audit state row, which the history screen fills in instead.
            helper.setGone(R.id.layout_state, false);
        }
    }
}
