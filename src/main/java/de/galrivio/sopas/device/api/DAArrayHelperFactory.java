package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;

/**
 * Hands out array helpers. A device that implements IDAArrayHelperProvider supplies its own
 * helpers, and any other device gets the default.
 */
public final class DAArrayHelperFactory {

    /** The only instance of this factory. */
    private static DAArrayHelperFactory ms_instance = null;

    /**
     * Constructor defined with private visibility because this class is
     * singleton.
     */
    private DAArrayHelperFactory() {
    }

    /**
     * The instance is created lazily on the first call and reused afterwards.
     */
    public static DAArrayHelperFactory getInstance() {
        if (ms_instance == null) {
            ms_instance = new DAArrayHelperFactory();
        }
        return ms_instance;
    }

    /** Creates an array helper for the specified device. */
    public IDAArrayHelper createArrayHelper(final IDADevice device) {
        if (device instanceof IDAArrayHelperProvider) {
            return ((IDAArrayHelperProvider) device).getArrayHelper();
        }
        // A device without a provider gets a new DefaultArrayHelper on every call, not a shared
        // one.
        return createDefaultArrayHelper();
    }

    /** Creates a flex array helper for the specified device. */
    public IDAFlexArrayHelper createFlexArrayHelper(final IDADevice device, final IDANode flexArrayRegisterNode)
            throws DAInvalidTypeException, DAAccessException {
        if (device instanceof IDAArrayHelperProvider) {
            return ((IDAArrayHelperProvider) device).getFlexArrayHelper(flexArrayRegisterNode);
        } else {
            // Flex array helpers have no default, so a device without a provider is always
            // rejected with an access exception.
            throw new DAAccessException("Method not supported by device");
        }
    }

    /** Creates the default array helper. */
    public IDAArrayHelper createDefaultArrayHelper() {
        return new DefaultArrayHelper();
    }
}
