/*
 * Checks the page's getphoto message end to end: a picture comes from AlbumProvider, optionally
 * through a crop step, or from the app's CameraActivity, and the page's answer is decoded back
 * into a Bitmap to check its size or colours. No other app runs under Robolectric, so each started
 * activity's result is handed back by hand with receiveResult, and answers are polled because they
 * arrive after the call returns. PhotoHelp.compressImage is also checked on its own.
 */
package vue.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import com.dranetia.chd.android.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import vue.activity.Activity_WebJS;
import vue.activity.PageBridge;
import vue.application.MyApplication;
import vue.tools.PhotoHelp;

/** "getphoto" gives the page a picture's base64, from the album or the app's own camera. */
@RunWith(RobolectricTestRunner.class)
public class GetPhotoTest {
    private Activity_WebJS page;

    @Before
    public void setUp() {
        MyApplication.getInstance().isStartAppUp = false;
        page = PageBridge.start(null).get();
    }

    private List<String> awaitAnswers(int n) throws InterruptedException {
        // Polls up to 1000 × 20 ms, about 20 s, and returns whatever has arrived, so too few
        // answers fail at the caller's get.
        for (int i = 0; i < 1000 && PageBridge.answers(page).size() < n; i++) Thread.sleep(20);
        return PageBridge.answers(page);
    }

    private static Bitmap picture(String answer) throws Exception {
        // The answer is a JSON string; nextValue strips its quotes, leaving base64 that decodes to
        // JPEG bytes.
        byte[] jpeg = Base64.decode((String) new JSONTokener(answer).nextValue(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static File jpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** An album app's provider: it serves each picture through openFile, as a phone's media store does. */
    public static class AlbumProvider extends ContentProvider {
        /**
         * This field is static because Robolectric creates the provider itself; it is set before
         * the provider is registered.
         */
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri is ignored, so every uri under the authority serves the same file.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ShadowActivity.IntentForResult pick(String croptype, Uri photo) {
        PageBridge.call(page, "{\"type\":\"getphoto\",\"phototype\":\"1\",\"croptype\":\"" + croptype + "\"}");
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The album pick is started for result with code 102, and the picked uri is returned with
        // RESULT_OK.
        assertEquals(102, pick.requestCode);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        return shadowOf(page).getNextStartedActivityForResult();
    }

    @Test
    public void albumPictureReachesThePageCroppedOrNot() throws Exception {
        AlbumProvider.picture = jpeg(File.createTempFile("album", ".jpg"), 40, 30);
        Robolectric.setupContentProvider(AlbumProvider.class, "media");
        Uri photo = Uri.parse("content://media/external/images/media/1");
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        pick("1", photo);// getphoto asks again for the camera, denied once
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // croptype 1 skips cropping: the 40 × 30 picture comes back 40 wide.
        assertEquals(40, picture(awaitAnswers(1).get(0)).getWidth());

        ShadowActivity.IntentForResult crop = pick("0", photo);
        // croptype 0 starts a crop with code 103 on the picked uri, writing to the EXTRA_OUTPUT
        // uri.
        assertEquals(103, crop.requestCode);
        assertEquals(photo, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()), 20, 20);// the crop app writes its output
        // The crop returns an empty intent; the page reads the output file, so this answer is 20
        // wide.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(20, picture(awaitAnswers(2).get(1)).getWidth());
    }

    @Test
    public void appCameraShutterGivesThePageThePreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PageBridge.call(page, "{\"type\":\"getphoto\",\"phototype\":\"3\"}");
        ShadowActivity.IntentForResult toCamera = shadowOf(page).getNextStartedActivityForResult();
        // phototype 3 opens the app's CameraActivity for result with code 19.
        assertEquals(19, toCamera.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        byte[] frame = new byte[640 * 480 * 3 / 2];// Y 0 on the left half, 255 on the right
        for (int y = 0; y < 480; y++) Arrays.fill(frame, y * 640 + 320, y * 640 + 640, (byte) 255);
        // From byte 640 × 480 = 307200 to the end at 460800 lie the chroma bytes; at 128 they
        // carry no colour, so each pixel's red follows its luma: near 0 on the left, near 255 on
        // the right.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        shadowOf(camera.preview.camera).invokePreviewCallback(frame);
        camera.findViewById(R.id.bt_shutter).performClick();

        // The shutter's result is copied to the page by hand, as Robolectric does not pass it
        // between the two activities.
        shadowOf(page).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Bitmap got = picture(awaitAnswers(1).get(0));
        assertEquals(640, got.getWidth());
        // x 100 and 540 lie in the two halves of row 240; the thresholds leave room for JPEG
        // error.
        assertTrue(Color.red(got.getPixel(100, 240)) < 40 && Color.red(got.getPixel(540, 240)) > 215);
    }

    @Test
    public void compressImageHalvesALargePictureUntilUnderTheLimit() {
        int[] noise = new int[1200 * 1200];
        Random random = new Random(1);
        // Opaque random pixels from a fixed seed repeat on every run and leave JPEG little to
        // shrink.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt();
        Bitmap large = Bitmap.createBitmap(noise, 1200, 1200, Bitmap.Config.ARGB_8888);
        Bitmap small = PhotoHelp.compressImage(large);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The result is measured at quality 100, so the limit must hold through size alone.
        small.compress(Bitmap.CompressFormat.JPEG, 100, out);
        assertTrue(out.size() <= PhotoHelp.MAX_SIZE);
        assertEquals(small.getWidth(), small.getHeight());
        Bitmap little = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // A picture small enough comes back as the same object, not a copy.
        assertSame(little, PhotoHelp.compressImage(little));
    }
}
