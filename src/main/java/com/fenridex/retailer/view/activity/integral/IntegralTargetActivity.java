/*
 * Lists integral targets for a year and an optional customer, and opens a detail screen for a
 * tapped row. The year comes from a year-only date picker, and the customer comes from
 * SelectCustomerUtils through onActivityResult. Each change reruns query, which posts a request on
 * a worker thread via BaseRunnable. mHandler takes the reply on the thread that built the activity
 * and passes the JSON array text to showData, which rebuilds the list adapter.
 */
package com.fenridex.retailer.view.activity.integral;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 功能：综合奖励金 - 积分目标
 */
public class IntegralTargetActivity extends AppBaseActivity {

	/**
	 * Request code for the customer picker; onActivityResult handles this code itself and hands
	 * any other code to the superclass.
	 */
	public static final int RequestCode_Customer = 0;

	private EditText etDate, etCustomer;
	private ListView lvData;
	private List<Map<String, String>> mDataList = new ArrayList<>();
	private BaseRunnable mBaseRunnable;
	/**
	 * Empty until a customer is picked; query sends mCustomerId as organId, so it goes out as an
	 * empty string before that.
	 */
	private String mCustomerId = "", mCustomerName = "";
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply closes the progress dialog that query opened.
			MyDialog.dismissProgressDialog();
			switch (msg.what) {
				// On success msg.obj is read as a String array with the message at index 0 and the
				// JSON array text at index 1.
				case 0: {
					String[] retMsg = (String[]) msg.obj;
					MyDialog.showToast(getBaseContext(), retMsg[0]);
					showData(retMsg[1]);
					break;
				}
				case -2:
				case -1: {
					// A failure empties the list before the message is shown.
					showData(null);
					String[] retMsg = (String[]) msg.obj;
					MyDialog.showToast(getBaseContext(), retMsg[0]);
					break;
				}
				// For this code msg.obj is read as a plain String.
				case -9: {
					MyDialog.showToast(getApplicationContext(), (String) msg.obj);
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_integral_target);
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.menu_item_integral_target_set), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		etDate = editTextInit(R.id.etDate);
		etCustomer = editTextInit(R.id.etCustomer);
		lvData = listViewInit(R.id.lvData);

		// Neither field can take focus, so a tap goes to onClick and opens a picker instead of the
		// keyboard.
		etDate.setFocusable(false);
		etDate.setFocusableInTouchMode(false);
		// Starts at the current year, so the first query in initView has a condition to send.
		etDate.setText(DateTimeHelper.formatDate("yyyy", new Date()));
		etCustomer.setFocusable(false);
		etCustomer.setFocusableInTouchMode(false);
		query();
	}

	@Override
	protected void setListener() {
		etDate.setOnClickListener(this);
		etCustomer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.etDate:
				DatePickerDialog datePickerDialog = MyDialog.showYearDatePickerDialog(this, mDateSetListener);
				datePickerDialog.show();
				break;
			case R.id.etCustomer:
				// The pick comes back in onActivityResult under RequestCode_Customer.
				SelectCustomerUtils.selectCustomer(this, "2", RequestCode_Customer);
				break;
			default:
				break;
		}
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() { // 日期选择
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Keeps only the picked year and queries again at once.
			etDate.setText(String.valueOf(year));
			query();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode_Customer) {
			// A cancelled pick keeps the previous customer and sends no query; in either case this
			// request code is consumed without calling super.
			if (resultCode == RESULT_OK) {
				OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
				mCustomerId = organBean.getId();
				mCustomerName = organBean.getName();
				etCustomer.setText(mCustomerName);
				query();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void query() {
		String year = etDate.getText().toString().trim();
		String customer = etCustomer.getText().toString().trim();
		// Blocks the request only when both year and customer are empty; either one is enough to
		// send it.
		if (year.equals("") && customer.equals("")) {
			MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
			return;
		}
		Map<String, String> params = new MapUtil().addKeyValuePair("Username", getUserName())
				.addKeyValuePair("Password", getPassword())
				.addKeyValuePair("IMEI_number", getIMEI())
				.addKeyValuePair("year", etDate.getText().toString())
				.addKeyValuePair("organId", mCustomerId)
				.addKeyValuePair("type", "2")
				.build();
		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("queryBonusTargetAction.do");
		mBaseRunnable.setParams(params);
		MyDialog.showProgressDialog(this, "", "正在查询数据，请稍候……");
		ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
	}

	private void showData(String data) {
		// Cleared first so that a failed or empty reply leaves an empty list rather than old rows.
		mDataList.clear();
		if (!StringHelper.isNullOrEmpty(data)) {
			JSONArray jsonArray = JSONHelper.getJSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = JSONHelper.getJSONObject(jsonArray, i);
				Map<String, String> map = new HashMap<>();
				map.put("customerId", JSONHelper.getString(jsonObject, "organId"));
				map.put("customerName", JSONHelper.getString(jsonObject, "organName"));
				map.put("year", JSONHelper.getString(jsonObject, "year"));
				// The reply's key is spelled "ammount", and its value is stored under "amount".
				map.put("amount", JSONHelper.getString(jsonObject, "ammount"));
				map.put("integral", JSONHelper.getString(jsonObject, "bonuspoint"));
				map.put("curIntegral", JSONHelper.getString(jsonObject, "curBonusPoint"));
				mDataList.add(map);
			}
		}
		// A new CommonAdapter is set on each call, rebuilding every row from mDataList.
		lvData.setAdapter(new CommonAdapter<Map<String, String>>(this, mDataList, R.layout.activity_integral_target_item) {
			@Override
			public void convert(ViewHolder viewHolder, final Map<String, String> item) {
				viewHolder.setText(R.id.tvCustomerId, item.get("customerId"));
				viewHolder.setText(R.id.tvCustomerName, item.get("customerName"));
				viewHolder.setText(R.id.tvYear, item.get("year"));
				viewHolder.setText(R.id.tvIntegral, item.get("integral"));
				viewHolder.setText(R.id.tvCurIntegral, item.get("curIntegral"));
				// Each row's listener captures its own item map, so the detail screen gets that
				// row's year, customer id and name.
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("year", item.get("year"));
						bundle.putString("customerId", item.get("customerId"));
						bundle.putString("customerName", item.get("customerName"));
						openActivity(IntegralTargetActivity.this, IntegralTargetDetailActivity.class, bundle, false);
					}
				});
			}
		});
	}
}
