/*
 * Menu screen that forwards its launching intent's extras unchanged to one of two screens:
 * InventoryBillActivity for scan counting or InventoryQequestActivity for requesting a count.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class InventoryManageActivity extends AppBaseActivity {


    private LinearLayout layout_scan;
    private LinearLayout layout_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_inventory_manage);
    }

    @Override
    protected void initView() {
        setHeader("盘库管理", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        layout_scan = findViewById(R.id.layout_scan);
        layout_request = findViewById(R.id.layout_request);

    }

    @Override
    protected void setListener() {
        // Both layouts use this activity as their click listener, so onClick dispatches on the
        // view id.
        layout_scan.setOnClickListener(this);
        layout_request.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_scan://扫码盘点
                // Passing the same extras means the bundle InventoryBillActivity fills in starts
                // from whatever this screen received.
                openActivity(InventoryManageActivity.this,InventoryBillActivity.class,getIntent().getExtras(),false);
                break;
            case R.id.layout_request://申请盘点
                openActivity(InventoryManageActivity.this,InventoryQequestActivity.class,getIntent().getExtras(),false);
                break;
            default:
                break;
        }
    }
}
