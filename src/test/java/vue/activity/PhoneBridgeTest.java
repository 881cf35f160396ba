package vue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;

import com.dranetia.chd.android.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vue.application.AppManager;
import vue.application.Contants;
import vue.tools.AppUtils;
import vue.tools.WebHelp;

/** The page's calls to "phonebridge", its app:// links, the title bar and the back key. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closePages() {
        // AppManager is reached through a static getter, so its list of open pages can outlast one
        // test; exiting here keeps one test's pages out of the next test's index counts.
        AppManager.getAppManager().AppExit(app);
    }

    private static Activity_WebJS page() {
        return PageBridge.start(null).get();
    }

    private static void call(Activity_WebJS page, String json) {
        // Every apostrophe becomes a double quote, so messages can be written as
        // {'type':'gettoken'} without escapes; a value can therefore never hold an apostrophe of
        // its own.
        PageBridge.call(page, json.replace('\'', '"'));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void gettokenBarheightAndCommonargs() {
        // The network and device id are set before the page starts, so commonargs sees connected
        // Wi-Fi and the id a1b2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        Activity_WebJS p = page();
        call(p, "{'type':'gettoken'}");
        call(p, "{'type':'barheight'}");
        call(p, "{'type':'commonargs'}");
        List<String> got = PageBridge.answers(p);
        assertEquals(Arrays.asList("\"c:app:APP_TOKEN_PLACEHOLDER\"", "\"24\""), got.subList(0, 2)); // 24px at mdpi
        JsonObject args = JsonParser.parseString(got.get(2)).getAsJsonObject();
        assertEquals("a1b2", args.get("deviceId").getAsString());
        assertEquals("android", args.get("os").getAsString());
        assertEquals(AppUtils.getVersionName(p), args.get("appVersion").getAsString());
        assertEquals("wifi", args.get("networkType").getAsString());
        assertEquals(1, args.get("iswifi").getAsInt());
    }

    @Test
    public void storeitemGetitemGetitemsRemoveitem() {
        Activity_WebJS p = page();
        // Values arrive URL-encoded: %7B%22id%22%3A7%7D decodes to {"id":7}, which getitem returns
        // as a JSON string.
        call(p, "{'type':'storeitem','key':'userinfoJson','value':'%7B%22id%22%3A7%7D'}");
        call(p, "{'type':'storeitem','key':'city','value':'a%20b'}"); // only userinfoJson is decoded
        call(p, "{'type':'getitem','key':'userinfoJson'}");
        // getitems answers one object for all keys, with an empty string for a key never stored.
        call(p, "{'type':'getitems','keys':['city','never']}");
        call(p, "{'type':'removeitem','key':'city'}");
        call(p, "{'type':'getitem','key':'city'}");
        List<String> got = PageBridge.answers(p);
        assertEquals(Arrays.asList("true", "true", "\"{\\\"id\\\":7}\""), got.subList(0, 3));
        // Both sides are parsed before comparing, so key order does not matter, and Gson's parser
        // accepts the single quotes.
        assertEquals(JsonParser.parseString("{'city':'a%20b','never':''}"), JsonParser.parseString(got.get(3)));
        assertEquals(Arrays.asList("true", "\"\""), got.subList(4, 6));
    }

    @Test
    public void reloadwebAndCleancache() throws Exception {
        Activity_WebJS p = page();
        File db = new File(p.getDir("database", 0), "a.db"), cache = new File(p.getDir("cache", 0), "b");
        assertTrue(db.createNewFile() && cache.createNewFile());
        call(p, "{'type':'reloadweb'}");
        call(p, "{'type':'cleancache'}");
        assertEquals(1, shadowOf(PageBridge.webView(p)).getReloadInvocations());
        assertTrue(shadowOf(PageBridge.webView(p)).wasClearCacheCalled());
        assertFalse(db.exists() || cache.exists());
        // Only cleancache answers: reloadweb adds nothing to the list, which therefore holds one
        // true.
        assertEquals(Arrays.asList("true"), PageBridge.answers(p));
    }

    @Test
    public void getPageHeightAnswersOnceTheMeasuredPageHasLoaded() {
        Activity_WebJS p = page();
        // The height is measured in a second WebView that the page loads the url into and adds as
        // the first child of rl_root.
        call(p, "{'type':'getPageHeight','url':'http://127.0.0.1/p'}");
        ViewGroup root = p.findViewById(R.id.rl_root);
        WebView measure = (WebView) root.getChildAt(0);
        assertEquals("http://127.0.0.1/p", shadowOf(measure).getLastLoadedUrl());
        Object provider = ReflectionHelpers.getField(measure, "mProvider"); // the page is 300dp high
        // Every other provider call is passed to the original provider, so only getContentHeight
        // changes for this WebView.
        ReflectionHelpers.setField(measure, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewProvider.class},
                (o, m, a) -> m.getName().equals("getContentHeight") ? 300 : m.invoke(provider, a)));
        // Robolectric's WebView does not call its client by itself, so the test reports the load
        // as finished.
        shadowOf(measure).getWebViewClient().onPageFinished(measure, "http://127.0.0.1/p");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The answer is in pixels, content height times screen density: 300 × 1.0 gives "300.0" at
        // mdpi.
        float px = 300 * p.getResources().getDisplayMetrics().density;
        assertEquals(Arrays.asList(String.valueOf(px)), PageBridge.answers(p));
        assertEquals(-1, root.indexOfChild(measure));
    }

    @Test
    public void scriptIsInjectedAndPagewillshowReachesThePageWhenItShowsAgain() {
        ActivityController<Activity_WebJS> c = PageBridge.start(null);
        WebView web = PageBridge.webView(c.get());
        shadowOf(web).getWebViewClient().onPageFinished(web, Contants.URL_Host);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge = {"));
        // Going to the background and back makes the page send pagewillshow with seq 1.
        c.pause().stop().restart().start().resume();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("{\"handlerName\":\"pagewillshow\",\"seq\":1}"));
        // the page's script returns the last seq it handled: confirmed messages are not sent again
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        call(c.get(), "{'type':'gettoken'}");
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("pagewillshow"));
    }

    @Test
    public void newpageOpensAPageWithPathTitleAndKind() {
        // isnativetop '1' asks for the native title bar and isVuePage false for a non-Vue page;
        // the intent this page starts opens the second one.
        call(page(), "{'type':'newpage','weburl':'http://127.0.0.1/shop?id=1','isnativetop':'1','isVuePage':false}");
        Activity_WebJS b = PageBridge.start(next()).get();
        assertEquals(View.VISIBLE, b.findViewById(R.id.base_title).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_titleRight).getVisibility());
        assertEquals(WebHelp.getShopWebParams(b, "http://127.0.0.1/shop?id=1"),
                shadowOf(PageBridge.webView(b)).getLastLoadedUrl());
    }

    @Test
    public void resetpageClosesEveryPageThenOpensTheNewOne() {
        Activity_WebJS a = page(), b = page();
        call(b, "{'type':'resetpage','weburl':'http://127.0.0.1/home','isnativetop':'1','isparameters':'0'}");
        Intent empty = next();
        assertEquals(Activity_Empty.class.getName(), empty.getComponent().getClassName());
        // The old pages are checked only after Activity_Empty is built, and the page for weburl is
        // the start that follows it.
        Robolectric.buildActivity(Activity_Empty.class, empty).setup();
        assertTrue(a.isFinishing() && b.isFinishing());
        Intent i = next();
        assertEquals("http://127.0.0.1/home", i.getStringExtra("path"));
        assertEquals("1", i.getStringExtra("isnativetop"));
        assertTrue(i.getBooleanExtra("isVuePage", false));
    }

    @Test
    public void turnbackBackindexAndTheTitleBar() {
        // Pages p[0] to p[4] are stacked in start order, so the indexes in the messages are their
        // positions here.
        Activity_WebJS[] p = {page(), page(), page(), page(), page()};
        // turnback to index 2 closes every page above it at once, p[4] and p[3], leaving p[2] on
        // top.
        call(p[4], "{'type':'turnback','index':'2'}");
        assertTrue(p[4].isFinishing() && p[3].isFinishing());
        // backindex sets where the title bar's left button leads; the pages are checked only after
        // that click.
        call(p[2], "{'type':'backindex','index':'0'}");
        p[2].findViewById(R.id.rl_titleLeft).performClick(); // back to page 0
        assertTrue(p[2].isFinishing() && p[1].isFinishing());
        Activity_WebJS q1 = page(), q2 = page();
        call(q2, "{'type':'turnback','index':'0'}"); // back to the bottom page
        assertTrue(q1.isFinishing() && q2.isFinishing());
        Activity_WebJS r = page();
        r.findViewById(R.id.iv_webRefresh).performClick();
        assertEquals(1, shadowOf(PageBridge.webView(r)).getReloadInvocations());
        // The close button ends this page only; p[0], the target of every index-0 move, stays open
        // throughout.
        r.findViewById(R.id.iv_webClose).performClick();
        assertTrue(r.isFinishing());
        assertFalse(p[0].isFinishing());
    }

    @Test
    public void backKeyAloneGoesBackInTheWebThenClosesThePageThenExitsOnASecondPress() {
        Activity_WebJS a = page(), b = page();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(PageBridge.webView(b)).setCanGoBack(true);
        // Only the back key is consumed: volume up gives false, while back with history goes back
        // once in the WebView and leaves the page open.
        assertFalse(b.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(PageBridge.webView(b)).getGoBackInvocations());
        assertFalse(b.isFinishing());
        shadowOf(PageBridge.webView(b)).setCanGoBack(false);
        b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(b.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // the last page
        assertFalse(a.isFinishing());
        // With no page under it, the first press only shows the toast 再次点击退出 (press again to
        // exit); the second press closes it.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void appLinksOpenNativeCodesAndUrlsAndTelOpensTheDialler() {
        Activity_WebJS a = page();
        WebView web = PageBridge.webView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Each row holds the link's type and para as written, the path expected under
        // Contants.URL_Host, and the isnativetop extra expected.
        String[][] links = {
            {"newpage&para={'isnative':true,'code':'100002','isnativetop':true}", "/stationto?isnativetop=1", "1"},
            {"newpage&para={'isnative':true,'code':'100004','isnativetop':false}", "/minecard?isnativetop=1", "0"},
            {"newpage&para={'isnative':true,'code':'100011','isnativetop':true}", "/mine?isnativetop=1", "1"},
            {"stationlist", "/stationto?isnativetop=1", "1"}, {"personalcenter", "/mine?isnativetop=1", "1"}};
        for (String[] link : links) {
            // Uri.encode keeps & and =, so the link still splits into type and para while the JSON
            // is percent-encoded; true means the WebView does not load the link.
            assertTrue(client.shouldOverrideUrlLoading(web, "app://type=" + Uri.encode(link[0].replace('\'', '"'), "&=")));
            Intent i = next();
            // The path follows the code alone: code 100004 with isnativetop false still has
            // ?isnativetop=1 in its path, while the extra follows the flag and is "0".
            assertEquals(Contants.URL_Host + link[1], i.getStringExtra("path"));
            assertEquals(link[2], i.getStringExtra("isnativetop"));
            assertTrue(i.getBooleanExtra("isVuePage", false));
        }
        // A para with a url and no isnative opens that url; isparameters true adds WebHelp's shop
        // parameters, and the page is not a Vue page.
        client.shouldOverrideUrlLoading(web, "app://type=newpage&para="
                + Uri.encode("{\"url\":\"http://127.0.0.1/s\",\"isparameters\":true}"));
        Intent i = next();
        assertEquals(WebHelp.getShopWebParams(a, "http://127.0.0.1/s"), i.getStringExtra("path"));
        assertFalse(i.getBooleanExtra("isVuePage", true));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        i = next();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/other")); // the WebView loads it
        assertTrue(client.shouldOverrideUrlLoading(web, "app://type=turnback"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noNetworkPageShowsWhileConnectivityIsLost() {
        Activity_WebJS a = page();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the page see no
        // connection; idling the main looper delivers the broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_root_nonet).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_root).getVisibility());
        // The network is still cleared, so only the IsConnect extra of this NetworkReceiver
        // broadcast brings the page back.
        app.sendBroadcast(new Intent("NetworkReceiver").putExtra("IsConnect", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.rl_root_nonet).getVisibility());
    }
}
