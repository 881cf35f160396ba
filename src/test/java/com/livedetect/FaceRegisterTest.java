/*
 * Runs the page's "faceregister" call end to end. setUp makes the bridge call, catches the started
 * activity with request code 0 and builds LiveDetectActivity from that intent; frames feeds
 * preview frames through the shadow camera; answer hands the activity's result back to the page
 * and reads the page's last bridge reply as JSON. One test feeds face frames until the activity
 * finishes, the other feeds empty frames and lets the clock run out.
 */
package com.livedetect;

import static com.dravelin.liveness.FaceLiveDetectorTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.dranetia.chd.android.R;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vue.activity.Activity_WebJS;
import vue.activity.PageBridge;
import vue.application.MyApplication;

/** "faceregister" answers the page with the liveness check's result. */
@RunWith(RobolectricTestRunner.class)
public class FaceRegisterTest {
    private Activity_WebJS page;
    private ShadowActivity.IntentForResult toLive;
    private LiveDetectActivity live;

    @Before
    public void setUp() {
        // Set false before the page is built, the state StartAppTest finds once the start-up check
        // has run.
        MyApplication.getInstance().isStartAppUp = false;
        page = PageBridge.start(null).get();
        PageBridge.call(page, "{\"type\":\"faceregister\"}");
        toLive = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(0, toLive.requestCode);
        live = Robolectric.buildActivity(LiveDetectActivity.class, toLive.intent).setup().get();
    }

    private void frames(byte[] frame, int count) throws InterruptedException {
        // Stops as soon as the activity finishes, so the count is only an upper bound; the 5 ms
        // sleep gives the detector's workers time between frames.
        for (int i = 0; i < count && !live.isFinishing(); i++) {
            shadowOf(live.preview.camera).invokePreviewCallback(frame);
            Thread.sleep(5);
        }
    }

    /** What the page got once LiveDetectActivity answered. */
    private JSONObject answer() throws Exception {
        // Delivers to the page the result code and intent that LiveDetectActivity set, as the
        // system would on return.
        shadowOf(page).receiveResult(toLive.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        List<String> answers = PageBridge.answers(page);
        // answers lists every reply so far, so the last is this call's.
        return new JSONObject(answers.get(answers.size() - 1));
    }

    @Test
    public void passingFramesAnswerOneWithThePicture() throws Exception {
        frames(frame(true), 500);
        assertTrue(live.isFinishing());
        JSONObject answer = answer();
        assertEquals("1", answer.getString("result"));
        byte[] jpeg = Base64.decode(answer.getString("imagestr"), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // In the frame, (320,300) lies in the face at about 150 + 180/3 = 210, and (20,20) is
        // ground at 40.
        assertTrue(Color.red(picture.getPixel(320, 300)) > 150 && Color.red(picture.getPixel(20, 20)) < 80);// face, ground
    }

    @Test
    public void noFaceUntilTheTimeRunsOutAnswersZero() throws Exception {
        frames(frame(false), 20);
        // The prompt is already shown after 20 empty frames, before any timeout.
        assertEquals("无人脸", ((TextView) live.findViewById(R.id.tv_prompt)).getText().toString());
        assertFalse(live.isFinishing());
        // Moves the main looper's clock 8 seconds ahead so the activity's delayed work runs and
        // finishes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(live.isFinishing());
        JSONObject answer = answer();
        assertEquals("0", answer.getString("result"));
        // A failed check still sends imagestr, as an empty string.
        assertEquals("", answer.getString("imagestr"));
    }
}
