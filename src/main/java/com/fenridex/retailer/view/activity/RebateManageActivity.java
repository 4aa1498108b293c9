/*
 * Menu screen with two entries. Tapping the scan entry opens RebateReconciliationActivity, and
 * tapping the request entry opens RebateRequestActivity. Both pass this screen's intent extras on
 * unchanged. setListener attaches listeners to the views that initView looks up, so it must run
 * after initView.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

//返利管理
public class RebateManageActivity extends AppBaseActivity{
    private LinearLayout layout_scan;
    private LinearLayout layout_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_rebate_manage);
    }

    @Override
    protected void initView() {
        setHeader("返利",true,0,R.drawable.ic_left_arrow,false,0,0,null);
        layout_scan = findViewById(R.id.layout_scan);
        layout_request = findViewById(R.id.layout_request);
    }

    @Override
    protected void setListener() {
        layout_scan.setOnClickListener(this);
        layout_request.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_scan:
                // getIntent().getExtras() is passed as-is, so the reconciliation screen receives
                // exactly the extras this screen was started with.
                openActivity(this, RebateReconciliationActivity.class,getIntent().getExtras(),false);
                break;
            case R.id.layout_request:
                // The request screen receives the same passed-through extras as the scan entry.
                openActivity(this, RebateRequestActivity.class,getIntent().getExtras(),false);
                break;
        }
    }
}
