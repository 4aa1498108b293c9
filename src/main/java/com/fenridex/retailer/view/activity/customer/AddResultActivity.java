/*
 * Shows the result of adding a customer from values passed as Intent extras. onCreate copies every
 * extra into the param fields before setting the layout, and initView then writes the status and
 * message into text views. When the status equals STATUS_OK, the status turns green and ll2 is
 * hidden. For any other or missing status, it turns red and the submitted customer fields are
 * filled in. The continue button closes the screen.
 */
package com.fenridex.retailer.view.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;

public class AddResultActivity extends AppBaseActivity {
	/**
	 * Extra keys a caller must use when starting this activity; initParams reads each one with
	 * getStringExtra, so an absent key leaves its field null.
	 */
	public static final String PARAM_CUSTOMER_TYPE = "PARAM_CUSTOMER_TYPE";
	public static final String PARAM_CUSTOMER_UNIT_NAME = "PARAM_CUSTOMER_UNIT_NAME";
	public static final String PARAM_CUSTOMER_REAL_NAME = "PARAM_CUSTOMER_REAL_NAME";
	public static final String PARAM_CUSTOMER_IDENTITY = "PARAM_CUSTOMER_IDENTITY";
	public static final String PARAM_CUSTOMER_PHONE_NUM = "PARAM_CUSTOMER_PHONE_NUM";
	public static final String PARAM_CUSTOMER_ADDRESS = "PARAM_CUSTOMER_ADDRESS";
	public static final String PARAM_CUSTOMER_DETAIL_ADDRESS = "PARAM_CUSTOMER_DETAIL_ADDRESS";
	public static final String PARAM_STATUS = "PARAM_STATUS";
	public static final String PARAM_MESSAGE = "PARAM_MESSAGE";

	/**
	 * Values expected in PARAM_STATUS; initView tests only STATUS_OK, so STATUS_SAME, STATUS_ERROR
	 * or any unknown text all take the red, details-shown branch.
	 */
	public static final String STATUS_OK = "正确创建";
	public static final String STATUS_SAME = "不唯一";
	public static final String STATUS_ERROR = "错误";
	// widget
	private Button btnContinue;
	private TextView tvStatus, tvMessage, tvOrganType, tvUnitName,
			tvRealName, tvIdentity, tvPhoneNum, tvArea, tvDetailAddress;
	private LinearLayout ll2;

	// param
	protected String param_customer_type, param_customer_unit_name, param_customer_real_name,
						param_customer_identity, param_customer_phone_num,
							param_customer_address, param_customer_detail_address, param_status, param_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initParams runs before setLayout so the param fields are already filled when view setup
		// reads them.
		initParams();
		setLayout(R.layout.activity_add_customer_result);
	}

	@Override
	public void onClick(View v) {
		// Only the continue button is handled; a click from any other view does nothing.
		switch (v.getId()){
			case R.id.btnContinue:
				finish();
				break;

		}
	}

	protected void initParams() {
		Intent intent = getIntent();
		// With no Intent every param stays null; initView then shows empty text and, since the
		// status is not STATUS_OK, takes the red branch.
		if(intent == null){
			return;
		}
		param_status = intent.getStringExtra(PARAM_STATUS);
		param_message = intent.getStringExtra(PARAM_MESSAGE);
		param_customer_type = intent.getStringExtra(PARAM_CUSTOMER_TYPE);
		param_customer_unit_name = intent.getStringExtra(PARAM_CUSTOMER_UNIT_NAME);
		param_customer_real_name = intent.getStringExtra(PARAM_CUSTOMER_REAL_NAME);
		param_customer_identity = intent.getStringExtra(PARAM_CUSTOMER_IDENTITY);
		param_customer_phone_num = intent.getStringExtra(PARAM_CUSTOMER_PHONE_NUM);
		param_customer_address = intent.getStringExtra(PARAM_CUSTOMER_ADDRESS);
		param_customer_detail_address = intent.getStringExtra(PARAM_CUSTOMER_DETAIL_ADDRESS);
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.banner_add_result), true, 0,
				R.drawable.ic_left_arrow, false,
				0, 0, null);
		tvStatus = textViewInit(R.id.tvStatus);
		tvMessage = textViewInit(R.id.tvMessage);
		tvOrganType = textViewInit(R.id.tvOrganType);
		tvUnitName = textViewInit(R.id.tvUnitName);
		tvRealName = textViewInit(R.id.tvRealName);
		tvIdentity = textViewInit(R.id.tvIdentity);
		tvPhoneNum = textViewInit(R.id.tvPhoneNum);
		tvArea = textViewInit(R.id.tvArea);
		tvDetailAddress = textViewInit(R.id.tvDetailAddress);
		btnContinue = buttonInit(R.id.btnContinue);
		ll2 = linearLayoutInit(R.id.ll2);

		tvStatus.setText(param_status);
		tvMessage.setText(param_message);

		// Calling equals on the constant keeps a null param_status from throwing a
		// NullPointerException.
		if(STATUS_OK.equals(param_status)){
			ll2.setVisibility(View.GONE);
			tvStatus.setTextColor(getColorById(R.color.color_button_green));
		}else{
			tvStatus.setTextColor(getColorById(R.color.color_dartk_red));
			tvOrganType.setText(param_customer_type);
			tvUnitName.setText(param_customer_unit_name);
			tvRealName.setText(param_customer_real_name);
			tvIdentity.setText(param_customer_identity);
			tvPhoneNum.setText(param_customer_phone_num);
			tvArea.setText(param_customer_address);
			tvDetailAddress.setText(param_customer_detail_address);
		}
	}

	@Override
	protected void setListener() {
		// Registers this activity as the listener, which routes clicks to onClick above.
		btnContinue.setOnClickListener(this);
	}
}
