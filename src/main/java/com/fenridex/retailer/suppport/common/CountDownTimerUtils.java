/*
 * Counts down on a TextView used to re-request a verification code. Each tick blocks clicks and
 * shows the whole seconds left. On finish, the view gets its request label back and becomes
 * clickable again.
 */
package com.fenridex.retailer.suppport.common;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTimerUtils extends CountDownTimer {

    TextView textView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates. For example, 59,999 ms left shows 59.
        textView.setText(millisUntilFinished / 1000 + "秒后可重新获取");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取验证码");
        textView.setClickable(true);
    }
}
