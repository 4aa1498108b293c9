package com.fenridex.retailer.view.activity.salesman;

import android.app.Activity;

/** Placeholder until RebateAppealActivity comes into the build with its issue. */
public class RebateAppealActivity extends Activity {
}
