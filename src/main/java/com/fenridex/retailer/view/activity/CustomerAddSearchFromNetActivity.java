/*
 * Searches a remote service for organisations matching a name passed in the launching intent, and
 * lets the user pick one so its full company name and credit code go back to the caller. initView
 * reads "organName" from the extras, sets up the list, adapter and pull-to-refresh, then calls
 * getList at once. Each pull-to-refresh repeats the same query. getList posts the login
 * credentials and the keyword, and a response with return code "0" goes through showData, which
 * refills the shared returnDataBeans list and rebinds the adapter. Tapping a row ends the activity
 * with a result.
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

public class CustomerAddSearchFromNetActivity extends AppBaseActivity {

    RecyclerView recyclerView;
    Button btnSubmit;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list reused across queries: showData clears and refills it, so the adapter only ever
     * shows the rows of the latest successful response.
     */
    List<QueryLocalCustomerData.ReturnDataBean> returnDataBeans = new ArrayList<>();
    Bundle bundle;
    LocalCustomerAdapter localCustomerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_customer_add_search_from_net);
    }

    @Override
    protected void initView() {
        setHeader("单位查询", true, 0,
                R.drawable.ic_left_arrow, false,
                R.string.button_reset, 0, null);
        // The caller must put organName in the extras; it is captured as a final local so the
        // refresh listener below can repeat the same search.
        bundle = getIntent().getExtras();
        final String organName = bundle.getString("organName");
        // Inflated without a parent and given to the adapter as its empty view, so it shows before
        // the first response arrives and whenever a query returns no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        localCustomerAdapter = new LocalCustomerAdapter(R.layout.item_local_customer);
        localCustomerAdapter.setEmptyView(view);
        recyclerView.setAdapter(localCustomerAdapter);
        localCustomerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem reads the tapped row from the adapter's current data, which after
                // showData is returnDataBeans.
                QueryLocalCustomerData.ReturnDataBean returnDataBean = (QueryLocalCustomerData.ReturnDataBean) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("organFullName", returnDataBean.getCompanyName());
                intent.putExtra("creditCode", returnDataBean.getCreditCode());
                // -1 is the value of Activity.RESULT_OK, so a caller checking for RESULT_OK
                // receives organFullName and creditCode.
                CustomerAddSearchFromNetActivity.this.setResult(-1, intent);
                CustomerAddSearchFromNetActivity.this.finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.c_blue1);
        // A pull repeats the search with the same keyword; the spinner is cleared in the request's
        // onAfter, not here.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList(organName);
            }
        });
        getList(organName);
        btnSubmit.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                Intent intent = new Intent();
                // Result code -2 with an empty intent differs from the -1 used for a picked row,
                // so the caller can tell the two exits apart.
                setResult(-2, intent);
                this.finish();
                break;
        }
    }


    /**
     * Sends IMEI, shared password, login name and the keyword as POST form parameters; the
     * callbacks below show a progress dialog before the request and dismiss it after either
     * outcome.
     */
    private void getList(String organName) {
        OkHttpUtils.post()
                .url("https://retail.example/RTCI/phone/queryRemoteTycCustomerAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .addParams("keyword", organName)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // On a network failure only a toast is shown; the list keeps whatever it
                        // showed before.
                        MyDialog.showToast(CustomerAddSearchFromNetActivity.this, "网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseData data;
                        try {
                            // The body is first parsed as BaseData only to read returnCode; a body
                            // Gson cannot parse leaves data null and the response is dropped
                            // without a message.
                            data = new Gson().fromJson(response, BaseData.class);
                        } catch (JsonParseException e) {
                            data = null;
                        }
                        // Only return code "0" updates the list; any other code leaves it
                        // unchanged and shows nothing to the user.
                        if (data != null && "0".equals(data.getReturnCode())) {
                            // The same body is parsed a second time into the typed result to get
                            // the list of rows.
                            QueryLocalCustomerData returnData = new Gson().fromJson(response, QueryLocalCustomerData.class);
                            showData(returnData.getReturnData());
                        }
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        MyDialog.showProgressDialog(CustomerAddSearchFromNetActivity.this, "", "正在获取数据...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                        // onAfter runs after both success and failure, so the refresh spinner and
                        // the progress dialog are always cleared here.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Replaces the list contents in place and hands the same list instance to the adapter through
     * setNewData.
     */
    public void showData(List<QueryLocalCustomerData.ReturnDataBean> returnData) {
        returnDataBeans.clear();
        returnDataBeans.addAll(returnData);
        localCustomerAdapter.setNewData(returnDataBeans);
    }


    /**
     * Binds each row's company name into tv_company; the click handling lives in initView.
     */
    public class LocalCustomerAdapter extends BaseQuickAdapter<QueryLocalCustomerData.ReturnDataBean, BaseViewHolder> {

        public LocalCustomerAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, QueryLocalCustomerData.ReturnDataBean item) {
            helper.setText(R.id.tv_company, item.getCompanyName());
        }
    }

}
