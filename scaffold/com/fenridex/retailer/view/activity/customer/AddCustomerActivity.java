package com.fenridex.retailer.view.activity.customer;

import android.app.Activity;

/** Placeholder until AddCustomerActivity comes into the build with its issue. */
public class AddCustomerActivity extends Activity {
}
