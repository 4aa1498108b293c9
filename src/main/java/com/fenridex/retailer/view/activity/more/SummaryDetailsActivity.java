/*
 * A screen showing one product's total and per-spec quantities for one month and organization. The
 * month, product name, organ id, spec and type come from the extras; initView reads them, binds
 * views and posts one query. A reply with returnCode "0" fills the title, the total and the list
 * through a new SummaryDetailsAdapter and shows the grey divider. Any other code hides the
 * divider, empties a non-empty list and shows returnMsg.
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
import com.fenridex.retailer.view.activity.bean.ProductDetailsBean;
import com.lorritra.library.application.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryDetailsActivity extends AppBaseActivity {

    private ListView lv_details;
    private String yearMonth;
    private String productName;
    private String organId;
    private String spec;
    private SummaryDetailsAdapter adapter;
    private List<ProductDetailsBean> list = new ArrayList<ProductDetailsBean>();
    private TextView tv_productName;
    private TextView tv_totails;
    private String type;
    private TextView tv_greyLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_asm_product_details);
    }

    @Override
    protected void initView() {
        setHeader("汇总详情", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        // The extras must be present; each value is read once here and sent unchanged with the
        // query.
        Bundle mBundle = getIntent().getExtras();
        yearMonth = mBundle.getString("yearMonth");
        productName = mBundle.getString("productName");
        organId = mBundle.getString("organId");
        spec = mBundle.getString("spec");
        type = mBundle.getString("type");
        tv_productName = textViewInit(R.id.tv_productName);
        tv_totails = textViewInit(R.id.tv_totails);
        tv_greyLine = textViewInit(R.id.tv_greyLine);
        lv_details = listViewInit(R.id.lv_details);
        // The query runs once per initView; nothing on this screen sends it again.
        productDetails();
    }

    private void productDetails() {
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        // The type is whatever the caller passed, so one screen serves more than one kind of
        // summary.
        params.put("type", type);
        params.put("yearMonth", yearMonth);
        params.put("organId", organId);
        params.put("productName", productName);
        params.put("spec", spec);

        FinalHttp fh = new FinalHttp();
        fh.post("https://retail.example/RTCI/phone/queryRecAndDisSumProductDetailAction.do", params,
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);

                        Log.i("TAG", t.toString());
                        try {
                            JSONObject jsonobject = new JSONObject(t.toString());
                            String ReturnMsg = jsonobject.getString("returnMsg");
                            String ReturnCode = jsonobject.getString("returnCode");
                            if ("0".equals(ReturnCode)) {
                                // Here returnData is one object holding totalQuantity and a detail
                                // array, not an array of rows.
                                JSONObject data = jsonobject.getJSONObject("returnData");

                                // The title uses the product name from the extras, not a value
                                // from the reply.
                                tv_productName.setText(productName);
                                tv_totails.setText("总计：" + data.getString("totalQuantity"));

                                JSONArray detail = data.getJSONArray("detail");
                                // The list is emptied before filling, so the rows always match the
                                // latest reply.
                                list.clear();
                                for (int i = 0; i < detail.length(); i++) {
                                    JSONObject data2 = detail.getJSONObject(i);
                                    ProductDetailsBean bean = new ProductDetailsBean();
                                    bean.setProductName(data2.getString("productName"));

                                    bean.setQuantity(data2.getString("quantity"));
                                    bean.setSpec(data2.getString("spec"));
                                    list.add(bean);
                                }
                                // The grey divider is shown only after a successful reply and
                                // hidden on any other code.
                                tv_greyLine.setVisibility(View.VISIBLE);
                                adapter = new SummaryDetailsAdapter(getApplicationContext(), list);
                                lv_details.setAdapter(adapter);
                            } else {
                                tv_greyLine.setVisibility(View.INVISIBLE);
                                // The list can be non-empty only after a success, which also
                                // created the adapter, so adapter is set here.
                                if (list.size() > 0) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                MyDialog.showToast(getApplicationContext(), ReturnMsg);
                            }
                        } catch (JSONException e) {
                            // A missing key stops parsing; the stack trace is printed and the list
                            // view keeps any earlier adapter.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void setListener() {

    }

}
