package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ReportManageActivity comes into the build with its issue. */
public class ReportManageActivity extends Activity {
}
