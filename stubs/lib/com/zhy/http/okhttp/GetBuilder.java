// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
package com.zhy.http.okhttp;

import java.util.Map;

import okhttp3.HttpUrl;

/** GET; the params go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    GetBuilder() {
    }

    @Override
    public RequestCall build() {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
        return new RequestCall(request.url(httpUrl.build()).get().build());
    }
}
