package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until HomeActivity comes into the build (HOME issue). */
public class HomeActivity extends Activity {
}
