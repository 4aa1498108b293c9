/*
 * Base for this app's async workers. Every URL goes through MyApp.getFullUrl. File uploads also
 * get MyApp's user parameters added to the URL before the work is handed to AsyncWorker. The
 * parameters in paramMap and the file list pass through as given.
 */
package com.fenridex.retailer.suppport.common;

import android.content.Context;

import com.fenridex.retailer.MyApp;
import com.lorritra.library.assist.AsyncWorker;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.UrlHelper;

import java.io.File;
import java.util.Map;

public abstract class AWorker extends AsyncWorker {

    public AWorker(Context context) {
        super(context);
    }

    @Override
    public String convertUrl(String url) {
        return MyApp.getFullUrl(url);
    }

    @Override
    public Clouder.Result postFiles(String rootpath, String url, Map<String, String> paramMap, File[] files, String[] resKey) {
        return super.postFiles(rootpath, UrlHelper.addParams(url, MyApp.getUserParams()), paramMap, files, resKey);
    }
}
