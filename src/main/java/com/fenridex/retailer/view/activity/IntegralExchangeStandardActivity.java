/*
 * Lists product point-exchange standards fetched from the server, with a text box that filters
 * them by product name or code as the user types. Two lists work together: mDataList holds every
 * row received, and mTempDataList, which the adapter was given, holds the rows that match the
 * filter. Both lists are changed in place, and the adapter is then notified. A request is sent on
 * start, on pull-to-refresh and on load-more. showData turns load-more off after every reply.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.bean.IntegralExchangeStandardData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//积分兑换标准
public class IntegralExchangeStandardActivity extends AppBaseActivity implements
        PtrHandler, BaseQuickAdapter.RequestLoadMoreListener {

    IntegralExchangeStandardAdapter integralExchangeStandardAdapter;
    /**
     * Every row received since the last refresh, unfiltered; the filter always rebuilds
     * mTempDataList from this list.
     */
    private List<IntegralExchangeStandardData> mDataList = new ArrayList<>();
    /**
     * Passed to the adapter in initView; filtering and replies change this list in place and then
     * call notifyDataSetChanged.
     */
    private List<IntegralExchangeStandardData> mTempDataList = new ArrayList<>();
    int pageSize = 10;
    /**
     * Counts from 0, is raised by onLoadMoreRequested, and is reset by onRefreshBegin.
     */
    int pageNo = 0;
    boolean isLoadMore = false;

    RecyclerView recyclerView;
    PtrFrameLayout ptrFrameLayout;

    /**
     * Reply codes: 0 carries a String array with the JSON list at index 1; -1 and -2 clear both
     * lists so the empty view shows; -9 shows its String message and leaves the rows as they are.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            ptrFrameLayout.refreshComplete();
            switch (msg.what) {
                case 0:
                    String[] data = (String[]) msg.obj;
                    showData(data[1]);
                    break;
                case -1:
                case -2:
                    mDataList.clear();
                    mTempDataList.clear();
                    integralExchangeStandardAdapter.notifyDataSetChanged();
                    break;
                case -9:
                    MyDialog.showToast(IntegralExchangeStandardActivity.this, (String) msg.obj);
                    break;
            }
            return false;
        }
    });
    private EditText etFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_integral_exchange_standard);
    }

    @Override
    protected void initView() {
        setHeader("积分兑换标准", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        mTempDataList.addAll(mDataList);
        etFilter = editTextInit(R.id.etFilter);

        // The adapter shows this view whenever mTempDataList is empty, including when rows exist
        // but none match the filter.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);

        etFilter = editTextInit(R.id.etFilter);
        ptrFrameLayout = findViewById(R.id.ptrFrameLayout);

        ptrFrameLayout.setPtrHandler(this);
        ptrFrameLayout.setPullToRefresh(true);

        //设置Material样式的下拉刷新
        MaterialHeader header = new MaterialHeader(this);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setHeaderView(header);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        integralExchangeStandardAdapter = new IntegralExchangeStandardAdapter(R.layout.item_integral_standard);
        // From here on, the adapter displays mTempDataList.
        integralExchangeStandardAdapter.setNewData(mTempDataList);
        integralExchangeStandardAdapter.setEmptyView(emptyView);
        integralExchangeStandardAdapter.setOnLoadMoreListener(this);
        // On at first; showData switches it off after the first reply.
        integralExchangeStandardAdapter.setEnableLoadMore(true);

        recyclerView.setAdapter(integralExchangeStandardAdapter);
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the filtered list from the full list on each edit, using case-sensitive
                // substring tests; an empty filter matches every row, and "12" keeps a row whose
                // code contains 12 even if its name does not.
                mTempDataList.clear();
                for (IntegralExchangeStandardData integralExchangeStandardData : mDataList) {
                    if (integralExchangeStandardData.getProductName().contains(s.toString()) || integralExchangeStandardData.getProductCode().contains(s.toString())) {
                        mTempDataList.add(integralExchangeStandardData);
                    }
                }
                integralExchangeStandardAdapter.notifyDataSetChanged();
            }
        });
        getList();
    }

    /**
     * Sends the user parameters to the criteria action; mHandler receives the reply and dismisses
     * the progress dialog shown here.
     */
    private void getList() {
        Map<String, String> params = MyApp.getUserParams();
        BaseRunnable runnable = new BaseRunnable(this, mHandler);
        runnable.setTargetUrl("querySBonusCriteriaAction.do");
        runnable.setParams(params);

        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(runnable);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onLoadMoreRequested() {
        // The adapter calls this only while load-more is enabled, which is only until the first
        // reply arrives.
        pageNo++;
        isLoadMore = true;
        getList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Both lists are emptied and the adapter is notified before the request, so old rows
        // disappear at once and the reply fills empty lists.
        pageNo = 0;
        isLoadMore = false;
        mDataList.clear();
        mTempDataList.clear();
        integralExchangeStandardAdapter.notifyDataSetChanged();
        getList();
    }

    private void showData(String data) {
        List<IntegralExchangeStandardData> list = new Gson().fromJson(data, new TypeToken<List<IntegralExchangeStandardData>>() {
        }.getType());
        // New rows go into mDataList, and those matching the current filter text into mTempDataList.
        mDataList.addAll(list);
        // Only the new rows are tested; rows already in mTempDataList passed the filter when they
        // arrived or when the text last changed.
        String filter = etFilter.getText().toString();
        for (IntegralExchangeStandardData integralExchangeStandardData : list) {
            if (integralExchangeStandardData.getProductName().contains(filter) || integralExchangeStandardData.getProductCode().contains(filter)) {
                mTempDataList.add(integralExchangeStandardData);
            }
        }
        integralExchangeStandardAdapter.notifyDataSetChanged();

        // Closes whichever indicator started this request: the load-more footer or the
        // pull-to-refresh header.
        if (isLoadMore) {
            integralExchangeStandardAdapter.loadMoreComplete();
        } else {
            ptrFrameLayout.refreshComplete();
        }
        // Switched off after every reply, whatever its size, so no further pages are requested
        // until the screen is reopened.
        integralExchangeStandardAdapter.setEnableLoadMore(false);
    }

    class IntegralExchangeStandardAdapter extends BaseQuickAdapter<IntegralExchangeStandardData, BaseViewHolder> {

        public IntegralExchangeStandardAdapter(int item_integral_standard) {
            super(item_integral_standard);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, IntegralExchangeStandardData integralExchangeStandardData) {
            baseViewHolder.setText(R.id.tv_product_name, integralExchangeStandardData.getProductName());
            baseViewHolder.setText(R.id.tv_material_no, integralExchangeStandardData.getMaterialCode());
            baseViewHolder.setText(R.id.tv_min_spec, integralExchangeStandardData.getSpecMode());
            baseViewHolder.setText(R.id.tv_carton_spec, integralExchangeStandardData.getCartonSpecMode());
            baseViewHolder.setText(R.id.tv_min_spec_num, integralExchangeStandardData.getPackQuantity());
            baseViewHolder.setText(R.id.tv_product_no, integralExchangeStandardData.getProductCode());
            baseViewHolder.setText(R.id.tv_bkr_intagral, integralExchangeStandardData.getScanPoint());
            baseViewHolder.setText(R.id.tv_bkr_intagral_standard, integralExchangeStandardData.getGradePoint());
            baseViewHolder.setText(R.id.tv_bkr_intagral_exchange, integralExchangeStandardData.getExchangePoint());
        }
    }
}
