/*
 * Decodes QR codes from back-camera preview frames and hands the decoded text to the inherited
 * checkCode. Frames arrive in onPreviewFrame, and each accepted frame is decoded on a new
 * background thread. The result is then posted back to the UI thread, where the decoding and found
 * flags change. decoding keeps at most one decode running, found pauses scanning while a code is
 * being checked, and a delayed reset reopens scanning after two seconds. When scanGoOn is invoked,
 * the page closes.
 */
package com.android.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import com.dranetia.chd.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import vue.camera.CameraPreview;
import vue.mouble.BridgeBean;

/**
 * 扫码页: 从相机预览帧解出二维码 (终端号), 像手动输入一样交给 checkCode 校验并打开页面
 */
public class CaptureActivity extends ResultActivity implements Camera.PreviewCallback {

    CameraPreview preview;
    private boolean decoding;// 正在解一帧
    private boolean found;// 已扫到码, 等待校验
    /**
     * Runs the delayed reset of found on the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected int getLayout() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.bt_input).setOnClickListener(this);
        // The preview is built once here, but it is opened in onResume and closed in onPause, so
        // the camera is released whenever the page is not in front.
        preview = new CameraPreview(((SurfaceView) findViewById(R.id.sv_capture)).getHolder(),
                Camera.CameraInfo.CAMERA_FACING_BACK, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        preview.close();
    }

    /**
     * 在后台线程解码, 上一帧没解完时丢掉这一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Both flags are set and cleared only on the main thread, here and in the posted runnable,
        // so any frame that arrives while either is set is simply dropped.
        if (decoding || found) {
            return;
        }
        decoding = true;
        // The size is captured now so the decode thread uses the dimensions of this frame. The
        // crop below covers the whole frame (for example 1280×720 at offset 0,0) with no
        // horizontal flip.
        final int w = preview.width, h = preview.height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
                    text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (ReaderException e) {
                    // 这一帧没有二维码
                }
                final String code = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before any check so the next frame can be decoded, including
                        // when this frame held no code.
                        decoding = false;
                        // isFinishing keeps a late result from starting a check on a page that is
                        // already closing.
                        if (code != null && !found && !isFinishing()) {
                            found = true;
                            checkCode(code);
                            // 校验没通过时 2 秒后继续扫
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    found = false;
                                }
                            }, 2000);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 扫码结果已发出, 关闭扫码页
     */
    @Override
    public void scanGoOn(BridgeBean bean) {
        super.scanGoOn(bean);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_input) {// 手动输入终端号
            // Manual entry opens ResultActivity with the same jsonData extra and closes the
            // scanner, so going back from the input page does not return here.
            Intent intent = new Intent(mContext, ResultActivity.class);
            intent.putExtra("jsonData", getIntent().getStringExtra("jsonData"));
            startActivity(intent);
            finish();
            return;
        }
        // Any other click goes to ResultActivity's own handling.
        super.onClick(view);
    }
}
