/*
 * Lets the user pick a customer from a paged list that can be searched by keyword, and hands the
 * chosen row back to the calling screen as the activity result. Pull-down, the search button and
 * the first display all call onRefreshBegin, which empties dealerList, resets to page 1 and calls
 * queryCustomerCondition. Scrolling to the end calls onLoadMoreRequested for the next page. The
 * HTTP callbacks append each page to dealerList, which backs DealerAdapter, and a tap on a row
 * ends the activity with RESULT_OK.
 */
package com.fenridex.retailer.view.activity.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.fenridex.retailer.view.activity.salesman.bean.ServiceRecordSelectDealerData;
import com.lorritra.library.application.MyDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ServiceRecordsSelectDealerActivity extends AppBaseActivity implements PtrHandler, BaseQuickAdapter.RequestLoadMoreListener {
    private EditText et_key;
    private TextView tv_search;
    private RecyclerView recyclerView;
    private DealerAdapter dealerAdapter;
    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * Page to request next: set to 1 on refresh, raised by load-more, and lowered again if that
     * page fails.
     */
    private int pageNo = 1;
    /**
     * A page shorter than this ends paging, e.g. 60 rows turns load-more off, while 100 leaves it
     * on.
     */
    private int pageSize = 100;
    /**
     * Chooses which spinner onAfter stops: the footer for load-more, the header for refresh.
     */
    private boolean isLoadMore = false;
    /**
     * Rows on screen; the adapter is built over this list, so each change here is followed by
     * notifyDataSetChanged.
     */
    private List<ServiceRecordSelectDealerData.ReturnDataBean> dealerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_service_records_select_dealer);
    }

    @Override
    protected void initView() {
        setHeader("客户选择", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        et_key = (EditText) findViewById(R.id.et_key);
        tv_search = (TextView) findViewById(R.id.tv_search);
        dealerAdapter = new DealerAdapter(R.layout.item_fiter_condition_area, dealerList);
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
        dealerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row object itself goes into the result intent under "dealerBean", so
                // callers read that key from the returned data.
                ServiceRecordSelectDealerData.ReturnDataBean dealerBean = (ServiceRecordSelectDealerData.ReturnDataBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("dealerBean", dealerBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Loads the first page as soon as the views are ready, without a pull gesture.
        onRefreshBegin(ptrFrameLayout);
    }

    @Override
    protected void setListener() {
        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                // Search restarts from page 1 with the current keyword, then hides the soft
                // keyboard.
                onRefreshBegin(ptrFrameLayout);
                hideKeyboard(this);
                break;
            default:
                break;
        }
    }

    public class DealerAdapter extends BaseQuickAdapter<ServiceRecordSelectDealerData.ReturnDataBean, BaseViewHolder> {
        public DealerAdapter(int layoutResId, List<ServiceRecordSelectDealerData.ReturnDataBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ServiceRecordSelectDealerData.ReturnDataBean item) {
            // Each row shows the customer id and name separated by a space, and the selection icon
            // from the row layout is hidden.
            helper.setText(R.id.tvName, item.getCustomerId() + " " + item.getCustomerName());
            helper.setGone(R.id.iv_select, false);
        }
    }

    /**
     * Posts one page request with the login values from MyApp, the current pageNo and pageSize,
     * and the keyword only when it is not blank after trimming.
     */
    private void queryCustomerCondition() {
        String key = et_key.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("IMEI_number", MyApp.getIMEI());
        params.put("Password", MyApp.getSharedPassword());
        params.put("Username", MyApp.getLoginName());
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(key)) {
           params.put("keyword", key);
        }
        OkHttpUtils.post().url("https://retail-service.example//api/rtci/queryCustomerCondition").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                // A failed load-more steps pageNo back so the next scroll retries the same page,
                // e.g. page 2 fails and pageNo returns to 1.
                if (isLoadMore && pageNo > 1) {
                    pageNo--;
                }
                dealerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResponse(String response) {
                int errorCode;
                try {
                    // A malformed reply or a non-numeric return code throws a RuntimeException,
                    // which is caught here and switches paging off.
                    errorCode = Integer.parseInt(new Gson().fromJson(response, BaseData.class).getReturnCode());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    dealerAdapter.setEnableLoadMore(false);
                    dealerAdapter.notifyDataSetChanged();
                    return;
                }
                // Only code 0 appends rows; any other code leaves the list as it is and stops
                // load-more.
                if (errorCode == 0) {
                    ServiceRecordSelectDealerData bean = new Gson().fromJson(response, ServiceRecordSelectDealerData.class);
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
                // The progress dialog is shown only for first-page loads.
                if (pageNo == 1) {
                    MyDialog.showProgressDialog(ServiceRecordsSelectDealerActivity.this, "", "正在获取数据，请稍候……");
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Stops the indicator that matches the request type, then closes the progress
                // dialog.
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
        // Raising pageNo before sending makes the request fetch the next page.
        pageNo++;
        isLoadMore = true;
        queryCustomerCondition();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the list is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Clears the rows and resets paging, so the refreshed query starts at page 1 and its rows
        // replace the old ones instead of joining them.
        dealerList.clear();
        dealerAdapter.notifyDataSetChanged();
        pageNo = 1;
        isLoadMore = false;
        queryCustomerCondition();
    }
}
