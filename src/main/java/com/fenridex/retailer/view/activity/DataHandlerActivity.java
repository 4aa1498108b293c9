/*
 * Shows a fixed text page: initView sets the header title from one string resource and fills the
 * tvServiceProtocl view with another. The click and listener hooks are empty, so the page has no
 * interaction of its own.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

/**
 * 数据处理
 */
public class DataHandlerActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_data_handler);
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_data_handler), true, 0,
                R.drawable.ic_left_arrow, false,
                0, 0, null);
        TextView textViewInit = textViewInit(R.id.tvServiceProtocl);
        textViewInit.setText(getStringById(R.string.textview_data_handler));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setListener() {

    }
}
