package com.fenridex.retailer.view.activity.more;

import android.app.Activity;

/** Placeholder until PersonalCenterActivity comes into the build with its issue. */
public class PersonalCenterActivity extends Activity {
}
