/*
 * Posts a form to a server endpoint on a worker thread and reports the outcome to a Handler.
 * Callers set the endpoint name, the parameters and whether the salesman path is used, then run
 * it. The reply's returnCode becomes the message's what, and returnMsg and returnData become a
 * two-element array. An empty reply sends what = -9 with a text string instead.
 */
package com.fenridex.retailer.suppport.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenridex.retailer.R;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.OkHttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class BaseRunnable implements Runnable {

    private Context mContext;
    private Handler mHandler;

    private String targetUrl;
    private Map<String, String> params;
    /**
     * Prevents overlapping runs of one instance: tryBegin sets it under the lock and start clears
     * it when the request ends.
     */
    private volatile boolean isThreadRunning = false;
    private boolean isSales = false;

    public BaseRunnable(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setSales(boolean sales) {
        isSales = sales;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (tryBegin()) {
            start();
        }
    }

    /**
     * The check and the set happen in one synchronized step, so two threads running this object at
     * once cannot both go ahead; the one that loses returns without sending anything.
     */
    private synchronized boolean tryBegin() {
        if (isThreadRunning) {
            return false;
        }
        this.isThreadRunning = true;
        return true;
    }

    private void start() {
        String url = "https://portal.example/RTCI/phone/" + targetUrl;
        if (isSales) {
            url = "https://portal.example/RTCI/salesman/" + targetUrl;
        }
        String jsonString = OkHttpUtils.getInstance(mContext).requestStringByPostForm(url, params, "UTF-8");

        if (null == jsonString || jsonString.equalsIgnoreCase("")) {
            mHandler.sendMessage(Message.obtain(mHandler, -9, mContext.getResources().getString(R.string.toast_serverNoResponse)));
        } else {
            JSONObject json = JSONHelper.getJSONObject(jsonString);
            int code = JSONHelper.getInt(json, "returnCode");
            String message = JSONHelper.getString(json, "returnMsg");
            String result = JSONHelper.getString(json, "returnData");
            String[] info = new String[]{message, result};
            // Receivers must check what before casting obj: it is a String for -9 and a String
            // array otherwise.
            mHandler.sendMessage(Message.obtain(mHandler, code, info));
        }
        isThreadRunning = false;
    }
}
