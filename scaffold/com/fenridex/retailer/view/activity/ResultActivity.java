package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until ResultActivity comes into the build with its issue. */
public class ResultActivity extends Activity {
}
