/*
 * Lists the products scanned for one customer under an operate type and subtype. The products are
 * read from local storage through CodeService on every resume and shown with their name, spec and
 * scan count. initParams fills the fields from the intent before the layout is set. queryProducts
 * then clears mapList, loads on an AWorker background thread and refills the list in
 * onPostExecute. Both buttons open another screen with the same type, subtype and organ ids and an
 * empty bill number.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.entity.ProductEntity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌出库客户编号明细
 *
 */
public class SendOutCustomerDetailsActivity extends AppBaseActivity {
    /**
     * Intent extra keys read by initParams. The customer id arrives under PARAM_OUTORGAN_ID.
     */
    public static final String PARAM_OPERATETYPE = "EXTRA_OPERATETYPE";
    public static final String PARAM_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";
    // 客户名称
    public static final String PARAM_CUSTOMER_NAME = "PARAM_CUSTOMER_NAME";
    // 客户编号
    public static final String PARAM_OUTORGAN_ID = "PARAM_OUTORGAN_ID";
    public static final String PARAM_INORGAN_ID = "PARAM_INORGAN_ID";

    /**
     * These defaults are replaced by whatever the intent holds, including null when an extra is
     * missing.
     */
    private String operateType = "1"; // 出库
    private String operateSubType = "23"; // 出库类型
    /** 客户名称 */
    private String customerName;
    /** 客户编号 */
    private String outOrganId;
    private String inOrganId;
    private ListView lvProducts;
    private BaseAdapter adapter;
    private List<Map<String, Object>> mapList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setLayout(R.layout.activity_sendout_customer_details);
    }

    @Override
    protected void setListener() {
    }

    private void initParams() {
        Intent intent = getIntent();
        // A missing intent shows a toast and finishes the screen, leaving every id field null.
        if (intent == null) {
            MyDialog.showToast(this, "无客户编号信息");
            finish();
            return;
        }

        operateType = intent.getStringExtra(PARAM_OPERATETYPE);
        operateSubType = intent.getStringExtra(PARAM_OPERATESUBTYPE);
        customerName = intent.getStringExtra(PARAM_CUSTOMER_NAME);
        outOrganId = intent.getStringExtra(PARAM_OUTORGAN_ID);
        inOrganId = intent.getStringExtra(PARAM_INORGAN_ID);
    }

    @Override
    protected void initView() {
        // Subtype "24" selects the first title string, and any other subtype selects the second.
        // The right header icon uses this activity as its click listener.
        setHeader(getString("24".equals(operateSubType) ? R.string.module_item_th_nobill_customer_details : R.string.module_item_ck_nobill_customer_details), true, 0, R.drawable.ic_left_arrow, true, 0, R.drawable.ic_scan, this);
        String customName = customerName;
        TextView tvCustomerName = textViewInit(R.id.tvCustomerName);
        lvProducts = listViewInit(R.id.lvProducts);
        Button btnIdcode = buttonInit(R.id.btnIdcode);
        tvCustomerName.setText(customName);
        btnIdcode.setOnClickListener(this);
        // The row keys are bound to text views by SimpleAdapter, which turns the Integer scanCount
        // into text and shows an empty string for a null spec.
        final String[] from = new String[]{"productName", "productSpec", "scanCount"};
        final int[] to = new int[]{R.id.tvProductName, R.id.tvProductSpec, R.id.tvScanCount};
        adapter = new SimpleAdapter(this, mapList, R.layout.activity_sendout_customer_details_item, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tvProductSpec = (TextView) v.findViewById(R.id.tvProductSpec);
                // An empty spec hides its line. The VISIBLE branch is needed because recycled row
                // views may arrive with it hidden.
                if (StringHelper.isNullOrEmpty(tvProductSpec.getText().toString().trim())) {
                    tvProductSpec.setVisibility(View.GONE);
                } else {
                    tvProductSpec.setVisibility(View.VISIBLE);
                }
                return v;
            }
        };
        lvProducts.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The two cases send identical extras with an empty bill number. They differ only in
            // which screen opens.
            case R.id.btnIdcode:
                bundle.putString("billNo", "");
                bundle.putString("EXTRA_OPERATETYPE", operateType);
                bundle.putString("EXTRA_OPERATESUBTYPE", operateSubType);
                bundle.putString("EXTRA_OUTORGANID", outOrganId);
                bundle.putString("EXTRA_INORGANID", inOrganId);
                openActivity(SendOutCustomerDetailsActivity.this, IdcodeListActivity.class, bundle, false);
                break;
            case R.id.tvCustom:
                bundle.putString("billNo", "");
                bundle.putString("EXTRA_OPERATETYPE", operateType);
                bundle.putString("EXTRA_OPERATESUBTYPE", operateSubType);
                bundle.putString("EXTRA_OUTORGANID", outOrganId);
                bundle.putString("EXTRA_INORGANID", inOrganId);
                openActivity(SendOutCustomerDetailsActivity.this, SendOutScanActivity.class, bundle, false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on every resume, so counts reflect scans made in the screens opened
        // from here.
        queryProducts();
    }

    public void queryProducts() {
        // Clearing first removes the old rows while the background load runs.
        mapList.clear();
        adapter.notifyDataSetChanged();
        AWorker worker = new AWorker(this) {
            private List<ProductEntity> products;

            @Override
            protected Object doInBackground(Object... params) {
                // The list is read off the UI thread into the worker's field, and onPostExecute
                // reads it back on the UI thread.
                products = CodeService.getProductList(getContext(),
                        operateType, operateSubType, outOrganId, inOrganId,
                        SendOutCustomerDetailsActivity.this.getUserName());
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result leaves the list empty after the clear above.
                if (products != null) {
                    for (ProductEntity item : products) {
                        String productNo = item.getProductNo();
                        String productName = item.getProductName();
                        String productSpec = item.getProductSpec();
                        // A missing product name is shown as "未知". The count string is converted
                        // with NumberHelper.toInt before being stored.
                        int scanCount = NumberHelper.toInt(item.getProductCount());
                        if (StringHelper.isNullOrEmpty(productName)) {
                            productName = "未知";
                        }
                        mapList.add(createMap(productNo, productName, productSpec, scanCount));
                    }
                    adapter.notifyDataSetChanged();
                }
                super.onPostExecute(result);
            }
        };
        worker.setProgressDialogTips("正在加载扫码信息...");
        // The load reads only local data, so it is marked as not needing a network.
        worker.setNeedNetwork(false);
        worker.setShowProgressDialogTips(true);
        worker.execute();
    }

    private Map<String, Object> createMap(String productNo, String productName,
                                          String productSpec, int scanCount) {
        Map<String, Object> map = new HashMap<>();
        map.put("productNo", productNo);
        map.put("productName", productName);
        map.put("productSpec", productSpec);
        map.put("scanCount", scanCount);
        return map;
    }
}
