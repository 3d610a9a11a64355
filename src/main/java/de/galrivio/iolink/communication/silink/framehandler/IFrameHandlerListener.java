package de.galrivio.iolink.communication.silink.framehandler;

/**
 * The frame handler (cycle) listener interface
 * 
 */
public interface IFrameHandlerListener {

    /**
     * Fired if there are new process in data.
     * <p>
     * Note this means just the handler has internally a new set of data, on <tt>getProcessIn</tt>
     * data will perhaps unchanged but there was a new request within the last cycle interval.
     */
    void onNewProcessIn();

    /**
     * Called on state change of cycle (started or stopped).
     * <p>
     * If this happens <tt>isCycleRunning()</tt> will returns the new state.
     */
    void onCycleStateChanged();

    /** Fired if a event is transferred from driver. */
    void onEventAvailable();

}
