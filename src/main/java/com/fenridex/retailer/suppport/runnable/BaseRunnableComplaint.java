/*
 * Sends a form POST to an endpoint under the base path and reports the reply to a Handler in the
 * same shape as BaseRunnable, but without the salesman switch. An empty reply gives what = -9 with
 * a text string. Any other reply gives returnCode as what and {returnMsg, returnData} as obj. Set
 * the endpoint name and the parameters before calling run.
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

public class BaseRunnableComplaint implements Runnable {

    private Context mContext;
    private Handler mHandler;

    private String targetUrl;
    private Map<String, String> params;
    /**
     * Makes a run that starts while another is in progress on this instance do nothing; start
     * clears it when it finishes.
     */
    private boolean isThreadRunning = false;

    public BaseRunnableComplaint(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            this.isThreadRunning = true;
            start();
        }
    }

    private void start() {
        // The endpoint name is appended as it is, so it must be a path relative to the base.
        String url = "https://portal.example/RTCI/" + targetUrl;
        String jsonString = OkHttpUtils.getInstance().requestStringByPostForm(url, params, "UTF-8");

        if (null == jsonString || jsonString.equalsIgnoreCase("")) {
            mHandler.sendMessage(Message.obtain(mHandler, -9, mContext.getResources().getString(R.string.toast_serverNoResponse)));
        } else {
            JSONObject json = JSONHelper.getJSONObject(jsonString);
            int code = JSONHelper.getInt(json, "returnCode");
            String message = JSONHelper.getString(json, "returnMsg");
            String result = JSONHelper.getString(json, "returnData");
            String[] info = new String[]{message, result};
            mHandler.sendMessage(Message.obtain(mHandler, code, info));
        }
        isThreadRunning = false;
    }
}
