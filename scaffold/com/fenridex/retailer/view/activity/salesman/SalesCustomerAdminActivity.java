package com.fenridex.retailer.view.activity.salesman;

import android.app.Activity;

/** Placeholder until SalesCustomerAdminActivity comes into the build with its issue. */
public class SalesCustomerAdminActivity extends Activity {
}
