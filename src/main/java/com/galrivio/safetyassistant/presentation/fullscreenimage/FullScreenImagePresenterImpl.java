/*
 * Shows the file given at construction and closes the screen on any tap on the image.
 */
package com.galrivio.safetyassistant.presentation.fullscreenimage;

import java.io.File;

/**
 * Shows the image; a tap on it closes the screen.
 */
public class FullScreenImagePresenterImpl implements FullScreenImagePresenter {

    private final FullScreenImageContract view;
    private final File image;

    public FullScreenImagePresenterImpl(FullScreenImageContract view, File image) {
        this.view = view;
        this.image = image;
    }

    @Override
    public void onViewCreated() {
        // With no file there is nothing to load, so the screen closes at once and loadImage is
        // never called.
        if (image == null) {
            view.finish();
            return;
        }
        view.loadImage(image);
    }

    @Override
    public void onImageClicked() {
        view.finish();
    }
}
