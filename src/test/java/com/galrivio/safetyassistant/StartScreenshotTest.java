/*
 * Starts the app through the manifest's launcher activity, lays out and draws its first screen at
 * a fixed pixel size, and saves the result as a PNG. NavigationDrawerTest also uses launch() as
 * the first step of reaching the main screen.
 */
package com.galrivio.safetyassistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does (the manifest's launcher activity, with the manifest's
 * Application) and writes what its first screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshotTest {

    /**
     * The launcher's intent for the app, resolved from the manifest.
     */
    public static Activity launch() throws ClassNotFoundException {
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // so the component lookup below then fails with a NullPointerException.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity, so
        // the test stops here instead of building the wrong kind of object.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is already showing.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * The image is written only; nothing in the test compares it, so the test fails only if
     * launching, drawing or writing throws.
     */
    @Test
    public void start() throws Exception {
        // Uses the decor view so the system bars and window background drawn by the theme are in
        // the picture, not just the content layout.
        View view = launch().getWindow().getDecorView();
        // 720 x 1280 px is the 360dp x 640dp screen from @Config at xhdpi, where 1 dp is 2 px, so
        // the image covers exactly the configured screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // measure alone sets no bounds; layout gives every child its position, without which draw
        // would paint at size zero.
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory and the file is replaced on each run; the
        // target directory must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
