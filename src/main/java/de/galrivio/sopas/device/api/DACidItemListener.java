package de.galrivio.sopas.device.api;

/**
 * A listener to be attached to a CID item. It specifies the empty methods which
 * every super listener can overwrite to handle only a few of them.
 * 
 */
public abstract class DACidItemListener {

    /** Package private, so only listeners of this package can derive from it. */
    DACidItemListener() {
    }

    /**
     * Fired if the availability of the element has changed.
     * 
     * @param cidItem
     *            item whose availability changed
     * @param available
     *            new flag value
     */
    public void availableChanged(final IDACidItem cidItem, final boolean available) {
        // empty standard implementation
    }
}
