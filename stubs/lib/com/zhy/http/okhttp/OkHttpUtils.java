// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/**
 * Entry point: get() and post() start a request; getInstance(client) sets the client they use.
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /** Keeps client (a null one keeps the current client) and returns the instance. */
    public static synchronized OkHttpUtils getInstance(OkHttpClient client) {
        if (instance == null) instance = new OkHttpUtils(client != null ? client : new OkHttpClient());
        else if (client != null) instance.client = client;
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    static OkHttpClient client() {
        return getInstance(null).client;
    }
}
