package de.galrivio.sopas.utils.cache;

import de.galrivio.sopas.utils.Assert;

/**
 * 
 * A <tt>LifecycleException</tt> is thrown by the {@link ILifecycleStrategy} methods and
 * clients must be prepared to handle it.
 * 
 * 
 */
// TODO Make it extend RuntimeException - which should be easier to handle by calling code
public final class LifecycleException extends Exception {

    /**
     * Instantiates a <tt>LifecycleException</tt>.
     * 
     * @param e
     *            The causing <tt>Throwable</tt>.
     */
    public LifecycleException(Throwable e) {
        super(e);
        // super() must be called first, so a null cause is only caught here, after construction.
        Assert.evalAssertion(e != null);
    }

}
