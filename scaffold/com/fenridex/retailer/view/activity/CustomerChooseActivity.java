package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until CustomerChooseActivity comes into the build with its issue. */
public class CustomerChooseActivity extends Activity {
}
