package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until SendActivity comes into the build with its issue. */
public class SendActivity extends Activity {
}
