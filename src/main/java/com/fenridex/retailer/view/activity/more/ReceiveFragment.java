/*
 * Shows a month-range summary of received goods, grouped by organization, with each organization's
 * product quantities listed under it. On start the current month becomes both the start and the
 * end bound, and one query runs. After that, each picked month, organization or product updates
 * shared filter state and runs the query again. Each query posts the stored credentials and the
 * filters, then parses the JSON reply into BKRbean rows, each holding BKRdetail items, shown
 * through BKDReceiveAdapter. The startTime and endTime integers hold the accepted range, so each
 * date listener can check a new pick against the other bound.
 */
package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.DateYearMonthSelect;
import com.fenridex.retailer.view.activity.bean.BKRbean;
import com.fenridex.retailer.view.activity.bean.BKRdetail;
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

@SuppressLint("ValidFragment")
public class ReceiveFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view kept from onCreateView so that init() can look up child views later.
	 */
	private View view;
	private ListView lv_recAndDisSum;
	private EditText etDate;
	private EditText etendDate;
	private EditText etSend;
	private EditText etStore;

	private BKDReceiveAdapter adapter;

	private String startDate = "";
	private String endDate = "";

	/**
	 * Accepted range bounds in yyyyMM integer form, for example 202405. The month is always two
	 * digits, so numeric order matches calendar order: 202409 < 202410.
	 */
	private int startTime;
	private int endTime;

	/**
	 * The same list instance is reused for every query and cleared before it is refilled, so only
	 * the latest response is shown.
	 */
	private List<BKRbean> list = new ArrayList<BKRbean>();
	private List<BKRdetail> detailList;

	public static final int RequestCode_Customer = 0;
	public static final int RequestCode_CHANPIN_SEND = 8;

	/**
	 * Filters stay empty until a selection screen returns a result, so the first query sends empty
	 * organId and productName values.
	 */
	private String mCustomerId = "", mCustomerName = "";
	private String mProductId = "", mProductName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_receive, container, false);
		return view;
	}

	/**
	 * The order of steps matters: init() binds the views, defaultDate() fills the date fields, and
	 * the query then reads its dates from those fields.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		defaultDate();
		queryRecAndDisSum(etDate.getText().toString(), etendDate.getText()
				.toString());
	}

	private void init() {
		etDate = (EditText) view.findViewById(R.id.etDate);
		etendDate = (EditText) view.findViewById(R.id.etendDate);
		etSend = (EditText) view.findViewById(R.id.etSend);
		etStore = (EditText) view.findViewById(R.id.etStore);
		lv_recAndDisSum = (ListView) view.findViewById(R.id.lv_recAndDisSum);

		etDate.setOnClickListener(this);
		etendDate.setOnClickListener(this);
		etSend.setOnClickListener(this);
		etStore.setOnClickListener(this);
	}

	/**
	 * One timestamp is formatted two ways: "yyyy-MM" for display and for the query, and "yyyyMM"
	 * parsed to int for range checks.
	 */
	private void defaultDate() {
		Date now = new Date();
		String date = new SimpleDateFormat("yyyy-MM").format(now);
		String format = new SimpleDateFormat("yyyyMM").format(now);
		startTime = endTime = Integer.valueOf(format);
		etDate.setText(date);
		etendDate.setText(date);
	}

	private void queryRecAndDisSum(String fromDate, String toDate) {
		// 查询每月收发总汇
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("type", "1");// 1代表收
		params.put("fromDate", fromDate);
		params.put("toDate", toDate);
		// Only the organization id and the product name go into the request; mProductId is stored
		// but not sent.
		params.put("organId", mCustomerId);// 经销商
		params.put("productName", mProductName);
		FinalHttp fh = new FinalHttp();
		fh.post("https://retail.example/RTCI/phone/queryRecAndDisSumAction.do", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.i("TAG", t.toString());
						try {
							JSONObject j = new JSONObject(t.toString());
							String returnMsg = j.getString("returnMsg");
							String code = j.getString("returnCode");

							// A returnCode of "0" means the rows are in returnData. Any other code
							// shows returnMsg instead.
							if ("0".equals(code)) {
								JSONArray returnData = j
										.getJSONArray("returnData");
								list.clear();
								for (int i = 0; i < returnData.length(); i++) {
									JSONObject jb = (JSONObject) returnData
											.opt(i);
									BKRbean rbean = new BKRbean();
									rbean.setOrganId(jb.getString("organId"));
									rbean.setOrganName(jb
											.getString("organName"));
									rbean.setYearMonth(jb
											.getString("yearMonth"));

									JSONArray detailArray = jb
											.getJSONArray("detail");
									// A new list for each organization, so each bean owns its own
									// detail items rather than sharing one list.
									detailList = new ArrayList<BKRdetail>();
									detailList.clear();
									for (int j2 = 0; j2 < detailArray.length(); j2++) {
										JSONObject josn2 = detailArray
												.getJSONObject(j2);
										BKRdetail rdetail = new BKRdetail();
										rdetail.setProductName(josn2
												.getString("productName"));
										rdetail.setQuantity(josn2
												.getString("quantity"));
										detailList.add(rdetail);
									}
									rbean.setDetailList(detailList);
									list.add(rbean);
								}
								// A new adapter is created and attached on every successful reply.
								adapter = new BKDReceiveAdapter(getActivity(),
										list);
								lv_recAndDisSum.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								// A failed reply empties rows left from an earlier query. The list
								// is only filled in the success branch, which also creates the
								// adapter, so adapter is set whenever list is non-empty.
								if (list.size() > 0) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
								MyDialog.showToast(getActivity(), returnMsg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The organization and product pickers open for a result. Their replies come back through
		// onActivityResult under the matching request code.
		case R.id.etSend:
			Intent intent = new Intent(getActivity(),
					SelectOrganActivity.class);
			intent.putExtra("type", "1"); // 1为收入
			Bundle b = new Bundle();
			intent.putExtras(b);
			startActivityForResult(intent, RequestCode_Customer);
			break;
		case R.id.etStore:
			Intent intent2 = new Intent(getActivity(),
					ChooerShippingagencyActivity.class);
			Bundle b2 = new Bundle();
			intent2.putExtras(b2);
			startActivityForResult(intent2, RequestCode_CHANPIN_SEND);
			break;
		// The start and end fields each open a year-month picker, with a separate listener for
		// each bound.
		case R.id.etDate:
			DatePickerDialog datePickerDialog = DateYearMonthSelect
					.showYearMonthDatePickerDialog(getActivity(),
							mDateSetListener);
			datePickerDialog.show();
			break;
		case R.id.etendDate:
			DatePickerDialog datePickerDialog1 = DateYearMonthSelect
					.showYearMonthDatePickerDialog(getActivity(),
							mDateEndSetListener);
			datePickerDialog1.show();
			break;
		}
	}

	/**
	 * Start-month listener. Example with the current month at 202405 and endTime at 202403: a pick
	 * of 2024-06 gives 202406, which is later than now and rejected. A pick of 2024-04 gives
	 * 202404, which is after the end and rejected. A pick of 2024-02 is accepted and re-queries.
	 */
	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// DatePicker months are zero-based, so +1 is added; %02d pads, turning 2024 and 8 into
			// "2024-09".
			startDate = String.format("%d-%02d", year, month + 1);
			String time = String.format("%d%02d", year, month + 1);
			int pickedTime = Integer.parseInt(time);

			Date now = new Date(); // 当前日期
			SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
			String nowstr = format.format(now); // 将当前日期按上面的格式转化成字符串
			int nowtime = Integer.parseInt(nowstr); // 转化为整形

			if (pickedTime > nowtime) {
				MyDialog.showToast(getActivity(), "开始日期要小于当前日期");
			} else if (endTime < pickedTime) {
				MyDialog.showToast(getActivity(), "截止日期要大于开始日期");
			} else {
				// startTime changes only when the pick is valid, so a rejected pick leaves both
				// the field and the bound as they were.
				startTime = pickedTime;
				etDate.setText(startDate);
				queryRecAndDisSum(startDate, etendDate.getText().toString());
			}
		}
	};
	/**
	 * End-month listener, checking its pick the same way. It is rejected if later than the current
	 * month or earlier than startTime.
	 */
	private DatePickerDialog.OnDateSetListener mDateEndSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			endDate = String.format("%d-%02d", year, month + 1);
			String time = String.format("%d%02d", year, month + 1);
			int pickedTime = Integer.parseInt(time);

			Date now = new Date(); // 当前日期
			SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
			String nowstr = format.format(now); // 将当前日期按上面的格式转化成字符串
			int nowtime = Integer.parseInt(nowstr); // 转化为整形

			if (pickedTime > nowtime) {
				MyDialog.showToast(getActivity(), "截止日期要小于当前日期");
			} else if (pickedTime < startTime) {
				MyDialog.showToast(getActivity(), "截止日期要大于开始日期");
			} else {
				endTime = pickedTime;
				etendDate.setText(endDate);
				// The start bound is read from the field text, which holds the last accepted start
				// month.
				queryRecAndDisSum(etDate.getText().toString(), endDate);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode_Customer) {
			// The organization screen returns its id and name under the "productId" and
			// "productName" extras. These become the organization filter and re-query with the
			// dates now shown.
			if (resultCode == getActivity().RESULT_OK) {
				mCustomerId = data.getStringExtra("productId");
				mCustomerName = data.getStringExtra("productName");
				etSend.setText(mCustomerName);
				queryRecAndDisSum(etDate.getText().toString(), etendDate
						.getText().toString());
			}
		}

		if (requestCode == RequestCode_CHANPIN_SEND) {
			// The product screen's name becomes the productName filter, and the query runs again.
			if (resultCode == getActivity().RESULT_OK) {
				mProductId = data.getStringExtra("DATA_PRODUCT_ID");
				mProductName = data.getStringExtra("DATA_PRODUCT_NAME");
				etStore.setText(mProductName);
				queryRecAndDisSum(etDate.getText().toString(), etendDate
						.getText().toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
