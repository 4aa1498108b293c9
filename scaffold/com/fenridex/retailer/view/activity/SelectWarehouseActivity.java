package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until SelectWarehouseActivity comes into the build with its issue. */
public class SelectWarehouseActivity extends Activity {
}
