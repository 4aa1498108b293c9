/*
 * Menu screen for the report section: it loads a layout with four clickable rows and registers
 * this activity as the click listener for each of them. A click opens the matching report screen,
 * and every report screen gets the same extras this activity was started with.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * 报表管理
 */
public class ReportManageActivity extends AppBaseActivity {

    /**
     * The four report entry rows; initView assigns them, so setListener relies on initView having
     * run first, or it would call setOnClickListener on null.
     */
    private LinearLayout layout_statics, layout_sales_detail, layout_consume_detail, layout_statics_acount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_report_manage);
    }

    @Override
    protected void initView() {
        setHeader("报表管理", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
        layout_statics = (LinearLayout) findViewById(R.id.layout_statics);
        layout_sales_detail = (LinearLayout) findViewById(R.id.layout_sales_detail);
        layout_consume_detail = (LinearLayout) findViewById(R.id.layout_consume_detail);
        layout_statics_acount = (LinearLayout) findViewById(R.id.layout_statics_acount);
    }

    @Override
    protected void setListener() {
        layout_statics_acount.setOnClickListener(this);
        layout_statics.setOnClickListener(this);
        layout_sales_detail.setOnClickListener(this);
        layout_consume_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case opens one report screen with the incoming extras passed on unchanged; a click
        // on any other view id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.layout_statics://库存统计
                openActivity(this, ReportStaticsActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_sales_detail:
                openActivity(this, SalesReportActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_consume_detail:
                openActivity(this, ConsumeReportActivity.class, getIntent().getExtras(), false);
                break;
            case R.id.layout_statics_acount://库存台账
                openActivity(this, ReportStaticsAcountActivity.class, getIntent().getExtras(), false);
                break;
        }
    }
}
