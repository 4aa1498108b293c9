package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until CustomerAddSearchActivity comes into the build with its issue. */
public class CustomerAddSearchActivity extends Activity {
}
