package de.galrivio.sopas.device.api;

/**
 * The data on the argument or result register has changed.
 * 
 */
public abstract class DAMethodRegisterListener {

    /**
     * The method argument register has changed.
     * 
     * @param method
     *            method
     * @param space
     *            register
     */
    public void argumentRegisterChanged(final IDAMethod method, final IDANode space) {
        // empty standard implementation
    }

    /**
     * The method result register has changed.
     * 
     * @param method
     *            method
     * @param space
     *            register
     */
    public void resultRegisterChanged(final IDAMethod method, final IDANode space) {
        // empty standard implementation
    }

}
