package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ReturnBillManageActivity comes into the build with its issue. */
public class ReturnBillManageActivity extends Activity {
}
