package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Supported protocols
 */
public final class CoLaProtocol extends EnumerationBase {

    /**
     * Identifier for Cola A and Cola B telegrams
     */
    public static final CoLaProtocol COLA_AB = new CoLaProtocol("Cola AB");
    /**
     * Identifier for Cola 2 protocol
     */
    public static final CoLaProtocol COLA_2 = new CoLaProtocol("Cola 2");

    /**
     * Converts an identifier to the corresponding protocol.
     */
    public static CoLaProtocol findInstance(String aKey) {
        // Exact, case-sensitive match on the display name. A null key throws NullPointerException;
        // an unknown key throws IllegalArgumentException.
        if(aKey.equals(COLA_AB.m_name)) {
            return COLA_AB;
        }
        if(aKey.equals(COLA_2.m_name)) {
            return COLA_2;
        }
        throw new IllegalArgumentException("Unknown Identifier for CoLa protocol: " + aKey);
    }

    /**
     * Private, so COLA_AB and COLA_2 are the only instances.
     */
    private CoLaProtocol(String aName) {
        super(aName);
    }

}
