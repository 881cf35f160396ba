/*
 * Robolectric tests of the scancode bridge call. The page starts CaptureActivity, which either
 * decodes a QR code from frames fed through the shadow camera or hands off to ResultActivity for a
 * typed code. Both tests end by reading the path extra of the page's next started activity: the
 * URL plus the code and chargeMode=2. The typed test runs a local HTTP server as the check
 * endpoint, and its replies decide which toasts and navigation follow.
 */
package com.android.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dranetia.chd.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import vue.activity.Activity_WebJS;
import vue.activity.PageBridge;
import vue.application.MyApplication;

/** "scancode" opens the page for a terminal's code, scanned from the camera or typed and checked. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {
    private static final String URL = "http://127.0.0.1/charge";
    private Activity_WebJS page;

    @Before
    public void setUp() {
        MyApplication.getInstance().isStartAppUp = false;
        page = PageBridge.start(null).get();
    }

    private CaptureActivity scancode(String more) {
        // The JSON is built by string concatenation, so a non-empty more must start with a comma.
        PageBridge.call(page, "{\"type\":\"scancode\",\"weburl\":\"" + URL + "\",\"title\":\"扫码\"" + more + "}");
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(page).clearNextStartedActivities();// the page's permission request
        // The captured intent, extras included, starts the capture activity; setup takes it
        // through create, start and resume.
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    /** Repeats step, idling the main looper, until done or ms pass. */
    private static boolean waitFor(long ms, Runnable step, BooleanSupplier done) throws InterruptedException {
        // The 20 ms sleep lets background work move on before the looper runs what it posted. A
        // 500 ms limit allows about 25 rounds.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            step.run();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    private boolean pageOpens(long ms, Runnable step) throws InterruptedException {
        // peek leaves the started intent in place, so the test can still take it with
        // getNextStartedActivity.
        return waitFor(ms, step, () -> shadowOf(page).peekNextStartedActivity() != null);
    }

    /** A 640x480 NV21 frame whose Y plane holds the QR code of text. */
    private static byte[] qrFrame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes: 640*480*3/2
        // = 460800. The chroma bytes stay zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Index i maps to column i%640 and row i/640. Set modules are black 0, while unset
            // modules and columns 480 to 639 are white 255.
            frame[i] = (byte) (i % 640 < 480 && qr.get(i % 640, i / 640) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void scannedCodeOpensThePage() throws Exception {
        CaptureActivity capture = scancode("");
        ShadowCamera camera = shadowOf(capture.preview.camera);
        // An all-zero frame holds no code, so the page must stay unopened for 500 ms.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        assertFalse(pageOpens(500, () -> camera.invokePreviewCallback(blank)));
        byte[] qr = qrFrame("T1001");
        // The same frame is fed every round until decoding succeeds or 5 s pass.
        assertTrue(pageOpens(5000, () -> camera.invokePreviewCallback(qr)));
        assertEquals(URL + "?code=T1001&chargeMode=2", shadowOf(page).getNextStartedActivity().getStringExtra("path"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void typedCodeIsCheckedByTheServer() throws Exception {
        // Port 0 binds any free port; the real port is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/check", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Only the exact form body stakeNo=T1 passes; any other body gets status 1 with the
            // info text the app shows as a toast.
            byte[] out = ("stakeNo=T1".equals(form) ? "{\"status\":\"0\"}"
                    : "{\"status\":\"1\",\"info\":\"终端不存在\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        try {
            CaptureActivity capture = scancode(",\"requesturl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/check\"");
            capture.findViewById(R.id.bt_input).performClick();
            Intent toTyped = shadowOf(capture).getNextStartedActivity();
            assertEquals(ResultActivity.class.getName(), toTyped.getComponent().getClassName());
            // The typed-input screen must get the same jsonData extra as the capture screen.
            assertEquals(capture.getIntent().getStringExtra("jsonData"), toTyped.getStringExtra("jsonData"));
            ResultActivity typed = Robolectric.buildActivity(ResultActivity.class, toTyped).setup().get();
            EditText field = typed.findViewById(R.id.et_content);

            typed.commitClick(null);
            // An empty field is rejected with this toast.
            assertEquals("终端号为空", ShadowToast.getTextOfLatestToast());
            field.setText("T9");
            typed.commitClick(null);
            // The toast is polled because it appears only after the server's reply has been
            // handled.
            assertTrue(waitFor(5000, () -> { }, () -> "终端不存在".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(shadowOf(page).getNextStartedActivity());
            field.setText("T1");
            typed.commitClick(null);
            // The accepted code T1 must open the page within 5 s.
            assertTrue(pageOpens(5000, () -> { }));
            assertEquals(URL + "?code=T1&chargeMode=2", shadowOf(page).getNextStartedActivity().getStringExtra("path"));
        } finally {
            // stop(0) shuts the server down at once, even when an assertion failed.
            server.stop(0);
        }
    }
}
