/*
 * The comprehensive_set bundle decides which actions are required, and each preview frame is fed
 * to FaceLiveDetector. The detector is initialized on the first onResume with the preview size and
 * the first action. Each reported pass advances current, resets the detector to the next action
 * and restarts the per-action timer. A timeout, a failed init or the last pass all end in
 * finishWith, which sets done so later frames are ignored.
 */
package com.livedetect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dranetia.chd.android.R;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.LiveDetect;
import com.dravelin.liveness.FaceLiveDetector;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vue.camera.CameraPreview;
import vue.tools.PhotoHelp;

/**
 * 活体检测页: 前置相机预览, 依次检测选出的动作, 每个动作限时 singleActionDectTime 秒.
 * 返回 RESULT_OK 和 bundle "result": check_pass, 通过时 pic_result 为通过那一帧的 JPEG.
 */
public class LiveDetectActivity extends Activity implements Camera.PreviewCallback {

    CameraPreview preview;
    private TextView tv_prompt;

    private int[] actions;// 要做的动作 (LiveDetect.d 的序号)
    private int current;// 当前动作
    private long actionTime;// 每个动作的时限, 毫秒
    private ToneGenerator tone;
    private final FaceLiveDetector detector = new FaceLiveDetector();
    private final FaceLiveDetector.LiveResult result = new FaceLiveDetector.LiveResult();
    /**
     * Both ten-entry arrays are allocated once and passed to detect on every frame, so frames do
     * not allocate them.
     */
    private final FaceDetect.b[] marks = new FaceDetect.b[10];
    private final PointF[] points = new PointF[10];
    private boolean started;
    private boolean done;
    private int reports;// 当前动作开始后收到的结果数
    private final Handler handler = new Handler();
    /**
     * Fires when one action's time runs out, and it fails the whole check.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWith(false, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detect);
        tv_prompt = findViewById(R.id.tv_prompt);
        preview = new CameraPreview(((SurfaceView) findViewById(R.id.sv_live)).getHolder(),
                Camera.CameraInfo.CAMERA_FACING_FRONT, this);
        for (int i = 0; i < marks.length; i++) {
            marks[i] = new FaceDetect.b();
        }
        Bundle set = getIntent().getBundleExtra("comprehensive_set");
        List<Integer> all = new ArrayList<>();
        // Each character is one single-digit action index, so "031" gives 0, 3, 1.
        for (char c : set.getString("actions").toCharArray()) {
            all.add(c - '0');
        }
        // Shuffling before truncation makes the selection random, not only the order.
        if (set.getBoolean("isRandomable")) {
            Collections.shuffle(all);
        }
        // The count is capped by the number of listed actions: selectActionsNum "5" with "031"
        // keeps 3 actions. Without shuffling, the first ones are kept in listed order.
        actions = new int[Math.min(Integer.parseInt(set.getString("selectActionsNum")), all.size())];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = all.get(i);
        }
        // Converts seconds to milliseconds; the long literal keeps the product in long range.
        actionTime = Integer.parseInt(set.getString("singleActionDectTime")) * 1000L;
        if (set.getBoolean("openSound")) {
            // Volume 80 on ToneGenerator's 0 to 100 scale.
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened first so preview.width and height hold the real preview size for
        // the detector config.
        preview.open();
        // started stops re-initialization on later resumes. The timeout is not removed in onPause,
        // so it keeps running while the page is paused.
        if (!started) {
            started = true;
            FaceLiveDetector.CameraConfig config = new FaceLiveDetector.CameraConfig();
            config.width = preview.width;
            config.height = preview.height;
            // A nonzero return from init ends the check as failed.
            if (detector.init(this, config, new int[]{actions[0]}) != 0) {
                finishWith(false, null);
                return;
            }
            startAction();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.close();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        if (tone != null) {
            tone.release();
        }
        super.onDestroy();
    }

    /**
     * 开始当前动作: 提示动作, 重新计时
     */
    private void startAction() {
        reports = 0;
        LiveDetect.d mode = LiveDetect.d.values()[actions[current]];
        // ShakeHead uses prompt entry 9 and NodHead entry 7; every other action shows entry 10.
        tv_prompt.setText(FaceLiveDetector.prompts[mode == LiveDetect.d.ShakeHead ? 9 : mode == LiveDetect.d.NodHead ? 7 : 10]);
        // Removing before posting leaves only one pending timeout, so the new action gets its full
        // time.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, actionTime);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done) {
            return;
        }
        // Reset to -1 before each call, so a frame on which detect leaves the status alone counts
        // as no new result.
        result.frameStatus = -1;
        detector.detect(data, result, marks, points);
        // 没有新结果; 动作开始后的第一个结果还是上一个动作的帧
        if (result.frameStatus < 0 || ++reports < 2) {
            return;
        }
        // frameStatus is also the index into FaceLiveDetector.prompts, so every reported state is
        // shown as text.
        tv_prompt.setText(FaceLiveDetector.prompts[result.frameStatus]);
        // Only statuses 2 and 11 count as a completed action; any other status just updates the
        // prompt.
        if (result.frameStatus != 2 && result.frameStatus != 11) {
            return;
        }
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        // When current reaches actions.length (for example 3 of 3), the passing frame itself
        // becomes the result picture.
        if (++current < actions.length) {
            // The detector is reset to the single next action instead of being initialized again
            // with the camera config.
            detector.resetWithMode(new int[]{actions[current]});
            startAction();
        } else {
            finishWith(true, toJpeg(data));
        }
    }

    private byte[] toJpeg(byte[] frame) {
        // Uses the preview size and orientation that CameraPreview recorded when the camera
        // opened.
        Bitmap bitmap = PhotoHelp.nv21ToBitmap(frame, preview.width, preview.height, preview.orientation);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void finishWith(boolean pass, byte[] picture) {
        // done is set first, so any frame delivered before finish takes effect is ignored.
        done = true;
        handler.removeCallbacks(timeout);
        Bundle bundle = new Bundle();
        bundle.putBoolean("check_pass", pass);
        if (picture != null) {
            bundle.putByteArray("pic_result", picture);
        }
        Intent intent = new Intent();
        intent.putExtra("result", bundle);
        // A failure is also returned with RESULT_OK, so the caller tells pass from fail only by
        // check_pass.
        setResult(RESULT_OK, intent);
        finish();
    }
}
