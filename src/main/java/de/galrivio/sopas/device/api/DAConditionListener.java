package de.galrivio.sopas.device.api;

/**
 * A listener to be attached to a condition. It specifies the empty methods which
 * every super listener can overwrite to handle only a few of them.
 * 
 */
public abstract class DAConditionListener extends DACidItemListener {

    /**
     * Fired if the state of a condition has changed.
     * 
     * @param condition
     *            The condition which has changed.
     * @param newState
     *            New value.
     */
    public void stateChanged(final IDACondition condition, final boolean newState) {
        // empty standard implementation
    }
}
