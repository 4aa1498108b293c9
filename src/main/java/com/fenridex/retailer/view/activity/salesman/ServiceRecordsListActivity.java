/*
 * Shows a paged list of service visit records, filtered by an optional keyword and a from/to date
 * range that starts as the last month up to today. Pull-down, the filter button, a confirmed date
 * pick and the first display all call onRefreshBegin, which empties the list, resets to page 1,
 * bumps refreshGeneration and calls queryCustomerCondition. Scrolling to the end calls
 * onLoadMoreRequested, which asks for the next page. The HTTP callbacks append each page to
 * dealerList, which backs DealerAdapter, and use the size of the page to decide whether more pages
 * may exist.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.bean.ServiceRecordsData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as its own pull-to-refresh handler and load-more listener, so both gestures land in methods
 * of this class.
 */
public class ServiceRecordsListActivity extends AppBaseActivity implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener {
    private TextView tv_creat;
    private EditText et_key;
    private TextView tv_filtrate;
    private RecyclerView recyclerView;
    private DealerAdapter dealerAdapter;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * Page to request next: set to 1 on each refresh, raised by load-more, and stepped back by
     * onError when a later page fails.
     */
    private int pageNo = 1;
    /**
     * A reply with fewer rows than this is taken as the last page, e.g. 37 rows of 100 turns
     * load-more off, while exactly 100 keeps it on.
     */
    private int pageSize = 100;
    /**
     * Tells onAfter which spinner to stop: the load-more footer when true, the pull-to-refresh
     * header when false.
     */
    private boolean isLoadMore = false;
    // Bumped on every refresh so that replies to requests sent before it are ignored.
    private int refreshGeneration = 0;
    /**
     * Rows on screen; the adapter is built over this list, so each clear or addAll here is
     * followed by notifyDataSetChanged.
     */
    private List<ServiceRecordsData.ReturnDataBean> dealerList = new ArrayList<>();
    /**
     * 开始时间
     */
    private TextView tv_start;
    /**
     * 结束时间
     */
    private TextView tv_end;
    //开始时间
    private String fromTime;
    //结束时间
    private String toTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_service_records_list);
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.str_menu_item_partner), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        tv_creat = (TextView) findViewById(R.id.tv_creat);
        et_key = (EditText) findViewById(R.id.et_key);
        tv_filtrate = (TextView) findViewById(R.id.tv_filtrate);
        dealerAdapter = new DealerAdapter(R.layout.item_service_records, dealerList);
        View empty_view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        dealerAdapter.setEmptyView(empty_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(dealerAdapter);
        dealerAdapter.setOnLoadMoreListener(this);

        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);


        // The initial filter runs from DateTimeHelper.getLastMonth() to today in yyyy-MM-dd form;
        // both values are sent as fromTime and toTime until the user picks new dates.
        fromTime = DateTimeHelper.getLastMonth();
        toTime = DateTimeHelper.formatDate("yyyy-MM-dd", new Date());
        tv_start.setText(fromTime);
        tv_end.setText(toTime);

        // Called directly once the views are wired, so the first page loads without a pull
        // gesture; it needs dealerAdapter and ptrFrameLayout to be set already.
        onRefreshBegin(ptrFrameLayout);
    }

    @Override
    protected void setListener() {
        tv_creat.setOnClickListener(this);
        tv_filtrate.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_creat:
                openActivity(this, ServiceRecordsDetailActivity.class, false);
                break;
            case R.id.tv_filtrate:
                // The filter button just restarts from page 1, which picks up the current keyword
                // and the chosen dates.
                onRefreshBegin(ptrFrameLayout);
                break;
            case R.id.tv_end:
                showDate(false);
                break;
            case R.id.tv_start:
                showDate(true);
                break;
            default:
                break;
        }
    }

    public class DealerAdapter extends BaseQuickAdapter<ServiceRecordsData.ReturnDataBean, BaseViewHolder> {
        public DealerAdapter(int layoutResId, List<ServiceRecordsData.ReturnDataBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServiceRecordsData.ReturnDataBean item) {
            helper.setText(R.id.tv_no, item.getId());
            helper.setText(R.id.tv_state, item.getStatusName());
            helper.setText(R.id.tv_name, item.getOrgName());
            helper.setText(R.id.tv_link_man, item.getContact());
            // Shows the record's own period as its from and to times joined by a long dash.
            helper.setText(R.id.tv_date, item.getFromTime() + "——" + item.getToTime());
            helper.setText(R.id.tv_times, item.getVisitCount());
            helper.setText(R.id.tv_remark, item.getVisitLog());
        }
    }

    /**
     * Sends one page request built from the current pageNo, keyword and date range; the generation
     * and page number are captured at send time, so the callbacks can tell whether a newer refresh
     * has started and which page failed.
     */
    private void queryCustomerCondition() {
        String key = et_key.getText().toString().trim();
        final int generation = refreshGeneration;
        final int requestPage = pageNo;
        Map<String, String> params = new HashMap<String, String>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(key)) {
            params.put("keyword", key);
        }

        // A blank date is left out of the request rather than sent as an empty value.
        if (!TextUtils.isEmpty(fromTime)) {
            params.put("fromTime", fromTime);
        }
        if (!TextUtils.isEmpty(toTime)) {
            params.put("toTime", toTime);
        }

        OkHttpUtils.post().url("https://retail-service.example//api/rtci/visitlog/list").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // Only within the current refresh, pageNo steps back to the page before the failed
                // one so the next load-more asks for it again, e.g. page 3 fails, pageNo becomes
                // 2, and the next scroll raises it to 3.
                if (generation == refreshGeneration && requestPage > 1) {
                    pageNo = requestPage - 1;
                }
                dealerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                // A reply to a request sent before the latest refresh would add rows to the newly
                // cleared list, so it is dropped.
                if (generation != refreshGeneration) {
                    return;
                }
                int errorCode;
                // The return code is read first through BaseData; unparsable JSON or a non-numeric
                // code throws a RuntimeException, which stops paging instead of crashing the
                // screen.
                try {
                    errorCode = Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    dealerAdapter.setEnableLoadMore(false);
                    dealerAdapter.notifyDataSetChanged();
                    return;
                }
                // Code 0 means success; any other code stops further load-more attempts for this
                // query.
                if (errorCode == 0) {
                    ServiceRecordsData bean = new Gson().fromJson(response, ServiceRecordsData.class);
                    // A null reply or null data array adds no rows and leaves the load-more state
                    // as it was.
                    if (bean != null && bean.getReturnData() != null) {
                        dealerList.addAll(bean.getReturnData());
                        if (bean.getReturnData().size() < pageSize) {
                            dealerAdapter.setEnableLoadMore(false);
                        } else {
                            dealerAdapter.setEnableLoadMore(true);
                        }
                    }
                } else {
                    dealerAdapter.setEnableLoadMore(false);
                }
                dealerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The blocking progress dialog appears only for first-page loads; load-more uses
                // the adapter's footer instead.
                if (pageNo == 1) {
                    MyDialog.showProgressDialog(ServiceRecordsListActivity.this, "", "正在获取数据，请稍候……");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends whichever indicator isLoadMore names, then closes the progress dialog on
                // every request, even one that did not show it.
                if (isLoadMore) {
                    dealerAdapter.loadMoreComplete();
                } else {
                    ptrFrameLayout.refreshComplete();
                }
                MyDialog.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before sending; onError may step it back if this page fails.
        pageNo++;
        isLoadMore = true;
        queryCustomerCondition();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows the pull-down only while the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Clearing the rows and bumping refreshGeneration before the request makes replies to
        // older requests ignorable, so rows from an earlier query are not appended.
        dealerList.clear();
        dealerAdapter.notifyDataSetChanged();
        pageNo = 1;
        refreshGeneration++;
        isLoadMore = false;
        queryCustomerCondition();
    }


    /**
     * 时间选择器
     *
     * @param isStart 开始时间还是结束时间
     */
    private void showDate(boolean isStart) {
        String title = isStart ? "开始时间" : "结束时间";
        // Flags turn on year, month and day and turn off hour, minute and second.
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        // 只显示年、月、日
        String patten = "yyyy-MM-dd";
        Calendar calendar = Calendar.getInstance();
        // Confirming stores the date as yyyy-MM-dd in fromTime or toTime, updates the matching
        // label and reloads from page 1.
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, (date, v) -> {
            if (isStart) {
                fromTime = DateTimeHelper.formatDate(patten, date);
                tv_start.setText(fromTime);
            } else {
                toTime = DateTimeHelper.formatDate(patten, date);
                tv_end.setText(toTime);
            }
            onRefreshBegin(ptrFrameLayout);
        });
        // A null start with today's calendar as the end lets any past date be picked but no future
        // one; tapping outside does not close the dialog.
        timePickerBuilder.setType(type)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setTitleText(title)
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setRangDate(null, calendar)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(true)
                .build()
                .show();
    }
}
