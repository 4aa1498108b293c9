package com.lorritra.library.utility;

import android.content.Context;

public class NetworkUtil {
    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkHelper.isNetworkAvailable(context) == 2;
    }
}
