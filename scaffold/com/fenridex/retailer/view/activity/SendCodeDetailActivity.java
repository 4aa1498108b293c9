package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until SendCodeDetailActivity comes into the build with its issue. */
public class SendCodeDetailActivity extends Activity {
}
