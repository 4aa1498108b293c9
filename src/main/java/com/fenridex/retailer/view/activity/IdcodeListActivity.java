/*
 * Shows the stored ID codes for one bill and user, and lets the user select, delete or upload
 * them. queryIdcodes loads CodeService rows in the background into mapList, which is the adapter's
 * backing list; every row map carries "idcode", "idcode_view" and a Boolean "ischecked". Codes
 * arrive from the confirm button, the scan activity result or the Scanner handler, and all go
 * through selectCode, which only checks rows that already exist. Upload writes mapList to a file
 * on a worker thread, then mHandler chains the messages: 2 starts the upload runnable, and 1
 * clears the list and database on success.
 */
package com.fenridex.retailer.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.database.bean.CodeBean;
import com.fenridex.retailer.database.service.CodeService;
import com.fenridex.retailer.suppport.common.AWorker;
import com.fenridex.retailer.suppport.common.IdcodeUtils;
import com.fenridex.retailer.suppport.common.UploadFileInfo;
import com.fenridex.retailer.suppport.runnable.UploadIdcodeRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.scan.Scanner;
import com.lorritra.library.utility.CommonHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class IdcodeListActivity extends AppBaseActivity
{
	public static final String PARAM_BILLNO = "EXTRA_BILLNO";
	public static final String PARAM_OPERATETYPE = "EXTRA_OPERATETYPE";
	public static final String PARAM_OPERATESUBTYPE = "EXTRA_OPERATESUBTYPE";
	public static final String PARAM_OUTORGANID = "EXTRA_OUTORGANID";
	public static final String PARAM_INORGANID = "EXTRA_INORGANID";
	private ListView lvIdcode;
	private CheckBox cbSelectAll;
	/**
	 * Rows in adapter order; every row is built by createMap, so the unchecked Boolean casts on
	 * "ischecked" elsewhere rely on this key being present.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
	private EditText et_idCode;
	private LinearLayout btnScan;
	/**
	 * The launching intent's extras, reused as the argument bundle for the scan activity.
	 */
	Bundle bundle;
	Button btn_scan_idcode;
	private TextView btn_confirm;
	private BaseAdapter adapter = null;
	private String operateType;
	private String operateSubType;
	private String outOrganId;
	private String inOrganId;
	private String billNo;

	/**
	 * Set on the upload worker thread and read again by mHandler case 1 to back up and delete the
	 * same file.
	 */
	private String fileName;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
		setLayout(R.layout.activity_idcode_list);
	}

	/**
	 * Every extra that is missing is replaced by "", so later equals checks and format calls never
	 * see null.
	 */
	private void initParams()
	{
		Intent intent = getIntent();

		billNo = intent.getStringExtra("billNo");
		operateType = intent.getStringExtra(PARAM_OPERATETYPE);
		operateSubType = intent.getStringExtra(PARAM_OPERATESUBTYPE);
		outOrganId = intent.getStringExtra(PARAM_OUTORGANID);
		inOrganId = intent.getStringExtra(PARAM_INORGANID);
		bundle = intent.getExtras();

		if (billNo == null)
		{
			billNo = "";
		}

		if (operateType == null)
		{
			operateType = "";
		}

		if (operateSubType == null)
		{
			operateSubType = "";
		}

		if (outOrganId == null)
		{
			outOrganId = "";
		}

		if (inOrganId == null)
		{
			inOrganId = "";
		}
	}

	/**
	 * The header title depends on operateSubType: "23" and "24" each have their own string, and
	 * any other value, including "", uses the generic list title.
	 */
	@Override protected void initView() {
		int strId = 0;
		if ("23".equals(operateSubType))
		{
			strId = R.string.module_item_ck_nobill_idcode_list;
		}
		else if ("24".equals(operateSubType))
		{
			strId = R.string.module_item_th_nobill_idcode_list;
		}
		else
		{
			strId = R.string.module_item_idcode_list;
		}
		setHeader(getString(strId), true, 0, R.drawable.ic_left_arrow, false, R.string.button_upload, 0, this);

		lvIdcode = listViewInit(R.id.lvIdcode);
		cbSelectAll = checkBoxInit(R.id.cbSelectAll);
		et_idCode = (EditText) findViewById(R.id.et_idCode);
		btn_confirm = (TextView)findViewById(R.id.btn_confirm);
		Button btnDelete = buttonInit(R.id.btnDelete);
		btn_scan_idcode = buttonInit(R.id.btn_scan_idcode);
		btnScan = (LinearLayout) findViewById(R.id.btnScan);
		// The on-screen scan buttons are only shown and wired on phones; other devices scan
		// through the key handlers below.
		if (isPhone()) {
			btnScan.setVisibility(View.VISIBLE);
			btnScan.setOnClickListener(this);
			btn_scan_idcode.setOnClickListener(this);
		}
		cbSelectAll.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		adapter = new IdcodeListAdapter(this, mapList, R.layout.activity_idcode_list_item);
		lvIdcode.setAdapter(adapter);

		// Runs after the adapter exists, because queryIdcodes calls adapter.notifyDataSetChanged
		// immediately.
		queryIdcodes();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Scanner results are delivered to mHandler, so the handler is reassigned on each resume
		// before the receiver is registered; onPause unregisters it.
		Scanner.mHandler=mHandler;
		Scanner.registerBroadcastReceiver();
	}
	@Override
	protected void onPause()
	{
		Scanner.unregisterBroadcastReceiver();
		super.onPause();
	}

	@Override protected void setListener() {
		btn_confirm.setOnClickListener(this);

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cbSelectAll:
			selectAll(cbSelectAll.isChecked());
			break;
		// Two guards: with no rows, or with rows but none checked, a toast is shown and no dialog
		// opens.
		case R.id.btnDelete:
			if (mapList.size() == 0)
			{
				MyDialog.showToast(this, "没有条码信息");
				return;
			}

			List<String> selectCodes = getSelectedIdcodes();
			if (selectCodes.size() == 0)
			{
				MyDialog.showToast(this, "请选择要删除的条码");
				return;
			}
			showDeleteDialog(String.format("已选择[%d]条条码，确定要删除吗？", selectCodes.size()));
			break;
		case R.id.btn_confirm:
			// A typed code is handled the same way as a scanned one: selectCode marks the matching
			// row.
			selectCode(et_idCode.getText().toString().trim());
			break;

		case R.id.btnScan:
		case R.id.btn_scan_idcode:
			bundle.putString("scan_mode","scan_no_repeat");//扫描模式
			bundle.putString("scan_type","2");
			// Request code 1 is matched in onActivityResult.
			openActivityForResult(this,SendOutScanActivity.class,1,bundle);
			break;
		// A click on R.id.tvCustom starts the upload.
		case R.id.tvCustom:
			upload();
			break;
		default:
			break;
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; the returned "idCode" goes through IdcodeUtils.getIdcode here
		// and again inside selectCode.
		if (requestCode == 1 && -1 == resultCode){

			selectCode(IdcodeUtils.getIdcode( data.getStringExtra("idCode")));

		}
	}

	public void queryIdcodes()
	{
		// Clears and redraws first so stale rows vanish while loading; onPostExecute runs on the
		// UI thread, so mapList is only filled there.
		mapList.clear();
		adapter.notifyDataSetChanged();

		AWorker task = new AWorker(this)
		{
			private List<CodeBean> codes;

			@Override protected Object doInBackground(Object... params) {
				codes = CodeService.getIdcodeList(getContext(), billNo, IdcodeListActivity.this.getUserName());
				return null;
			}

			@Override protected void onPostExecute(Object result) {
				// A null result leaves the list empty, with no message shown.
				if (codes != null)
				{
					for (CodeBean code : codes)
					{
						mapList.add(createMap(code));
					}
					adapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}
		};
		task.setProgressDialogTips("正在加载条码信息...");
		task.setNeedNetwork(false);
		task.setShowProgressDialogTips(true);
		task.execute();
	}

	public void upload()
	{
		// Any return value other than 2 from isNetworkAvailable stops the upload with a toast.
		if (NetworkHelper.isNetworkAvailable(this) != 2)
		{
			MyDialog.showToast(this, getString(R.string.network_disconnect));
			return;
		}

		if (mapList.size() == 0)
		{
			MyDialog.showToast(this, "没有条码信息");
			return;
		}

		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {
				MyDialog.showProgressDialog(IdcodeListActivity.this, R.string.progress_title, R.string.progress_uploadidcode_msg);
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							// The file is written to internal storage (getFilesDir), and a copy
							// goes under RTCISCP/UploadBackup only when an external storage path
							// is not "".
							fileName = UploadFileInfo.getFileName(MyApp.getLoginName(), operateType);
							String scontent = UploadFileInfo.getUploadContent(IdcodeListActivity.this, mapList, operateType, operateSubType, MyApp
									.getLoginName());
							FileHelper.writeFile(IdcodeListActivity.this, fileName, scontent);
							String fullFileName = String.format("%s/%s", getFilesDir(), fileName);
							File file = new File(fullFileName);
							if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase(""))
							{
								FileHelper.copyFile(fullFileName, String.format("%s/%s/%s/%s", CommonHelper.getExternalStoragePath(), "RTCISCP", "UploadBackup", fileName));
							}
							// Message 2 hands the File to mHandler, which starts the actual
							// upload; any exception while building it sends message 3 with an
							// error string instead.
							mHandler.sendMessage(Message.obtain(mHandler, 2, file));
						}
						catch (Exception e)
						{
							mHandler.sendMessage(Message.obtain(mHandler, 3, getString(R.string.toast_makefileerror)));
						}
					}
				}).start();
			}
		};
		DialogInterface.OnClickListener listenerCancle = new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};

		MyDialog.showAlertDialog(this, "上传提示", String.format("共有[%d]条条码，确定要上传吗？", mapList.size()), "确定", "取消", listenerOK, listenerCancle);
	}

	public void selectAll(boolean isChecked)
	{
		for (Map<String, Object> map : mapList)
		{
			map.put("ischecked", isChecked);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * With deleteAll true every row is removed; otherwise only the checked ones. Codes are escaped
	 * with sqlEscapeString, which wraps each in single quotes, and joined with commas, e.g. rows a
	 * and b give 'b','a'.
	 */
	private void delete(boolean deleteAll)
	{
		StringBuffer stringBuffer = new StringBuffer();
		// Iterates from the end so that remove(i) does not shift rows not yet visited.
		for (int i = mapList.size() - 1; i >= 0; i--)
		{
			boolean isChecked = (Boolean) mapList.get(i).get("ischecked");
			if (deleteAll || isChecked)
			{
				stringBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(mapList.get(i).get("idcode")))).append(',');
				mapList.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
		// Drops the trailing comma, and calls deleteBatch only when at least one row was removed.
		if (stringBuffer.length() > 0)
		{
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			CodeService.deleteBatch(this, stringBuffer.toString(), operateType, operateSubType, outOrganId, inOrganId, getUserName());
		}
		et_idCode.setText("");
	}
	private void showDeleteDialog(String msg) {

		DialogInterface.OnClickListener listenerOK = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(false);
				dialog.dismiss();
			}

		};
		DialogInterface.OnClickListener listenerCancle = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		MyDialog.showAlertDialog(this, "提示", msg, "确定", "取消", listenerOK, listenerCancle);
	}

	/**
	 * Returns the raw "idcode" values of checked rows in list order, or an empty list if none are
	 * checked.
	 */
	public List<String> getSelectedIdcodes()
	{
		List<String> selectedCodes = new ArrayList<String>();

		for (Map<String, Object> temp : mapList)
		{
			if ((Boolean) temp.get("ischecked"))
			{
				selectedCodes.add((String) temp.get("idcode"));
			}
		}
		return selectedCodes;
	}
	/**
	 * Normalizes the code with getCodeWithHttp and then getIdcode, shows it in the input field,
	 * checks every row with that exact code and unchecks all the others. An unknown code adds
	 * nothing; it only leaves every row unchecked and shows a toast.
	 */
	private void selectCode(String idcode)
	{
		if (TextUtils.isEmpty(idcode))
		{
			MyDialog.showToast(this, "请扫描条码");
			return;
		}

		idcode = IdcodeUtils.getIdcode(IdcodeUtils.getCodeWithHttp(idcode));
		et_idCode.setText(idcode);

		boolean exist = false;
		for (Map<String, Object> map : mapList)
		{
			if (idcode.equals(map.get("idcode")))
			{
				map.put("ischecked", true);
				exist = true;
				continue;
			}
			map.put("ischecked", false);
		}
		if (!exist)
		{
			MyDialog.showToast(this, "条码不存在");
		}
		adapter.notifyDataSetChanged();

	}
	/**
	 * Starts from the bean's own map, adds the display text and marks the row unchecked.
	 */
	private Map<String, Object> createMap(CodeBean codeBean)
	{
		String code = codeBean.getIdcode();
		Map<String, Object> map = codeBean.toMap();
		map.put("idcode_view", getIdcodeView(code));
		map.put("ischecked", false);
		return map;
	}

	private String getIdcodeView(String idcode)
	{
		if (StringHelper.isNullOrEmpty(idcode))
		{
			return "";
		}

		// Only codes of exactly 58 characters are shortened, through StringHelper.endString with
		// 20; codes of any other length are shown unchanged.
		if (idcode.length() == 58)
		{
			return StringHelper.endString(idcode, 20);
		}
		return idcode;
	}

	/**
	 * Sets the select-all box to true only if no row is unchecked, so an empty list also yields
	 * checked.
	 */
	private void refreshSelectAll()
	{
		boolean isAll = true;
		for (Map<String, Object> map : mapList)
		{
			if (!(Boolean) map.get("ischecked"))
			{
				isAll = false;
				break;
			}
		}
		cbSelectAll.setChecked(isAll);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key code 139 starts the hardware scanner on the first press only (repeat count 0), and
		// releasing it stops scanning; other keys go to the default handling.
		if (keyCode == 139 && event.getRepeatCount() == 0)
		{
			Scanner.startScanning();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == 139)
		{
			Scanner.stopScanning();
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * SimpleAdapter binds "idcode_view" to the row text and the "ischecked" Boolean to the row's
	 * checkbox state.
	 */
	private class IdcodeListAdapter extends SimpleAdapter
	{
		public IdcodeListAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
			super(context, data, resource, new String[]
			{
					"idcode_view", "ischecked"
			}, new int[]
			{
					R.id.tvItem, R.id.cbItem
			});
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View newIdCode = super.getView(position, convertView, parent);
			final CheckBox cbItem = (CheckBox) newIdCode.findViewById(R.id.cbItem);
			TextView tvItem = (TextView) newIdCode.findViewById(R.id.tvItem);
			// Tapping the text toggles the checkbox and stores the new state in the row map.
			// Unchecking always clears select-all; checking recomputes it over the whole list.
			tvItem.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v) {
					cbItem.setChecked(!cbItem.isChecked());
					mapList.get(position).put("ischecked", cbItem.isChecked());
					if (!cbItem.isChecked())
					{
						cbSelectAll.setChecked(false);
					}
					else
					{
						refreshSelectAll();
					}
				}
			});

			// A direct checkbox click has already toggled the box, so only the new state is copied
			// back into the row map.
			cbItem.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v) {
					mapList.get(position).put("ischecked", cbItem.isChecked());
					if (!cbItem.isChecked())
					{
						cbSelectAll.setChecked(false);
					}
					else
					{
						refreshSelectAll();
					}
				}
			});
			return newIdCode;
		}
	}

	/**
	 * Runs on the main thread. 2 and 3 come from the upload worker in this class and 999 carries a
	 * scanned code; 1 and 0 are not sent by this class's own code, but the handler is passed to
	 * UploadIdcodeRunnable.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@Override public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					MyDialog.dismissProgressDialog();
					MyDialog.showToast(IdcodeListActivity.this, (String) msg.obj);
					// On success the uploaded file is copied under RTCISCP/Backup when external
					// storage exists, then deleted locally. delete(true) removes all rows and
					// their database records, and MainActivity is opened.
					if (!CommonHelper.getExternalStoragePath().equalsIgnoreCase(""))
					{
						FileHelper.copyFile(getFilesDir() + "/" + fileName, CommonHelper.getExternalStoragePath() + String
								.format("/%s/%s/", "RTCISCP", "Backup") + fileName);
					}
					FileHelper.delFile(IdcodeListActivity.this, fileName);
					delete(true);
					openActivity(IdcodeListActivity.this, MainActivity.class, true);
					break;
				case 0:
					MyDialog.dismissProgressDialog();
					MyDialog.showToast(IdcodeListActivity.this, (String) msg.obj);
					break;
				case 2:
					UploadIdcodeRunnable runnable = new UploadIdcodeRunnable(IdcodeListActivity.this, mHandler);
					runnable.setTargetUrl("uploadIdcodeAction.do");
					runnable.setUserName(MyApp.getLoginName());
					// The shared password is URI-encoded before it is given to the runnable.
					runnable.setPassword(Uri.encode(MyApp.getSharedPassword()));

					// Only one operate subtype and one file are sent per upload, mapped through
					// MyApp.getUploadType.
					runnable.setOperateSubTypes(new String[]
					{ MyApp.getUploadType(operateSubType) });
					runnable.setFiles(new File[]
					{
							(File) msg.obj
					});
					new Thread(runnable).start();
					break;
				case 3:
					MyDialog.dismissProgressDialog();
					MyDialog.showToast(IdcodeListActivity.this, (String) msg.obj);
					break;
				case 999:
					selectCode((String) msg.obj);
					break;
				default:
					break;
			}
			return false;
		}
	});
}
