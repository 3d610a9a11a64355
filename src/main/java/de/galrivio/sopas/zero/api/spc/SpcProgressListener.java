package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;

/**
 * This class is used to inform an Application about the current progress of reading and writing a SPC.
 * 
 */
public abstract class SpcProgressListener {

    /**
     * Informs the application about a progess.
     * 
     * @param sourceDevice the device currently processed.
     * @param currentIdent the item currently processed.
     * @param currentIdentNumber the number of the items processed already.
     * @param maxIdents the maximal number of items to be processed.
     */
    public void progess(IDADevice sourceDevice, IDACidItem currentIdent, int currentIdentNumber, int maxIdents) {
        // The default implementation does nothing
    }
}
