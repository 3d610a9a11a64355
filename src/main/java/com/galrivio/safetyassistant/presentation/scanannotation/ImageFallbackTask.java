/*
 * Decodes an image file at reduced size off the main thread and puts it into an ImageView. A first
 * pass reads only the bounds, the loop picks the sample size from them, and a second pass decodes
 * the pixels with RGB_565. A failed read leaves the view as it was.
 */
package com.galrivio.safetyassistant.presentation.scanannotation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image that could not be loaded in full on a device low on memory: decodes it scaled
 * down by a power of two until it fits the screen, in 16 bits a pixel.
 */
public class ImageFallbackTask extends AsyncTask<Pair<File, ImageView>, Void, Bitmap> {

    private ImageView imageView;

    @SafeVarargs
    @Override
    protected final Bitmap doInBackground(Pair<File, ImageView>... images) {
        File file = images[0].first;
        // The view is kept in a field because onPostExecute, which runs on the main thread, needs
        // it. Only the first pair passed is used.
        imageView = images[0].second;
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        int sampleSize = 1;
        // Doubles the sample size until both scaled sides fit the screen, e.g. a 4000x3000 image
        // on a 1080x1920 screen: 4000/1 and 4000/2 are too wide, 4000/4=1000 and 3000/4=750 fit,
        // so 4.
        while (options.outWidth / sampleSize > metrics.widthPixels || options.outHeight / sampleSize > metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return decode(file, options);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // A read failure yields null, which onPostExecute skips.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
