/*
 * Shows a shipping menu with two entries, sales shipping and exchange shipping. Each entry opens
 * its own screen and passes on this screen's intent extras unchanged.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class SendActivity extends AppBaseActivity {
    private LinearLayout layout_sales;
    private LinearLayout layout_exchange;

    @Override
    protected void initView() {
        setHeader("发货管理", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        layout_sales = (LinearLayout) findViewById(R.id.layout_sales);
        layout_exchange = (LinearLayout) findViewById(R.id.layout_exchange);
    }

    @Override
    protected void setListener() {
        // The activity itself listens for both layouts, and onClick tells them apart by view id.
        layout_sales.setOnClickListener(this);
        layout_exchange.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_sales:
                // The caller's extras are forwarded as they are, so whatever this screen received
                // reaches the sales or exchange screen.
                openActivity(SendActivity.this, SalesSendActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_exchange:
                openActivity(SendActivity.this, ExchangeSendManageActivity.class, getIntent().getExtras(), false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_send);
    }
}
