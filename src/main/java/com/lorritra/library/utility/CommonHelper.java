package com.lorritra.library.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * Device, app and screen information.
 */
public class CommonHelper {
    /** The device id. This is Settings.Secure.ANDROID_ID, since IMEI is not readable; never null. */
    public static String getIMEI(Context context) {
        try {
            return StringHelper.nullValue(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The installed version name, or "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            return StringHelper.nullValue(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** The external storage root, or "" when it is not mounted. */
    @SuppressWarnings("deprecation")
    public static String getExternalStoragePath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return "";
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The class of the exception's first stack frame. Pass new Exception() to name the caller. */
    public static String getCName(Exception e) {
        StackTraceElement[] trace = e == null ? null : e.getStackTrace();
        return trace == null || trace.length == 0 ? "" : trace[0].getClassName();
    }

    /** The method of the exception's first stack frame. */
    public static String getMName(Exception e) {
        StackTraceElement[] trace = e == null ? null : e.getStackTrace();
        return trace == null || trace.length == 0 ? "" : trace[0].getMethodName();
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The system status bar height in pixels, or 0 when the system does not define it. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
