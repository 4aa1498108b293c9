/*
 * Calls the request helpers directly against the stub server and checks what callers get back. It
 * covers the status and message when no connection is made, and the message code a callback
 * receives on success and on error. It also covers what BaseRunnable posts to its handler and the
 * defaults JSONHelper returns for text that is not JSON.
 */
package com.fenridex.retailer.suppport;

import static com.fenridex.retailer.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.fenridex.retailer.suppport.runnable.BaseRunnable;
import com.lorritra.library.assist.Clouder;
import com.lorritra.library.utility.JSONHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * The rules the request runners rest on: reply codes, the -9 of no reply, JSON that does not parse.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
    }

    /**
     * Login parameters for the seed retailer; only the password differs between the good and the
     * bad case.
     */
    private static Map<String, String> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("Username", "retailer01");
        params.put("Password", password);
        return params;
    }

    @Test
    public void clouderGivesMinus9OnNoReply() {
        // Port 1 on localhost is expected to refuse the connection, which the call returns as
        // status -9 rather than throwing.
        Clouder.Result result = new Clouder(context).post("https://localhost:1/RTCI/phone/loginAction.do", login("x"));
        assertEquals(-9, result.status);
        assertEquals("服务器无响应，请稍后重试", result.msg);
    }

    @Test
    public void clouderTagReplacesSuccessCodeButNotErrorCode() {
        final Message[] got = new Message[1];
        Handler.Callback callback = msg -> { got[0] = msg; return true; };
        Clouder clouder = new Clouder(context);

        // The assertions right after each post expect the callback to have run before post
        // returns; on success the tag 7 becomes the message code, and element 1 of the Object[] is
        // the parsed reply.
        clouder.post("https://retail.example/RTCI/phone/loginAction.do", login("Retail#2026"), callback, 7);
        assertEquals(7, got[0].what);
        assertEquals("O100", JSONHelper.getString((org.json.JSONObject) ((Object[]) got[0].obj)[1], "organId"));

        clouder.post("https://retail.example/RTCI/phone/loginAction.do", login("bad"), callback, 7);
        // On an error reply the code is -1 whatever the tag, and element 0 carries the server's
        // message.
        assertEquals(-1, got[0].what);
        assertEquals("用户名或密码错误", ((Object[]) got[0].obj)[0]);
    }

    @Test
    public void baseRunnableSendsCodeAndMessageToTheHandler() {
        final Message[] got = new Message[1];
        // Message.obtain(msg) copies the message, because the looper recycles the original once
        // the callback returns.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> { got[0] = Message.obtain(msg); return true; });
        BaseRunnable runnable = new BaseRunnable(context, handler);
        runnable.setTargetUrl("loginAction.do");
        runnable.setParams(login("bad"));
        new Thread(runnable).start();

        // await idles the main looper, where the handler runs, until the worker thread's message
        // has been handled.
        await(() -> got[0] != null);
        assertEquals(-1, got[0].what);
        assertArrayEquals(new String[]{"用户名或密码错误", ""}, (String[]) got[0].obj);
    }

    @Test
    public void jsonHelperNeverThrowsOnBadJson() {
        assertNull(JSONHelper.getJSONObject("not json"));
        assertEquals(0, JSONHelper.getInt(null, "returnCode"));
        assertEquals("", JSONHelper.getString(JSONHelper.getJSONObject("{}"), "returnMsg"));
        assertNull(JSONHelper.getJSONArray("{"));
    }
}
