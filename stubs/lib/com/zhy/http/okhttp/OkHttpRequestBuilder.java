// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
package com.zhy.http.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Common builder state. Every setter returns the concrete builder so chains keep their type.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected final Request.Builder request = new Request.Builder();

    OkHttpRequestBuilder() {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    /** A null value is sent as "". */
    public T addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return self();
    }

    public T params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) addParams(entry.getKey(), entry.getValue());
        }
        return self();
    }

    public T addHeader(String name, String value) {
        request.addHeader(name, value);
        return self();
    }

    /** Builds the request; a bad url throws IllegalArgumentException here. */
    public abstract RequestCall build();
}
