/*
 * Sends the retailer login through an OkHttpClient whose first interceptor is BaseInterceptor; a
 * second interceptor records the accessToken header of each request that moves on to StubServer.
 * With an empty saved token no header is sent and the login still returns returnCode 0. With a
 * saved token the header carries it. With no active network, BaseInterceptor throws
 * NoNetWorkException before the recorder is reached.
 */
package com.lorritra.library.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.fenridex.retailer.MyApp;
import com.lorritra.library.storage.SharedManagerInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * BaseInterceptor on an okhttp client calling the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseInterceptorTest {

    @Test
    public void addsTheSavedTokenAndStopsWithoutNetwork() throws Exception {
        StubServer.start();
        StubServer.reset();
        Context context = RuntimeEnvironment.getApplication();
        List<String> tokens = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BaseInterceptor<String>(new HashMap<>(), context))
                .addInterceptor(chain -> {
                    // String.valueOf turns a missing header into "null", so the list tells a
                    // header that was not sent apart from one that has a value.
                    tokens.add(String.valueOf(chain.request().header("accessToken")));
                    return chain.proceed(chain.request());
                })
                .build();
        Request login = new Request.Builder().url(MyApp.getFullUrl("loginAction.do"))
                .post(new FormBody.Builder().add("Username", "retailer01").add("Password", "Retail#2026").build())
                .build();

        SharedManagerInstance.getInstance(context).saveValueByKey("token", "");
        // The body is read inside try-with-resources so each response is closed before the next
        // call.
        try (Response response = client.newCall(login).execute()) {
            assertTrue(response.body().string().contains("\"returnCode\":0"));
        }
        SharedManagerInstance.getInstance(context).saveValueByKey("token", "token-retailer01");
        try (Response response = client.newCall(login).execute()) {
            assertEquals(200, response.code());
        }
        assertEquals(List.of("null", "token-retailer01"), tokens);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call throws instead of going on, so the recorder's list stays
        // at 2 entries.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            client.newCall(login).execute();
            fail();
        } catch (NoNetWorkException e) {
            assertEquals("网络异常，请稍候重试", e.getMessage());
        }
        assertEquals(2, tokens.size());
    }
}
