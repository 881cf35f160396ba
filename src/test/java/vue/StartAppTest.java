/*
 * Launches the app as the system would and checks the first screen. It resolves the launch intent
 * from the package manager, loads the named activity class, runs it through setup and idles the
 * main looper so posted work completes. It then checks the page's views, the WebView's loaded URL
 * and mixed-content setting, and the running loading dialog. Finally it draws the page window and
 * the dialog into one bitmap and writes it as a PNG; native graphics mode is what makes draw
 * produce real pixels.
 */
package vue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dranetia.chd.android.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vue.application.Contants;
import vue.application.MyApplication;

/**
 * Starts the app as Android does: MyApplication, then the launcher activity that the manifest names,
 * and saves the first screen to target/first-screen.png. Extras for the launch may be given as
 * -Dapp.path=... and -Dapp.isnativetop=1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsAtTheLauncherPageAndLoadsTheWebApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric has already created the manifest's application class, and it is the same
        // object as the singleton.
        assertSame(app, MyApplication.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String path = System.getProperty("app.path");
        String isnativetop = System.getProperty("app.isnativetop");
        // Extras are added only when the system property is set, so a plain run launches with
        // none.
        if (path != null) launch.putExtra("path", path);
        if (isnativetop != null) launch.putExtra("isnativetop", isnativetop);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity page = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MyApplication.getInstance().isStartAppUp); // the version check ran once
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_content).getVisibility());
        // The native title bar shows only when isnativetop is exactly "1"; anything else, or none,
        // leaves it gone.
        assertEquals("1".equals(isnativetop) ? View.VISIBLE : View.GONE,
                page.findViewById(R.id.base_title).getVisibility());
        ViewGroup root = page.findViewById(R.id.rl_root);
        // At this point the WebView is rl_root's last child.
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        // Without app.path the page loads Contants.URL_Host.
        assertEquals(path != null ? path : Contants.URL_Host, shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        ImageView spinner = loading.findViewById(R.id.iv_loading);
        assertTrue(((AnimationDrawable) spinner.getBackground()).isRunning());

        View screen = page.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        View dialog = loading.getWindow().getDecorView();
        // The dialog window's width attribute is used for both sides, so it is drawn as a square.
        int size = loading.getWindow().getAttributes().width;
        // The dialog has its own window, apart from the page's decor view, so it is measured and
        // laid out here by hand before being drawn onto the same canvas.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, size, size);
        // Centres the dialog: on a 1080x1920 screen with size 300 the offset is (390, 810).
        canvas.translate((picture.getWidth() - size) / 2f, (picture.getHeight() - size) / 2f);
        dialog.draw(canvas);
        File out = new File("target/first-screen.png");
        // Creates target/ if missing; the path is relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
