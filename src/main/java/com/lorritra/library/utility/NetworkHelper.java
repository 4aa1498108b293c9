/*
 * Reports connectivity as an int code, which NetworkUtil turns into a boolean by comparing with 2.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    /**
     * 2 when the active network is connected, otherwise 0. (1 is not used.)
     */
    @SuppressWarnings("deprecation")
    public static int isNetworkAvailable(Context context) {
        if (context == null) return 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network gives 0, the same as a null context.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 2 : 0;
    }
}
