/*
 * Shows a retailer's yearly integral summary for the year in etDate and lets the user confirm that
 * year's rebate. query and confirmCore each post a request on a worker thread through a
 * BaseRunnable. Each reply comes back through its own handler from replyHandler, which sets mType
 * and forwards the message to mHandler, so mHandler knows whether to render figures or only show
 * the message. A query sequence number lets only the newest query's reply reach the screen, and
 * showData fills the text views from the returned JSON.
 */
package com.fenridex.retailer.view.activity.integral;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.DateTimeHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：综合奖励金 - 积分查询
 */
@SuppressLint("DefaultLocale")
public class IntegralQueryActivity extends AppBaseActivity {

	/**
	 * Request kinds stored in mType; replyHandler applies its sequence check only to OPERATE_QUERY
	 * replies.
	 */
	private static final String OPERATE_QUERY = "0";
	private static final String OPERATE_CONFIRM = "1"; // 确认返利

	/**
	 * Decides how mHandler reads a reply: OPERATE_QUERY shows the returned figures,
	 * OPERATE_CONFIRM only shows the message. replyHandler sets it to the kind of request that
	 * produced each reply.
	 */
	private String mType = OPERATE_QUERY;
	/**
	 * Incremented by each query that passes the empty-year check. A query reply is shown only
	 * while the number captured for it still equals this field, so a slow reply for an earlier
	 * year cannot overwrite a later one.
	 */
	private int mQueryRequestSeq = 0;
	private TextView tvOrganName, tvTargetIntegral, tvCurIntegral, tvSystemEvaluation, tvLastIntegral;
	private EditText etDate;
	private Button btnConfirmRebate;
	private RelativeLayout rlTargetIntegral, rlCurIntegral, rlSystemEvaluation, rlLastIntegral;
	private BaseRunnable mBaseRunnable;
	/**
	 * Bound to the looper of the thread that builds the activity. Every message first closes the
	 * progress dialog opened by query or confirmCore. Returning false also lets
	 * Handler.handleMessage run, which does nothing on a plain Handler.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			MyDialog.dismissProgressDialog();
			switch (msg.what) {
				// On success msg.obj is read as a String array with the message at index 0 and,
				// for a query, the JSON data at index 1.
				case 0: {
					String[] retMsg = (String[]) msg.obj;
					if (mType.equals(OPERATE_QUERY)) {
						MyDialog.showToast(getBaseContext(), retMsg[0]);
						showData(retMsg[1]);
					} else {
						MyDialog.showToast(getBaseContext(), retMsg[0]);
					}
					break;
				}
				// Both failure codes carry a message array; a failed query also resets the figures
				// to zeros through showData(null).
				case -2:
				case -1: {
					String[] retMsg = (String[]) msg.obj;
					MyDialog.showToast(getBaseContext(), retMsg[0]);
					if (mType.equals(OPERATE_QUERY)) {
						showData(null);
					}
					break;
				}
				// For this code msg.obj is read as a plain String rather than an array.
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
		setLayout(R.layout.activity_integral_query);
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.menu_item_integral_query), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		tvOrganName = textViewInit(R.id.tvOrganName);
		tvTargetIntegral = textViewInit(R.id.tvTargetIntegral);
		tvCurIntegral = textViewInit(R.id.tvCurIntegral);
		tvSystemEvaluation = textViewInit(R.id.tvSystemEvaluation);
		tvLastIntegral = textViewInit(R.id.tvLastIntegral);
		etDate = editTextInit(R.id.etDate);
		btnConfirmRebate = buttonInit(R.id.btnConfirmRebate);
		rlTargetIntegral = relativeLayoutInit(R.id.rl5);
		rlCurIntegral = relativeLayoutInit(R.id.rl0);
		rlSystemEvaluation = relativeLayoutInit(R.id.rl1);
		rlLastIntegral = relativeLayoutInit(R.id.rl2);


		// The year field starts at the current year, so the first query runs without user input.
		etDate.setText(DateTimeHelper.formatDate("yyyy", new Date()));
		tvOrganName.setText(MyApp.getUser_2().getOrganName());
		rlSystemEvaluation.setVisibility(View.INVISIBLE);
		rlLastIntegral.setVisibility(View.INVISIBLE);
		query();
	}

	@Override
	protected void setListener() {
		etDate.setOnClickListener(this);
		rlTargetIntegral.setOnClickListener(this);
		rlLastIntegral.setOnClickListener(this);
		rlCurIntegral.setOnClickListener(this);
		btnConfirmRebate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl5:
				String targetIntegral = tvTargetIntegral.getText().toString();
				// Skips the detail screen when the shown target reads as zero, e.g. the "0" that
				// showData writes when no target came back.
				if (NumberHelper.toInt(targetIntegral) == 0) {
					return;
				}
				Bundle targetBundle = new Bundle();
				targetBundle.putString("PARAM_YEAR", etDate.getText().toString());
				targetBundle.putString("PARAM_TARGET_INTEGRAL", targetIntegral);
				openActivity(this, TargetIntegralDetailActivity.class, targetBundle, false);
				break;
			case R.id.etDate:
				DatePickerDialog datePickerDialog = MyDialog.showYearDatePickerDialog(this, mDateSetListener);
				datePickerDialog.show();
				break;
			case R.id.rl0:
				String curIntegral = tvCurIntegral.getText().toString();
				// Joins the chosen year with the current calendar month. Date.getMonth() is
				// zero-based, so March gives 2, and the +1 with %02d turns that into "-03". The
				// month does not follow the picker, which sets only the year.
				String yearMonth = String.format("%s-%02d", etDate.getText().toString(), new Date().getMonth() + 1);
				Bundle currentBundle = new Bundle();
				currentBundle.putString("PARAM_YEAR_MONTH", yearMonth);
				currentBundle.putString("PARAM_CUR_INTEGRAL", curIntegral);
				openActivity(this, CurIntegralDetailActivity.class, currentBundle, false);
				break;
			// This row takes clicks only while showData keeps it visible, since an invisible view
			// receives no touches.
			case R.id.rl2:
				Bundle listBundle = new Bundle();
				listBundle.putString("year", etDate.getText().toString().trim());
				openActivity(this, IntegralQueryListActivity.class, listBundle, false);
				break;
			case R.id.btnConfirmRebate:
				confirm();
				break;
			default:
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() { // 日期选择
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only the year is kept; the picker's month and day are dropped and the new year is
			// queried at once.
			etDate.setText(String.valueOf(year));
			query();
		}
	};

	private void query() {
		// Set before the empty check so mHandler treats the next reply as query data.
		mType = OPERATE_QUERY;
		String year = etDate.getText().toString().trim();
		// An empty year shows a toast and sends nothing, leaving the sequence number unchanged.
		if (year.equals("")) {
			MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
			return;
		}
		Map<String, String> params = new MapUtil().addKeyValuePair("Username", getUserName())
				.addKeyValuePair("Password", getPassword())
				.addKeyValuePair("IMEI_number", getIMEI())
				.addKeyValuePair("year", etDate.getText().toString()).build();
		// The pre-increment gives this request a new number and makes every earlier query handler
		// stale.
		mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_QUERY, ++mQueryRequestSeq));
		mBaseRunnable.setTargetUrl("queryBonusAction.do");
		mBaseRunnable.setParams(params);
		MyDialog.showProgressDialog(this, "", "正在查询数据，请稍候……");
		// The progress dialog shown just before is closed by mHandler when the reply arrives.
		ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
	}

	private void confirm() {
		String year = etDate.getText().toString().trim();
		if (year.equals("")) {
			MyDialog.showToast(this, getString(R.string.toast_choice_query_condition));
			return;
		}
		// The rebate request is sent only after the positive button is pressed; the negative
		// button just cancels the dialog.
		MyDialog.showAlertDialog(this, "提示", "是否确认返利？", "确定", "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						confirmCore();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}
		);
	}

	private void confirmCore() {
		mType = OPERATE_CONFIRM;
		// 业务参数
		Map<String, String> params = MyApp.getUserParams();
		params.put("year", etDate.getText().toString());
		// Passes the current sequence number, but replyHandler ignores it for confirm replies, so
		// a confirm reply is always delivered.
		mBaseRunnable = new BaseRunnable(this, replyHandler(OPERATE_CONFIRM, mQueryRequestSeq));
		mBaseRunnable.setTargetUrl("dealbackproiftAction.do");
		mBaseRunnable.setParams(params);
		MyDialog.showProgressDialog(this, "", "正在确认返利，请稍候……");
		ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
	}

	/**
	 * Passes a reply to mHandler with mType set to the kind of request that produced it. A query
	 * reply overtaken by a newer query is dropped.
	 */
	private Handler replyHandler(final String type, final int seq) {
		return new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Example: query 1 is still pending when the user picks another year and query 2
				// runs. When query 1's reply arrives, its seq 1 differs from mQueryRequestSeq 2,
				// so the message is consumed without touching the screen or the progress dialog.
				if (OPERATE_QUERY.equals(type) && seq != mQueryRequestSeq) {
					return true;
				}
				// Set per reply because a confirm and a query can be in flight together, and mType
				// alone would reflect only the last one sent.
				mType = type;
				mHandler.dispatchMessage(msg);
				return true;
			}
		});
	}

	private void showData(String data) {
		String organName = MyApp.getUser_2().getOrganName(), targetIntegral = "", curIntegral = "", ljX = "", actualPoint = "", RebateX = "";
		// Null or empty data, as passed after a failed query, fills zeros and an empty evaluation.
		if (!StringHelper.isNullOrEmpty(data)) {
			JSONObject jsonObject = JSONHelper.getJSONObject(data);
			organName = JSONHelper.getString(jsonObject, "organName");
			targetIntegral = JSONHelper.getString(jsonObject, "bonusTarget");
			curIntegral = JSONHelper.getString(jsonObject, "bonusPoint");
			ljX = JSONHelper.getString(jsonObject, "appraise");
			actualPoint = JSONHelper.getString(jsonObject, "actualPoint");
			RebateX = JSONHelper.getString(jsonObject, "backprofit");
		} else {
			ljX = "";
			RebateX = "0";
			targetIntegral = "0";
			curIntegral = "0";
			actualPoint = "0";
		}
		// Empty JSON fields fall back to the user's own organ name and to "0" for the numbers; the
		// evaluation has no fallback.
		organName = StringHelper.isNullOrEmpty(organName) ? MyApp.getUser_2().getOrganName() : organName;
		targetIntegral = StringHelper.isNullOrEmpty(targetIntegral) ? "0" : targetIntegral;
		curIntegral = StringHelper.isNullOrEmpty(curIntegral) ? "0" : curIntegral;
		actualPoint = StringHelper.isNullOrEmpty(actualPoint) ? "0" : actualPoint;
		RebateX = StringHelper.isNullOrEmpty(RebateX) ? "0" : RebateX;
		tvOrganName.setText(organName);
		tvTargetIntegral.setText(targetIntegral);
		tvCurIntegral.setText(curIntegral);
		tvSystemEvaluation.setText(ljX);
		// The last-integral row shows the actual points followed by a prompt to tap to confirm the
		// rebate.
		tvLastIntegral.setText(actualPoint+"      "+"点击确认返利");
		// Both rows show only for a non-empty evaluation that is not one of the zero spellings
		// "0", "0.0", "0.00", "0%", "0.0%" or "0.00%". For example, "12.5%" shows them, "0.00%"
		// hides them, and "0.000" still shows them.
		if (!StringHelper.isNullOrEmpty(ljX)&&!"0.0%".equals(ljX) && !"0.00%".equals(ljX)&& !"0".equals(ljX)&& !"0%".equals(ljX)&& !"0.0".equals(ljX)&& !"0.00".equals(ljX) ){
			rlSystemEvaluation.setVisibility(View.VISIBLE);
			rlLastIntegral.setVisibility(View.VISIBLE);
		}else{
			rlSystemEvaluation.setVisibility(View.INVISIBLE);
			rlLastIntegral.setVisibility(View.INVISIBLE);
		}
	}


}
