/*
 * Runs the app's version check against a JDK HttpServer on a free local port: /version records
 * each request body and replies with the current answer, and /app.apk replies with apkStatus,
 * sending 3000 bytes only on 200. Pages started through PageBridge make the check on their first
 * start or when asked, and the tests wait for its dialogs, toasts and files with
 * DownloadZipTest.await. Signatures set in Robolectric's package manager decide whether a
 * downloaded apk is installed or deleted.
 */
package vue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vue.activity.DownloadZipTest.await;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranetia.chd.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vue.application.Contants;
import vue.application.MyApplication;
import vue.tools.AppUtils;
import vue.tools.SPUtil;

/** The app's version check, its dialogs and the apk download. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private static final Signature[] SIGNED = {new Signature("0a0b0c")};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * This field is volatile because the test thread changes the reply and the apk status while
     * the server's threads read them.
     */
    private volatile String answer;
    private volatile int apkStatus = 200;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes()));
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(apkStatus, 3000);
            exchange.getResponseBody().write(new byte[apkStatus == 200 ? 3000 : 0]);
            exchange.close();
        });
        server.start();
        // The app takes the check url from this static field, so it is set before any page starts.
        Contants.URL_Host_Updata = "http://127.0.0.1:" + server.getAddress().getPort() + "/version";
        answer = version("9.9.9", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firstStartChecksOnceAndShowsTheUpdateDialog() throws Exception {
        PageBridge.start(null);
        Dialog dialog = awaitUpdateDialog();
        assertEquals("有新版本v9.9.9", text(dialog, R.id.tv_title));
        assertTrue(text(dialog, R.id.tv_content).endsWith("修复"));
        // Exactly one request reached the server, and its form body carries appType=1 and
        // appSysType=2.
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).contains("appType=1") && posted.get(0).contains("appSysType=2"));
    }

    @Test
    public void confirmAsksForStorageThenDownloadsRetriesAndHandsTheApkToTheInstaller() throws Exception {
        apkStatus = 404;
        Activity_WebJS page = PageBridge.start(null).get();
        // Confirming without storage permission asks for it with request code 5 instead of
        // downloading.
        awaitUpdateDialog().findViewById(R.id.tv_sure).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(5, asked.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is passed back by hand with 0, which is PERMISSION_GRANTED; the update dialog
        // then shows again and is confirmed again.
        page.onRequestPermissionsResult(5, asked.requestedPermissions, new int[]{0});
        awaitUpdateDialog().findViewById(R.id.tv_sure).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The 404 leaves 下载失败，请重试 (download failed, try again) in the progress dialog.
        await(() -> "下载失败，请重试".equals(text(progress, R.id.tv_message)));

        // Robolectric cannot sign a package: its package manager is told what the file is.
        File apk = apkFile(page);
        // The installed app gets SIGNED, and the archive at the download path gets a different
        // signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = SIGNED;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive(new Signature("0f0f")));
        apkStatus = 200;
        progress.findViewById(R.id.tv_redownload).performClick();
        // With 200 the download ends with 下载完成，请更新 (download complete, please update).
        await(() -> "下载完成，请更新".equals(text(progress, R.id.tv_message)));
        assertFalse(apk.exists()); // signed otherwise: deleted, not installed
        assertNull(installIntent(page));

        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive(SIGNED));
        progress.findViewById(R.id.tv_redownload).performClick();
        // With matching signatures, the same redownload keeps the file and hands it to an
        // ACTION_VIEW intent.
        await(() -> apk.exists());
        assertEquals(Uri.fromFile(apk), installIntent(page).getData());
        assertEquals(3000, apk.length());
    }

    @Test
    public void isNewerComparesEachPartAsANumber() {
        // Parts compare as numbers, so 10 beats 9 although "10" sorts before "9" as text; an equal
        // version is not newer.
        assertTrue(AppUtils.isNewer("1.2.10", "1.2.9"));
        assertFalse(AppUtils.isNewer("1.2.9", "1.2.10"));
        assertFalse(AppUtils.isNewer("1.2.9", "1.2.9"));
    }

    @Test
    public void cancelWithTheBoxTickedSkipsThatVersionOnAutomaticChecksUntilANewerOne() throws Exception {
        Activity_WebJS page = PageBridge.start(null).get();
        Dialog dialog = awaitUpdateDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_select)).setChecked(true);
        // Ticking cb_select before cancel stores the skipped version under version_updatedata.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("9.9.9", SPUtil.get(page, "version_updatedata", ""));

        checkFromPage(page);
        // An automatic check of the skipped 9.9.9 shows no dialog, so the latest dialog is still
        // the cancelled one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        page.checkVersionUpdate(true); // the user's own check still offers it
        assertEquals("有新版本v9.9.9", text(awaitUpdateDialog(), R.id.tv_title));
        answer = version("9.9.10", 0);
        checkFromPage(page);
        assertEquals("有新版本v9.9.10", text(awaitUpdateDialog(), R.id.tv_title));
    }

    @Test
    public void badAnswersAreQuietOnAutomaticChecksAndAToastOnUserChecks() throws Exception {
        MyApplication.getInstance().isStartAppUp = false;
        Activity_WebJS page = PageBridge.start(null).get();
        // A failure status and a reply that is not JSON both count as a failed request.
        for (String bad : new String[]{"{\"status\":1}", "<html>busy</html>"}) {
            answer = bad;
            checkFromPage(page);
            // The automatic check stays silent; only the user's check with true shows
            // httprequestfailedtips.
            assertEquals(0, ShadowToast.shownToastCount());
            page.checkVersionUpdate(true);
            await(() -> ShadowToast.shownToastCount() == 1);
            assertEquals(page.getString(R.string.httprequestfailedtips), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // No shown dialog may hold tv_title, the view that awaitUpdateDialog uses to find the
        // update dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull(shown.findViewById(R.id.tv_title));
        }
    }

    /** The page's "checkAppVersion", until its answer has been handled. */
    private void checkFromPage(Activity_WebJS page) throws Exception {
        int before = posted.size();
        PageBridge.call(page, "{\"type\":\"checkAppVersion\"}");
        await(() -> posted.size() > before);
        // A received request does not mean its reply was handled; the pause gives that handling
        // time before the caller checks.
        Thread.sleep(300);
        await(() -> true);
    }

    private String version(String appVersion, int upgrade) {
        return "{\"status\":0,\"data\":{\"appVersion\":\"" + appVersion + "\",\"tips\":\"修复\",\"upgrade\":" + upgrade
                + ",\"downloadUrl\":\"" + Contants.URL_Host_Updata.replace("version", "app.apk") + "\"}}";
    }

    private PackageInfo archive(Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = signatures;
        return info;
    }

    private static File apkFile(Activity_WebJS page) {
        // The name joins the library's app_name with 9.9.9, the default version served, so it
        // matches downloads of that version only.
        return new File(page.getExternalFilesDir("File_download"),
                page.getString(com.mylibrary.R.string.app_name) + "_down_success_9.9.9.apk");
    }

    private static Intent installIntent(Activity_WebJS page) {
        // Reads and drops started intents up to the first ACTION_VIEW, giving null when none is
        // left.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private static Dialog awaitUpdateDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
