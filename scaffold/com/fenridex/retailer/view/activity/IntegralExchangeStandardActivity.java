package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until IntegralExchangeStandardActivity comes into the build with its issue. */
public class IntegralExchangeStandardActivity extends Activity {
}
