package com.fenridex.retailer.view.activity.salesman;

import android.app.Activity;

/** Placeholder until TransferAuditActivity comes into the build with its issue. */
public class TransferAuditActivity extends Activity {
}
