/*
 * Lazily creates one SharedManager for the SCP_RETAILER store and returns it on every later call,
 * ignoring later contexts.
 */
package com.lorritra.library.storage;

import android.content.Context;

public class SharedManagerInstance {
    public static final String SHARED_NAME = "SCP_RETAILER";
    public static SharedManager shared;

    public static SharedManager getInstance(Context context) {
        if (shared == null) {
            shared = new SharedManager(context, SHARED_NAME);
        }
        return shared;
    }

}
