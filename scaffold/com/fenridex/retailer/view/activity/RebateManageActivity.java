package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until RebateManageActivity comes into the build with its issue. */
public class RebateManageActivity extends Activity {
}
