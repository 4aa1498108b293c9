/*
 * Sets the layout activity_system_des and nothing else. initView, setListener and onClick are
 * empty, so the screen only displays that layout and reacts to no clicks.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * 类作用：退货单扫码活动
 */
public class ReturnScanActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_system_des);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {

    }
}
