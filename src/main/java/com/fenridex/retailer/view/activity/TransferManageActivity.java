/*
 * Menu with two entries. initView binds the two layouts, setListener attaches this activity as
 * their click handler, and onClick opens ReturnBillManageActivity or TransferQequestActivity. Each
 * target receives this screen's intent extras as they are.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class TransferManageActivity extends AppBaseActivity {

	private LinearLayout layout_scan, layout_request;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_transfer_manage);
		
	}
	
	@Override
	protected void initView() {
		setHeader("\u8f6c\u4ed3\u7ba1\u7406", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
    	layout_scan=(LinearLayout)findViewById(R.id.layout_scan);
    	layout_request=(LinearLayout)findViewById(R.id.layout_request);
	}
	
	@Override
	protected void setListener() {
		// The layouts must have been bound by initView before this runs, or they are still null.
		layout_scan.setOnClickListener(this);
		layout_request.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_scan:
			openActivity(this, ReturnBillManageActivity.class, getIntent().getExtras(), false);
			break;
		case R.id.layout_request:
			openActivity(this, TransferQequestActivity.class, getIntent().getExtras(), false);
			break;
		}
	}


}
