package com.galrivio.safetyassistant.presentation.fullscreenimage;

import java.io.File;

/**
 * One image on the whole screen.
 */
public interface FullScreenImageContract {

    void loadImage(File file);

    void finish();
}
