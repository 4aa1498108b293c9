/*
 * Lets the logged-in user replace the stored mobile number. getVerificationCode() asks the server
 * to send a code to the new number and starts a countdown on the get button; submit() sends the
 * old number, the new number and the code. Both first pass isLegalPhone(). Results and countdown
 * ticks reach mHandler on the UI thread, where mType, set by the latest request, decides whether a
 * success only toasts or also updates the locally stored mobile and closes the screen. A
 * java.util.Timer ticks once a second, and stopTimer() ends it on a request error, at zero and in
 * onDestroy.
 */
package com.fenridex.retailer.view.activity.more;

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
import com.fenridex.retailer.suppport.common.MapUtil;
import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.RegexHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.ThreadUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends AppBaseActivity {

    /**
     * Message code for countdown ticks, kept apart from the 0, -1, -2 and -9 result codes so both
     * kinds share one handler.
     */
    private final static int     CHANGE_TIME                = 99;

    private final static String OPERATE_GET_VERIFICATION_CODE = "0";  //获取验证码
    private final static String OPERATE_SUBMIT = "1";                 //提交验证信息

    private TextView        tvUserName;
    private EditText      etOldPhone,etNewPhone, etVerificationCode;
    private Button btnGet, btnConfirm;

    private BaseRunnable  mBaseRunnable;
    private String        mType           = OPERATE_GET_VERIFICATION_CODE;
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Seconds left on the countdown; startTimer sets it to 120 before any tick reads it.
     */
    int mCount = 60;
    /**
     * Built on the main thread, so its callback runs on the UI thread even for ticks posted from
     * the Timer thread.
     */
    private Handler       mHandler        = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Countdown ticks leave any open progress dialog alone; only request results close it.
            if(msg.what != CHANGE_TIME) {
                MyDialog.dismissProgressDialog();
            }

            switch (msg.what) {
                case 0: {   //请求接口成功

                    String[] arr = (String[]) msg.obj;
                    if(mType.equals(OPERATE_GET_VERIFICATION_CODE)) {
                        //获取验证码成功

                        MyDialog.showToast(getBaseContext(), arr[0]);
                    }

                    if(mType.equals(OPERATE_SUBMIT)) {
                        MyDialog.showToast(getBaseContext(), arr[0]);
                        String newPhone = etNewPhone.getText().toString().trim();
                        // The local user record takes the new number, so later old-number checks
                        // in isLegalPhone compare against it.
                        MyApp.getUser_2().setMobile(newPhone);  //tip：修改本地所保存的手机号

                        finish();
                    }
                    break;
                }

                case -1:
                case -2: {   //请求接口错误

                    String[] arr = (String[]) msg.obj;

                    MyDialog.showToast(getBaseContext(), arr[0]);

                    // A failed request ends the countdown early and makes the button usable again
                    // at once.
                    stopTimer();
                    btnGet.setText(getStringById(R.string.button_get_verification_code));
                    btnGet.setEnabled(true);
                    break;
                }

                case -9: {  //处理接口失败

                    MyDialog.showToast(getBaseContext(), (String) msg.obj);
                    break;
                }

                case CHANGE_TIME: {     //倒计时刷新

                    // msg.obj is the boxed count the timer task sent after decrementing, e.g. 119
                    // on the first tick.
                    btnGet.setText(msg.obj + "秒");
                    // At zero the button is re-enabled so another code can be requested.
                    if(mCount == 0) {
                        btnGet.setText(getStringById(R.string.button_get_pwd));
                        btnGet.setEnabled(true);
                    }
                    break;
                }
            }

            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_change_phone);
    }

    @Override
    protected void onDestroy() {
        // Cancels the Timer so no ticks are posted after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGet: {  //获取验证码
                getVerificationCode();
                break;
            }

            case R.id.btnConfirm: {  //确认
                submit();
                break;
            }
        }
    }

    @Override
    protected void initView() {
        setHeader(getStringById(R.string.banner_change_phone), true, 0, R.drawable.ic_left_arrow, false, 0, 0, null);

        tvUserName = textViewInit(R.id.tvUserName);
        etOldPhone = editTextInit(R.id.etOldPhone);
        etNewPhone = editTextInit(R.id.etNewPhone);
        etVerificationCode = editTextInit(R.id.etVerificationCode);
        btnGet = buttonInit(R.id.btnGet);
        btnConfirm = buttonInit(R.id.btnConfirm);

        tvUserName.setText(getUserName());
    }

    @Override
    protected void setListener() {
        btnGet.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void getVerificationCode() {
        // An invalid number stops here, before the countdown starts or the button is disabled.
        if(!isLegalPhone()) {
            return;
        }

        // The countdown starts before the request is sent; an error result later stops it.
        startTimer();

        mType = OPERATE_GET_VERIFICATION_CODE;
        Map<String, String> params = new MapUtil()
                .addKeyValuePair("Username", MyApp.getSharedUserName())
                .addKeyValuePair("Password", MyApp.getSharedPassword())
                .addKeyValuePair("mobile", etNewPhone.getText().toString().trim())
                .build();

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("getIdentifyCodeAction.do");
        mBaseRunnable.setParams(params);

        // No progress dialog here; the countdown on the button is the only feedback while waiting.
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    private void submit() {
        if(!isLegalPhone()) {
            return;
        }

        mType = OPERATE_SUBMIT;
        // Sends the stored credentials, both numbers and the typed code; the code itself is not
        // checked locally.
        Map<String, String> params = new MapUtil()
                .addKeyValuePair("Username", MyApp.getSharedUserName())
                .addKeyValuePair("Password", MyApp.getSharedPassword())
                .addKeyValuePair("Mobile", etOldPhone.getText().toString().trim())
                .addKeyValuePair("newMobile", etNewPhone.getText().toString().trim())
                .addKeyValuePair("code", etVerificationCode.getText().toString().trim())
                .build();

        mBaseRunnable = new BaseRunnable(this, mHandler);
        mBaseRunnable.setTargetUrl("updMobileAction.do");
        mBaseRunnable.setParams(params);

        MyDialog.showProgressDialog(this, "", "正在提交信息，请稍候……");
        ThreadUtils.getExecutorInstance().execute(mBaseRunnable);
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: old number present,
     * old number well-formed, old number equal to the stored mobile, new number present, new
     * number well-formed. For example, a well-formed old number that differs from the stored
     * mobile fails at the third check.
     */
    private boolean isLegalPhone() {
        String newPhone = etNewPhone.getText().toString().trim();
        String oldPhone = etOldPhone.getText().toString().trim();

        if(StringHelper.isNullOrEmpty(oldPhone)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_old_phone));
            return false;
        }

        if(!RegexHelper.isMobileValid2(oldPhone)) {
            MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
            return false;
        }

        if(!oldPhone.equals(MyApp.getUser_2().getMobile())) {
            MyDialog.showToast(this, getStringById(R.string.toast_invalid_phone_old));
            return false;
        }

        if(StringHelper.isNullOrEmpty(newPhone)) {
            MyDialog.showToast(this, getStringById(R.string.hint_enter_new_phone));
            return false;
        }

        if(!RegexHelper.isMobileValid2(newPhone)) {
            MyDialog.showToast(this, getStringById(R.string.toast_invalid_mobile));
            return false;
        }

        return true;
    }

    private void startTimer() {
        // With a 1000 ms period and no initial delay, the first tick comes at once showing 119,
        // and the count reaches 0 about 119 seconds later.
        mCount = 120;
        btnGet.setEnabled(false);
        // The timer and task are created only when stopTimer has cleared them, because a cancelled
        // Timer or TimerTask cannot be scheduled again.
        if(mTimer == null) {
            mTimer = new Timer();
        }

        if(mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; the UI changes are left to the handler.
                    mCount--;
                    mHandler.sendMessage(Message.obtain(mHandler, CHANGE_TIME, mCount));
                    // The task stops itself at zero, which nulls both fields so the next
                    // startTimer builds fresh ones.
                    if(mCount == 0) {
                        stopTimer();
                    }
                }
            };
        }

        if(mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    /**
     * Called from the Timer thread at zero and from the UI thread on error or destroy, so
     * synchronized keeps two callers from clearing the fields at once.
     */
    private synchronized void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

}
