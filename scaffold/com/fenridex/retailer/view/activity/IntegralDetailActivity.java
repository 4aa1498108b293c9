package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until IntegralDetailActivity comes into the build with its issue. */
public class IntegralDetailActivity extends Activity {
}
