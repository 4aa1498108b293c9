package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ConsumeReportActivity comes into the build with its issue. */
public class ConsumeReportActivity extends Activity {
}
