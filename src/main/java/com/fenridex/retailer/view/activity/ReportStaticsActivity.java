/*
 * Inventory statistics screen that lists stock quantities, optionally limited to one product
 * picked in SelectProductAcitvity. The first load, pull-to-refresh, a product pick and reset all
 * call getList, which sends the product id to "queryInventoryListAction.do" on a background
 * executor. mHandler handles the reply and fills returnDataBeans through showData. The same list
 * is passed to the adapter each time, so it is cleared before every reply is applied.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.entity.ReportStaticsData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 库存统计
 */
public class ReportStaticsActivity extends AppBaseActivity {

    RecyclerView recyclerView;

    ReportStaticsAdapter reportStaticsAdapter;
    Bundle bundle;

    BaseRunnable mBaseRunnable;
    /**
     * Fields set from the picker result; only productId is used in queries, and the others are
     * kept but never sent.
     */
    String productNo = "";
    String productName = "";
    String productSpec = "";
    String productId = "";
    /**
     * Rows shown by the adapter; mHandler clears the list on every reply before showData appends
     * to it.
     */
    List<ReportStaticsData.ReturnDataBean> returnDataBeans = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;
    EditText et_product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_report_statics);
    }

    @Override
    protected void initView() {
        // The reset button clears the rows and the product filter, then queries with "" directly,
        // matching the cleared productId.
        setHeader("库存统计", true, 0, R.drawable.ic_left_arrow, true, R.string.button_reset, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDataBeans.clear();
                reportStaticsAdapter.notifyDataSetChanged();
                productId = "";
                et_product.setText("");
                getList("");
            }
        });
        // These are the extras this screen was started with, reused as the bundle for the product
        // picker.
        bundle = getIntent().getExtras();
        et_product = (EditText) findViewById(R.id.et_product);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);

        mBaseRunnable = new BaseRunnable(this, mHandler);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        reportStaticsAdapter = new ReportStaticsAdapter(R.layout.item_report_statics);
        reportStaticsAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(reportStaticsAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // 设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(productId);
            }
        });
        // The first load runs after the adapter and swipeRefreshLayout exist, because mHandler
        // uses both; productId is "" at this point.
        getList(productId);
    }

    @Override
    protected void setListener() {
        // et_product is assigned in initView, which must run before this method.
        et_product.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_product://选择产品
                // Request code 2 must match the check in onActivityResult.
                bundle.putString("REQUEST_CODE_PRODUCT", "1");
                openActivityForResult(this, SelectProductAcitvity.class, 2, bundle);
                break;
        }
    }

    /**
     * 选产品后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2 changes the filter; a cancel keeps the
        // previous product and rows.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            productNo = data.getStringExtra("product_no");
            productName = data.getStringExtra("product_name");
            productSpec = data.getStringExtra("spec");
            productId = data.getStringExtra("productId");
            et_product.setText(productName);
            // Stale rows are cleared right away, before the new query finishes.
            returnDataBeans.clear();
            reportStaticsAdapter.notifyDataSetChanged();
            getList(productId);
        }
    }

    /**
     * The product id is passed as an argument rather than read from the field, so the reset button
     * can query with "". A new BaseRunnable is built for each call, and the reply arrives through
     * mHandler.
     */
    private void getList(String productId) {
        Map<String, String> params = MyApp.getUserParams();
        params.put("productId", productId);
        mBaseRunnable = new BaseRunnable(ReportStaticsActivity.this, mHandler);
        mBaseRunnable.setTargetUrl("queryInventoryListAction.do");
        mBaseRunnable.setParams(params);
        MyDialog.showProgressDialog(this, "", "正在获取数据，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Binds each stock row to the item layout: product code, name, spec, carton weight, quantity
     * and unit name, each shown as the bean returns it.
     */
    public class ReportStaticsAdapter extends BaseQuickAdapter<ReportStaticsData.ReturnDataBean, BaseViewHolder> {

        public ReportStaticsAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReportStaticsData.ReturnDataBean item) {
            helper.setText(R.id.tv_product_no, item.getMcode());
            helper.setText(R.id.tvProductName, item.getProductName());
            helper.setText(R.id.tvProductSpec, item.getSpecMode());
            helper.setText(R.id.tvCartonWeight, item.getCartonWeight());
            helper.setText(R.id.tvRealCount, item.getQuantity());
            helper.setText(R.id.tvUnit, item.getUnitName());
        }
    }

    /**
     * Closes the progress dialog and refresh indicator and empties the list on every reply. For
     * what 0, element 1 of the String[] in obj is the JSON array. For -1 and -2, element 0 is
     * shown as a toast. For -9, obj itself is the toast text. Any other code calls no setNewData.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            MyDialog.dismissProgressDialog();
            swipeRefreshLayout.setRefreshing(false);
            returnDataBeans.clear();
            switch (msg.what) {
                case 0:
                    String[] dara = (String[]) msg.obj;
                    showData(dara[1]);
                    break;
                case -1:
                case -2:
                    String[] dara2 = (String[]) msg.obj;
                    MyDialog.showToast(ReportStaticsActivity.this, dara2[0]);
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                case -9:
                    MyDialog.showToast(ReportStaticsActivity.this, (String) msg.obj);
                    reportStaticsAdapter.setNewData(returnDataBeans);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Gson reads the JSON array into ReturnDataBean objects with a TypeToken; they are appended to
     * the just-cleared list, which is then handed to the adapter.
     */
    public void showData(String result) {
        returnDataBeans.addAll(new Gson().fromJson(result, new TypeToken<List<ReportStaticsData.ReturnDataBean>>() {
        }.getType()));
        reportStaticsAdapter.setNewData(returnDataBeans);
    }
}
