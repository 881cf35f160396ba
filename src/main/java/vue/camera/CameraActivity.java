/*
 * When the shutter is pressed, the most recent preview frame is saved as a JPEG in the app's
 * external pictures folder. Every frame overwrites frame, so the saved image is whatever arrived
 * last before the click. CameraPreview supplies the size and orientation used to convert it. The
 * file path goes back through the result extra, and the page closes.
 */
package vue.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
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
public class CameraActivity extends Activity implements Camera.PreviewCallback, View.OnClickListener {

    CameraPreview preview;
    private byte[] frame;// 最近的预览帧

    public static void navToCamera(Activity activity) {
        // Callers match the result by request code 19 in onActivityResult.
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), 19);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        preview = new CameraPreview(((SurfaceView) findViewById(R.id.sv_camera)).getHolder(),
                Camera.CameraInfo.CAMERA_FACING_BACK, this);
        findViewById(R.id.bt_shutter).setOnClickListener(this);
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

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Runs for every frame, and only the reference is kept.
        frame = data;
    }

    @Override
    public void onClick(View v) {
        if (frame == null) {// 还没有画面
            return;
        }
        Bitmap bitmap = PhotoHelp.nv21ToBitmap(frame, preview.width, preview.height, preview.orientation);
        // A millisecond timestamp in the name keeps repeated shots from overwriting each other.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On failure the page stays open, so the shutter can be pressed again.
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
