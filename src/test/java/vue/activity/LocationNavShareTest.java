/*
 * Tests three bridge features on a started Activity_WebJS: locationinfo, nav and sharing. Position
 * data comes from Robolectric's shadow LocationManager and from a shadow Geocoder reached by
 * reflection; map and share apps are simulated by registering intent filters for a fake package,
 * so intent resolution finds them. Each test reads started activities and toasts from the shadows
 * after its calls.
 */
package vue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vue.application.Contants;
import vue.application.MyApplication;

/** "locationinfo", "nav" and share. */
@RunWith(RobolectricTestRunner.class)
public class LocationNavShareTest {
    private Activity_WebJS page;

    @Before
    public void setUp() {
        MyApplication.getInstance().isStartAppUp = false;
        page = PageBridge.start(null).get();
        // Drops anything the page started while loading, so getNextStartedActivity sees only what
        // the tests trigger.
        shadowOf(page).clearNextStartedActivities();
    }

    @Test
    public void locationinfoAnswersTheKnownPositionOrResult0() throws Exception {
        PageBridge.call(page, "{\"type\":\"locationinfo\"}");
        // With no last known position, the answer is result 0 alone.
        assertEquals("[{\"result\":\"0\"}]", awaitAnswers(page).toString());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海");
        address.setSubLocality("黄浦区");
        // The positive case uses a fresh page; the geocoder inside its mLocationClient is primed
        // through its shadow with one address.
        Activity_WebJS other = PageBridge.start(null).get();
        shadowOf((Geocoder) ReflectionHelpers.getField(other.mLocationClient, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        PageBridge.call(other, "{\"type\":\"locationinfo\"}");
        JSONObject got = new JSONObject(awaitAnswers(other).get(0));
        assertEquals("121.47", got.getString("longitude"));
        assertEquals("31.23", got.getString("latitude"));
        // province, city and district come from the address's admin area, locality and
        // sub-locality.
        assertEquals("上海市/上海/黄浦区", got.getString("province") + "/" + got.getString("city") + "/" + got.getString("district"));
        // Both state and result are "1" when a position is found.
        assertEquals("1/1", got.getString("state") + "/" + got.getString("result"));
        // The position is also kept in the static Contants.location_Latitude.
        assertEquals(31.23, Contants.location_Latitude, 1e-9);
    }

    @Test
    public void navHandsBothPointsToAMapAppOrTellsTheUser() throws Exception {
        String call = "{\"type\":\"nav\",\"startlong\":\"121.47\",\"startlat\":\"31.23\",\"endlong\":\"121.5\",\"endlat\":\"31.3\"}";
        PageBridge.call(page, call);
        // With no app for the baidumap scheme, the page toasts and starts nothing.
        assertEquals("未安装地图应用，无法导航", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        IntentFilter maps = new IntentFilter(Intent.ACTION_VIEW);
        maps.addDataScheme("baidumap");
        install(maps);
        PageBridge.call(page, call);
        Uri route = shadowOf(page).getNextStartedActivity().getData();
        // origin and destination are lat,lng, the reverse of the long/lat order in the call.
        assertEquals("31.23,121.47", route.getQueryParameter("origin"));
        assertEquals("31.3,121.5", route.getQueryParameter("destination"));
    }

    @Test
    public void shareFromTheBridgeAndTheLinkStartsTheShareIntent() throws Exception {
        String call = "{\"type\":\"wechatshare\",\"title\":\"T\",\"sharetext\":\"S\","
                + "\"detailurl\":\"http://127.0.0.1/d\",\"imageurl\":\"http://127.0.0.1/i.png\"}";
        PageBridge.call(page, call);
        // No ACTION_SEND handler yet, so the share call toasts failure and starts nothing.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        install(send);
        PageBridge.call(page, call);
        // The text joins sharetext and detailurl with a newline.
        assertShared("T", "S\nhttp://127.0.0.1/d");
        String para = "{\"title\":\"T2\",\"sharetext\":\"S2\",\"linkurl\":\"http://127.0.0.1/l\",\"imageurl\":\"\"}";
        WebView webView = PageBridge.webView(page);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "app://type=share&para=" + URLEncoder.encode(para, "utf-8"));
        assertShared("T2", "S2\nhttp://127.0.0.1/l");
    }

    private void assertShared(String title, String text) {
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, so it is read from
        // there.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(title, send.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Clears toasts so the next check reads only its own.
        ShadowToast.reset();
    }

    /** Another app on the device that takes the filter's intents. */
    private void install(IntentFilter filter) {
        ComponentName app = new ComponentName("other.app", "other.app.Main");
        ShadowPackageManager pm = shadowOf(page.getPackageManager());
        pm.addActivityIfNotPresent(app);
        // Implicit activity intents resolve only to filters with CATEGORY_DEFAULT, so it is added
        // here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, filter);
    }

    private static List<String> awaitAnswers(Activity_WebJS p) throws InterruptedException {
        // Sleeps only; answers itself idles the main looper on each poll, for up to 500 polls 20
        // ms apart.
        for (int i = 0; i < 500 && PageBridge.answers(p).isEmpty(); i++) {
            Thread.sleep(20);
        }
        return PageBridge.answers(p);
    }
}
