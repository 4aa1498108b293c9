package com.fenridex.retailer.view.activity.more;

import android.app.Activity;

/** Placeholder until MessageCenterActivity comes into the build with its issue. */
public class MessageCenterActivity extends Activity {
}
