package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ScanCustomerActivity comes into the build with its issue. */
public class ScanCustomerActivity extends Activity {
}
