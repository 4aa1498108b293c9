/*
 * Fetches the content of a named log file from the server and passes it to a Handler as text. It
 * sends what = 4 with the content, or what = 5 with a no-content message when the reply is null or
 * empty. Set the file path before calling run.
 */
package com.fenridex.retailer.suppport.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.lorritra.library.utility.FileHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadLogFileRunnable implements Runnable {

    private Context context = null;
    private Handler handler = null;
    private String filePath;

    private boolean isThreadRunning = false;

    public DownloadLogFileRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setFilePath(String filepath) {
        this.filePath = filepath;
    }

    @Override
    public void run() {
        if (!isThreadRunning) {
            isThreadRunning = true;
            try {
                downloadLogFile();
            } finally {
                // Cleared in finally, so an exception during the download still lets the instance
                // run again.
                isThreadRunning = false;
            }
        }
    }

    private void downloadLogFile() {
        String targetUrl = MyApp.getFullUrl("downloadLogFile.jsp");
        String fileName = filePath;
        try {
            // The path is URL-encoded so that it travels as one query value, for example "a
            // b/c.log" becomes "a+b%2Fc.log"; if encoding fails, the raw path is used.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = targetUrl + "?filename=" + fileName;
        String jsonString = FileHelper.downloadFileContent(url, "UTF-8");
        if (null == jsonString || jsonString.equalsIgnoreCase("")) {
            handler.sendMessage(Message.obtain(handler, 5, context.getResources().getString(R.string.toast_lognocontent)));
        } else {
            handler.sendMessage(Message.obtain(handler, 4, jsonString));
        }
    }
}
