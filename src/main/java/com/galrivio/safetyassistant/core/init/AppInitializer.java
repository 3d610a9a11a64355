package com.galrivio.safetyassistant.core.init;

import android.app.Application;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Prepares what the screens need before the first one opens.
 */
@Singleton
public class AppInitializer {

    @Inject
    public AppInitializer() {
    }

    public void initialize(Application application) {
    }
}
