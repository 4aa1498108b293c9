package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until InventoryManageActivity comes into the build with its issue. */
public class InventoryManageActivity extends Activity {
}
