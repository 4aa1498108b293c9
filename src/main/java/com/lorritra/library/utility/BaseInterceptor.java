/*
 * OkHttp interceptor that fails fast when the device has no network and otherwise adds the stored
 * token to each outgoing request. The token is read from the shared store on every call, so a
 * newly saved value applies to the next request.
 */
package com.lorritra.library.utility;

import android.content.Context;
import android.text.TextUtils;

import com.lorritra.library.storage.SharedManagerInstance;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求头拦截器
 */
public class BaseInterceptor<T> implements Interceptor {
    private Map<String, T> headers;
    private Context context;

    public BaseInterceptor(Map<String, T> headers, Context context) {
        this.context = context;
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
        if (!isNetAvailable) {
            throw new NoNetWorkException("网络异常，请稍候重试");
        }
        Request.Builder builder = chain.request().newBuilder();
        String strToken = SharedManagerInstance.getInstance(context).getValueByKey("token");//token
        // No header is added when the token is missing or empty.
        if (!TextUtils.isEmpty(strToken)) {
            builder.addHeader("accessToken", strToken);
        }
        Request request = builder.build();
        return chain.proceed(request);
    }
}
