package com.fenridex.retailer.view.activity.complaint;

import android.app.Activity;

/** Placeholder until ComplaintListActivity comes into the build with its issue. */
public class ComplaintListActivity extends Activity {
}
