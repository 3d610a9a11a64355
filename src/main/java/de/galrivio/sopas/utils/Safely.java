package de.galrivio.sopas.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes resources in finally blocks without masking the original exception.
 */
public final class Safely {

    private Safely() {
    }

    /**
     * Closes the given resource; null is ignored and an IOException while closing is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do, the resource is gone either way
        }
    }
}
