package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ReportStaticsActivity comes into the build with its issue. */
public class ReportStaticsActivity extends Activity {
}
