/*
 * Loads a year's list of customer support ratings from the server into a ListView and posts the
 * ratings back. A query runs on start, after reset, after a year is picked and after a customer
 * returns from the selection screen. Each query reads the year from etDate and rebuilds the shared
 * list, which the adapter shows and submit later reads. Picking a customer narrows the rows to
 * that organ id, while reset restores the current year and all customers. A successful submit
 * closes the screen.
 */
package com.fenridex.retailer.view.activity.more;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.view.activity.entity.CustomerSupportEvaluatBean;
import com.lorritra.library.application.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportDegreeEvaluationActivity extends AppBaseActivity {

    private EditText etDate;//日期
    private EditText etCustomer;//客户
    private ListView lvData;//展示ListView数据
    private TextView tv_reset,tv_submit;//重置、提交
    /**
     * Empty means no customer filter; the value is passed to customerSupportList both when the
     * year changes and after a customer is picked.
     */
    private String mCustomerId = "";// 客户ID
    private String mCustomerName = "";// 客户名称
    /**
     * Rows of the latest query: customerSupportList fills it, the adapter draws it and submit
     * reads it, so every query replaces what submit would send.
     */
    private List<CustomerSupportEvaluatBean> list = new ArrayList<>();
    /**
     * Stays null until the first successful query builds it, which is why every clear checks it
     * before notifying.
     */
    private CustomerSupportAdapter adapter;
    /**
     * Handed to SelectCustomerUtils and matched again in onActivityResult to recognise the
     * customer pick.
     */
    public static final int RequestCode_Customer = 0;//客户选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_support_degree_evaluation);
    }

    @Override
    protected void initView() {
        setHeader("支持度评价", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        etDate = editTextInit(R.id.etDate);//日期
        etCustomer = editTextInit(R.id.etCustomer);//客户
        lvData = listViewInit(R.id.lvData);
        tv_reset = textViewInit(R.id.tv_reset);//重置
        tv_submit = textViewInit(R.id.tv_submit);//提交
        // The year must be in etDate before the first query, because customerSupportList reads the
        // field's text when it builds its request.
        defaultDate();
        // An empty id asks for every customer's row.
        customerSupportList("");
    }
    /**
     * 获取当前年份
     */
    private void defaultDate() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String year = format.format(date);
        etDate.setText(year);
    }
    /**
     * 重置
     */
    private void reSetMsg() {
        // Rows are cleared at once so the previous customer's data is not shown while the new
        // query is in flight.
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Resetting the year before querying matters, because the query below takes its year from
        // etDate.
        defaultDate();
        etCustomer.setText("");
        etCustomer.setHint("请选择客户");

        mCustomerId = "";// 客户ID
        mCustomerName = "";// 客户名称
        customerSupportList("");//查询全部
    }
    @Override
    protected void setListener() {
        etDate.setOnClickListener(this);
        etCustomer.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etDate:
                // Only the year of the picked date is used, and the listener reloads the list.
                MyDialog.showYearDatePickerDialog(this,mDateSetListener).show();
                break;
            case R.id.etCustomer:
                // The chosen customer comes back through onActivityResult under
                // RequestCode_Customer.
                SelectCustomerUtils.selectCustomer(this, "2",RequestCode_Customer);
                break;
            case R.id.tv_reset:
                reSetMsg();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        String organId="";
        String isSupported="";
        // Each value gets a leading comma, so rows with ids A and B and flags 1 and 2 send organId
        // ",A,B" and isSupported ",1,2"; with no rows both stay empty and the request is still
        // sent.
        for (int i=0;i<list.size();i++){
            CustomerSupportEvaluatBean supportEvaluatBean = list.get(i);
            organId+=","+supportEvaluatBean.getOrganId();
            isSupported+=","+supportEvaluatBean.getIsSupported();
        }
        // The check runs on the joined text, so a 3 anywhere in any row's flag stops the submit
        // with a prompt to rate the remaining customers.
        if (isSupported.contains("3")){
            MyDialog.showToast(getApplicationContext(),"您有客户未评价，请评价后重新提交");
            return;
        }
        Log.i("TAG",isSupported);
        AjaxParams params = new AjaxParams();
        params.put("Username",MyApp.getSharedUserName());
        params.put("Password",MyApp.getSharedPassword());
        params.put("organId",organId);
        // The year is read from etDate as it stands when submit is pressed.
        params.put("year",etDate.getText().toString());
        params.put("isSupported",isSupported);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("https://retailer.example/RTCI/phone/updCustomerSupportAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject returnDataObj;
                try {
                    returnDataObj = new JSONObject(o.toString());
                    String returnMsg = returnDataObj.getString("returnMsg");
                    String returnCode = returnDataObj.getString("returnCode");
                    // Only returnCode "0" counts as success and closes the screen; any other code
                    // shows returnMsg, and a JSONException is only printed.
                    if ("0".equals(returnCode)){
                        MyDialog.showToast(getApplication(),"评价成功");
                        finish();
                    }else {
                        MyDialog.showToast(getApplication(),returnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                MyDialog.showToast(getApplication(), errorMsg);
                super.onFailure(t, strMsg, errorMsg);
            }
        });
    }
    //选择年份控件
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth){
            // Only the year is kept; month and day are ignored.
            etDate.setText(String.valueOf(myear));
            // The current customer filter is kept, so changing the year reloads the same customer.
            customerSupportList(mCustomerId);
        }
    };
    /**
     * 客户支持度评价信息显示
     */
    private void customerSupportList(final String organId ) {
        AjaxParams params = new AjaxParams();
        params.put("Username",MyApp.getSharedUserName());
        params.put("Password",MyApp.getSharedPassword());
        params.put("year",etDate.getText().toString());
        // The id goes to the server, and the returned rows are also filtered by it below.
        params.put("organId",organId);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("https://retailer.example/RTCI/phone/queryCustomerSupportAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("TAG",o.toString());
                JSONObject returnDataObj;
                try {
                    returnDataObj = new JSONObject(o.toString());
                    String returnMsg = returnDataObj.getString("returnMsg");
                    String returnCode = returnDataObj.getString("returnCode");
                    if ("0".equals(returnCode)){
                        JSONArray datas = returnDataObj.getJSONArray("returnData");
                        // Cleared before the rows are parsed; if a row lacks a field, the
                        // JSONException branch clears the list again.
                        list.clear();
                        for(int i=0; i<datas.length(); i++)
                        {
                            CustomerSupportEvaluatBean supportEvaluatBean = new CustomerSupportEvaluatBean();
                            JSONObject returnData = (JSONObject) datas.opt(i);
                            supportEvaluatBean.setCurPoint(returnData.getString("curPoint"));
                            supportEvaluatBean.setOrganId(returnData.getString("organId"));
                            supportEvaluatBean.setIsSupported(returnData.getString("isSupported"));
                            supportEvaluatBean.setTargetPoint(returnData.getString("targetPoint"));
                            supportEvaluatBean.setOrganName(returnData.getString("organName"));
                            supportEvaluatBean.setCompleteRate(returnData.getString("completeRate"));
                            // With an empty id every row is kept; otherwise only rows whose
                            // organId equals it, so filter "A" keeps row A and drops row B.
                            if ("".equals(organId)){
                                list.add(supportEvaluatBean);
                            }else {
                                //根据organId显示数据
                                if (supportEvaluatBean.getOrganId().equals(organId)){
                                    list.add(supportEvaluatBean);
                                }
                            }
                        }
                        // A new adapter is set on every successful query.
                        adapter = new CustomerSupportAdapter(SupportDegreeEvaluationActivity.this,list);
                        lvData.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else {
                        // A non-zero code empties the rows and shows the server's message.
                        list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        MyDialog.showToast(getApplication(),returnMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                // A network failure drops the current rows and shows no message.
                list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                super.onFailure(t, strMsg, errorMsg);
            }
        });
    }

    /**
     * 客户选择页面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks change nothing here and go straight to super.
        if (requestCode == RequestCode_Customer && resultCode == RESULT_OK) {
            OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
            // The chosen id becomes the filter for this query and for later year changes until
            // reset clears it.
            mCustomerId = organBean.getId();
            mCustomerName = organBean.getName();
            etCustomer.setText(mCustomerName);
            customerSupportList(mCustomerId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
