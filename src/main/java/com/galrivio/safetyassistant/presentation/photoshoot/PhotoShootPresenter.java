package com.galrivio.safetyassistant.presentation.photoshoot;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface PhotoShootPresenter extends BasePresenter {

    /**
     * Starts the camera once the permissions are granted.
     */
    void startPhotoShoot();
}
