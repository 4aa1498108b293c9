package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until IntegralManageActivity comes into the build with its issue. */
public class IntegralManageActivity extends Activity {
}
