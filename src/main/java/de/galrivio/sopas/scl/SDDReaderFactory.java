package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;

/**
 * Factory which provides {@link ISDDReader} for a given device.
 */
public class SDDReaderFactory {

    /**
     * @param systemController
     *            The system controller to read the description from
     * @return The sdd reader to the system controller
     */
    public static ISDDReader createSDDReader(final IDADevice systemController) {
        // Each call creates a new uploader bound to the given system controller.
        return new SDDUploader(systemController);
    }

}
