/*
 * Customer picker for send-out scanning that reads the operate type and subtype from the intent in
 * initParams. For subtypes 23 and 24 it takes both titles from string resources and sets the
 * customer type to "2". When a customer is chosen, it adds the current user's organ as the
 * outgoing organ and the customer as the incoming organ and name to the incoming extras, then
 * opens SendOutCustomerDetailsActivity.
 */
package com.fenridex.retailer.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;

public class SendOutScanCustomerActivity extends ScanCustomerActivity {

    protected String param_operate_type;  //接收参数
    protected String param_operate_subtype;

    public static final String PARAM_OPERATETYPE = "EXTRA_OPERATETYPE";
    public static final String PARAM_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";

    @Override
    protected void initParams() {
        // super.initParams runs first, so the assignments below replace whatever titles and
        // customer type it set.
        super.initParams();
        Intent intent = getIntent();
        param_operate_type = intent.getStringExtra(PARAM_OPERATETYPE);
        param_operate_subtype = intent.getStringExtra(PARAM_OPERATESUBTYPE);

        // Any other subtype leaves the titles and customer type as the base class set them.
        if ("23".equals(param_operate_subtype)) {
            this.param_title = getString(R.string.module_item_customer_scan_receive);
            this.param_title_select = getString(R.string.module_item_customer_choose_receive);
            this.param_customer_type = "2";
        } else if ("24".equals(param_operate_subtype)) {
            this.param_title = getString(R.string.module_item_customer_scan_return);
            this.param_title_select = getString(R.string.module_item_customer_choose_return);
            this.param_customer_type = "2";
        }
    }

    @Override
    protected void onCustomerChoosed(String customerId, String customerName) {
        String outorgan_id = MyApp.getUser_2().getOrganId();
        // The screen must have been started with extras, or bundle is null here; the forwarded
        // bundle carries the original operate parameters plus the three keys below.
        Bundle bundle = getIntent().getExtras();
        bundle.putString("PARAM_OUTORGAN_ID", outorgan_id);
        bundle.putString("PARAM_INORGAN_ID", customerId);
        bundle.putString("PARAM_CUSTOMER_NAME", customerName);

        openActivity(this, SendOutCustomerDetailsActivity.class, bundle, true);
    }
}
