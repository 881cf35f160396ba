/*
 * Tests AliHandler by posting result maps to it on the main looper and recording, in one shared
 * list, what its callback hears. Each send builds a map with resultStatus, result and memo, posts
 * it as the message object and idles the looper, so the handler has run before the next send. The
 * tests then assert on the order and content of that list.
 */
package com.dranetia.chd.android.ali_pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AliHandler's rules: one answer only, and how the auth result is read. */
@RunWith(RobolectricTestRunner.class)
public class AliHandlerTest {
    /**
     * Shared by every handler a test creates, so the recorded order spans all of them; JUnit gives
     * each test a fresh instance, so tests never see each other's entries.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void givesOneAnswerOnly() {
        AliHandler handler = listen();
        // The 9000 pay message answers "paid"; the later 6001 pay and the result_code 200 auth
        // message on the same handler add nothing, so one handler reports once.
        send(handler, AliHandler.SDK_PAY_FLAG, "9000", "");
        send(handler, AliHandler.SDK_PAY_FLAG, "6001", "");
        send(handler, AliHandler.SDK_AUTH_FLAG, "9000", "result_code=200&user_id=1");
        assertEquals(Arrays.asList("paid"), heard);
    }

    @Test
    public void authNeedsResultCode200AndGivesUserIdAndAuthCode() {
        // Each send uses a new handler, so each adds exactly one entry: a quoted "200" with extra
        // keys and a bare flag, no auth_code, result_code 1005, and status 6001.
        send(listen(), AliHandler.SDK_AUTH_FLAG, "9000", "success=true&result_code=\"200\"&auth_code=A1&user_id=2088&flag");
        send(listen(), AliHandler.SDK_AUTH_FLAG, "9000", "result_code=200&user_id=2088");
        send(listen(), AliHandler.SDK_AUTH_FLAG, "9000", "result_code=1005&auth_code=A1&user_id=2088");
        send(listen(), AliHandler.SDK_AUTH_FLAG, "6001", "result_code=200&auth_code=A1&user_id=2088");
        Map<String, String> both = new HashMap<>();
        both.put("user_id", "2088");
        both.put("auth_code", "A1");
        // Compared as parsed maps, so the key order of the JSON does not matter.
        assertEquals(both, new Gson().fromJson(heard.get(0), Map.class));
        // With no auth_code, the answer holds user_id alone.
        assertEquals("{\"user_id\":\"2088\"}", heard.get(1));
        assertEquals(Arrays.asList("fail", "fail"), heard.subList(2, 4));
    }

    private AliHandler listen() {
        return new AliHandler(new AliHandler.AliCallBack() {
            public void onAuthSuccess(String authInfo) {
                heard.add(authInfo);
            }

            public void onPaySuccess() {
                heard.add("paid");
            }

            public void onFail() {
                heard.add("fail");
            }
        });
    }

    private static void send(AliHandler handler, int what, String status, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", result);
        map.put("memo", "");
        handler.sendMessage(handler.obtainMessage(what, map));
        // Runs the queued message now, so the callback has fired before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
