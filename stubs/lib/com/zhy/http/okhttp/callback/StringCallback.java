// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

/** Delivers the reply body as text. */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
