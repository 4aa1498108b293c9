/*
 * Lists the quantity for each spec of one product for one organization and month, using yearMonth,
 * productName, organId and type from the intent extras. initView reads those extras, binds the
 * views and starts productDetails, which posts them with the saved credentials through FinalHttp.
 * The success callback parses the JSON reply into list and attaches a new adapter. Tapping a row
 * opens SummaryDetailsActivity with the same four values plus that row's spec.
 */
package com.fenridex.retailer.view.activity.more;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class ProductDetailsActivity extends AppBaseActivity
{
    private ListView lv_details;
    private TextView tv_productName;//产品名称
    private TextView tv_totails;//总计
    private TextView tv_greyLine;//灰色分割线
    /**
     * Filled only by the request callback; row position i in the list view is index i here, which
     * the item click relies on.
     */
    private List<ProductDetailsBean> list = new ArrayList<>();
    private ProductDetailsAdapter adapter;
    //从页面获取的参数
    private String yearMonth;
    private String productName;
    private String organId;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_asm_product_details);
    }

    @Override
    protected void initView()
    {
        setHeader("产品详情", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        Bundle extras = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, and a null value is then put into the
        // request and the forwarded bundle as it is.
        yearMonth = extras.getString("yearMonth");
        productName = extras.getString("productName");
        organId = extras.getString("organId");
        type = extras.getString("type");
        tv_productName = textViewInit(R.id.tv_productName);
        tv_totails = textViewInit(R.id.tv_totails);
        tv_greyLine = textViewInit(R.id.tv_greyLine);
        lv_details = listViewInit(R.id.lv_details);
        //请求数据
        productDetails();

        lv_details.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                ProductDetailsBean productDetailsBean = list.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("yearMonth", yearMonth);
                bundle.putString("organId", organId);
                bundle.putString("productName", productName);
                bundle.putString("spec", productDetailsBean.getSpec());
                bundle.putString("type", type);
                // Forwards all four filters plus the tapped row's spec so the next screen narrows
                // to that spec.
                openActivity(getApplicationContext(), SummaryDetailsActivity.class, bundle, false);
            }
        });
    }

    @Override
    protected void setListener()
    {

    }

    /**
     * 产品汇总详情接口请求
     **/
    private void productDetails()
    {

        // Credentials come from MyApp's saved login; the four filter values come from the intent.
        AjaxParams params = new AjaxParams();
        params.put("Username", MyApp.getSharedUserName());
        params.put("Password", MyApp.getSharedPassword());
        params.put("type", type);
        params.put("yearMonth", yearMonth);
        params.put("organId", organId);
        params.put("productName", productName);

        FinalHttp fh = new FinalHttp();
        fh.post("https://retail-service.example/RTCI/phone/queryRecAndDisSumDetailAction.do", params, new AjaxCallBack<Object>()
        {
            @Override
            public void onSuccess(Object obj)
            {
                super.onSuccess(obj);
                Log.i("TAG", obj.toString());
                try
                {
                    // The reply must be JSON with returnCode and returnMsg; a missing key or
                    // malformed body throws JSONException, which is only printed and leaves the
                    // screen unchanged.
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    String returnMsg = jsonObject.getString("returnMsg");
                    String returnCode = jsonObject.getString("returnCode");
                    // Only the string "0" counts as success; any other code takes the error
                    // branch.
                    if ("0".equals(returnCode))
                    {
                        JSONObject returnData = jsonObject.getJSONObject("returnData");
                        tv_productName.setText(productName);
                        tv_totails.setText("总计：" + returnData.getString("totalQuantity"));
                        JSONArray detail = returnData.getJSONArray("detail");
                        // Cleared before refilling so a repeated success does not duplicate rows;
                        // a new adapter is attached each time.
                        list.clear();
                        for (int k = 0; k < detail.length(); k++)
                        {
                            JSONObject jsonObject1 = detail.getJSONObject(k);
                            ProductDetailsBean bean = new ProductDetailsBean();
                            bean.setProductName(jsonObject1.getString("productName"));
                            bean.setQuantity(jsonObject1.getString("quantity"));
                            bean.setSpec(jsonObject1.getString("spec"));
                            list.add(bean);
                        }
                        tv_greyLine.setVisibility(View.VISIBLE);
                        adapter = new ProductDetailsAdapter(getApplicationContext(), list);
                        lv_details.setAdapter(adapter);

                    }
                    else
                    {
                        tv_greyLine.setVisibility(View.INVISIBLE);
                        // list only holds rows after a success branch created the adapter, so the
                        // adapter is non-null whenever old rows need clearing.
                        if (list.size() > 0)
                        {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        MyDialog.showToast(getApplicationContext(), returnMsg);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                // Network failures only reach the superclass; the user sees no message.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    @Override
    public void onClick(View v)
    {

    }
}
