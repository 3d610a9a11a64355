/*
 * Presenter contract for the full-screen image, adding an image-tap event.
 */
package com.galrivio.safetyassistant.presentation.fullscreenimage;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface FullScreenImagePresenter extends BasePresenter {

    void onImageClicked();
}
