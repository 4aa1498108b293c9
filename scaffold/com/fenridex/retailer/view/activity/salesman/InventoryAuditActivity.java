package com.fenridex.retailer.view.activity.salesman;

import android.app.Activity;

/** Placeholder until InventoryAuditActivity comes into the build with its issue. */
public class InventoryAuditActivity extends Activity {
}
