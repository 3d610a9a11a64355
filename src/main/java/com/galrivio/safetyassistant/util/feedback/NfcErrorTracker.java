package com.galrivio.safetyassistant.util.feedback;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Counts the failed attempts to read a tag until one succeeds.
 */
@Singleton
public class NfcErrorTracker {

    private static final Logger LOG = LoggerFactory.getLogger(NfcErrorTracker.class.getSimpleName());

    private int errorCount;

    @Inject
    public NfcErrorTracker() {
    }

    public synchronized void trackError() {
        errorCount++;
    }

    /**
     * A read succeeded on the given screen: the count starts again.
     */
    public synchronized void release(Activity activity) {
        LOG.info("Tag read on " + activity.getClass().getSimpleName() + " after " + errorCount + " failed attempts");
        errorCount = 0;
    }
}
