package com.fenridex.retailer.view.activity.more;

import android.app.Activity;

/** Placeholder until LogFeedbackActivity comes into the build with its issue. */
public class LogFeedbackActivity extends Activity {
}
