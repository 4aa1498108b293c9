package com.fenridex.retailer.view.activity.salesman;

import android.app.Activity;

/** Placeholder until IncentiveActivityListActivity comes into the build with its issue. */
public class IncentiveActivityListActivity extends Activity {
}
