/*
 * Starts the gallery, camera and crop screens with request codes 102, 101 and 103, which the
 * calling activity's onActivityResult must match. The camera and crop write to new time-named
 * files under the public DCIM folder. compressImage halves a bitmap until it fits MAX_SIZE, and
 * nv21ToBitmap turns a camera preview frame into a bitmap. The static uritempFile is overwritten
 * by each cropPicture call.
 */
package vue.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 取照片: 相册 (102), 系统相机 (101), 裁剪 (103), 压缩
 */
public class PhotoHelp {

    /** 裁剪后的图片 */
    public static Uri uritempFile;

    /** compressImage 的上限: 图片以 JPEG 质量 100 编码后的字节数 */
    public static final int MAX_SIZE = 200 * 1024;

    /**
     * 打开相册选图
     */
    public static void getPhotoForAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 102);
    }

    /**
     * 打开系统相机拍照, 返回照片保存的路径
     */
    public static String getPhotoForCamera(Activity activity) {
        File file = newPhotoFile("IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 101);
        // The camera writes to EXTRA_OUTPUT and returns no image, so the caller must keep this
        // path for the 101 result.
        return file.getAbsolutePath();
    }

    /**
     * 裁剪图片, 结果写到 uritempFile
     */
    public static void cropPicture(Activity activity, Uri uri) {
        uritempFile = Uri.fromFile(newPhotoFile("CROP_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop app writes to the file instead of
        // putting the bitmap into the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 103);
    }

    private static File newPhotoFile(String prefix) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        // Names made from the time in milliseconds keep successive photos apart.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 压缩图片: 宽高减半直到 JPEG (质量 100) 不超过 MAX_SIZE
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Each pass halves both sides, leaving about a quarter of the pixels. A 4000x3000 image
        // over the limit tries 2000x1500, then 1000x750.
        while (baos.size() > MAX_SIZE) {
            image = Bitmap.createScaledBitmap(image, image.getWidth() / 2, image.getHeight() / 2, true);
            // reset reuses the buffer, so size measures only the latest encoding.
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        return image;
    }

    /**
     * 相机预览帧 (NV21) 转成图片, 顺时针转 degrees 度
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int degrees) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // uvp starts at the interleaved V/U row that this pair of image rows shares, after the
            // frameSize Y bytes; j>>1 maps rows 0 and 1 to chroma row 0.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                // One V/U pair covers two neighbouring pixels, so new values are read only on even
                // columns.
                if ((i & 1) == 0) {
                    v = (nv21[uvp++] & 0xff) - 128;
                    u = (nv21[uvp++] & 0xff) - 128;
                }
                int r = clamp(y + 1634 * v), g = clamp(y - 833 * v - 400 * u), b = clamp(y + 2066 * u);
                // clamp keeps each channel in 0..262143, which is 18 bits. The shifts move bits 10
                // to 17 of r, g and b into the red, green and blue bytes, and alpha is fixed at
                // 0xff.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotation makes a new bitmap; at 90 or 270 degrees its width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143);
    }
}
