// Stand-in for the afinal library (net.tsz.afinal), not served by any registry; written from the app's calls.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous form posts over okhttp3. The callback runs on the main thread: onStart, then
 * onSuccess with the reply text or onFailure.
 */
public class FinalHttp {
    private static final OkHttpClient BASE = new OkHttpClient();
    private int timeout = 30 * 1000;

    /** Connect, read and write timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Posts params form-urlencoded (UTF-8). A non-2xx reply fails with errorNo set to its code; a
     * transport error fails with errorNo 0.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void post(String url, AjaxParams params, final AjaxCallBack<? extends Object> callBack) {
        final AjaxCallBack cb = callBack;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override public void run() {
                cb.onStart();
            }
        });
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(params == null ? new AjaxParams().toBody() : params.toBody()).build();
        } catch (IllegalArgumentException e) {
            fail(main, cb, e, 0, e.getMessage());
            return;
        }
        OkHttpClient client = BASE.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                fail(main, cb, e, 0, String.valueOf(e.getMessage()));
            }

            @Override public void onResponse(Call call, Response response) {
                try {
                    final String body = response.body().string();
                    if (!response.isSuccessful()) {
                        fail(main, cb, new IOException("HTTP " + response.code()), response.code(), body);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override public void run() {
                            cb.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    fail(main, cb, e, 0, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler main, final AjaxCallBack<?> cb, final Throwable t, final int errorNo, final String msg) {
        main.post(new Runnable() {
            @Override public void run() {
                cb.onFailure(t, errorNo, msg);
            }
        });
    }
}
