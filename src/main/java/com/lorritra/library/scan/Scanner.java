package com.lorritra.library.scan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

/**
 * Hardware PDA scanner. Screens set mHandler, register the receiver while visible and press or
 * release the scan trigger through startScanning/stopScanning. Results arrive at mHandler as
 * ScanResultReceiver.READ_RESULT messages.
 */
public class Scanner {
    private static final String ACTION_SCAN_RESULT = "android.intent.action.SCANRESULT";
    private static final String ACTION_BUTTON_DOWN = "android.intent.action.SCANNER_BUTTON_DOWN";
    private static final String ACTION_BUTTON_UP = "android.intent.action.SCANNER_BUTTON_UP";

    public static Handler mHandler;
    private static Context context;
    private static ScanResultReceiver receiver;

    /** Keeps the application context for the broadcasts. */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Registers a receiver for the current mHandler, replacing any earlier one. */
    public static void registerBroadcastReceiver() {
        if (context == null) return;
        unregisterBroadcastReceiver();
        receiver = new ScanResultReceiver(mHandler);
        IntentFilter filter = new IntentFilter(ACTION_SCAN_RESULT);
        // The scan service is another app, so the receiver must be exported on API 33+.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver() {
        if (context == null || receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        receiver = null;
    }

    /** Tells the scan service the trigger is pressed. */
    public static void startScanning() {
        if (context != null) context.sendBroadcast(new Intent(ACTION_BUTTON_DOWN));
    }

    /** Tells the scan service the trigger is released. */
    public static void stopScanning() {
        if (context != null) context.sendBroadcast(new Intent(ACTION_BUTTON_UP));
    }
}
