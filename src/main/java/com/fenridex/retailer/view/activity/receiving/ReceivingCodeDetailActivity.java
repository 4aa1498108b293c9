/*
 * Shows the item codes received for one product on a bill, lets the user select codes by checkbox,
 * by scanning or by typing, and deletes the selected codes on the server. getCode and delete(List)
 * each set mType and run a BaseRunnable on the shared executor, which reports back through
 * mHandler. For a success reply, the handler reads mType to decide whether it is a fetch or a
 * delete. A fetch rebuilds mDataList and splits the total points evenly across the codes. A delete
 * removes the codes that were sent and scales the points and count down. While the activity is
 * resumed, hardware-scanner results reach the same handler as message 999.
 */
package com.fenridex.retailer.view.activity.receiving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.SendOutScanActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.base.adapter.CommonAdapter;
import com.lorritra.library.base.adapter.ViewHolder;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.NumberHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ReceivingCodeDetailActivity extends AppBaseActivity {

	private TextView tvProductName;
	private TextView tvProductSpec;
	private TextView tvCount;
	private TextView tvIntegral;
	private ListView lvData;
	private CheckBox cbSelect;
	private Button btnDelete;
	private Button btnScan;
	private MyAdapter mAdapter;
	private TextView btn_confirm;
	private EditText et_idCode;

	/** 当前操作 0:获取条码 1:删除条码 */
	private String mType = "0";

	private static final String KEY_CODE = "key_code";
	private static final String KEY_STATUS = "key_status";
	private static final String KEY_INTEGRAL = "KEY_INTEGRAL";

	private static final String OPERATE_GET_CODE = "0";
	private static final String OPERATE_DELETE = "1";

	/**
	 * Each entry maps KEY_CODE to the code String, KEY_STATUS to a Boolean selection flag and
	 * KEY_INTEGRAL to the points text. MyAdapter reads this same list, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mDataList = new ArrayList<Map<String, Object>>();

	/** Codes sent with the last delete request */
	private List<String> mDeletedIdcodes = new ArrayList<String>();

	public static final String PARAM_BILLNO = "PARAM_BILLNO";
	public static final String PARAM_PRODUCTID = "PARAM_PRODUCTID";
	public static final String PARAM_PRODUCTNAME = "PARAM_PRODUCTNAME";
	public static final String PARAM_REAL_COUNT = "PARAM_REAL_COUNT";
	public static final String PARAM_SPEC = "PARAM_SPEC";
	private String param_billno;
	private String param_productid;
	private String param_productname;
	private String param_real_count;
	private String param_spec;

	/**
	 * Every message first dismisses the progress dialog, including scan messages that had no
	 * request behind them.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			MyDialog.dismissProgressDialog();

			switch (msg.what) {
				case -9:
					MyDialog.showToast(ReceivingCodeDetailActivity.this.getBaseContext(), (String) msg.obj);
					break;
				case 0:
					// data[1] is parsed as the response JSON and data[0] is the message shown to
					// the user.
					String[] data = (String[]) msg.obj;

					if (mType.equals(OPERATE_GET_CODE)) {
						mDataList.clear();
						JSONObject json = JSONHelper.getJSONObject(data[1]);
						if (json != null) {
							// 收货积分
							String total = JSONHelper.getString(json, "total");
							// A missing or empty total is shown as 0 and also used as 0 for the
							// split below.
							total = StringHelper.isNullOrEmpty(total) ? "0" : total;
							tvIntegral.setText(total);
							// 条码列表
							JSONArray array = JSONHelper.getJSONArray(json, "idcodes");
							if (array != null && array.length() > 0) {
								// 每个码的积分
								int int_integral = NumberHelper.toInt(total) / array.length();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = JSONHelper.getJSONObject(array, i);
									Map<String, Object> map = createMap(obj, int_integral);
									mDataList.add(map);
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					} else if (mType.equals(OPERATE_DELETE)) {
						int old_count = mDataList.size();
						int temp = 0;
						// Walks backwards so removing an index does not shift entries not yet
						// visited. It removes every entry whose code was sent with the delete
						// request.
						for (int i = mDataList.size() - 1; i >= 0; i--) {
							Map<String, Object> map = mDataList.get(i);
							if (mDeletedIdcodes.contains(map.get(KEY_CODE))) {
								mDataList.remove(i);
								temp++;
							}
						}
						mAdapter.notifyDataSetChanged();
						// Remaining points shrink in proportion to the codes removed. For example,
						// with 10 points and 4 codes, deleting 1 gives 10 - 10*1/4 = 10 - 2 = 8.
						// Removing every code sets 0 directly.
						if (old_count > 0 && temp > 0) {
							if (old_count == temp) {
								tvIntegral.setText("0");
							} else {
								int old_value = NumberHelper.toInt(tvIntegral.getText().toString());
								if (old_value > 0) {
									old_value = old_value - old_value * temp / old_count;
								}
								tvIntegral.setText(String.valueOf(old_value));
							}
							// The count label becomes the number of codes left in the list,
							// replacing the value passed in PARAM_REAL_COUNT.
							tvCount.setText(String.valueOf(old_count - temp));
						}
						MyDialog.showToast(ReceivingCodeDetailActivity.this.getBaseContext(), data[0]);
					}
					break;
				case 999:
					// Message 999 carries a scanned code from Scanner, which gets mHandler in
					// onResume.
					selectCode((String) msg.obj);
					break;
				case -1:
				case -2:
					// 查询失败时清空列表
					if (mType.equals(OPERATE_GET_CODE)) {
						mDataList.clear();
						mAdapter.notifyDataSetChanged();
					}

					data = (String[]) msg.obj;
					MyDialog.showToast(ReceivingCodeDetailActivity.this.getBaseContext(), data[0]);
					break;
				default:
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the intent extras into the param fields; initView displays them and the requests
		// send them.
		initParams();
		setLayout(R.layout.activity_receiving_code_detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cbSelect:
				selectAll(cbSelect.isChecked());
				break;
			case R.id.btnDelete:
				delete();
				break;
			case R.id.btnScan:
				Bundle b = new Bundle();
				// Request code 1 is the one onActivityResult checks for the returned code.
				b.putString("scan_mode", "scan_no_repeat");
				b.putString("scan_type", "2");
				openActivityForResult(this, SendOutScanActivity.class, 1, b);
				break;
			case R.id.btn_confirm:
				selectCode(et_idCode.getText().toString().trim());
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// 返回扫描结果
			if (RESULT_OK == resultCode) {
				String idcode = data.getStringExtra("idCode");
				// The returned code is normalized here, and selectCode normalizes it again before
				// matching.
				idcode = IdcodeUtils.getIdcode(idcode);
				selectCode(idcode);
			}
		}
	}


	protected void initParams() {
		Intent t = getIntent();
		// Without an intent, every param field stays null.
		if (t == null) {
			return;
		}
		param_billno = t.getStringExtra(PARAM_BILLNO);
		param_productid = t.getStringExtra(PARAM_PRODUCTID);
		param_productname = t.getStringExtra(PARAM_PRODUCTNAME);
		param_real_count = t.getStringExtra(PARAM_REAL_COUNT);
		param_spec = t.getStringExtra(PARAM_SPEC);
	}

	@Override
	protected void initView() {
		setHeader(this.getStringById(R.string.banner_receiving_code_detail), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);
		tvProductName = textViewInit(R.id.tvProductName);
		tvProductSpec = textViewInit(R.id.tvProductSpec);
		tvCount = textViewInit(R.id.tvCount);
		tvIntegral = textViewInit(R.id.tvIntegral);
		et_idCode = (EditText) findViewById(R.id.et_idCode);
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		btnScan = (Button) findViewById(R.id.btnScan);
		lvData = listViewInit(R.id.lvData);
		cbSelect = checkBoxInit(R.id.cbSelect);
		btnDelete = buttonInit(R.id.btnDelete);

		tvProductName.setText(param_productname);
		tvProductSpec.setText(param_spec);
		tvCount.setText(param_real_count);
		tvIntegral.setText("0");
		View l = findViewById(R.id.llIntegral);
		// BKD users never see points; MyAdapter hides the per-row points as well.
		if (MyApp.getUser_2().isBKD()) {
			l.setVisibility(View.GONE);
		}

		mAdapter = new MyAdapter(this, mDataList, R.layout.activity_receiving_code_detail_item);
		lvData.setAdapter(mAdapter);
		getCode();

	}

	@Override
	protected void setListener() {
		// The on-screen scan button appears only on phones; other devices scan with hardware key
		// 139 in onKeyDown.
		if (isPhone()) {
			btnScan.setVisibility(View.VISIBLE);
			btnScan.setOnClickListener(this);
		}
		btn_confirm.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		cbSelect.setOnClickListener(this);
	}

	// 获取条码
	private void getCode() {
		mType = OPERATE_GET_CODE;
		// The user parameter map is extended with the bill fields that the server endpoint reads.
		Map<String, String> params = MyApp.getUserParams();
		params.put("billNo", param_billno);
		params.put("productId", param_productid);
		BaseRunnable baseRunnable = new BaseRunnable(this, mHandler);
		baseRunnable.setTargetUrl("queryBillReceiveIdcodeAction.do");
		baseRunnable.setParams(params);
		MyDialog.showProgressDialog(this, "", "正在获取条码……");
		ThreadUtils.getExecutorInstance().execute(baseRunnable);
	}

	// 删除条码
	private void delete() {
		// Empty list and empty selection are checked before the confirmation dialog, so a delete
		// request is never sent with no codes.
		if (mDataList.size() == 0) {
			MyDialog.showToast(this, "没有条码信息");
			return;
		}
		// Final so the dialog's OK listener can pass the selection to delete(List).
		final List<String> idcodeList = getSelectedIdcodes();
		if (idcodeList.size() == 0) {
			MyDialog.showToast(this, "请选择要删除的条码");
			return;
		}

		android.content.DialogInterface.OnClickListener listenerOK = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(idcodeList);
				dialog.dismiss();
			}
		};
		android.content.DialogInterface.OnClickListener listenerCancel = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};

		String message = String.format("确定要删除选中的[%d]条条码吗？", idcodeList.size());
		MyDialog.showAlertDialog(this, "提示", message, "确认", "取消", listenerOK, listenerCancel);
	}

	// 执行删除
	private void delete(List<String> idcodeList) {
		mType = OPERATE_DELETE;
		// Kept so that, on success, the handler removes exactly the codes that were sent, even if
		// the selection changed meanwhile.
		mDeletedIdcodes = idcodeList;
		// The server receives the codes as one comma-joined string.
		String idcodes = StringHelper.toString(idcodeList, ",");
		Map<String, String> params = MyApp.getUserParams();
		params.put("billNo", param_billno);
		params.put("idcodes", idcodes);
		BaseRunnable baseRunnable = new BaseRunnable(this, mHandler);
		baseRunnable.setTargetUrl("delBillReceiveIdcodeAction.do");
		baseRunnable.setParams(params);
		MyDialog.showProgressDialog(this, "", "正在删除条码……");
		ThreadUtils.getExecutorInstance().execute(baseRunnable);
	}

	// 全选
	public void selectAll(boolean selected) {
		for (int i = 0; i < mDataList.size(); i++) {
			// The header checkbox is not touched here, because the caller passes its current
			// state.
			mDataList.get(i).put(KEY_STATUS, selected);
		}
		mAdapter.notifyDataSetChanged();
	}

	// 获取选中的条码
	private List<String> getSelectedIdcodes() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mDataList.size(); i++) {
			Map<String, Object> map = mDataList.get(i);
			// The cast is valid because createMap always stores a Boolean under KEY_STATUS.
			if ((Boolean) map.get(KEY_STATUS)) {
				list.add((String) map.get(KEY_CODE));
			}
		}
		return list;
	}

	// 判断是否全选
	private boolean isAllSelected() {
		// An empty list counts as not all selected, so the header box cannot become checked with
		// no rows.
		if (mDataList.size() == 0) {
			return false;
		}

		for (int i = 0; i < mDataList.size(); i++) {
			boolean selected = (Boolean) mDataList.get(i).get(KEY_STATUS);
			if (!selected) {
				return false;
			}
		}
		return true;
	}

	// 创建单个条码的数据项
	private Map<String, Object> createMap(JSONObject json, int integral) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_CODE, JSONHelper.getString(json, "idcode"));
		map.put(KEY_STATUS, false);
		map.put(KEY_INTEGRAL, String.valueOf(integral) + "分");
		return map;
	}

	// 选中扫描的条码
	private void selectCode(String idcode) {
		if (TextUtils.isEmpty(idcode)) {
			MyDialog.showToast(this, "请扫描条码");
			return;
		}
		// Normalizes input from scan, typing or broadcast the same way, then shows the result in
		// the input field.
		idcode = IdcodeUtils.getIdcode(IdcodeUtils.getCodeWithHttp(idcode));
		et_idCode.setText(idcode);

		boolean isExit = false;//判断扫描的条码是否存在
		// Selection becomes exactly the matching code: every other row is cleared, so a scan
		// replaces any manual selection.
		for (Map<String, Object> map : mDataList) {
			if (idcode.equals(map.get(KEY_CODE))) {
				map.put(KEY_STATUS, true);
				isExit = true;
			} else {
				map.put(KEY_STATUS, false);
			}
		}
		if (!isExit)
			MyDialog.showToast(this, "条码不存在");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置扫描句柄
		Scanner.mHandler = mHandler;
		Scanner.registerBroadcastReceiver();
	}

	@Override
	protected void onPause() {
		Scanner.unregisterBroadcastReceiver();
		super.onPause();
	}

	// 按键按下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down starts the scanner, so holding key 139 does not restart it;
		// onKeyUp stops it.
		if (keyCode == 139 && event.getRepeatCount() == 0) {
			Scanner.startScanning();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 按键抬起
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 139) {
			Scanner.stopScanning();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Binds each map in mDataList to a row and keeps its checkbox in sync with KEY_STATUS and with
	 * the header checkbox.
	 */
	private class MyAdapter extends CommonAdapter<Map<String, Object>> {

		public MyAdapter(Context context, List<Map<String, Object>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(final ViewHolder helper, final Map<String, Object> item) {
			helper.setText(R.id.tvCode, (String) item.get(KEY_CODE));
			helper.setText(R.id.tvIntegral, (String) item.get(KEY_INTEGRAL));
			TextView tvIntegral = (TextView) helper.getView(R.id.tvIntegral);
			if (MyApp.getUser_2().isBKD()) {
				tvIntegral.setVisibility(View.GONE);
			}

			final CheckBox cbChecked = (CheckBox) helper.getView(R.id.cbChecked);
			// The state comes from the map on every bind, so recycled rows show the correct
			// selection; the click listener does not fire on this programmatic set.
			cbChecked.setChecked((Boolean) item.get(KEY_STATUS));
			cbChecked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked = cbChecked.isChecked();
					item.put(KEY_STATUS, checked);
					if (!checked) {
						// Unchecking any row clears the header box; checking a row re-tests
						// whether every row is now selected.
						cbSelect.setChecked(false);
					} else {
						cbSelect.setChecked(isAllSelected());
					}
				}
			});
		}
	}
}
