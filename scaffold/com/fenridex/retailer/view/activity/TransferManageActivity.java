package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until TransferManageActivity comes into the build with its issue. */
public class TransferManageActivity extends Activity {
}
