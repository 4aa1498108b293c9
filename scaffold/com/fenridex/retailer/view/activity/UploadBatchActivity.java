package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until UploadBatchActivity comes into the build with its issue. */
public class UploadBatchActivity extends Activity {
}
