/*
 * Tests the "downloadZip" bridge call and the file helpers behind it against a local HTTP server
 * and two temporary folders. setUp points Contants' download and in-use paths at those folders,
 * seeds an old index.html and builds a two-entry zip; the server returns that zip for /v2.zip, a
 * 404 for /missing.zip and three bytes that are not a valid zip for every other path. The work
 * runs on other threads, so await polls a condition while idling the main looper. The static paths
 * are reassigned in every setUp, so no two tests share a folder.
 */
package vue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vue.application.Contants;
import vue.application.MyApplication;
import vue.mouble.BridgeBean;
import vue.tools.FileUtils;
import vue.tools.GsonUtil;
import vue.tools.UpdataHelp;

/** The page's "downloadZip" puts a new web package in use. */
@RunWith(RobolectricTestRunner.class)
public class DownloadZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private File download, using;

    @Before
    public void setUp() throws Exception {
        MyApplication.getInstance().isStartAppUp = false;
        download = tmp.newFolder("download");
        using = tmp.newFolder("using");
        // Both static paths are reassigned here, pointing the app at this test's folders.
        Contants.SD_DOWNLOAD_PATH = download + "/";
        Contants.SD_USING_PATH = using + "/";
        write(using, "index.html", "old");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("new".getBytes());
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("js".getBytes());
        }
        // Port 0 lets the system pick a free port, which is read back for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/v2.zip") ? zip.toByteArray() : "PK?".getBytes();
            // Only /missing.zip gets 404; every other path gets 200, /broken.zip included, with
            // its short non-zip body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.zip") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void forcedPackageIsDownloadedPutInUseAndThePageToldSo() throws Exception {
        Activity_WebJS page = PageBridge.start(null).get();
        PageBridge.call(page, zipCall("1"));
        // Forced: the package is downloaded, unpacked into the in-use folder and the page answered
        // "1", with download left empty.
        await(() -> !PageBridge.answers(page).isEmpty());
        assertEquals("[\"1\"]", PageBridge.answers(page).toString());
        assertEquals("new", read(using, "index.html"));
        assertEquals("js", read(using, "js/app.js"));
        assertEquals(0, download.list().length);
    }

    @Test
    public void notForcedDownloadsForNextTimeThenPutsTheReadyVersionInUse() throws Exception {
        Activity_WebJS page = PageBridge.start(null).get();
        PageBridge.call(page, zipCall("0"));
        // Not forced: the first call unpacks into download/2.0 and sends no answer, and the old
        // index stays in use.
        await(() -> download.list().length == 1 && new File(download, "2.0/js/app.js").exists());
        assertTrue(PageBridge.answers(page).isEmpty());
        assertEquals("old", read(using, "index.html"));

        // The second call finds 2.0 already downloaded and answers at once, with no await, copying
        // it into use and clearing download.
        PageBridge.call(page, zipCall("0"));
        assertEquals("[\"1\"]", PageBridge.answers(page).toString());
        assertEquals("new", read(using, "index.html"));
        assertEquals(0, download.list().length);
    }

    @Test
    public void brokenZipOrFailedDownloadLeavesThePackageInUse() throws Exception {
        for (String zip : new String[]{"/broken.zip", "/missing.zip"}) {
            // Calls UpdataHelp directly rather than through the page, so the outcome is read from
            // the copy callback.
            BridgeBean bean = GsonUtil.GsonToBean("{\"version\":\"2.0\",\"url\":\"" + base + zip + "\"}", BridgeBean.class);
            List<String> results = new ArrayList<>();
            UpdataHelp.updata(RuntimeEnvironment.getApplication(), bean, callBack(results));
            await(() -> !results.isEmpty());
            assertEquals("[fail]", results.toString());
            assertEquals("old", read(using, "index.html"));
            assertEquals(0, download.list().length); // no half-unpacked "2.0" left behind
        }
    }

    @Test
    public void copyMergesIntoTheTargetAndDeleteRules() throws Exception {
        write(download, "2.0/js/app.js", "js");
        write(using, "keep.txt", "keep");
        List<String> results = new ArrayList<>();
        // 2.0 exists and copies over using; 3.0 does not exist, so the second copy reports fail.
        FileUtils.copyFolder(download + "/2.0", using.getPath(), callBack(results));
        FileUtils.copyFolder(download + "/3.0", using.getPath(), callBack(results));
        assertEquals("[complete, fail]", results.toString());
        assertEquals("js", read(using, "js/app.js"));
        // The copy merges: keep.txt, absent from the source, survives.
        assertEquals("keep", read(using, "keep.txt"));

        FileUtils.deleteFolder(Contants.SD_DOWNLOAD_PATH); // emptied, kept
        assertEquals(0, download.list().length);
        FileUtils.deleteFile(using); // gone with all it held
        assertFalse(using.exists());
    }

    private String zipCall(String isForce) {
        return "{\"type\":\"downloadZip\",\"isForce\":\"" + isForce + "\",\"version\":\"2.0\",\"url\":\"" + base + "/v2.zip\"}";
    }

    private static FileUtils.FileCopyCallBack callBack(List<String> results) {
        return new FileUtils.FileCopyCallBack() {
            public void onCopyComplete() { results.add("complete"); }
            public void onCopyFail() { results.add("fail"); }
        };
    }

    private static void write(File dir, String name, String text) throws Exception {
        new File(dir, name).getParentFile().mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes());
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()));
    }

    /**
     * Tries up to 500 times 20 ms apart, about ten seconds, idling the main looper each round so
     * work the threads post there can run; fails with "timed out" if the condition is still false.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
