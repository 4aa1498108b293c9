package com.lorritra.library.utility;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous HTTP for background threads. It also holds the client shared with CloudHelper and
 * FileHelper.
 */
public class OkHttpUtils {
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private static OkHttpUtils instance;

    private OkHttpUtils() {
    }

    /** The context is not needed; this is the same instance as getInstance(). */
    public static OkHttpUtils getInstance(Context context) {
        return getInstance();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) instance = new OkHttpUtils();
        return instance;
    }

    /** Posts the params as a form; the reply text, or null on any failure. */
    public String requestStringByPostForm(String url, Map<String, String> params, String charset) {
        return CloudHelper.getStringDataOfCloudByPostMap(url, params, charset);
    }

    /** The named charset; UTF-8 when the name is empty. */
    static Charset charset(String name) {
        return Charset.forName(StringHelper.isNullOrEmpty(name) ? "UTF-8" : name);
    }

    /** A GET (body null) or POST run on the calling thread. The reply is decoded with charset; non-2xx throws. */
    static String requestString(String url, RequestBody body, String charset) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) builder.post(body);
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            return new String(response.body().bytes(), charset(charset));
        }
    }
}
