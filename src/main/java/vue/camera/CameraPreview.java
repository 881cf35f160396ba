/*
 * Owns one Camera for a SurfaceView and starts the preview only once both the camera is open and
 * the surface exists, whichever happens second. open and close follow the host page's resume and
 * pause, while the SurfaceHolder callbacks track hasSurface. Callers read width, height and
 * orientation after open.
 */
package vue.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机预览: open 打开朝向 facing 的相机, 设好方向和预览回调, 有了 surface 就开始预览; close 释放相机
 */
public class CameraPreview implements SurfaceHolder.Callback {

    public Camera camera;
    public int orientation;// 照片需要转的角度
    /**
     * Preview frame size in pixels from the camera's current parameters; it is valid after open.
     */
    public int width, height;
    private final SurfaceHolder holder;
    private final int facing;
    private final Camera.PreviewCallback callback;
    private boolean hasSurface;

    public CameraPreview(SurfaceHolder holder, int facing, Camera.PreviewCallback callback) {
        this.holder = holder;
        this.facing = facing;
        this.callback = callback;
        holder.addCallback(this);
    }

    public void open() {
        // If no camera has the requested facing, id stays 0 and orientation keeps its previous
        // value.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                orientation = info.orientation;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        // 前置相机的画面是镜像的
        camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - orientation) % 360 : orientation);
        camera.setPreviewCallback(callback);
        startPreview();
    }

    public void close() {
        // The callback is detached first, so no frame is delivered while the camera stops. close
        // needs a preceding open, since camera is used without a null check.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        if (camera == null || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }
}
