/*
 * Robolectric tests for showing a scan photo full screen. The first test writes a small JPEG into
 * the app's files directory and stores it as a scan through ScanAnnotationViewTest's helpers. It
 * then taps the photo's preview on the annotation screen, checks the started intent carries the
 * file, and starts FullScreenImageView with that intent. It waits for the image to load and checks
 * that a tap finishes the screen. The second test runs ImageFallbackTask directly on a large JPEG
 * and checks the size of the bitmap it decodes. Native graphics mode makes Bitmap encoding and
 * decoding run on real native graphics.
 */
package com.galrivio.safetyassistant.presentation.fullscreenimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.scanannotation.ImageFallbackTask;
import com.galrivio.safetyassistant.presentation.scanannotation.ScanAnnotationView;
import com.galrivio.safetyassistant.presentation.scanannotation.ScanAnnotationViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenImageViewTest {

    @Test
    public void showsATappedPreviewFullScreenUntilTapped() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40×30 bitmap at JPEG quality 90 keeps the file small, so the normal loading path
            // handles it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The stored scan holds this single photo, so the pager built below has one preview.
        String docId = ScanAnnotationViewTest.store(List.of(photo.getPath()));
        ScanAnnotationView annotation = ScanAnnotationViewTest.open(docId);
        ViewPager previews = annotation.findViewById(R.id.annotate_images);
        // With only one page there is one preview image view, and findViewById on the pager
        // reaches it.
        previews.findViewById(R.id.pager_item_preview_img).performClick();
        Intent intent = shadowOf(annotation).getNextStartedActivity();
        assertEquals(photo, intent.getSerializableExtra(IntentExtras.IMAGE_FILE));

        FullScreenImageView view = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
        ImageView image = view.findViewById(R.id.full_screen_image_imgContent);
        // The loop polls for at most 100 rounds, about 5 s of real sleep and 25 s of simulated
        // clock, and stops as soon as the view holds a BitmapDrawable. A placeholder of any other
        // drawable type keeps it waiting.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            // The real sleep gives background loading threads time to run, which idling the looper
            // alone does not.
            Thread.sleep(50);
            // Picasso hands its results on in batches after a delay of the (paused) system clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The drawable's string is the failure message, so a failing run shows what was displayed
        // instead.
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void lowMemoryFallbackDecodesTheImageScaledDownToTheScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "large.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 3000×2000 pixels is far larger than the test screen, so the fallback has to scale
            // down.
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        // The target view is attached to no activity; the task gets the file and the view as one
        // Pair.
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        new ImageFallbackTask().execute(new Pair<>(photo, image));
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            // Idling runs whatever the task posts to the main thread, including setting the
            // drawable.
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        DisplayMetrics screen = image.getResources().getDisplayMetrics();
        // The bitmap must fit inside the screen in both dimensions.
        assertTrue(bitmap.getWidth() <= screen.widthPixels && bitmap.getHeight() <= screen.heightPixels);
        // At least one side must exceed half the screen's, so it is not shrunk further than
        // needed. On a 480×800 screen, 480×320 passes, but 240×160 fails here.
        assertTrue(bitmap.getWidth() * 2 > screen.widthPixels || bitmap.getHeight() * 2 > screen.heightPixels);
    }
}
