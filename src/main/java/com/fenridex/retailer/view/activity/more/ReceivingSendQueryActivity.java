/*
 * Shows a month-range summary of received or dispatched goods, fetched from the server and listed
 * on screen. The query is built from the receive/send flag, the picked customer id, the picked
 * product id and the text of the two month fields. Each change to any of these calls
 * queryRecAndDisSum again: a tab switch, an accepted month, or a result from the customer or
 * product picker. Switching tabs clears the customer and product filters first. Each response
 * replaces the shared list behind the adapter, and an error code or a network failure empties it.
 */
package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.DateYearMonthSelect;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.view.activity.entity.RecAndDisSumBean;
import com.fenridex.retailer.view.activity.receiving.ChooerShippingagencyActivity;
import com.lorritra.library.application.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivingSendQueryActivity extends AppBaseActivity {
	/**
	 * Request codes that route onActivityResult: 0 for the customer picked on the receive tab, 1
	 * for the send tab, 8 for the product picker.
	 */
	public static final int RequestCode_Customer = 0;
	public static final int RequestCode_Customer_Receive = 1;
	public static final int RequestCode_CHANPIN = 8;// 产品选择
	/**
	 * Sent as the "type" parameter: "1" on the receive tab, "2" on the send tab.
	 */
	private String TYPE_Receive_Send = "";
	/**
	 * One customer id serves both tabs and is sent as "organId". It stays empty until a customer
	 * is picked and is reset on every tab switch.
	 */
	private String mCustomerId = "";// 选择客户的ID
	private String mCustomerName = "";// 选择客户的名称
	private String mProductId = "";// 产品ID
	private String mProductName = "";// 产品名称
	/**
	 * startDate and endDate are assigned before the month checks, so they hold the last picked
	 * month even when it was rejected. The queries read the field text instead.
	 */
	private String startDate = "";// 开始日期
	private String endDate = "";// 结束日期
	private EditText etReceiveAgrenc;
	private TextView tv_receive, tv_send;
	private EditText etSend, etStore, etDate, etendDate;
	private LinearLayout ll_receive, ll_send;
	private ListView lv_recAndDisSum;
	/**
	 * Null until the first successful response, and replaced by a new adapter on each later
	 * success, so the null checks below guard the early failure paths.
	 */
	private RecAndDisSumAdapter adapter;

	private List<RecAndDisSumBean> list = new ArrayList<RecAndDisSumBean>();
	/**
	 * Picked months as yyyyMM integers. Both stay 0 until a month from their dialog is accepted, so
	 * before a start month is accepted no end month is rejected as earlier than it.
	 */
	private int startTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_receiving_send_query_list);
	}

	@Override
	protected void initView() {
		setHeader("收发货汇总", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		tv_receive = textViewInit(R.id.tv_receive);
		tv_send = textViewInit(R.id.tv_send);
		ll_receive = linearLayoutInit(R.id.ll_receive);
		ll_send = linearLayoutInit(R.id.ll_send);
		etSend = editTextInit(R.id.etSend);
		etReceiveAgrenc = editTextInit(R.id.etReceiveAgrenc);
		etStore = editTextInit(R.id.etStore);
		etDate = editTextInit(R.id.etDate);
		etendDate = editTextInit(R.id.etendDate);
		lv_recAndDisSum = listViewInit(R.id.lv_recAndDisSum);
		// The fields are filled before the first query, so fromDate and toDate both start as the
		// current month in "yyyy-MM" form.
		defaultDate();
		// 初始化默认值
		TYPE_Receive_Send = "1";
		queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());

	}

	private void defaultDate() {
		Date nowData = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String dateNowStr = sdf.format(nowData);
		etDate.setText(dateNowStr);
		etendDate.setText(dateNowStr);
	}

	/**
	 * Clears the list at once, so rows from the previous tab are not shown while the new request
	 * runs. It then queries again with the current month range.
	 */
	private void setArgencStoreData() {
		// 初始化默认值
		mCustomerId = "";
		mCustomerName = "";
		mProductId = "";
		mProductName = "";
		etSend.setText("");
		etReceiveAgrenc.setText("");
		etStore.setText("");
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
	}

	/**
	 * 收发货汇总查询
	 */
	private void queryRecAndDisSum(String startDate, String endDate) {
		// Each call starts its own request, and responses are applied in the order they arrive.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("Username", MyApp.getSharedUserName());
		ajaxParams.put("Password", MyApp.getSharedPassword());
		ajaxParams.put("type", TYPE_Receive_Send);
		ajaxParams.put("fromDate", startDate);
		ajaxParams.put("toDate", endDate);
		ajaxParams.put("organId", mCustomerId);
		ajaxParams.put("productId", mProductId);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post("https://retail.example/RTCI/phone/queryRecAndDisSumAction.do", ajaxParams, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				try {
					JSONObject object = new JSONObject(obj.toString());
					String returnMsg = object.getString("returnMsg");
					// returnMsg is read before the code, so a response without it throws and is
					// only logged, and the list is left as it was.
					if ("0".equals(object.getString("returnCode"))) {
						JSONArray returnData = object.getJSONArray("returnData");
						// The list is cleared once a success response is being parsed.
						list.clear();
						for (int i = 0; i < returnData.length(); i++) {
							// Every element must be an object with all six string keys. A missing
							// key throws and ends parsing, and the rows added so far stay in the
							// list without a refresh.
							JSONObject obj1 = (JSONObject) returnData.opt(i);
							RecAndDisSumBean bean = new RecAndDisSumBean();
							bean.setCategory(obj1.getString("category"));
							bean.setOrganName(obj1.getString("organName"));
							bean.setProductName(obj1.getString("productName"));
							bean.setQuantity(obj1.getString("quantity"));
							bean.setSpec(obj1.getString("spec"));
							bean.setYearMonth(obj1.getString("yearMonth"));
							list.add(bean);
						}
						adapter = new RecAndDisSumAdapter(ReceivingSendQueryActivity.this, list);
						lv_recAndDisSum.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						MyDialog.showToast(getApplication(), returnMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure empties the list and shows no message.
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_receive:
			// The receive tab shows the sending-customer field (etSend), and the send tab below
			// shows the receiving-customer field.
			TYPE_Receive_Send = "1";
			ll_receive.setVisibility(View.VISIBLE);
			ll_send.setVisibility(View.GONE);
			etSend.setVisibility(View.VISIBLE);
			etReceiveAgrenc.setVisibility(View.GONE);
			setArgencStoreData();
			break;
		case R.id.tv_send:
			TYPE_Receive_Send = "2";
			ll_receive.setVisibility(View.GONE);
			ll_send.setVisibility(View.VISIBLE);
			etSend.setVisibility(View.GONE);
			etReceiveAgrenc.setVisibility(View.VISIBLE);
			setArgencStoreData();
			break;
		case R.id.etDate:
			// 日期
			DateYearMonthSelect.showYearMonthDatePickerDialog(ReceivingSendQueryActivity.this, mDateSetListener).show();
			break;
		case R.id.etendDate:
			DateYearMonthSelect.showYearMonthDatePickerDialog(ReceivingSendQueryActivity.this, mDateEndSetListener)
					.show();
			break;
		case R.id.etSend: // 发货客户
			// The customer type passed to the selector, "1" or "2", is paired with the request
			// code that onActivityResult uses to choose which field to fill.
			SelectCustomerUtils.selectCustomer(this, "1", RequestCode_Customer);
			break;
		case R.id.etReceiveAgrenc: // 收货客户
			SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer_Receive);
			break;
		case R.id.etStore:
			// 产品
			openActivityForResult(this, ChooerShippingagencyActivity.class, RequestCode_CHANPIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		etDate.setOnClickListener(this);
		etendDate.setOnClickListener(this);
		etSend.setOnClickListener(this);
		etReceiveAgrenc.setOnClickListener(this);
		etStore.setOnClickListener(this);
	}

	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 获取选中的时间.
			startDate = String.format("%d-%02d", year, monthOfYear + 1);
			// monthOfYear starts at 0, hence the +1. With a zero-padded month, year Y and index 11
			// give "Y-12" and the integer Y*100+12, so months compare in calendar order.
			String str = String.format("%d%02d", year, monthOfYear + 1);
			int pickedTime = Integer.parseInt(str);
			Date nowData = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			String dateNowStr = sdf.format(nowData);
			int nowTime = Integer.parseInt(dateNowStr);
			// A month after the current one is not written to the field and not queried.
			if (pickedTime > nowTime) {
				MyDialog.showToast(getApplication(), "开始日期要小于当前日期");
			} else if (endTime != 0 && pickedTime > endTime) {
				MyDialog.showToast(getApplication(), "开始日期要小于截止日期");
			} else {
				// startTime changes only when the pick is accepted, so the end-month check
				// compares against the last accepted start month.
				startTime = pickedTime;
				etDate.setText(startDate);
				// 请求数据
				queryRecAndDisSum(startDate, etendDate.getText().toString());
			}
		}
	};
	private DatePickerDialog.OnDateSetListener mDateEndSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// 获取选中的时间.
			endDate = String.format("%d-%02d", year, monthOfYear + 1);
			String str = String.format("%d%02d", year, monthOfYear + 1);
			int pickedEnd = Integer.parseInt(str);
			Date nowData = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			String dateNowStr = sdf.format(nowData);
			int nowTime = Integer.parseInt(dateNowStr);
			if (pickedEnd > nowTime) {
				MyDialog.showToast(getApplication(), "截止日期要小于当前日期");
			} else if (pickedEnd < startTime) {
				MyDialog.showToast(getApplication(), "截止日期要大于开始日期");
			} else {
				endTime = pickedEnd;
				etendDate.setText(endDate);
				// 请求数据
				queryRecAndDisSum(etDate.getText().toString(), endDate);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns a non-OK result, which matches none of these three checks, so
		// filters and fields are left unchanged.
		if (requestCode == RequestCode_Customer && resultCode == RESULT_OK) {
			OrganBean organ = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
			mCustomerId = organ.getId();
			mCustomerName = organ.getName();
			etSend.setText(mCustomerName);
			queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
		}
		if (requestCode == RequestCode_Customer_Receive && resultCode == RESULT_OK) {
			OrganBean organ = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
			mCustomerId = organ.getId();
			mCustomerName = organ.getName();
			etReceiveAgrenc.setText(mCustomerName);
			queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
		}
		if (requestCode == RequestCode_CHANPIN && resultCode == RESULT_OK) {
			// The product id and name come back as the "DATA_PRODUCT_ID" and "DATA_PRODUCT_NAME"
			// extras of the returned intent.
			mProductId = data.getStringExtra("DATA_PRODUCT_ID");
			mProductName = data.getStringExtra("DATA_PRODUCT_NAME");
			etStore.setText(mProductName);
			// 请求数据
			queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
