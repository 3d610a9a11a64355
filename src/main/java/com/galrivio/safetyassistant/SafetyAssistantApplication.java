/*
 * Holds process-wide state for the app: the application context, a lazily built Picasso instance
 * and a debug-logging flag that is persisted in SharedPreferences. onCreate stores the context
 * first, then restores the logging flag, injects dependencies, runs the app initializer and
 * finally sets up debug settings. The static accessors that read appContext only work once
 * onCreate has run.
 */
package com.galrivio.safetyassistant;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.galrivio.safetyassistant.core.PreferenceConstants;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.init.AppInitializer;
import com.galrivio.safetyassistant.presentation.debug.DebugSettings;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import javax.inject.Inject;

public class SafetyAssistantApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Boolean debugOverride;

    @SuppressLint("StaticFieldLeak")
    private static Picasso picasso;
    private static boolean debugLogging;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null if called before onCreate has stored the context. On Android N and later it
     * takes the first entry of the configuration's locale list; older versions have only the
     * single legacy locale field.
     */
    public static Locale getLocale() {
        if (appContext == null) return null;

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = appContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = appContext.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * The first call builds the instance from the application context and later calls reuse it, so
     * the first call must come after onCreate.
     */
    public static Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(getAppContext()).build();
        }

        return picasso;
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    /**
     * A null override counts as false.
     */
    public static boolean isDebugOverride() {
        return debugOverride != null ? debugOverride : false;
    }

    @Inject
    AppInitializer appInitializer;

    /**
     * Updates the in-memory flag and writes it with apply, which persists asynchronously, so
     * onCreate can restore it on the next launch. appContext must already be set.
     */
    public static void setDebugLogging(boolean newDebugLoggingState) {
        debugLogging = newDebugLoggingState;

        SharedPreferences sp = appContext.getSharedPreferences(PreferenceConstants.PREFERENCES_TYPE_DEBUG, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PreferenceConstants.PREFERENCES_KEY_DEBUG_LOGGING, newDebugLoggingState);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // The flag is restored before injection and initialization so that code run by them sees
        // the stored value; it is false when nothing has been saved yet.
        SharedPreferences sp = appContext.getSharedPreferences(PreferenceConstants.PREFERENCES_TYPE_DEBUG, MODE_PRIVATE);
        debugLogging = sp.getBoolean(PreferenceConstants.PREFERENCES_KEY_DEBUG_LOGGING, false);

        // This must come before the next call, because appInitializer is only filled in by this
        // injection.
        AppComponent.getInstance().inject(this);

        appInitializer.initialize(this);

        DebugSettings.init(appContext);
    }
}
