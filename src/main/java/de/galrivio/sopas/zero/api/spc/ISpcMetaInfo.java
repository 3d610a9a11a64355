package de.galrivio.sopas.zero.api.spc;

import java.util.List;

/**
 * This interface provides all informations about one spc file.
 * 
 */
public interface ISpcMetaInfo {

    /**
     * @return Returns the informations about the contained devices.
     */
    List<ISpcDeviceInfo> getDeviceInfos();

    /**
     * Returns the file references of the contributions included inside the SPC.
     * 
     * @return the file references of the contributions
     */
    List<String> getFileContributions();

}
