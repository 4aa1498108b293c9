/*
 * Screen that only inflates the activity_system_des layout through setLayout; initView,
 * setListener and onClick are empty, so it loads no data and reacts to no clicks.
 */
package com.fenridex.retailer.view.activity.target;

import android.os.Bundle;
import android.view.View;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class TargetDetailActivity extends AppBaseActivity{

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
    public void onClick(View v) {

    }
}
