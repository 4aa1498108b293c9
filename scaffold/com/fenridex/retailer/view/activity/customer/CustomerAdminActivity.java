package com.fenridex.retailer.view.activity.customer;

import android.app.Activity;

/** Placeholder until CustomerAdminActivity comes into the build with its issue. */
public class CustomerAdminActivity extends Activity {
}
