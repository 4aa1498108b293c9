/*
 * Lists monthly receiving and delivery summaries for a month range, with optional customer and
 * product filters; each row is one organization and year-month with its product quantities,
 * fetched from a remote query. The screen starts with both bounds on the current month and queries
 * at once. Picking a customer, a product or either month bound re-runs the query with the new
 * value. The two month dialogs keep the int fields startTime and endTime in step with the text
 * fields, so each pick can be checked against the other bound before it is accepted. Every
 * successful reply replaces the whole list and the adapter.
 */
package com.fenridex.retailer.view.activity.receiving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.OrganBean;
import com.fenridex.retailer.suppport.common.DateYearMonthSelect;
import com.fenridex.retailer.suppport.common.SelectCustomerUtils;
import com.fenridex.retailer.view.activity.bean.BKRbean;
import com.fenridex.retailer.view.activity.bean.BKRdetail;
import com.lorritra.library.application.MyDialog;

import java.text.DateFormat;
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

/**
 * 收货交货明细查询
 */
public class ReceivingQueryActivity extends AppBaseActivity {
	/**
	 * Request code for the customer selection; onActivityResult matches it to read back the chosen
	 * organization.
	 */
	public static final int RequestCode_Customer = 0;
	private EditText etSend;
	private EditText etStore;
	private EditText etDate;
	private EditText etendDate;
	/**
	 * Empty until a customer is picked and sent as organId on every query, so the first query goes
	 * out with an empty organization filter.
	 */
	private String mCustomerId = "";
	private String mCustomerName = "";
	/**
	 * Request code for the product chooser screen, whose result supplies the product id and name.
	 */
	public static final int RequestCode_CHANPIN = 8;
	private String mProductId = "";
	/**
	 * Sent as productName on every query; it stays empty until a product comes back from the
	 * chooser.
	 */
	private String mProductName = "";
	private ListView lv_recAndDisSum;

	/**
	 * These hold the "yyyy-MM" text a month dialog picked. Only the month dialogs assign them, so
	 * the queries send the other bound (and, after a pick, both bounds) from the text fields.
	 */
	private String startDate = "";
	private String endDate = "";
	RecAndDisSumAdapter adapter;
	List<BKRbean> list = new ArrayList<BKRbean>();
	/**
	 * Built anew for each parsed row and handed to that row's bean, so after a parse it holds only
	 * the last row's details.
	 */
	List<BKRdetail> detailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_receiving_query);

	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.menu_item_receiving_query), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		etSend = editTextInit(R.id.etSend);
		etStore = editTextInit(R.id.etStore);
		etDate = editTextInit(R.id.etDate);
		etendDate = editTextInit(R.id.etendDate);
		lv_recAndDisSum = listViewInit(R.id.lv_recAndDisSum);
		defaultDate();
		queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
	}

	/**
	 * Both month fields get the current month as "yyyy-MM" text, and both int bounds get the same
	 * month as a yyyyMM number. The first query therefore covers just this month, and the dialog
	 * range checks have a starting point.
	 */
	private void defaultDate() {
		Date curDate = new Date();
		String defaultdate = new SimpleDateFormat("yyyy-MM").format(curDate);
		startTime = Integer.valueOf(new SimpleDateFormat("yyyyMM").format(curDate));
		endTime = startTime;
		etDate.setText(defaultdate);
		etendDate.setText(defaultdate);
	}

	// 根据客户信息查询始末时间段的收货交货信息
	private void queryRecAndDisSum(String startTime, String toDate) {
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("type", "1");
		params.put("fromDate", startTime);
		params.put("toDate", toDate);
		params.put("organId", mCustomerId);
		params.put("productName", mProductName);
		FinalHttp fh = new FinalHttp();
		fh.post("https://retail-portal.example/RTCI/phone/queryRecAndDisSumAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("TAG", t.toString());
				try {
					JSONObject json = new JSONObject(t.toString());
					String returnMsg = json.getString("returnMsg"); // 提示信息
					String returnCode = json.getString("returnCode");// 提示码
					// 提示码为0，成功。
					if ("0".equals(returnCode)) {
						// Each element of returnData becomes one BKRbean, and its nested detail
						// array becomes that bean's list of product and quantity pairs. getString
						// throws on a missing key, which abandons the rest of the parse through
						// the catch below.
						JSONArray returnData = json.getJSONArray("returnData");
						list.clear();
						for (int i = 0; i < returnData.length(); i++) {
							JSONObject opt = (JSONObject) returnData.opt(i);
							BKRbean bKRbean = new BKRbean();
							String organId = opt.getString("organId");
							bKRbean.setOrganId(organId);
							String organName = opt.getString("organName");
							bKRbean.setOrganName(organName);
							String yearMonth = opt.getString("yearMonth");
							bKRbean.setYearMonth(yearMonth);
							JSONArray jsonArray = opt.getJSONArray("detail");
							detailList = new ArrayList<BKRdetail>();
							detailList.clear();
							for (int k = 0; k < jsonArray.length(); k++) {
								JSONObject jsonObject = jsonArray.getJSONObject(k);
								BKRdetail bKRdetail = new BKRdetail();
								String productName = jsonObject.getString("productName");
								bKRdetail.setProductName(productName);
								String quantity = jsonObject.getString("quantity");
								bKRdetail.setQuantity(quantity);
								detailList.add(bKRdetail);
							}
							bKRbean.setDetailList(detailList);
							list.add(bKRbean);

						}
						// A new adapter is made on every success, so the list view always shows
						// the list just rebuilt.
						adapter = new RecAndDisSumAdapter(ReceivingQueryActivity.this, list);
						lv_recAndDisSum.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// The list is only filled in the success branch, which also sets the
						// adapter. An empty list may still have a null adapter, and this size
						// check keeps that case from touching it.
						if (list.size() > 0) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						MyDialog.showToast(getApplication(), returnMsg);

					}

				} catch (JSONException e) {
					// Malformed JSON is only logged, and the list keeps whatever it showed before.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etDate:
			DateYearMonthSelect.showYearMonthDatePickerDialog(this, mDateSetListener).show();
			break;
		case R.id.etendDate:
			DateYearMonthSelect.showYearMonthDatePickerDialog(this, mDateEndSetListener).show();
			break;

		case R.id.etSend:
			SelectCustomerUtils.selectCustomer(this, "1", RequestCode_Customer);
			break;
		case R.id.etStore:
			this.openActivityForResult(this, ChooerShippingagencyActivity.class, RequestCode_CHANPIN);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode_Customer && resultCode == Activity.RESULT_OK) {
			OrganBean organBean = SelectCustomerUtils.onActivityResult(requestCode, resultCode, data);
			mCustomerId = organBean.getId();
			mCustomerName = organBean.getName();
			etSend.setText(mCustomerName);
			queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
		}
		if (requestCode == RequestCode_CHANPIN && resultCode == Activity.RESULT_OK) {
			mProductId = data.getStringExtra("DATA_PRODUCT_ID");
			mProductName = data.getStringExtra("DATA_PRODUCT_NAME");
			etStore.setText(mProductName);
			queryRecAndDisSum(etDate.getText().toString(), etendDate.getText().toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setListener() {
		etDate.setOnClickListener(this);
		etendDate.setOnClickListener(this);
		etSend.setOnClickListener(this);
		etStore.setOnClickListener(this);
	}

	/**
	 * Start and end months as yyyyMM numbers. Because the month is zero-padded to two digits,
	 * plain int comparison orders them by calendar month.
	 */
	private int startTime;
	private int endTime;

	/**
	 * 返回开始时间
	 */
	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// arg1 is the year and arg2 the zero-based month, so arg2 + 1 gives the calendar month;
		// the day in arg3 is ignored. For month index 0, the text is the year followed by "-01",
		// and the number is the year times 100 plus 1. A month after the current one, or after the
		// accepted end, is refused with a toast, and only startDate changes.
		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			startDate = String.format("%d-%02d", arg1, arg2 + 1);
			String startTimes = String.format("%d%02d", arg1, arg2 + 1);
			int newStartTime = Integer.parseInt(startTimes);
			// 当前时间
			Date date = new Date();
			DateFormat Format = new SimpleDateFormat("yyyyMM");
			String CurrentDate = Format.format(date);
			int CurrentTime = Integer.parseInt(CurrentDate);
			if (newStartTime > CurrentTime) {
				MyDialog.showToast(ReceivingQueryActivity.this.getApplication(), "开始日期要小于当前日期");
			} else {
				if (endTime < newStartTime) {
					MyDialog.showToast(ReceivingQueryActivity.this.getApplication(), "截止日期要大于开始日期");
				} else {
					startTime = newStartTime;
					etDate.setText(startDate);
					queryRecAndDisSum(startDate, etendDate.getText().toString());
				}
			}
		}
	};

	/**
	 * 返回结束时间
	 */
	private DatePickerDialog.OnDateSetListener mDateEndSetListener = new DatePickerDialog.OnDateSetListener() {
		// Mirrors the start listener: it refuses a future month or one before startTime. Otherwise
		// it stores the new end number, shows the text and re-queries.
		@Override
		public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
			endDate = String.format("%d-%02d", arg1, arg2 + 1);
			String endTimes = String.format("%d%02d", arg1, arg2 + 1);
			int newEndTime = Integer.parseInt(endTimes);
			// 当前时间
			Date date = new Date();
			DateFormat Format = new SimpleDateFormat("yyyyMM");
			String CurrentDate = Format.format(date);
			int CurrentTime = Integer.parseInt(CurrentDate);
			if (newEndTime > CurrentTime) {
				MyDialog.showToast(ReceivingQueryActivity.this.getApplication(), "截止日期要小于当前日期");
			} else {
				if (newEndTime < startTime) {
					MyDialog.showToast(ReceivingQueryActivity.this.getApplication(), "截止日期要大于开始日期");
				} else {
					endTime = newEndTime;
					etendDate.setText(endDate);
					// The start bound comes from the field text, which defaultDate or the start
					// listener last set.
					queryRecAndDisSum(etDate.getText().toString(), endDate);
				}
			}
		}

	};

}
