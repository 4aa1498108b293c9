package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ServiceProtoclActivity comes into the build with its issue. */
public class ServiceProtoclActivity extends Activity {
}
