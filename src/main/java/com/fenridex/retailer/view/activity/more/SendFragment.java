/*
 * A fragment that lists shipped quantities for a month range, grouped by organization and month,
 * each with its per-product lines. On activity creation it binds views, fills both month fields
 * with the current month and runs the first query. A valid pick in either month dialog, or a
 * supplier or store returned from a picker activity, runs the query again. The query posts the
 * login, the month range, the chosen organ id and the product name, then turns the reply into a
 * list of BKRbean rows and binds it to a new BKDSendAdapter. The int month bounds are shared by
 * both date callbacks, so each pick is checked against the other bound.
 */
package com.fenridex.retailer.view.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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
public class SendFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the SelectOrganActivity picker; onActivityResult reads its reply into
	 * mCustomerId, which is later sent as organId.
	 */
	public static final int RequestCode_Customer = 0;

	/**
	 * 调用商品接收返回码
	 */
	public static final int RequestCode_CHANPIN_SEND = 8;

	private View view;

	/**
	 * 日期控件
	 */
	private EditText etDate;
	/**
	 * 日期控件
	 */
	private EditText etendDate;

	/**
	 * These hold "yyyy-MM" text and are set only by the date picker callbacks. A query started
	 * from one callback sends its picked month and the other bound's field text.
	 */
	private String startDate = "";
	private String endDate = "";


	/**
	 * 供货经销商
	 */
	private EditText etSend;

	/**
	 * 仓库名称
	 */
	private EditText etStore;

	/**
	 * Both stay empty until a picker returns, so the first queries send empty organId and
	 * productName.
	 */
	private String mCustomerId = "";
	private String mCustomerName = "";
	private String mProductId = "";
	private String mProductName = "";

	private BKDSendAdapter adapter;
	private List<BKRdetail> detailList;

	private List<BKRbean> list = new ArrayList<BKRbean>();

	private ListView lv_recAndDisSum;

	/**
	 * Month bounds as yyyyMM ints, for example 2024-03 as 202403; the fixed six digits and
	 * zero-padded month make int order match month order, so 202312 < 202401.
	 */
	private int startTime;
	private int endTime;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_send, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before defaultDate, because defaultDate writes into the EditTexts that
		// init finds.
		init();
		defaultDate();
		// The first query reads the field text that defaultDate just set, so both bounds are the
		// current month.
		queryRecAndDisSum(etDate.getText().toString(),etendDate.getText().toString());
	}

	private void init() {

		etDate = (EditText)  view.findViewById(R.id.etDate);
		etendDate = (EditText)  view.findViewById(R.id.etendDate);
		etSend = (EditText)  view.findViewById(R.id.etSend);
		etStore = (EditText)  view.findViewById(R.id.etStore);

		lv_recAndDisSum = (ListView)  view.findViewById(R.id.lv_recAndDisSum);

		etDate.setOnClickListener(this);
		etendDate.setOnClickListener(this);
		etSend.setOnClickListener(this);
		etStore.setOnClickListener(this);
	}

	private void defaultDate() {
		// 设置默认时间 包含3层：1.显示时间，2.获取时间int，3.默认显示时间赋值给时间int
		Date date = new Date();
		// 获取当前系统日期:格式为（年-月）
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String curDate = formatter.format(date);

		// 获取当前系统的日期:格式为（年月）
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMM");
		// Both bounds start at the current month, so a first start pick passes the end check if it
		// is not in the future.
		startTime = Integer.valueOf(formatter1.format(date));
		endTime = Integer.valueOf(formatter1.format(date));
		// 直接显示开始时间
		etDate.setText(curDate);
		etendDate.setText(curDate);
	}

	/**
	 * 开始日期回调
	 */
	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
			// 获取用户选择日期
			startDate = String.format("%d-%02d", year, monthOfYear + 1);
			// monthOfYear counts from zero, hence +1; year 2024 with monthOfYear 2 gives "202403",
			// parsed to 202403.
			String str = String.format("%d%02d", year, monthOfYear + 1);
			int time = Integer.parseInt(str);
			Date now = new Date();
			SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
			String futureString = f.format(now);
			int f1 = Integer.parseInt(futureString);
			// 用户选择日期不能大于系统时间，进行校验
			if (time > f1) {
				MyDialog.showToast(getActivity(),
						"开始日期要小于当前日期");
				return;
			}
			// A start later than the end month is rejected; an equal month is allowed.
			if (endTime < time) {
				MyDialog.showToast(getActivity(),
						"截止日期要大于开始日期");
				return;
			}
			// The bound and the field change only after both checks pass, so a rejected pick
			// leaves the earlier range in place.
			startTime = time;
			etDate.setText(startDate);
			// The end bound comes from the field text, which always holds the last accepted end
			// month.
			queryRecAndDisSum(startDate,etendDate.getText().toString());
		}
	};
	private DatePickerDialog.OnDateSetListener mDateEndSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
			// 获取用户选择日期
			endDate = String.format("%d-%02d", year, monthOfYear + 1);
			String str = String.format("%d%02d", year, monthOfYear + 1);
			int time = Integer.parseInt(str);
			Date now = new Date();
			SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
			String futureString = f.format(now);
			int f1 = Integer.parseInt(futureString);
			// 用户选择日期不能大于系统时间，进行校验
			if (time > f1) {
				MyDialog.showToast(getActivity(),
						"截止日期要小于当前日期");
				return;
			}
			// An end month before startTime is rejected; the same month as the start is allowed.
			if (time < startTime) {
				MyDialog.showToast(getActivity(),
						"截止日期要大于开始日期");
				return;
			}
			endTime = time;
			etendDate.setText(endDate);
			queryRecAndDisSum(etDate.getText().toString(),endDate);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.etDate:
				DateYearMonthSelect.showYearMonthDatePickerDialog(getActivity(),
						mDateSetListener).show();
				break;
			case R.id.etendDate:
				DateYearMonthSelect.showYearMonthDatePickerDialog(getActivity(),
						mDateEndSetListener).show();
				break;
			case R.id.etSend:
				// The picker is opened with type "2"; its reply comes back under
				// RequestCode_Customer.
				intent = new Intent(getActivity(), SelectOrganActivity.class);
				intent.putExtra("type","2");
				intent.putExtras(new Bundle());
				startActivityForResult(intent, RequestCode_Customer);
				break;

			case R.id.etStore:
				Intent intent2 = new Intent(getActivity(),
						ChooerShippingagencyActivity.class);
				intent2.putExtras(new Bundle());
				startActivityForResult(intent2,RequestCode_CHANPIN_SEND);
				break;
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode_Customer) {
			// Extras are read only on RESULT_OK, so a cancelled picker keeps the previous choice
			// and does not re-query.
			if (resultCode == Activity.RESULT_OK) {
				mCustomerId = data.getStringExtra("productId");
				mCustomerName = data.getStringExtra("productName");
				etSend.setText(mCustomerName);
				queryRecAndDisSum(etDate.getText().toString(),etendDate.getText().toString());
			}
		}

		if (requestCode == RequestCode_CHANPIN_SEND) {
			if (resultCode == Activity.RESULT_OK) {
				// The store picker's reply sets mProductName, which the query sends as
				// productName; mProductId is stored but not sent.
				mProductId = data.getStringExtra("DATA_PRODUCT_ID");
				mProductName = data.getStringExtra("DATA_PRODUCT_NAME");
				etStore.setText(mProductName);
				queryRecAndDisSum(etDate.getText().toString(),etendDate.getText().toString());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * 发货订单执数
	 */
	private void queryRecAndDisSum(String date,String enddate ){
		AjaxParams params = new AjaxParams();
		params.put("Username", MyApp.getSharedUserName());
		params.put("Password", MyApp.getSharedPassword());
		params.put("type", "2");
		params.put("fromDate", date);
		params.put("toDate", enddate);
		params.put("organId", mCustomerId);
		params.put("productName", mProductName);

		FinalHttp fh = new FinalHttp();
		// The post is asynchronous; the list changes only inside the callback, after the reply
		// arrives.
		fh.post("https://retail.example/RTCI/phone/queryRecAndDisSumAction.do", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonobject = new JSONObject(t.toString());
					String ReturnMsg = jsonobject.getString("returnMsg");
					String ReturnCode = jsonobject.getString("returnCode");
					// Only returnCode "0" counts as success; any other code shows returnMsg.
					if ("0".equals(ReturnCode)) {
						JSONArray detail = jsonobject.getJSONArray("returnData");
						// The shared list is emptied before rebuilding, so replies replace the
						// rows and do not append to them.
						list.clear();
						for (int i = 0; i < detail.length(); i++) {
							JSONObject data =(JSONObject) detail.opt(i);
							BKRbean bkRbean=new BKRbean();
							bkRbean.setOrganId(data.getString("organId"));
							bkRbean.setOrganName(data.getString("organName"));
							bkRbean.setYearMonth(data.getString("yearMonth"));
							JSONArray detailArray = data.getJSONArray("detail");

							// A new detail list for each organization row, so each BKRbean keeps
							// its own products.
							detailList = new ArrayList<BKRdetail>();
							detailList.clear();
							for(int x=0;x<detailArray.length();x++){
								JSONObject data2 = detailArray.getJSONObject(x);
								BKRdetail bkRdetail = new BKRdetail();
								bkRdetail.setProductName(data2.getString("productName"));
								bkRdetail.setQuantity(data2.getString("quantity"));
								detailList.add(bkRdetail);
							}
							bkRbean.setDetailList(detailList);
							list.add(bkRbean);
						}
						// Each successful reply builds a new adapter over the same list object.
						adapter = new BKDSendAdapter(getActivity(),list);
						lv_recAndDisSum.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						// The list is non-empty only after an earlier success, which also created
						// the adapter, so adapter is set when notify is called.
						if (list.size() > 0) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						MyDialog.showToast(getActivity(),ReturnMsg);
					}
				} catch (JSONException e) {
					// Bad JSON or a missing key stops parsing here; the stack trace is printed and
					// the list view keeps its earlier adapter.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only reaches the base callback; the list and the user see no
				// change.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}


}
