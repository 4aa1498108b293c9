package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ReportStaticsAcountActivity comes into the build with its issue. */
public class ReportStaticsAcountActivity extends Activity {
}
