/*
 * Lets the signed-in user change their password. submit checks the three fields in order, then
 * runs a BaseRunnable on a shared executor against updPasswordAction.do. The reply reaches
 * mHandler on the main thread, which dismisses the progress dialog that submit opened and then
 * acts on msg.what. On code 0 the stored password is blanked and LoginActivity is opened; the
 * other handled codes only show a toast.
 */
package com.fenridex.retailer.view.activity.privacy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.fenridex.retailer.view.activity.LoginActivity;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.Map;

public class ChangePasswordActivity extends AppBaseActivity {
	private TextView tvUserName;

	private EditText etOldPassword;

	private EditText etPassword;

	private EditText etConfirmPassword;

	private Button btnConfirm;

	/**
	 * Held as a field because passWordRuler reads the new password from here instead of taking a
	 * parameter, so submit must set it before that check runs.
	 */
	private String password = "";
	
	private BaseRunnable mBaseRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_change_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			submit();
			break;
		}
	}

	@Override
	protected void initView() {
		setHeader(getStringById(R.string.banner_change_password), true, 0,
				R.drawable.ic_left_arrow, false, 0, 0, null);
		tvUserName = textViewInit(R.id.tvUserName);
		etOldPassword = editTextInit(R.id.etOldPassword);
		etPassword = editTextInit(R.id.etPassword);
		etConfirmPassword = editTextInit(R.id.etConfirmPassword);
		btnConfirm = buttonInit(R.id.btnConfirm);
		tvUserName.setText(getUserName());
	}
	
	@Override
	protected void setListener() {
		btnConfirm.setOnClickListener(this);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Dismissed before any branch, so the dialog closes whatever code arrives, including
			// codes with no case.
			MyDialog.dismissProgressDialog();
			switch (msg.what) {
			// Code -9 carries a plain String, while 0, -1 and -2 carry a String array whose first
			// entry is the message; a different type would throw ClassCastException.
			case -9: 
				String msg1 = (String) msg.obj;
				MyDialog.showToast(getBaseContext(),msg1);
				break;
			case 0: 
				String[] result = (String[]) msg.obj;
				MyDialog.showToast(getBaseContext(), result[0]);
				// The stored password is blanked before the login screen opens.
				MyApp.setSharedPassword("");
				openActivity(ChangePasswordActivity.this, LoginActivity.class, true);
				break;
			case -2:
			case -1:
				String[] error = (String[]) msg.obj;
				MyDialog.showToast(getBaseContext(), error[0]);
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		
		}
	});
	
	private void submit() {

		String oldPassword = etOldPassword.getText().toString().trim();// 旧密码
		if (StringHelper.isNullOrEmpty(oldPassword)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_old_password));
			return;
		}

		password = etPassword.getText().toString().trim();// 新密码  
		if (StringHelper.isNullOrEmpty(password)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_new_password));
			return;
		}
		// 判断输入的密码不小于8位
		if (password.length() < 8){
			MyDialog.showToast(this, "请输入不小于8位的密码");
			return;
		}
		// 判断输入的密码不能与用户名相同
		if (password.equals(MyApp.getSharedUserName())){
			MyDialog.showToast(this, "密码不能与用户名相同");
			return;
		}
		// 密码规则：数字、大写、小写和特殊字符至少3种组合
		if (!passWordRuler()){
			return ;
		}
		// The confirmation is read only after the new password has passed every rule, so a weak
		// password is reported before a mismatch.
		String confirmPassword = etConfirmPassword.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(confirmPassword)) {
			MyDialog.showToast(this, getStringById(R.string.hint_enter_confirm_password));
			return;
		}
		if (!confirmPassword.equals(password)) {
			MyDialog.showToast(this, getStringById(R.string.toast_password_different));
			return;
		}
		
		// The base user params are reused, with their Password and Username entries overwritten by
		// the old password and the login name; newPassword carries the new one.
		Map<String, String> map = MyApp.getUserParams();		
		map.put("IMEI_number",MyApp.getIMEI());
		map.put("Password", oldPassword);
		map.put("Username", MyApp.getLoginName());
		map.put("newPassword",password);

		mBaseRunnable = new BaseRunnable(this, mHandler);
		mBaseRunnable.setTargetUrl("updPasswordAction.do");
		mBaseRunnable.setParams(map);

		// The dialog is opened before the task starts, so the handler, which dismisses it on every
		// message, has one to close.
		MyDialog.showProgressDialog(this, "", "正在修改密码，请稍候……");
		ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
	}

	/**
	 * 	密码格式提示
	 */
	protected  void  dialogPassWord(){
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("密码大写英文字母，小写英文字母，数字和特殊字符，4种类型中至少包含3种").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		// The hint can be dismissed with back as well as with the button.
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * 密码规则
	 * （数字、大写、小写和特殊字符至少3种组合，4选3）
	 * @return  返回true则输入密码符合规则
	 */
	protected  boolean  passWordRuler(){
		// Counts how many of the four checks pass: three passing gives 3 and returns true, while
		// two gives 2, shows the hint dialog and returns false.
		int reg = 0;
		// 数字
		if (isHaveNumber(password)) {
			reg += 1;
		}
		// 大写
		if (isHaveUpperCase(password)){
			reg += 1;
		}
		// 小写
		if (isHaveLowerCase(password)){
				reg += 1;
		}
		// 特殊字符
		if (isSpecialChar(password)){
			reg += 1;
		}
		if (reg < 3){
			// 不符合密码规则提示
			dialogPassWord();
			return false;
		}
		return true;
	}
}
