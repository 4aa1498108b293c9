/*
 * Collects a new user's details, checks them in a fixed order and, after the user accepts a
 * consent dialog, posts them to a registration service with FinalHttp. initView binds the views
 * and calls userType, which fills the type dropdown and preselects its first entry; setListener
 * routes clicks to onClick. submit() stops at the first failing check with a toast, parses the
 * address into the province, city and area fields, then passes the other values to dealDialog.
 * Only the dialog's agree button sends the request; on returnCode "0" the activity closes.
 */
package com.fenridex.retailer.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.assist.SpinnerExt;
import com.lorritra.library.utility.AutoCompleteTextViewHelper;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.library.utility.StringHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserActivity extends AppBaseActivity {

	/* View */
	private EditText etUnitName;
	private EditText etRealName;
	private EditText etPhoneNum;
	private EditText etAddress;
	private EditText etSetpassword;
	private AutoCompleteTextView tvOrganType;
	private CheckBox cbProtocl;
	private CheckBox cbDataHandler;
	private Button btnSubmit;

	private View tvProtocl;
	private View tvDataHandler;

	/**
	 * Built in userType; entry 0 is the default type shown and stored before any user choice.
	 */
	private List<SpinnerExt> organTypeList;

	/* 变量 */
	private String selectedOrganType;

	/* Temp */
	private BaseRunnable mBaseRunnable;

	private String province = null;
	private String city = null;
	/**
	 * Set by submit() and read later inside the dialog's agree callback, so they hold the values
	 * from the most recent submit that reached the address split.
	 */
	private String area = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_register_customer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btnSubmit:
				submit();
				break;

			case R.id.tvOrganType:
				// Opens the full list on a tap, without needing typed text to trigger the filter.
				tvOrganType.showDropDown();
				break;

			case R.id.tvProtocl:
				// The checkbox below is ticked at once, without waiting for the user to come back
				// from the agreement page.
				openActivity(this, ServiceProtoclActivity.class, false);
				// 自动勾选协议。
				if (!cbProtocl.isChecked()) {
					cbProtocl.setChecked(true);
				}
				break;

			case R.id.tvDataHandler:
				openActivity(this, DataHandlerActivity.class, false);
				// 自动勾选协议。
				if (!cbDataHandler.isChecked()) {
					cbDataHandler.setChecked(true);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void initView() {
		setHeader("注册", true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

		etUnitName = editTextInit(R.id.etUnitName);
		etRealName = editTextInit(R.id.etRealName);
		etPhoneNum = editTextInit(R.id.etPhoneNum);
		etAddress = editTextInit(R.id.etAddress);
		etSetpassword = editTextInit(R.id.etSetpassword);
		tvOrganType = autoCompleteTextViewInit(R.id.tvOrganType);
		cbProtocl = checkBoxInit(R.id.cbProtocl);
		cbDataHandler = checkBoxInit(R.id.chkDataHandler);
		btnSubmit = buttonInit(R.id.btnSubmit);
		tvProtocl = findViewById(R.id.tvProtocl);
		tvDataHandler = findViewById(R.id.tvDataHandler);

		userType();
	}

	@Override
	protected void setListener() {
		etAddress.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvOrganType.setOnClickListener(this);
		tvProtocl.setOnClickListener(this);
		tvDataHandler.setOnClickListener(this);
	}

	private void userType() {
		organTypeList = new ArrayList<SpinnerExt>();
		organTypeList.add(new SpinnerExt("3", "BKD"));
		organTypeList.add(new SpinnerExt("4", "BKR"));

		ArrayAdapter<SpinnerExt> baseAdapter = new ArrayAdapter<SpinnerExt>(this,
				R.layout.lorritra_spinner_dropdown_item_1line, organTypeList);
		tvOrganType.setAdapter(baseAdapter);
		tvOrganType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter, so the position refers to the filtered list.
				SpinnerExt spinnerItem = (SpinnerExt) parent.getItemAtPosition(position);
				// Overwrites the preselected default from userType.
				selectedOrganType = spinnerItem.getValue();
			}
		});
		AutoCompleteTextViewHelper.showText(tvOrganType, organTypeList.get(0).getText());
		// Preselecting keeps selectedOrganType set even if the user never opens the dropdown.
		selectedOrganType = organTypeList.get(0).getValue();
	}

	private void submit() {
		String unitName = etUnitName.getText().toString().trim();
		String realName = etRealName.getText().toString().trim();
		String phoneNum = etPhoneNum.getText().toString().trim();
		String address = etAddress.getText().toString().trim();
		String setpassword = etSetpassword.getText().toString().trim();
		
		// Checks run in this order and each failure returns after one toast, so the user sees only
		// the first problem.
		if (StringHelper.isNullOrEmpty(selectedOrganType)) {
			MyDialog.showToast(this, "请选择客户类型");
			return;
		}
		if (StringHelper.isNullOrEmpty(unitName)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_unit_name));
			return;
		}
		if (StringHelper.isNullOrEmpty(realName)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_real_name));
			return;
		}
		if (StringHelper.isNullOrEmpty(phoneNum)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_phonenum));
			return;
		}
		// A non-empty number must also pass RegexHelper.isMobileValid2 before the address is
		// looked at.
		if (!RegexHelper.isMobileValid2(phoneNum)) {
			MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
			return;
		}
		if (StringHelper.isNullOrEmpty(address)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_address));
			return;
		}
		// The region is entered as "province city area", the form of the user's area.
		String[] region = address.split(" +");
		province = region[0];
		city = region.length > 1 ? region[1] : null;
		area = region.length > 2 ? region[2] : null;
		// The region fields are already set at this point, even if this or a later check fails.
		if (StringHelper.isNullOrEmpty(setpassword)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_setpassword));
			return;
		}
		if (!cbProtocl.isChecked()) {
			MyDialog.showToast(this, "请阅读并勾选服务协议");
			return;
		}
		if (!cbDataHandler.isChecked()) {
			MyDialog.showToast(this, "请阅读并勾选个人数据处理同意书");
			return;
		}

		// Nothing is sent here; the request waits for the consent dialog.
		dealDialog(phoneNum, realName, unitName, setpassword);
	}

	@SuppressLint("NewApi")
	private void dealDialog(final String mobile, final String realName, final String organName, final String password) {
		
		View view = LayoutInflater.from(this).inflate(R.layout.pop_deal, null);
		TextView dealText = (TextView) view.findViewById(R.id.tvMsg);
		dealText.setText("您提交的人员姓名和电话号码等个人信息将被系统记录，示例公司收集、处理和使用您提交的个人信息是为了让您能够使用本系统的服务，如接收短信通知。\n上述的个人信息数据将由示例公司保存在中国境内或境外的示例公司关联公司或示例公司授权的第三方公司，并遵守示例公司数据隐私保护的规则及其他所在地的相关法律/法规。\n如您同意上述个人数据处理申明，请点击按钮《同意》后继续使用本系统，如不同意，可以点击《不同意》按钮后退出。\n您有权在未来随时撤销此同意申明，您可以通过致电示例公司热线4000000000撤销此同意申明并要求删除个人信息数据。");

		// Declining or cancelling just closes the dialog and keeps the form, so the user can
		// submit again.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("个人数据处理同意书")
				.setView(view).setNegativeButton("不同意", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("同意", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// selectedOrganType and the region fields are read when agree is pressed,
						// from the activity's fields rather than the final parameters.
						AjaxParams ajaxParams = new AjaxParams();
						ajaxParams.put("userType", selectedOrganType);
						ajaxParams.put("mobile", mobile);
						ajaxParams.put("name", realName);
						ajaxParams.put("organName", organName);
						ajaxParams.put("password", password);
						ajaxParams.put("province", province);
						ajaxParams.put("city", city);
						// city and area may be null when the address had fewer than three parts.
						ajaxParams.put("areas", area);
						AjaxCallBack<Object> ajaxCallBack = new AjaxCallBack<Object>() {
						
							public void onSuccess(Object t) {
								super.onSuccess(t);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(t.toString());
									String  returnMsg = jsonObject.getString("returnMsg");
									// returnCode "0" means success: the server's message is shown
									// and the form closes; any other code shows the message and
									// keeps the form open.
									if("0".equals(jsonObject.getString("returnCode"))){										
										MyDialog.showToast(getApplication(), returnMsg);
										finish();
									}else{
										MyDialog.showToast(getApplication(),returnMsg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
														
							}

							public void onFailure(Throwable t, int errorNo, String strMsg) {
								// Network and HTTP failures show FinalHttp's message text.
								MyDialog.showToast(getApplication(), strMsg);
								super.onFailure(t, errorNo, strMsg);
							}
						};
				
						FinalHttp fh=new FinalHttp();
						fh.post("https://retail.example/RTCI/phone/registerNewUser.do", ajaxParams, ajaxCallBack);
						
					}
				}).create();
		
		dialog.setCancelable(true);
		dialog.show();
	
	}
}
