package com.fenridex.retailer;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the screens that host fragments; its header is the one AppBaseActivity fills.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected void setHeader(String title, boolean leftVisible, int leftTextRes, int leftIconRes, boolean rightVisible,
                             int rightTextRes, int rightIconRes, View.OnClickListener rightListener) {
        AppBaseActivity.setHeader(this, getWindow().getDecorView(), title, leftVisible, leftTextRes, leftIconRes,
                rightVisible, rightTextRes, rightIconRes, rightListener);
    }
}
