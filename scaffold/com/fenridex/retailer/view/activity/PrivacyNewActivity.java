package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until PrivacyNewActivity comes into the build with its issue. */
public class PrivacyNewActivity extends Activity {
}
