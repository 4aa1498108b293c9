/*
 * Runs network requests on an AsyncTask background thread and hands each keyed reply to the UI
 * thread through the progress channel, so one task can deliver several results. onPreExecute
 * checks connectivity and may open a progress dialog. The subclass's doInBackground calls post,
 * postFiles or downloadFile; each marks its key started on the shared SyncManager and ends in
 * publishResult or publishResultError. Those pack their arguments for publishProgress, and
 * onProgressUpdate unpacks them into onResult or onResultError before finishing the key. The
 * dialog is closed in onPostExecute or onCancelled.
 */
package com.lorritra.library.assist;

import android.content.Context;
import android.os.AsyncTask;

import com.lorritra.library.R;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.NetworkHelper;
import com.lorritra.library.utility.StringHelper;
import com.lorritra.library.utility.UrlHelper;

import java.io.File;
import java.util.Map;

public abstract class AsyncWorker extends AsyncTask<Object,Object,Object> {
    private Context context;
    private SyncManager syncManager;
    private Clouder clouder;
    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_REQUEST_INVALIDATE = -1;
    public final static String Result_OK = "AsyncWorker_Result_OK";
    /**
     * Marker placed second in an error progress array; onProgressUpdate treats any other marker as
     * a normal result.
     */
    public final static String Result_Error = "AsyncWorker_Result_Empty";

    private boolean showNetworkDisconnectTips; // 是否显示网络断开提示
    private boolean showProgressDialogTips;    // 是否显示进度条窗口
    private String progressDialogTips;         // 进度条窗口提示语
    /**
     * Set only when onPreExecute really opened the dialog, so onCancelled dismisses it only in
     * that case.
     */
    private boolean progressDialogShown;       // 进度条窗口是否已显示

    private boolean needNetwork = true;        // 是否需要联网
    private boolean autoShowMessage = false;   // 是否自动显示消息

    public boolean isShowNetworkDisconnectTips() {
        return showNetworkDisconnectTips;
    }
    public void setShowNetworkDisconnectTips(boolean showNetworkDisconnectTips) {
        this.showNetworkDisconnectTips = showNetworkDisconnectTips;
    }
    public boolean isShowProgressDialogTips() {
        return showProgressDialogTips;
    }
    public void setShowProgressDialogTips(boolean showProgressDialogTips) {
        this.showProgressDialogTips = showProgressDialogTips;
    }
    public String getProgressDialogTips() {
        return progressDialogTips;
    }
    public void setProgressDialogTips(String progressDialogTips) {
        this.progressDialogTips = progressDialogTips;
    }
    public boolean isNeedNetwork() {
        return needNetwork;
    }
    public void setNeedNetwork(boolean needNetwork) {
        this.needNetwork = needNetwork;
    }
    public boolean isAutoShowMessage() {
        return autoShowMessage;
    }
    public void setAutoShowMessage(boolean autoShowMessage) {
        this.autoShowMessage = autoShowMessage;
    }

    public AsyncWorker(Context context) {
        showNetworkDisconnectTips = false;
        showProgressDialogTips = false;
        needNetwork = true;
        autoShowMessage = false;
        // One SyncManager and one Clouder per worker, shared by every request this task makes.
        syncManager = new SyncManager();
        this.context = context;
        clouder = new Clouder(context);
    }
    @Override
    protected void onPreExecute() {
        // anything other than status 2 counts as no usable network
        if (needNetwork && NetworkHelper.isNetworkAvailable(context) != 2) {
            // Reached when a network is required but NetworkHelper reports any status other than
            // 2.
            if (showNetworkDisconnectTips) MyDialog.showToast(context, context.getString(R.string.network_disconnect));
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute; the
            // return keeps the dialog from opening for a cancelled task.
            cancel(true); return;
        }
        if (showProgressDialogTips && !StringHelper.isNullOrEmpty(progressDialogTips)) {
            // The dialog opens only when the flag is set and the tip text is non-empty.
            MyDialog.showProgressDialog(context,"", progressDialogTips);
            progressDialogShown = true;
        }
    }
    @Override
    protected abstract Object doInBackground(Object... params);
    @Override
    protected void onPostExecute(Object result) {
        // Closes the dialog under the same two conditions onPreExecute used to open it.
        if (showProgressDialogTips && !StringHelper.isNullOrEmpty(progressDialogTips))
            MyDialog.dismissProgressDialog();
    }
    @Override
    protected void onCancelled() {
        if (progressDialogShown) MyDialog.dismissProgressDialog();
    }
    @Override
    protected void onProgressUpdate(Object... values) {
        // values follows one of two layouts: [key, Result_Error, msg, tag] from
        // publishResultError, or [key, Result_OK, status, msg, data, requestCode, tag] from
        // publishResult; e.g. publishResult("list", 0, "ok", rows, null, null) arrives with
        // values[2]=0 and values[4]=rows.
        String key = (String)values[0], flag = (String)values[1];
        try {
            if(AsyncWorker.Result_Error.equals(flag)) {
                String msg = (String) values[2];
                Object tag = values[3];
                onResultError(key, msg, tag);
            } else {
                int status = (Integer) values[2];
                String msg = (String) values[3];
                Object data = values[4];
                String requestCode = (String) values[5];
                Object tag = values[6];
                onResult(key, status, msg, data, requestCode, tag);
            }
        } finally {
            // The finally block finishes the key even when a subclass callback throws, matching
            // the start call made by the request methods.
            syncManager.finish(key);
        }
    }
    /**
     * By default this only toasts a non-empty message when autoShowMessage is set; subclasses
     * override it to react to a failed request.
     */
    protected void onResultError(String key, String msg, Object tag) {
        if (autoShowMessage && !StringHelper.isNullOrEmpty(msg)) MyDialog.showToast(getContext(), msg);
    }
    /**
     * Receives every published result, negative statuses included.
     */
    protected void onResult(String key, int status, String msg, Object data, String requestCode, Object tag) {
        if (autoShowMessage && !StringHelper.isNullOrEmpty(msg)) MyDialog.showToast(getContext(), msg);
    }
    public Context getContext() {
        return this.context;
    }
    public SyncManager getSyncManager() {
        return syncManager;
    }
    public Clouder.Result post(String key, String urlStr, Map<String, String> params) {
        return post(key, urlStr, params, null);
    }
    /**
     * Runs on the calling thread; Clouder calls back into publishResult or publishResultError with
     * the key and tag packed as a two-element array in that order.
     */
    public Clouder.Result post(String key, String urlStr, Map<String, String> params, Object tag) {
        syncManager.start(key);
        urlStr = convertUrl(urlStr);
        return clouder.post(urlStr, params, this, new Object[] { key, tag });
    }
    public Clouder.Result postFiles(String key, String urlStr, Map<String, String> params, File[] files, String[] fieldNames) {
        return postFiles(key, urlStr, params, files, fieldNames, null);
    }
    public Clouder.Result postFiles(String key, String urlStr, Map<String, String> params, File[] files, String[] fieldNames, Object tag) {
        syncManager.start(key);
        urlStr = convertUrl(urlStr);
        return clouder.postFiles(urlStr, params, files, fieldNames, this, new Object[] { key, tag });
    }
    public Clouder.Result downloadFile(String key, String filePath, String urlStr, Map<String, String> params, Object tag, boolean forceDownload) {
        return downloadFile(key, filePath, urlStr, params, "GBK", tag, forceDownload);
    }
    /**
     * When the file exists and forceDownload is false, no download happens and status 0 is
     * published with the File as data; a failed download publishes STATUS_REQUEST_INVALIDATE, null
     * data and a message naming the URL's file.
     */
    public Clouder.Result downloadFile(String key, String filePath, String urlStr, Map<String, String> params, String downloadCharset, Object tag, boolean forceDownload) {
        syncManager.start(key);
        urlStr = convertUrl(urlStr);
        File file = new File(filePath); Clouder.Result result = new Clouder.Result(); result.status = 0; result.data = file;
        if(forceDownload || !file.exists()) {
            urlStr = UrlHelper.addParams(urlStr, params);
            if(!FileHelper.downloadFile(file.getParent(), file.getName(), urlStr, downloadCharset)) {
                result.data = null; result.msg = String.format("下载文件[%s]失败",FileHelper.getFileName(urlStr)); result.status = STATUS_REQUEST_INVALIDATE;
            }
        }
        // The returned data is what doConvertData produced, so the caller gets the same object the
        // UI callback received.
        result.data = publishResult(key, result.status, result.msg, result.data, result.requestCode, tag);
        return result;
    }
    /**
     * Hook applied to every request URL before sending; returns it unchanged by default.
     */
    public String convertUrl(String url) { return url; }
    public void publishResultError(String key, String msg) {
        publishResultError(key, msg, null);
    }
    public void publishResultError(String key, String msg, Object tag) {
        publishProgress(key, Result_Error, msg, tag);
    }
    public Object publishResult(String key, int status, String msg, Object data) {
        return publishResult(key, status, msg, data, null);
    }
    public Object publishResult(String key, int status, String msg, Object data, String requestCode) {
        return publishResult(key, status, msg, data, requestCode, null);
    }
    /**
     * Conversion runs first, on the calling thread, so onResult and the caller both see the
     * converted data.
     */
    public Object publishResult(String key, int status, String msg, Object data, String requestCode, Object tag) {
        data = doConvertData(key, status, msg, data, requestCode, tag);
        publishProgress(key, Result_OK, status, msg, data, requestCode, tag);
        return data;
    }
    /**
     * Override to turn the raw returnData into another object; the default returns it as given.
     */
    public Object doConvertData(String key, int status, String msg, Object data, String requestCode, Object tag) {
        return data;
    }
}
