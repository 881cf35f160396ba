package vue.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dranetia.chd.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vue.tools.PhotoHelp;

/**
 * 应用内相机: 显示预览, 快门把当前预览帧存成 JPEG, 以 "result" 返回其路径 (请求码 19)
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {

    Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private int orientation;// 照片需要转的角度
    private int width, height;
    private byte[] frame;// 最近的预览帧

    public static void navToCamera(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), 19);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        holder = ((SurfaceView) findViewById(R.id.sv_camera)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.bt_shutter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                orientation = info.orientation;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Size size = camera.getParameters().getPreviewSize();
        width = size.width;
        height = size.height;
        camera.setDisplayOrientation(orientation);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        frame = data;
    }

    @Override
    public void onClick(View v) {
        if (frame == null) {// 还没有画面
            return;
        }
        Bitmap bitmap = PhotoHelp.nv21ToBitmap(frame, width, height, orientation);
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
