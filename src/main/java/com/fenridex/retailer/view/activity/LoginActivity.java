/*
 * Drives sign-in: onCreate sets the layout and starts the APK version check, initView prefills the
 * saved name and, when remembering is on, the saved password, and a login tap validates both
 * fields before posting them with device id, device type and app version to loginAction.do. A
 * reply is accepted when it parses as JSON and returnCode is zero or more; then the credentials
 * and remember flag are stored, MyApp is given the user, and the static user type, deduct types
 * and rebate policies are refreshed for other screens. The privacyAgreed flag then picks the
 * privacy screen or home.
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.APKUpdate;
import com.fenridex.retailer.suppport.config.AppConfig;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launcher: checks for a newer APK, signs the user in with loginAction.do and opens the home
 * screen, or first the privacy statement in agree mode while the user has not agreed to it; it
 * also links to registration.
 */
public class LoginActivity extends AppBaseActivity {
    /**
     * The signed-in user's type; "1" is a distributor.
     */
    public static String mUserType;
    /**
     * JSON array text of the deduct types ({id, name}) given at login.
     */
    public static String deductTypes = "[]";
    /**
     * JSON array text of the rebate policies ({id, name}) given at login.
     */
    public static String rebatePolicies = "[]";

    private EditText etUserName;
    private EditText etPassword;
    private CheckBox cbRemember;
    private Button btnLogin;
    private TextView tvRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login);
        APKUpdate.checkAPKVersion(this, false);
    }

    @Override
    protected void initView() {
        etUserName = editTextInit(R.id.etUserName);
        etPassword = editTextInit(R.id.etPassword);
        cbRemember = checkBoxInit(R.id.cbRemember);
        btnLogin = buttonInit(R.id.btnLogin);
        tvRegister = textViewInit(R.id.tvRegister);

        // The name is always refilled; the password only when the remember flag was saved as true,
        // so unchecking Remember leaves the field empty next time.
        etUserName.setText(MyApp.getSharedUserName());
        cbRemember.setChecked(MyApp.isMemeryLoginUser());
        if (MyApp.isMemeryLoginUser())
            etPassword.setText(MyApp.getSharedPassword());
    }

    @Override
    protected void setListener() {
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in setListener reach here; any other id falls through the
        // switch with no action.
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegister:
                openActivity(this, RegisterUserActivity.class, false);
                break;
        }
    }

    private void login() {
        // Only the name is trimmed; spaces in the password are sent as typed.
        final String userName = etUserName.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // These empty checks stop before any request, so the server never receives a blank name or
        // password.
        if (StringHelper.isNullOrEmpty(userName)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_user_name));
            return;
        }
        if (StringHelper.isNullOrEmpty(password)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_password));
            return;
        }
        OkHttpUtils
                .post()
                .url(MyApp.getFullUrl("loginAction.do"))
                .addParams(AppConfig.KEY_LOGIN_USERNAME, userName)
                .addParams(AppConfig.KEY_LOGIN_PASSWORD, password)
                .addParams(AppConfig.KEY_LOGIN_IMEI_NUMBER, MyApp.getIMEI())
                .addParams(AppConfig.KEY_LOGIN_DEVICE_TYPE, "android")
                .addParams(AppConfig.KEY_LOGIN_APP_VERSION, MyApp.getVersion())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Shown when the request starts and dismissed again in onAfter.
                        MyDialog.showProgressDialog(LoginActivity.this, "", getStringById(R.string.dialog_login));
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure gets the same toast as an unreadable reply.
                        MyDialog.showToast(LoginActivity.this, getStringById(R.string.toast_serverNoResponse));
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JSONHelper.getJSONObject(response);
                        if (json == null) {
                            MyDialog.showToast(LoginActivity.this, getStringById(R.string.toast_serverNoResponse));
                            return;
                        }
                        // Zero and positive codes are success, as in the backend's other replies.
                        if (JSONHelper.getInt(json, "returnCode") < 0) {
                            MyDialog.showToast(LoginActivity.this, JSONHelper.getString(json, "returnMsg"));
                            return;
                        }
                        // returnData is read as text and parsed into the user object handed to
                        // MyApp below.
                        JSONObject userInfo = JSONHelper.getJSONObject(JSONHelper.getString(json, "returnData"));
                        // Credentials are saved on each successful login before setUser; the
                        // remember flag decides only whether initView shows the password next
                        // time.
                        MyApp.setSharedUserName(userName);
                        MyApp.setSharedPassword(password);
                        MyApp.setMemeryLoginUser(cbRemember.isChecked());
                        MyApp.setUser(userName, password, userInfo);
                        // These statics are overwritten on every successful login, so they
                        // describe the last user signed in.
                        mUserType = JSONHelper.getString(userInfo, "userType");
                        deductTypes = arrayText(JSONHelper.getJSONArray(userInfo, "deductTypes"));
                        rebatePolicies = arrayText(JSONHelper.getJSONArray(userInfo, "rebatePolicies"));
                        // privacyAgreed "0": not agreed yet; any isAgree but "0" opens agree mode
                        if ("0".equals(JSONHelper.getString(userInfo, "privacyAgreed"))) {
                            Bundle bundle = new Bundle();
                            bundle.putString("isAgree", "1");
                            // For example privacyAgreed "0" opens PrivacyNewActivity with isAgree
                            // "1" so it asks for agreement; "1" or any other value goes straight
                            // to HomeActivity.
                            openActivity(LoginActivity.this, PrivacyNewActivity.class, bundle, true);
                        } else
                            openActivity(LoginActivity.this, HomeActivity.class, true);
                    }
                });
    }

    private static String arrayText(JSONArray array) {
        // A missing array becomes "[]", so the statics keep valid JSON array text that readers can
        // parse without a null check.
        return array == null ? "[]" : array.toString();
    }
}
