/*
 * Shows one image file full screen: the presenter is built from the file passed in the launching
 * intent, and the presenter calls back into loadImage to draw it. Picasso decodes the image scaled
 * down to the display size. If that fails, the file and the same ImageView go to
 * ImageFallbackTask. Taps on the image are forwarded to the presenter.
 */
package com.galrivio.safetyassistant.presentation.fullscreenimage;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.BaseView;
import com.galrivio.safetyassistant.presentation.scanannotation.ImageFallbackTask;
import com.squareup.picasso.Callback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;

/**
 * View implementation of {@link FullScreenImageContract}
 */
public class FullScreenImageView
        extends BaseView<FullScreenImagePresenter>
        implements FullScreenImageContract
{
    private static final Logger LOG = LoggerFactory.getLogger(FullScreenImageView.class.getSimpleName());

    /**
     * Image display
     */
    @BindView(R.id.full_screen_image_imgContent) ImageView imgContent;

    private void onImageClick(View view)
    {
        presenter.onImageClicked();
    }

    @Override
    public void setupViews()
    {
        // The listener is set here rather than at field binding, so imgContent must already be
        // bound by the time setupViews runs.
        imgContent.setOnClickListener(view -> onImageClick(view));
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_full_screen_image;
    }

    @Override
    public FullScreenImagePresenter createPresenter()
    {
        // The extra is cast straight to File; if the intent carries no such extra, the presenter
        // receives null.
        File image = (File) getIntent().getSerializableExtra(IntentExtras.IMAGE_FILE);
        return new FullScreenImagePresenterImpl(this, image);
    }


    @Override
    public void loadImage(final File file)
    {
        // The display's pixel size caps the decoded bitmap, so a large photo is never decoded at
        // full resolution.
        DisplayMetrics outMetrics = new DisplayMetrics();
        @SuppressWarnings("ConstantConditions")
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        // RGB_565 uses two bytes per pixel instead of four. With centerInside, the image keeps its
        // aspect ratio and fits inside the screen: a 4000x3000 photo on a 1080x1920 screen scales
        // by min(1080/4000, 1920/3000) = 0.27 to 1080x810.
        SafetyAssistantApplication.getPicasso()
                .load(file)
                .placeholder(R.drawable.ic_photo_black_24px)
                .config(Bitmap.Config.RGB_565)
                .resize(outMetrics.widthPixels, outMetrics.heightPixels)
                .centerInside()
                .into(imgContent, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Success is logged only when debug logging is switched on in the
                        // application.
                        if (SafetyAssistantApplication.isDebugLogging()) LOG.debug("image " + file.getName() + " loaded");
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        LOG.error("image " + file.getName() + " NOT loaded. Using alternative method for low-memory devices", e);
                        // The file and the target view travel together as a Pair, so the task can
                        // draw into the same ImageView that Picasso failed to fill.
                        new ImageFallbackTask().execute(new Pair<>(file, imgContent));
                    }
                });
    }
}
