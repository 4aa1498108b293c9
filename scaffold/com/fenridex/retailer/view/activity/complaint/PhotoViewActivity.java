package com.fenridex.retailer.view.activity.complaint;

import android.app.Activity;

/** Placeholder until PhotoViewActivity comes into the build with its issue. */
public class PhotoViewActivity extends Activity {
}
