package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until SalesReportActivity comes into the build with its issue. */
public class SalesReportActivity extends Activity {
}
