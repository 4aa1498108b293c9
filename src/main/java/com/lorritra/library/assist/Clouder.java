/*
 * Sends form posts and multipart uploads, parses the JSON reply into a Result and may forward the
 * outcome to a callback target. A reply is read from the keys returnCode, returnMsg, returnData
 * and RequestCode, and an empty reply counts as no server response. The target may be an
 * AsyncWorker, whose doAttachArgs must be an Object array of key and tag, a Handler, or a
 * Handler.Callback, whose doAttachArgs, if given, is an Integer message code; any other target is
 * ignored.
 */
package com.lorritra.library.assist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorritra.library.R;
import com.lorritra.library.utility.CloudHelper;
import com.lorritra.library.utility.FileHelper;
import com.lorritra.library.utility.JSONHelper;
import com.lorritra.library.utility.StringHelper;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class Clouder {
    public static class Result {
        public int status;
        public String msg;
        public String requestCode;
        public Object data;
        /**
         * Zero and positive codes count as success, so each ERROR_STATUS constant below is a
         * failure.
         */
        public boolean isSuccess() {
            return this.status >= 0;
        }
    }
    public static final int ERROR_STATUS1 = -1;
    /**
     * Before reaching an AsyncWorker this code is turned into status 0 with null data.
     */
    public static final int ERROR_STATUS2 = -2;
    /**
     * Marks an empty reply; also used as Message.what for Handler and Callback targets.
     */
    public static final int ERROR_STATUS9 = -9;
    private Context context;
    public Context getContext() {
        return this.context;
    }
    public Clouder(Context context) {
        this.context = context;
    }
    public Result post(String urlStr, Map<String, String> params) {
        return post(urlStr, params, null, null);
    }
    public Result post(String urlStr, Map<String, String> params, String dataCharset) {
        return post(urlStr, params, null, null, dataCharset);
    }
    public Result post(String urlStr, Map<String, String> params, Object doAttachTarget, Object doAttachArgs) {
        // Replies are decoded as UTF-8 when no charset is given.
        return post(urlStr, params, doAttachTarget, doAttachArgs, "UTF-8");
    }
    public Result post(String urlStr, Map<String, String> params, Object doAttachTarget, Object doAttachArgs, String dataCharset) {
        String jsonString = CloudHelper.getStringDataOfCloudByPostMap(urlStr, params, dataCharset);
        if (StringHelper.isNullOrEmpty(jsonString))
        {
            // The target is still told, so an AsyncWorker publishes an error and finishes its key.
            doAttachWithNoResult(doAttachTarget, doAttachArgs);
            // Unlike postFiles, an empty reply here still returns a Result, with status -9.
            Result result = new Result(); result.status = ERROR_STATUS9; result.msg = getString(R.string.server_noreponse);
            return result;
        }
        else
        {
            JSONObject returnObj = JSONHelper.getJSONObject(jsonString);
            int status = JSONHelper.getInt(returnObj, "returnCode");
            String msg = JSONHelper.getString(returnObj, "returnMsg");
            Object data = JSONHelper.getObject(returnObj, "returnData");
            String requestCode = JSONHelper.getString(returnObj, "RequestCode");
            // For an AsyncWorker target the stored data becomes the worker's converted data.
            data = doAttachWithResult(doAttachTarget, doAttachArgs, status, msg, data, requestCode);
            Result result = new Result(); result.data = data; result.status = status; result.msg = msg; result.requestCode = requestCode;
            return result;
        }
    }
    /**
     * fileNames is read at the same index as files, so it needs at least files.length entries; a
     * null files array sends no file parts.
     */
    public Result postFiles(String urlStr, Map<String, String> params, File[] files, String[] fileNames, Object doAttachTarget, Object doAttachArgs) {
        FileHelper.FormFile[] formFiles = null;
        if(files != null) {
            formFiles = new FileHelper.FormFile[files.length];
            for (int i = 0; i < formFiles.length; i++) {
                String fileNameNoSuffix = fileNames[i];
                // Each part is sent with content type text/xml whatever the file holds.
                formFiles[i] = new FileHelper.FormFile(files[i].getName(), files[i], fileNameNoSuffix, "text/xml");
            }
        }
        String jsonString = FileHelper.uploadFileByHttp1(urlStr, params, formFiles);
        if (StringHelper.isNullOrEmpty(jsonString))
        {
            // Returns null on an empty reply, so callers must check for null before calling
            // isSuccess.
            doAttachWithNoResult(doAttachTarget, doAttachArgs); return null;
        }
        else
        {
            JSONObject returnObj = JSONHelper.getJSONObject(jsonString);
            int status = JSONHelper.getInt(returnObj, "returnCode");
            String msg = JSONHelper.getString(returnObj, "returnMsg");
            Object data = JSONHelper.getObject(returnObj, "returnData");
            String requestCode = JSONHelper.getString(returnObj, "RequestCode");
            data = doAttachWithResult(doAttachTarget, doAttachArgs, status, msg, data, requestCode);
            Result result = new Result(); result.data = data; result.status = status; result.msg = msg; result.requestCode = requestCode;
            return result;
        }
    }
    protected void doAttachWithNoResult(Object doAttachTarget, Object doAttachArgs) {
        if (doAttachTarget == null) return;
        if (doAttachTarget instanceof AsyncWorker) {
            // Layout matches what AsyncWorker builds: index 0 is the key, index 1 the tag.
            Object[] objs = (Object[])doAttachArgs;
            String key = (String)objs[0];
            Object tag = objs[1];
            ((AsyncWorker)doAttachTarget).publishResultError(key, getString(R.string.server_noreponse), tag);
        } else if (doAttachTarget instanceof Handler) {
            Handler handler = (Handler)doAttachTarget;
            // Delivered later on the handler's thread, with the no-response text as obj.
            Message msg = Message.obtain(handler, ERROR_STATUS9, getString(R.string.server_noreponse));
            handler.sendMessage(msg);
        } else if (doAttachTarget instanceof Handler.Callback) {
            Handler.Callback callback = (Handler.Callback)doAttachTarget;
            Message msg = new Message(); msg.what = ERROR_STATUS9; msg.obj = getString(R.string.server_noreponse);
            // The callback runs at once on the current thread rather than through a queue.
            callback.handleMessage(msg);
        }
    }
    protected Object doAttachWithResult(Object doAttachTarget, Object doAttachArgs, int status, String msg, Object data, String requestCode) {
        if (doAttachTarget == null) return data;
        if (doAttachTarget instanceof AsyncWorker) {
            Object[] objs = (Object[])doAttachArgs;
            String key = (String)objs[0];
            Object tag = objs[1];
            // Code -2 becomes an empty success: status 0 with null data.
            if(status == ERROR_STATUS2) {
                data = null; status = 0;
            }
            return ((AsyncWorker)doAttachTarget).publishResult(key, status, msg, data, requestCode, tag);
        } else if (doAttachTarget instanceof Handler) {
            Handler handler = (Handler)doAttachTarget;
            // A non-negative status is replaced by the caller's Integer code; e.g. returnCode 1
            // with args 7 sends what 7, while returnCode -1 sends -1.
            if(status >= 0 && doAttachArgs != null) status = (Integer)doAttachArgs;
            // obj carries the message and data as a two-element array, in that order.
            Message message = Message.obtain(handler, status, new Object[] { msg, data });
            handler.sendMessage(message);
        } else if (doAttachTarget instanceof Handler.Callback) {
            Handler.Callback callback = (Handler.Callback)doAttachTarget;
            if(status >= 0 && doAttachArgs != null) status = (Integer)doAttachArgs;
            Message message = new Message(); message.what = status; message.obj = new Object[] { msg, data };
            callback.handleMessage(message);
        }
        // Handler and Callback targets leave data unchanged in the returned value.
        return data;
    }
    protected String getString(int resId) {
        // Empty text is used when no context was given.
        if(this.context == null) return "";
        return this.context.getResources().getString(resId);
    }
}
