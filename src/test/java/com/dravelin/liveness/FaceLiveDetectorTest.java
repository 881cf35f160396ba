/*
 * Drives FaceLiveDetector with synthetic NV21 frames and checks that each detect call reports on
 * earlier frames, not on the one it was given. frame draws the image; detect sets the reported
 * fields to -1, calls the detector and waits while busy is set, so each assertion sees only what
 * that call filled in. The same result and marks objects are reused for every call, and
 * resetWithMode is checked to clear the pending frames and the passed flag.
 */
package com.dravelin.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravelin.facedetectv1small.FaceDetect;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FaceLiveDetector's results come late, and resetWithMode starts over, passed included. */
@RunWith(RobolectricTestRunner.class)
public class FaceLiveDetectorTest {
    private final FaceLiveDetector detector = new FaceLiveDetector();
    private final FaceLiveDetector.LiveResult result = new FaceLiveDetector.LiveResult();
    private final FaceDetect.b[] marks = new FaceDetect.b[10];

    /** A 640x480 NV21 frame: a shaded bright face with two dark eyes on a dark ground, or the ground alone. */
    public static byte[] frame(boolean face) {
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane: 640*480
        // = 307200 luma bytes plus 153600, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 40);
        // 128 in every chroma byte means no colour, so the image is grey levels only.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 120; face && y < 360; y++) {
            for (int x = 220; x < 420; x++) {
                // The eyes are two 30x12 boxes at rows 190 to 201, columns 260 to 289 and 350 to
                // 379.
                boolean eye = y >= 190 && y < 202 && (x >= 260 && x < 290 || x >= 350 && x < 380);
                // Face brightness climbs from 150 at row 120 to 150 + 239/3 = 229 at row 359,
                // shading the face from top to bottom.
                frame[y * 640 + x] = (byte) (eye ? 20 : 150 + (y - 120) / 3);
            }
        }
        return frame;
    }

    /** One detect call, waiting for its workers; -1 means nothing was reported. */
    private void detect(byte[] frame) throws InterruptedException {
        result.frameStatus = -1;
        result.faceCount = -1;
        detector.detect(frame, result, marks, null);
        // Polls busy at most 1000 times, 2 ms apart, about two seconds; nothing asserts that busy
        // cleared.
        for (int i = 0; i < 1000 && detector.busy; i++) Thread.sleep(2);
    }

    @Test
    public void resultsComeLateAndResetStartsOver() throws Exception {
        // marks goes to every detect call, so each slot holds an object before the first one.
        for (int i = 0; i < marks.length; i++) marks[i] = new FaceDetect.b();
        assertEquals(0, detector.init(RuntimeEnvironment.getApplication(), new FaceLiveDetector.CameraConfig(), new int[]{0}));
        byte[] none = frame(false), face = frame(true);

        detect(none);
        assertEquals(-1, result.frameStatus);// first call: nothing yet
        detect(face);
        // The second call reports the empty first frame's face count, one call late.
        assertEquals(0, result.faceCount);// faces of the frame before
        detect(face);
        assertEquals(1, result.faceCount);
        // On the third call the face count comes from the first face frame, while the status lags
        // a call further.
        assertEquals(5, result.frameStatus);// liveness two frames back: no face
        detect(face);
        // By the fourth call the liveness of the first face frame arrives: status 2 with passed
        // set.
        assertEquals(2, result.frameStatus);
        assertTrue(result.passed);

        // resetWithMode returns 0 and drops the pending frames, so the next call reports nothing
        // again (-1).
        assertEquals(0, detector.resetWithMode(new int[]{1}));
        detect(none);
        assertEquals(-1, result.frameStatus);
        detect(none);
        detect(none);
        assertEquals(5, result.frameStatus);
        assertEquals(0, result.faceCount);
        // passed is not carried over from the check before the reset.
        assertFalse(result.passed);// the new check has not passed yet
    }
}
