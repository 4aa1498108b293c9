/*
 * Lets the user pick an organization, a product and a start and/or end month, then queries records
 * for that combination in the background and lists them. Touching a field opens
 * FilterConditionActivity for the organization or product, or a month picker for a date; each
 * returned choice is stored and triggers query(). query() builds the request map from the stored
 * ids and date texts and runs a BaseRunnable on a shared executor, which reports back through
 * mHandler on the main thread. mHandler rebuilds mData from the reply and refreshes MyAdapter,
 * which is bound to that same list.
 */
package com.fenridex.retailer.view.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.entity.OrganProductEntity;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.shared.FilterConditionActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivingSendOutGroupQueryActivity extends AppBaseActivity implements View.OnTouchListener {
	/* View */
	private EditText etOrgan; // 点击时要跳转
	private EditText etProduct; // 点击时要跳转
	private EditText etStartDate;
	private EditText etEndDate;
	private ListView lvData;

	/* 变量 */
	private MyAdapter mAdapter;
	private List<OrganProductEntity> mData = new ArrayList<OrganProductEntity>();
	private BaseRunnable mBaseRunnable;
	private static final String DATE_START = "0";
	private static final String DATE_END = "1";
	/**
	 * Set just before a date picker opens, so the shared mDateSetListener knows whether to fill
	 * the start or the end field.
	 */
	private String mDateType = DATE_START;

	/* Temp */
	private String mOrganId = "";
	/**
	 * Filled from FilterConditionActivity results; the ids, not the shown names, go into the
	 * query.
	 */
	private String mOrganName = "";
	private String mProductNo = "";
	private String mProductName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_receiving_sendout_group_query);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the lift of a tap acts, so one tap opens one picker.
		if (event.getAction() != MotionEvent.ACTION_UP) return false;
		Bundle bundle = new Bundle();
		switch (v.getId()) {

			case R.id.etOrgan:
				// The request code 0 passed below is what onActivityResult matches to treat the
				// result as an organization; the product uses 1 the same way.
				bundle.putString("request_code_type", "0");
				openActivityForResult(this, FilterConditionActivity.class, 0, bundle);
				break;

			case R.id.etProduct:
				bundle.putString("request_code_type", "1");
				openActivityForResult(this, FilterConditionActivity.class, 1, bundle);
				break;

			case R.id.etStartDate:
				mDateType = ReceivingSendOutGroupQueryActivity.DATE_START;
				MyDialog.showDatePickerDialog(this, mDateSetListener, false).show();
				break;

			case R.id.etEndDate:
				mDateType = ReceivingSendOutGroupQueryActivity.DATE_END;
				MyDialog.showDatePickerDialog(this, mDateSetListener, false).show();
				break;

			default:
				break;
		}
		// Returning false leaves the touch to the EditText as well.
		return false;
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.menu_item_receiving_sendout_group_query), true, 0, R.drawable.ic_left_arrow,
				false, 0, 0, null);

		etOrgan = editTextInit(R.id.etOrgan);
		etProduct = editTextInit(R.id.etProduct);
		etStartDate = editTextInit(R.id.etStartDate);
		etEndDate = editTextInit(R.id.etEndDate);
		lvData = listViewInit(R.id.lvData);
		mAdapter = new MyAdapter(this, mData, R.layout.activity_receiving_sendout_group_query_item);
		lvData.setAdapter(mAdapter);

		// Runs the condition check right away; with empty fields this only shows the prompt toast.
		query();
	}

	@Override
	protected void setListener() {
		etOrgan.setOnTouchListener(this);
		etProduct.setOnTouchListener(this);
		etStartDate.setOnTouchListener(this);
		etEndDate.setOnTouchListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, for either request, only shows a toast and keeps the
		// earlier choice.
		if(resultCode==Activity.RESULT_OK){
			if (requestCode == 0) {		
				mOrganId = data.getExtras().getString("organ_id");
				mOrganName = data.getExtras().getString("organ_name");
				etOrgan.setText(mOrganName);
			}
			if (requestCode == 1) {
				mProductNo = data.getExtras().getString("product_no");
				mProductName = data.getExtras().getString("product_name");
				etProduct.setText(mProductName);
			}
			// Each confirmed choice re-runs the query, which sends nothing until all required
			// fields are filled.
			query();
		}else{
			MyDialog.showToast(this, getString(R.string.toast_no_choice_condition));
		}
	}

	private void query() {
		// A query needs both an organization and a product and at least one of the two dates; for
		// example, with only the end month set it still runs, sending an empty start.
		if (etOrgan.getText().toString().trim().equals("")
				|| etProduct.getText().toString().trim().equals("")
				|| (etStartDate.getText().toString().trim().equals("") && etEndDate.getText().toString().trim()
						.equals(""))) {
			MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
		} else {
			// Credentials and the device IMEI from the base class go with each query, alongside
			// the stored ids and the raw date texts.
			Map<String, String> map = new MapUtil().addKeyValuePair("userName", getUserName())
					.addKeyValuePair("password", getPassword()).addKeyValuePair("IMEI_number", getIMEI())
					.addKeyValuePair("productNo", mProductNo).addKeyValuePair("organId", mOrganId)
					.addKeyValuePair("start", etStartDate.getText().toString())
					.addKeyValuePair("end", etEndDate.getText().toString()).build();
			mBaseRunnable = new BaseRunnable(this, mHandler);
			mBaseRunnable.setTargetUrl("");
			mBaseRunnable.setParams(map);
			MyDialog.showProgressDialog(this, "", "正在查询数据，请稍候……");
			ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The progress dialog opened in query() is closed first, whatever the result code.
			MyDialog.dismissProgressDialog();

			switch (msg.what) {
				case 0:
					String[] datas = (String[]) msg.obj;
					// 0提示语，1数据
					mData.clear();
					JSONArray jsonArray = JSONHelper.getJSONArray(datas[1]);
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObj = JSONHelper.getJSONObject(jsonArray, i);

						OrganProductEntity data = new OrganProductEntity();
						data.setOrganName(JSONHelper.getString(jsonObj, ""));
						data.setStatus(JSONHelper.getString(jsonObj, ""));
						data.setProductName(JSONHelper.getString(jsonObj, ""));
						data.setDate(JSONHelper.getString(jsonObj, ""));
						data.setProductSpec(JSONHelper.getString(jsonObj, ""));
						data.setCount(JSONHelper.getString(jsonObj, ""));
						mData.add(data);
					}
					mAdapter.notifyDataSetChanged();
					break;

				// For these codes the message is at index 0 of the same String[] shape used on
				// success.
				case -1:
				case -2:
					String[] datas2 = (String[]) msg.obj;
					// 0提示语，1数据
					MyDialog.showToast(getBaseContext(), datas2[0]);
					break;

				// Here obj is a plain String rather than an array.
				case -9:
					MyDialog.showToast(getBaseContext(), (String) msg.obj);
					break;
			}
			return false;
		}
	});

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based; for example, monthOfYear 2 gives month 3, padded
			// to "03", so the field reads year + "-03". The day is dropped.
			int month = monthOfYear + 1;
			String monthStr = "";
			if (String.valueOf(month).length() == 1) {
				monthStr = "0" + month;
			} else {
				monthStr = month + "";
			}

			if (mDateType.equals(ReceivingSendOutGroupQueryActivity.DATE_START))
				etStartDate.setText(year + "-" + monthStr);
			if (mDateType.equals(ReceivingSendOutGroupQueryActivity.DATE_END))
				etEndDate.setText(year + "-" + monthStr);
			// Picking a date re-runs the query with the new month.
			query();
		}
	};

	class MyAdapter extends CommonAdapter<OrganProductEntity> {

		public MyAdapter(Context context, List<OrganProductEntity> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder holder, OrganProductEntity item) {
			holder.setText(R.id.tvOrganName, item.getOrganName());
			holder.setText(R.id.tvStatus, item.getStatus());
			holder.setText(R.id.tvProductName, item.getProductName());
			holder.setText(R.id.tvDate, item.getDate());
			holder.setText(R.id.tvProductSpec, item.getProductSpec());
			holder.setText(R.id.tvCount, item.getCount());
		}
	}
}
