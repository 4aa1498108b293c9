/*
 * Looks up the trace of one code and shows it. initView reads the code from the "scan_barcode"
 * extra, binds every text view, the list and the status panels, then calls queryFlowDirection
 * once. That method posts the code with the stored user name and password. The success callback
 * picks a layout from returnData's status: "1" fills the first set of text views and a list backed
 * by FlowDirectionAdapter, "3" fills the parallel views suffixed 1, and "2" or any other value
 * shows only the code. The list field is cleared on each reply whose returnCode is "0" and
 * refilled only for status "1".
 */
package com.fenridex.retailer.view.activity.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.FlowDirectionBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 流向查询页面
 */
public class FlowDirectionActivity extends AppBaseActivity {
    /**
     * Views filled for status "1": the code and the product's trace info.
     */
    private TextView tv_code,tv_productName,tv_spec,tv_produceDate,tv_packDate,tv_cartonCode,tv_batch;
    /**
     * Filled by the other branches: tv_code1 and the other views suffixed 1 for status "3",
     * tv_code2 for status "2", and tv_code4 for any other status.
     */
    private TextView tv_code1,tv_code2,tv_code4,tv_productName1,tv_spec1,tv_produceDate1,tv_packDate1,tv_cartonCode1,tv_batch1;
    private ListView lv_flowDirection;
    /**
     * Rows for the list; the adapter reads this same instance rather than a copy.
     */
    private List<FlowDirectionBean> list =new ArrayList<FlowDirectionBean>();
    private FlowDirectionAdapter adapter;
    /**
     * Panels switched per status; the "2", "3" and other branches each make one of them visible,
     * while the "1" branch leaves all four untouched.
     */
    private View status1,status2,status3,status4;
    private Bundle mBundle;
    private String idCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_flow_direction_query);
    }

    @Override
    protected void initView() {
        setHeader("流向查询",true,0,R.drawable.ic_left_arrow,false,0,0,null);
        // getExtras returns null when no extras were supplied, so this screen has to be started
        // with a bundle that holds "scan_barcode".
        mBundle = getIntent().getExtras();
        idCode = mBundle.getString("scan_barcode");
        tv_code = textViewInit(R.id.tv_code);
        tv_productName = textViewInit(R.id.tv_productName);
        tv_spec = textViewInit(R.id.tv_spec);
        tv_produceDate = textViewInit(R.id.tv_produceDate);
        tv_packDate = textViewInit(R.id.tv_packDate);
        tv_cartonCode = textViewInit(R.id.tv_cartonCode);
        tv_batch = textViewInit(R.id.tv_batch);
        tv_code1 = textViewInit(R.id.tv_code1);
        tv_code2 = textViewInit(R.id.tv_code2);
        tv_code4 = textViewInit(R.id.tv_code4);
        tv_productName1 = textViewInit(R.id.tv_productName1);
        tv_spec1 = textViewInit(R.id.tv_spec1);
        tv_produceDate1 = textViewInit(R.id.tv_produceDate1);
        tv_packDate1 = textViewInit(R.id.tv_packDate1);
        tv_cartonCode1 = textViewInit(R.id.tv_cartonCode1);
        tv_batch1 = textViewInit(R.id.tv_batch1);
        lv_flowDirection = listViewInit(R.id.lv_flowDirection);
        status1 = findViewById(R.id.status1);
        status4 = findViewById(R.id.status4);
        status2 = findViewById(R.id.status2);
        status3 = findViewById(R.id.status3);
        // Called last because the reply's callback writes into the views bound above.
        queryFlowDirection();
    }

    /*
    * 查询流向信息
    * */
    private void queryFlowDirection(){
        AjaxParams params = new AjaxParams();
        // The stored user name and password go along with the code as form fields.
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        params.put("idcode", idCode);
        FinalHttp finalHttp =new FinalHttp();
        // The post runs asynchronously; initView returns at once and the views stay as laid out
        // until the callback fires.
        finalHttp.post("https://retailer.example/RTCI/phone/queryCodeTraceAction.do", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                Log.i("TAG",o.toString());
                try {
                    // org.json getString throws JSONException for a missing key, so any absent
                    // field jumps to the catch below and skips the remaining steps.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Read before the code check so it is ready for the toast; a reply without
                    // returnMsg fails parsing even when returnCode is "0".
                    String returnMsg = jsonObject.getString("returnMsg");
                    if("0".equals(jsonObject.getString("returnCode"))){
                        //查询成功
                        JSONObject jsonData = jsonObject.getJSONObject("returnData");
                        // Cleared before the status switch, so after a status other than "1" the
                        // list holds no rows.
                        list.clear();
                        if ("1".equals(jsonData.getString("status"))){
                            //有流向信息
                            lv_flowDirection.setVisibility(View.VISIBLE);
                            tv_code.setText(jsonData.getString("idcode"));
                            JSONObject traceInfo = jsonData.getJSONObject("traceInfo");
                            tv_productName.setText(traceInfo.getString("productName"));
                            tv_spec.setText(traceInfo.getString("spec"));
                            tv_produceDate.setText(traceInfo.getString("produceDate"));
                            tv_packDate.setText(traceInfo.getString("packDate"));
                            tv_cartonCode.setText(traceInfo.getString("cartonCode"));
                            tv_batch.setText(traceInfo.getString("batch"));
                            // One bean per traceDetail entry; each of the seven fields is
                            // required, so one missing key throws before the adapter is set.
                            JSONArray array = traceInfo.getJSONArray("traceDetail");
                            for (int i=0;i<array.length();i++){
                                JSONObject jsonObject1 = (JSONObject) array.opt(i);
                                FlowDirectionBean flowDirectionBean = new FlowDirectionBean();
                                flowDirectionBean.setInOrganName(jsonObject1.getString("inOrganName"));
                                flowDirectionBean.setInDate(jsonObject1.getString("inDate"));
                                flowDirectionBean.setInBonusPoint(jsonObject1.getString("inBonusPoint"));
                                flowDirectionBean.setOutDate(jsonObject1.getString("outDate"));
                                flowDirectionBean.setOutOrganName(jsonObject1.getString("outOrganName"));
                                flowDirectionBean.setOutBonusPoint(jsonObject1.getString("outBonusPoint"));
                                flowDirectionBean.setType(jsonObject1.getString("type"));
                                list.add(flowDirectionBean);
                            }
                            // A new adapter is built on each status "1" reply and given the same
                            // list instance the loop just filled.
                            adapter =new FlowDirectionAdapter(FlowDirectionActivity.this,list);
                            lv_flowDirection.setAdapter(adapter);
                        }else if("2".equals(jsonData.getString("status"))){
                            //无条码信息
                            status1.setVisibility(View.GONE);
                            status3.setVisibility(View.GONE);
                            status2.setVisibility(View.VISIBLE);
                            status4.setVisibility(View.GONE);
                            lv_flowDirection.setVisibility(View.GONE);
                            // Status "2" reads only idcode; no traceInfo is read in this case.
                            tv_code2.setText(jsonData.getString("idcode"));
                            MyDialog.showToast(getApplication(),"无条码信息");
                        }else if("3".equals(jsonData.getString("status"))){
                            //无流向信息
                            status1.setVisibility(View.GONE);
                            status3.setVisibility(View.VISIBLE);
                            status4.setVisibility(View.GONE);
                            lv_flowDirection.setVisibility(View.GONE);
                            tv_code1.setText(jsonData.getString("idcode"));
                            // Status "3" still carries traceInfo with the product fields, but its
                            // traceDetail array is not read.
                            JSONObject traceInfo = jsonData.getJSONObject("traceInfo");
                            tv_productName1.setText(traceInfo.getString("productName"));
                            tv_spec1.setText(traceInfo.getString("spec"));
                            tv_produceDate1.setText(traceInfo.getString("produceDate"));
                            tv_packDate1.setText(traceInfo.getString("packDate"));
                            tv_cartonCode1.setText(traceInfo.getString("cartonCode"));
                            tv_batch1.setText(traceInfo.getString("batch"));
                            MyDialog.showToast(getApplication(),"无物流信息");
                        }else {
                            //无权限
                            status1.setVisibility(View.GONE);
                            status3.setVisibility(View.GONE);
                            status4.setVisibility(View.VISIBLE);
                            lv_flowDirection.setVisibility(View.GONE);
                            // Every status besides "1", "2" and "3" ends here, showing only the
                            // code.
                            tv_code4.setText(jsonData.getString("idcode"));
                            MyDialog.showToast(getApplication(),"无权限");
                        }
                    }else {
                        // A returnCode other than "0" shows the server's message and changes no
                        // views.
                        MyDialog.showToast(getApplication(),returnMsg);
                    }
                } catch (JSONException e) {
                    // Parse errors are printed and the user gets a toast. The views keep
                    // whatever they showed before.
                    e.printStackTrace();
                    MyDialog.showToast(getApplication(),"数据解析失败");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request reaches the base callback and a message is shown here.
                super.onFailure(t, errorNo, strMsg);
                // Only a fixed message is shown; the views keep their earlier content.
                MyDialog.showToast(getApplication(),"查询失败");
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
}
