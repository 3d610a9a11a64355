package de.galrivio.sopas.device.api;

/**
 * A listener notified about the progress of a job.
 * 
 */
public abstract class DAProgressListener {
    /**
     * The job state has changed its progress.
     * 
     * @param current
     *            current progress
     * @param total
     *            expected total value
     */
    public void progress(final int current, final int total) {
        // empty standard implementation
    }
}
