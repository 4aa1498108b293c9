package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ReceiveManageActivity comes into the build with its issue. */
public class ReceiveManageActivity extends Activity {
}
