/*
 * Shows a privacy statement page in a WebView and records the user's consent on the server. The
 * launching intent's "isAgree" extra selects the mode. When it is "0", the screen is read-only: a
 * header with a back arrow is shown and the consent buttons are hidden. Any other value hides the
 * header and keeps the checkboxes and buttons. Tapping agree checks both consent boxes, posts the
 * stored device id and login credentials, and opens MainActivity only when the reply's return code
 * is "0".
 */
package com.fenridex.retailer.view.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.gson.Gson;
import com.fenridex.retailer.AppBaseActivity;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.view.activity.entity.BaseData;
import com.lorritra.library.application.MyDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

public class PrivacyNewActivity extends AppBaseActivity{
    private WebView privacyWebView;
    private Button privacyAgreeBtn;
    private View headerView;

    private CheckBox cb_agree_info;
    private CheckBox cb_agree;
    private LinearLayoutCompat layout_button;
    private Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_privacy_new);
        headerView = (View) findViewById(R.id.rlTop);
        privacyAgreeBtn = (Button)findViewById(R.id.privacyAgreeNewBtnID);
        privacyAgreeBtn.setOnClickListener(this);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        layout_button = findViewById(R.id.layout_button);
        cb_agree_info = findViewById(R.id.cb_agree_info);
        cb_agree = findViewById(R.id.cb_agree);


        // A missing "isAgree" key gives null from getString, which fails the "0" test and takes
        // the else branch, so the screen is in consent mode.
        if("0".equals(this.getIntent().getExtras().getString("isAgree"))){
            setHeader("隐私声明",true,0, R.drawable.ic_left_arrow,false,0,0,null);
            // In read-only mode the whole button row, both checkboxes included, is gone, so
            // nothing on screen can call agreeProvacy.
            layout_button.setVisibility(View.GONE);
        }else{
            // Without the header there is no back arrow, so the user leaves this mode only through
            // agree or cancel.
            headerView.setVisibility(View.GONE);
        }
        privacyWebView = (WebView)findViewById(R.id.privacyNewWebViewID);

        WebSettings webSettings = privacyWebView.getSettings();
        // The statement page is loaded as a web page, so scripts in it run and may open windows.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //允许js打开新窗口
        // Wide viewport together with overview mode scales the page to the screen width instead of
        // showing it at desktop width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//适应屏幕大小
        webSettings.setDisplayZoomControls(false);//隐藏缩放控件
        // Built-in zoom with display controls off gives pinch-to-zoom without on-screen zoom
        // buttons.
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        privacyWebView.loadUrl("https://rtci-portal.example/RTCI/privacy/agreement.html");
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.privacyAgreeNewBtnID: //同意
                agreeProvacy();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void initView(){
    }

    @Override
    protected void setListener() {
    }

    /**
     * The checks run in order and stop at the first unticked box, so a tap shows at most one toast
     * and sends no request until both are ticked.
     */
    private void agreeProvacy() {
        if(!cb_agree.isChecked()){
            MyDialog.showToast(this,"请阅读并同意该隐私声明");
            return;
        }
        if(!cb_agree_info.isChecked()){
            MyDialog.showToast(this,"请同意基于隐私声明收集敏感个人信息（收货地址）");
            return;
        }

        // The consent is tied to the account by sending the device id, password and login name as
        // form parameters of the POST.
        OkHttpUtils
                .post()
                .url("https://rtci-portal.example/RTCI/phone/agreePrivacyStatementAction.do")
                .addParams("IMEI_number", MyApp.getIMEI())
                .addParams("Password",MyApp.getSharedPassword())
                .addParams("Username",MyApp.getLoginName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // onBefore and onAfter bracket the request, so the progress dialog is up
                        // for the whole call and is dismissed whether it succeeds or fails.
                        MyDialog.showProgressDialog(PrivacyNewActivity.this,"","同意中...");
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        MyDialog.dismissProgressDialog();

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // Network failures leave the user on this screen with both boxes still
                        // ticked, so agree can be tapped again.
                        MyDialog.showToast(PrivacyNewActivity.this,"网络异常，请稍后重试");
                    }


                    @Override
                    public void onResponse(String s) {
                        Gson gson = new Gson();
                        BaseData baseData = gson.fromJson(s,BaseData.class);
                        // Only a return code of "0" moves on. Any other code closes the progress
                        // dialog and leaves the screen as it was, with no message.
                        if("0".equals(baseData.getReturnCode())){
                            openActivity(PrivacyNewActivity.this, MainActivity.class, true);
                        }
                    }

                });

    }
}
