/*
 * Base class that only tracks a running flag. Subclasses call super.start and super.stop around
 * their own work, and the controller reads the final isRunning to decide whether a replaced job
 * must be stopped.
 */
package de.galrivio.sopas.scl.internal.refresh;

import de.galrivio.sopas.device.api.DAException;

/**
 * Superclass of SCL refresh jobs.
 */
abstract class RefreshJob {

    private boolean m_running;


    RefreshJob() {
        m_running = false;
    }

    void start() throws DAException {
        m_running = true;
    }

    void stop() throws DAException {
        m_running = false;
    }

    final boolean isRunning() {
        return m_running;
    }

    public String toString() {
        return isRunning()
            ? "running"
            : "not running";
    }

}
