package de.galrivio.sopas.scl;

/**
 * Subclasses must implement progress(int); progress(int, int) does nothing unless overridden.
 */
public abstract class ProgressListener {
    /**
     * 
     * @param per100
     *            The progress per 100%.
     */
    abstract public void progress(int per100);

    /**
     * 
     * @param current
     *            Current progress state.
     * @param max
     *            maximum progress state.
     */
    public void progress(int current, int max) {
    }

}
