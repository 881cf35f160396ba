/*
 * Stands in for the page's script in tests: start builds Activity_WebJS, call sends a bridge
 * message as the script does, and answers reads the replies back from the script the activity last
 * evaluated. A message is URL-encoded into a wvjbscheme URL and handed to the WebView client's
 * shouldOverrideUrlLoading, then the main looper is idled so the handler runs. uniqueId is static,
 * so callback ids never repeat within a run.
 */
package vue.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dranetia.chd.android.R;
import com.elvilio.jsbridge.WVJBWebView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Plays the page's script (src/main/assets/WebViewJavascriptBridge.js) against a started Activity_WebJS. */
public class PageBridge {

    /**
     * The native side calls this function with a JSON array of messages; answers cuts that array
     * out, from just after it to the last ')'.
     */
    private static final String NATIVE_CALL = "_handleMessagesFromNative(";
    private static int uniqueId = 1;

    public static ActivityController<Activity_WebJS> start(Intent intentOrNull) {
        Intent intent = intentOrNull;
        if (intent == null) {
            // With no intent given, a launcher-style MAIN intent aimed at Activity_WebJS is used.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), Activity_WebJS.class);
        }
        return Robolectric.buildActivity(Activity_WebJS.class, intent).setup();
    }

    /** WebViewJavascriptBridge.callHandler("phonebridge", JSON.parse(json), callback) as the script sends it. */
    public static void call(Activity_WebJS activity, String json) {
        WVJBWebView webView = webView(activity);
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", "phonebridge");
        message.add("data", JsonParser.parseString(json));
        // Ids look like cb_<n>_<ms>; the counter keeps them unique even when two calls fall in the
        // same millisecond.
        message.addProperty("callbackId", "cb_" + (uniqueId++) + "_" + System.currentTimeMillis());
        // The message JSON rides URL-encoded in the path after __wvjb_message__/.
        final String url = "wvjbscheme://__wvjb_message__/" + encodeURIComponent(message.toString());
        // the page's iframe load, as WebView hands it to the client
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Runs what the handler posted, so a reply made at once is already in the last script when
        // call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** responseData of every answer the page got. Native resends unconfirmed messages, and no page confirms here,
     *  so the last evaluated script holds every message sent so far. */
    public static List<String> answers(Activity_WebJS activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> answers = new ArrayList<>();
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Nothing evaluated yet, or a script that delivers no messages, gives an empty list.
        if (js == null || !js.contains(NATIVE_CALL)) {
            return answers;
        }
        String array = js.substring(js.indexOf(NATIVE_CALL) + NATIVE_CALL.length(), js.lastIndexOf(')'));
        for (JsonElement e : JsonParser.parseString(array).getAsJsonArray()) {
            // Only replies carry responseId; other entries are skipped.
            if (e.getAsJsonObject().has("responseId")) {
                // toString keeps JSON form, so a string answer comes back quoted, and "1" is
                // returned with its quotes.
                answers.add(e.getAsJsonObject().get("responseData").toString());
            }
        }
        return answers;
    }

    static WVJBWebView webView(Activity_WebJS activity) {
        ViewGroup root = activity.findViewById(R.id.rl_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WVJBWebView) {
                return (WVJBWebView) root.getChildAt(i);
            }
        }
        // Fails loudly if rl_root holds no bridge WebView.
        throw new IllegalStateException("no WVJBWebView in rl_root");
    }

    private static String encodeURIComponent(String s) {
        try {
            // Turns URLEncoder's form encoding into JavaScript encodeURIComponent output: spaces
            // become %20, and ! ' ( ) ~ are left bare.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
                    .replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
