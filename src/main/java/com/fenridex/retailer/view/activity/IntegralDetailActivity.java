/*
 * Shows a paged list of point-change records between a start date and an end date, fetched through
 * BaseRunnable on the shared executor. initView sets the default range from
 * DateTimeHelper.getLastMonth() to today, wires pull-to-refresh and the adapter's load-more, and
 * requests page 1. Refresh, load-more and a newly picked date all go through getList; they differ
 * only in pageNo and isLoadMore. When the reply reaches mHandler, it and showData read those two
 * fields back to decide whether to replace the rows or append to them. One date picker listener
 * serves both date fields, and isStart records which field opened it.
 */
package com.fenridex.retailer.view.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.entity.MyIntegralDetailBean;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

//积分明细
public class IntegralDetailActivity extends AppBaseActivity implements
        PtrHandler, BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;
    private PointDetailAdapter adapter;
    private TextView tv_start;
    private TextView tv_end;

    String startDate;
    String endDate;
    /**
     * Rows requested per page; showData also compares each reply's size with it to decide whether
     * load-more stays on.
     */
    int pageSize = 10;
    /**
     * Page to request next, starting at 1; onLoadMoreRequested raises it before the request, and
     * mHandler lowers it again when that request fails.
     */
    int pageNo = 1;
    /**
     * True while the outstanding request is a load-more, so the reply is appended rather than
     * replacing the list; refresh and date changes set it back to false.
     */
    boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_integral_detail);
    }

    @Override
    protected void initView() {
        setHeader("积分明细", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        recyclerView = findViewById(R.id.recyclerView);
        ptrFrameLayout = findViewById(R.id.ptrFrameLayout);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);

        startDate = DateTimeHelper.getLastMonth();
        // Same yyyy-MM-dd shape that onDateSet builds, so both ends of the range are sent in one
        // format.
        endDate = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());

        tv_start.setText(startDate);
        tv_end.setText(endDate);

        // This activity is the PtrHandler, so the frame calls checkCanDoRefresh and onRefreshBegin
        // below.
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);

        //设置Material样式的下拉刷新
        MaterialHeader header = new MaterialHeader(this);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //分割线，DividerItemDecoration.VERTICAL表示纵向
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //设置适配器
        adapter = new PointDetailAdapter(R.layout.item_point_detail);

        recyclerView.setAdapter(adapter);
        // The adapter calls onLoadMoreRequested when the list is scrolled to its end while
        // load-more is enabled.
        adapter.setOnLoadMoreListener(this);
        adapter.setEnableLoadMore(true);

        // First request: page 1 with isLoadMore false, so the reply replaces the empty list.
        getList();
    }

    @Override
    protected void setListener() {
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start:
                // Set before showing the picker because both fields share mDateSetListener, which
                // reads this flag to know which date to change.
                isStart = true;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
            case R.id.tv_end:
                isStart = false;
                MyDialog.showDatePickerDialog(this, mDateSetListener).show();
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so getList sends the next page; mHandler undoes this if the
        // request fails.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Lets the pull start only when the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh starts again from page 1 in replace mode.
        pageNo = 1;
        isLoadMore = false;
        getList();
    }

    private void getList() {
        // The user parameter map gets paging and the date range added, then goes to a runnable
        // that posts its reply to mHandler.
        Map<String, String> params = MyApp.getUserParams();
        BaseRunnable runnable = new BaseRunnable(IntegralDetailActivity.this, mHandler);
        runnable.setTargetUrl("queryUserPointDetailAction.do");
        params.put("pageSize", pageSize + "");
        params.put("pageNo", pageNo + "");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        runnable.setParams(params);

        // mHandler dismisses this dialog on every reply code.
        MyDialog.showProgressDialog(IntegralDetailActivity.this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);

    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months count from 0, so the value is raised by one before
                    // formatting.
                    int month = monthOfYear + 1;
                    String mm = "";
                    String dd = "";
                    // Pads single digits to two, so monthOfYear 2 and dayOfMonth 5 become "03" and
                    // "05", matching yyyy-MM-dd.
                    if (String.valueOf(month).length() == 1) {
                        mm = "0" + month;
                    } else {
                        mm = "" + month;
                    }
                    if (String.valueOf(dayOfMonth).length() == 1) {
                        dd = "0" + dayOfMonth;
                    } else {
                        dd = "" + dayOfMonth;
                    }
                    if (isStart) {
                        startDate = year + "-" + mm + "-" + dd;
                        tv_start.setText(startDate);
                    } else {
                        endDate = year + "-" + mm + "-" + dd;
                        tv_end.setText(endDate);
                    }
                    //查询明细
                    pageNo = 1;
                    isLoadMore = false;
                    // A changed date restarts at page 1 in replace mode, so the list holds only
                    // records from the new range.
                    getList();
                }
            };
    /**
     * Written by onClick just before the picker opens and read in onDateSet; true selects the
     * start date.
     */
    boolean isStart = true;

    /**
     * Handles BaseRunnable's reply: what 0 carries a String array whose index 1 is the JSON list,
     * -1 and -2 carry a message at index 0, and -9 carries a plain String.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stops the refresh spinner and the progress dialog whatever the outcome.
            ptrFrameLayout.refreshComplete();
            MyDialog.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    String[] data = (String[]) msg.obj;
                    showData(data[1]);
                    break;
                case -1:
                case -2:
                    data = (String[]) msg.obj;
                    MyDialog.showToast(IntegralDetailActivity.this, data[0]);
                    // A -1/-2 reply to a refresh empties the list; a failed load-more keeps it.
                    if (isLoadMore) {
                        // Undoes the increment from onLoadMoreRequested so the next load-more asks
                        // for the same page again.
                        pageNo--;
                        adapter.loadMoreComplete();
                    } else {
                        adapter.setNewData(new ArrayList<>());
                    }
                    break;
                case -9:
                    MyDialog.showToast(IntegralDetailActivity.this, (String) msg.obj);
                    // On -9 a refresh leaves the current rows in place; only a load-more is rolled
                    // back.
                    if (isLoadMore) {
                        pageNo--;
                        adapter.loadMoreComplete();
                    }
                    break;
            }
            return false;
        }
    });

    private void showData(String data) {
        // Parses the JSON array from the reply into row beans.
        List<MyIntegralDetailBean> list = new Gson().fromJson(data, new TypeToken<List<MyIntegralDetailBean>>() {
        }.getType());

        // Load-more replies are appended; other replies replace the whole list and show a notice
        // when it is empty.
        if (isLoadMore) {
            adapter.addData(list);
            adapter.loadMoreComplete();
        } else {
            if (list.size() == 0) {
                MyDialog.showToast(IntegralDetailActivity.this, "暂无数据");
            }
            ptrFrameLayout.refreshComplete();
            adapter.setNewData(list);
        }

        // A page shorter than pageSize ends paging: with pageSize 10, a reply of 7 rows turns
        // load-more off, while exactly 10 keeps it on, so one more request is made.
        if (list.size() < pageSize) {
            adapter.setEnableLoadMore(false);
        } else {
            adapter.setEnableLoadMore(true);
        }
    }


    public class PointDetailAdapter extends BaseQuickAdapter<MyIntegralDetailBean, BaseViewHolder> {

        public PointDetailAdapter(int item_point_detail) {
            super(item_point_detail);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MyIntegralDetailBean item) {
            // The change date is passed through StringHelper.startString with 10, and each field
            // gets its label prefix.
            helper.setText(R.id.tv_date, "日期：" + StringHelper.startString(item.getPointChangeDate(), 10));
            helper.setText(R.id.tv_point, "积分：" + item.getPoint());
            helper.setText(R.id.tv_des, "说明：" + item.getPointChangeReasonLabel());
        }
    }
}
