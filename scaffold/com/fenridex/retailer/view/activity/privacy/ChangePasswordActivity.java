package com.fenridex.retailer.view.activity.privacy;

import android.app.Activity;

/** Placeholder until ChangePasswordActivity comes into the build with its issue. */
public class ChangePasswordActivity extends Activity {
}
