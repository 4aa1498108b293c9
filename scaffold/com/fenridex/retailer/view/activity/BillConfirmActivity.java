package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until BillConfirmActivity comes into the build with its issue. */
public class BillConfirmActivity extends Activity {
}
