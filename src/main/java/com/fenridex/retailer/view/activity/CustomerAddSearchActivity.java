/*
 * Lets the user pick a company found by a keyword search and returns it to the caller. The
 * organName extra from the launching intent is posted as the keyword to
 * queryLocalTycCustomerAction.do, and the matches are listed. Tapping a row returns its company
 * name as organFullName and its creditCode with RESULT_OK. The submit button opens
 * CustomerAddSearchFromNetActivity with request code 10 and the same extras. That screen's
 * RESULT_OK Intent is passed straight back to this screen's caller, while its result code -2
 * closes this screen without setting a result.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.bean.QueryLocalCustomerData;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.lorritra.library.application.MyDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 查找单位
 */
public class CustomerAddSearchActivity extends AppBaseActivity {
    Button btnSubmit;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    LocalCustomerAdapter localCustomerAdapter;
    /**
     * Backing list for the adapter; showData replaces its contents rather than adding to them.
     */
    List<QueryLocalCustomerData.ReturnDataBean> returnDataBeans = new ArrayList<>();
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_customer_add_search);
    }

    @Override
    protected void initView() {
        setHeader("单位查找", true, 0, R.drawable.ic_left_arrow, false,
                R.string.button_reset, 0, null);
        bundle = getIntent().getExtras();
        // The same keyword is used for the first load and for every pull-to-refresh; it is final
        // so the listeners below can capture it.
        final String organName = bundle.getString("organName");

        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);

        btnSubmit = findViewById(R.id.btnSubmit);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        localCustomerAdapter = new LocalCustomerAdapter(R.layout.item_local_customer);
        localCustomerAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(localCustomerAdapter);
        localCustomerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The result is built from the tapped row, so the caller receives exactly the
                // companyName and creditCode that were shown.
                QueryLocalCustomerData.ReturnDataBean returnDataBean=(QueryLocalCustomerData.ReturnDataBean)adapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("organFullName", returnDataBean.getCompanyName());
                intent.putExtra("creditCode",  returnDataBean.getCreditCode());

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(organName);
            }
        });
        getList(organName);

    }

    @Override
    protected void setListener() {
        btnSubmit.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Forwards the launching extras unchanged so the next search screen gets the same
                // organName.
                openActivityForResult(CustomerAddSearchActivity.this, CustomerAddSearchFromNetActivity.class,
                        10, bundle);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 with RESULT_OK hands the other screen's Intent to this screen's caller as is.
        // Result -2 closes this screen without setting a result. Any other result code keeps this
        // screen open.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();

        }else if(requestCode == 10 && resultCode == -2){
            finish();
        }
    }

    private void getList(String organName) {

        // Login name, password and IMEI from MyApp go out with every search, alongside the
        // keyword.
        OkHttpUtils.post().url("https://service.example/RTCI/phone/queryLocalTycCustomerAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("keyword", organName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

                // A network error only shows a toast; rows already shown stay.
                MyDialog.showToast(getApplication(), "网络异常，请稍后重试");
            }

            @Override
            public void onResponse(String s) {
                BaseData bd;
                try {
                    // The reply is parsed first as BaseData to read returnCode. Malformed JSON
                    // becomes null and is dropped without a message, and a non-"0" code is also
                    // ignored, leaving the list unchanged.
                    bd = new Gson().fromJson(s, BaseData.class);
                } catch (JsonParseException e) {
                    bd = null;
                }
                if (bd != null && "0".equals(bd.getReturnCode())) {
                    // The same string is parsed a second time into the full typed reply only once
                    // returnCode is "0".
                    QueryLocalCustomerData ad = new Gson().fromJson(s, QueryLocalCustomerData.class);
                    showData(ad.getReturnData());
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Progress dialog shown for each request, including pull-to-refresh.
                MyDialog.showProgressDialog(CustomerAddSearchActivity.this, "", "正在获取数据...");
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Closes the dialog opened in onBefore and stops the pull-to-refresh spinner.
                MyDialog.dismissProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Clearing before adding means a refresh replaces the rows instead of duplicating them.
     */
    public void showData(List<QueryLocalCustomerData.ReturnDataBean> list) {
        returnDataBeans.clear();
        returnDataBeans.addAll(list);
        localCustomerAdapter.setNewData(returnDataBeans);
    }

    /**
     * Each row shows only the company name; creditCode is read only when a row is tapped.
     */
    public class LocalCustomerAdapter extends BaseQuickAdapter<QueryLocalCustomerData.ReturnDataBean, BaseViewHolder> {

        public LocalCustomerAdapter(int layoutId) {
            super(layoutId);
        }

        @Override
        protected void convert(BaseViewHolder helper, QueryLocalCustomerData.ReturnDataBean item) {
            helper.setText(R.id.tv_company, item.getCompanyName());

        }
    }
}
