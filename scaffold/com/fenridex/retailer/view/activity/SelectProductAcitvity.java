package com.fenridex.retailer.view.activity;

import android.app.Activity;

/** Placeholder until SelectProductAcitvity comes into the build with its issue. */
public class SelectProductAcitvity extends Activity {
}
