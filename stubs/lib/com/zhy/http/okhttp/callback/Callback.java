// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request callbacks, all on the main thread except parseNetworkResponse, which runs on the
 * network thread.
 */
public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** Turns a successful reply into the result; throwing reports an error. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
