/*
 * Inbound messages are looked up by handler name, and each handler gets a callback that queues its
 * reply. Outbound messages from callHandler and from those callbacks go through send, which moves
 * to the main thread, stamps seq and stores the JSON in pending. flush then resends everything
 * still pending in seq order and drops what the page acknowledges. injectJavascript reads the
 * script from assets once, evaluates it and flushes, so messages queued before the page was ready
 * are delivered after each load.
 */
package com.elvilio.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 页面脚本与原生之间的桥.
 * 页面 -> 原生: 页面脚本加载 wvjbscheme://__wvjb_message__/{encodeURIComponent(JSON)},
 *   JSON 为 {handlerName, data, callbackId}, 由 WVJBWebViewClient 交给 handleMessageUrl.
 * 原生 -> 页面: evaluateJavascript("...WebViewJavascriptBridge._handleMessagesFromNative([消息...])"),
 *   每条消息带递增的 seq, 回答为 {seq, responseId, responseData}, 调用页面处理器为 {seq, handlerName}.
 *   页面返回已处理的最大 seq, 在此之前的消息从待发队列删除; 未确认的 (页面还没加载好) 在下次发送或页面加载完成时重发.
 */
public class WVJBWebView extends WebView {

    private static final String TAG = "WVJBWebView";
    static final String SCHEME = "wvjbscheme://";
    private static final String MESSAGE_PREFIX = SCHEME + "__wvjb_message__/";
    private static final String SCRIPT_FILE = "WebViewJavascriptBridge.js";

    /**
     * Keyed by name; registering the same name again replaces the earlier handler.
     */
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Keyed by seq. The TreeMap keeps iteration in seq order for flush and lets headMap drop every
     * acknowledged entry at once.
     */
    private final TreeMap<Long, String> pending = new TreeMap<>();// 等待页面确认的消息
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * serializeNulls keeps null fields in the JSON instead of leaving them out.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Only changed inside send on the main thread.
     */
    private long seq = 0;
    /**
     * Script text cached after the first successful read from assets.
     */
    private String bridgeScript;

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 注册供页面调用的处理器
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 调用页面注册的处理器
     */
    public void callHandler(String handlerName) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        send(message);
    }

    /**
     * 页面发来的消息 (wvjbscheme:// 地址)
     */
    void handleMessageUrl(String url) {
        if (!url.startsWith(MESSAGE_PREFIX)) {
            return;
        }
        try {
            // Malformed JSON after decoding throws and is logged by the catch below.
            JSONObject message = new JSONObject(Uri.decode(url.substring(MESSAGE_PREFIX.length())));
            WVJBHandler handler = handlers.get(message.optString("handlerName"));
            // An unknown handler name drops the message with only a log line, and the page gets no
            // reply.
            if (handler == null) {
                Log.w(TAG, "no handler for " + message.optString("handlerName"));
                return;
            }
            // JSONObject.NULL becomes Java null, so handlers see null both for a JSON null and for
            // a missing data field.
            Object data = message.opt("data");
            if (data == JSONObject.NULL) {
                data = null;
            }
            // With a null fallback, a message without callbackId makes the callback below send
            // nothing.
            final String callbackId = message.optString("callbackId", null);
            handler.request(data, new WVJBResponseCallback() {
                @Override
                public void callback(Object responseData) {
                    if (callbackId == null) {
                        return;// 页面不要回答
                    }
                    JsonObject response = new JsonObject();
                    response.addProperty("responseId", callbackId);
                    // toJson accepts org.json values as well as any object Gson can serialize.
                    response.add("responseData", toJson(responseData));
                    send(response);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by handler.request on this thread are caught and logged here too.
            Log.e(TAG, "bad message " + url, e);
        }
    }

    /**
     * 页面加载完成: 注入页面脚本, 再发出未确认的消息
     */
    void injectJavascript() {
        // A failed read leaves bridgeScript null, so the next page load tries again; nothing is
        // flushed in that case.
        if (bridgeScript == null) {
            try {
                InputStream in = getContext().getAssets().open(SCRIPT_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                bridgeScript = out.toString("UTF-8");
            } catch (Exception e) {
                Log.e(TAG, "cannot read " + SCRIPT_FILE, e);
                return;
            }
        }
        // The script has to run before flush, because the flushed expression only calls into
        // WebViewJavascriptBridge once window.WebViewJavascriptBridge exists.
        evaluateJavascript(bridgeScript, null);
        flush();
    }

    /**
     * JSONObject and JSONArray are reparsed from their text, null becomes JsonNull, and anything
     * else goes through Gson.
     */
    private JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return JsonParser.parseString(value.toString());
        }
        return gson.toJsonTree(value);
    }

    private void send(final JsonObject message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {// WebView 只能在主线程使用
            // The message is reposted unchanged, because seq is only assigned on the main thread,
            // which keeps numbering strictly increasing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(message);
                }
            });
            return;
        }
        // Pre-increment makes the first seq 1.
        message.addProperty("seq", ++seq);
        // Stored before flushing, so the message stays queued until the page acknowledges it.
        pending.put(seq, message.toString());
        flush();
    }

    private void flush() {
        if (pending.isEmpty()) {
            return;
        }
        // The window.WebViewJavascriptBridge guard lets the expression evaluate without error when
        // the script is not there yet.
        StringBuilder js = new StringBuilder("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessagesFromNative([");
        boolean first = true;
        // Every unacknowledged message is sent again on each flush, so one message can reach the
        // page more than once.
        for (String message : pending.values()) {
            if (!first) {
                js.append(',');
            }
            js.append(message);
            first = false;
        }
        js.append("])");
        evaluateJavascript(js.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {// 页面返回已处理的最大 seq
                    // The value comes back as JSON text. For example, "5" parses to 5, and
                    // headMap(5, true) then removes seqs 1 through 5, leaving 6 onward for the
                    // next flush. A result of null throws and removes nothing.
                    long handled = (long) Double.parseDouble(value);
                    pending.headMap(handled, true).clear();
                } catch (Exception e) {
                    // 页面脚本还没注入, 留着下次发
                }
            }
        });
    }
}
