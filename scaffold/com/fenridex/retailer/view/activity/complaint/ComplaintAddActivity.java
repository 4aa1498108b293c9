package com.fenridex.retailer.view.activity.complaint;

import android.app.Activity;

/** Placeholder until ComplaintAddActivity comes into the build with its issue. */
public class ComplaintAddActivity extends Activity {
}
