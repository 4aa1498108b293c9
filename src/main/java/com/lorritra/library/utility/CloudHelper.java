/*
 * Builds a URL-encoded form body from the caller's name-value pairs or map and returns what
 * OkHttpUtils.requestString gives for the url, body and charset. The two methods differ only in
 * how the params arrive.
 */
package com.lorritra.library.utility;

import android.util.Log;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.apache.http.NameValuePair;

/**
 * Synchronous form posts. The params are encoded and the reply decoded with charset. Any failure,
 * including a non-2xx reply, is logged and gives null.
 */
public class CloudHelper {
    private static final String TAG = "CloudHelper";

    public static String getStringDataOfCloudByPost(String url, List<NameValuePair> params, String charset) {
        try {
            FormBody.Builder form = new FormBody.Builder(OkHttpUtils.charset(charset));
            if (params != null) {
                for (NameValuePair pair : params) {
                    // Pairs without a name are skipped and a null value is sent as an empty
                    // string, so one bad entry does not fail the whole post.
                    if (pair != null && pair.getName() != null) form.add(pair.getName(), StringHelper.nullValue(pair.getValue(), ""));
                }
            }
            return OkHttpUtils.requestString(url, form.build(), charset);
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed", e);
            return null;
        }
    }

    public static String getStringDataOfCloudByPostMap(String url, Map<String, String> params, String charset) {
        try {
            FormBody.Builder form = new FormBody.Builder(OkHttpUtils.charset(charset));
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Same rule as the list form: null keys are dropped and null values become
                    // empty strings.
                    if (entry.getKey() != null) form.add(entry.getKey(), StringHelper.nullValue(entry.getValue(), ""));
                }
            }
            return OkHttpUtils.requestString(url, form.build(), charset);
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed", e);
            return null;
        }
    }
}
