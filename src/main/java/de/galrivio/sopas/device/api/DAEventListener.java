package de.galrivio.sopas.device.api;

/**
 * A listener to be attached to a event. It specifies the empty methods which
 * every super listener can overwrite to handle only a few of them.
 * 
 */
public abstract class DAEventListener extends DACidItemListener {
	

    /**
     * Fired if an event has occurred.
     * 
     * @param event
     *            The event which occurred.
     * @param eventData
     *            Encapsulation of the event data packet.
     */
    public void eventReceived(final IDAEvent event, final IDANode eventData) {
        // empty standard implementation
    }
    
    
    /**
     * Fired if the replay flag of an event has changed.
     * 
     * @param replayActive
     *            is replay set for this event
     */
    public void replayActiveChanged(final IDAEvent event, final boolean replayActive) {
        // empty standard implementation for the client to react on changed replayActiveFlag
    }
}
