/*
 * Fetches the organizations the logged-in user is responsible for from a server and lists them
 * under a text filter. Tapping a row returns that organization's phone number, name and id to the
 * caller. mDataList holds every fetched organization, and mTempDataList holds the same objects
 * narrowed by the filter; the adapter shows that second list. Both lists are empty until the
 * request succeeds.
 */
package com.fenridex.retailer.view.activity.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.complaint.bean.ScpData;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class ComplaintSelectSCPActivity extends AppBaseActivity {
    private RecyclerView recyclerView;
    private MyAdapter mAdapter;
    /**
     * Every organization from the last successful response.
     */
    private List<ScpData.ReturnDataBean> mDataList = new ArrayList<>();
    /**
     * The organizations now shown. The adapter displays this list, and both the filter and the
     * response handler rewrite it.
     */
    private List<ScpData.ReturnDataBean> mTempDataList = new ArrayList<>();

    private EditText etFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_complaint_select_scp);
    }

    @Override
    protected void initView() {
        setHeader("选择SCP机构", true, 0,
                R.drawable.ic_left_arrow, false, 0, 0, null);

        // mDataList is still empty at this point, so the screen starts with no rows; data arrives
        // in onResponse.
        mTempDataList.clear();
        mTempDataList.addAll(mDataList);

        etFilter = editTextInit(R.id.etFilter);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyAdapter(R.layout.item_select_scp_complaint);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The position indexes the filtered list on screen, so the chosen organization is
                // read from mTempDataList. Its phone number, name and id go back under separate
                // extras.
                intent.putExtra("phoneNumber", mTempDataList.get(position).getPhoneNumber());
                intent.putExtra("organName", mTempDataList.get(position).getOrganName());
                intent.putExtra("organId", mTempDataList.get(position).getOrganId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(mAdapter);

        // mAdapter is assigned above this call, and onResponse uses it to show the fetched rows.
        queryResponsibleCustomerAction();


        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rebuilds the shown list on each edit. An organization stays when the typed text
                // occurs in its name or phone number, and case counts. For example, "138" keeps a
                // row whose phone number contains "138" even if its name does not.
                mTempDataList.clear();
                for (ScpData.ReturnDataBean bean : mDataList) {
                    if (bean.getOrganName().contains(editable.toString()) || bean.getPhoneNumber().contains(editable.toString())) {
                        mTempDataList.add(bean);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
    }


    private void queryResponsibleCustomerAction() {
        // Sends the stored login name and password as form parameters.
        OkHttpUtils
                .post()
                .url("https://api.example/RTCI/salesman/queryResponsibleCustomerAction.do")
                .addParams("Password", MyApp.getSharedPassword())
                .addParams("Username", MyApp.getLoginName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors are logged and a toast is shown; the list stays as it was.
                        e.printStackTrace();
                        MyDialog.showToast(ComplaintSelectSCPActivity.this, "获取数据失败，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        // A returnCode of "0" marks success, and only then is the body parsed into
                        // ScpData. Any other code shows the server's returnMsg and leaves the
                        // lists as they were.
                        JSONObject jsonObject = JSONHelper.getJSONObject(response);
                        String returnCode = JSONHelper.getString(jsonObject, "returnCode");
                        String returnMsg = JSONHelper.getString(jsonObject, "returnMsg");
                        if ("0".equals(returnCode)){
                            ScpData scpData = new Gson().fromJson(response, ScpData.class);
                            // Both lists are cleared and refilled from the response, so a repeated
                            // fetch replaces the rows rather than adding to them.
                            mDataList.clear();
                            mTempDataList.clear();
                            mDataList.addAll(scpData.getReturnData());
                            mTempDataList.addAll(scpData.getReturnData());
                            mAdapter.setNewData(mTempDataList);
                        }else {
                            MyDialog.showToast(ComplaintSelectSCPActivity.this,returnMsg);
                        }

                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Shows a progress dialog while the request runs; onAfter dismisses it.
                        MyDialog.showProgressDialog(ComplaintSelectSCPActivity.this, "", "正在获取数据...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }
                });
    }


    public class MyAdapter extends BaseQuickAdapter<ScpData.ReturnDataBean, BaseViewHolder> {

        public MyAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ScpData.ReturnDataBean item) {
            helper.setText(R.id.tv_scp_name, item.getOrganName());
            helper.setText(R.id.tv_phone, item.getPhoneNumber());
        }
    }

}
