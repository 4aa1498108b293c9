/*
 * Forwards scan broadcasts to the Handler given at construction: each received intent becomes a
 * READ_RESULT message whose obj is the scanned string. The handler's thread, not the receiver,
 * then consumes the data.
 */
package com.lorritra.library.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 广播接收者
 * 扫描结果事件的接收
 */
public class ScanResultReceiver extends BroadcastReceiver {
    public static final int READ_RESULT = 999;
    Handler mHandler = null;//handler用于传递向Activity传递读取的数据

    public ScanResultReceiver(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //接受读取结果
        if (intent.getAction().equals("android.intent.action.SCANRESULT")) {
            String data = intent.getStringExtra("value");
            mHandler.sendMessage(Message.obtain(mHandler, READ_RESULT, data));
        } else {
            // Any other action still posts READ_RESULT, with an empty string as its payload.
            mHandler.sendMessage(Message.obtain(mHandler, READ_RESULT, ""));
        }
    }
}
