package de.galrivio.sopas.scl.internal.communication;

/**
 * The protocols a device offers an endpoint for in its scan answer, in the order of their choice
 * values (0 to 3).
 */
enum ColaProtocol {
    CoLaB, CoLa2_0, CoLa2_1, CoLaA;

    /** The choice label of the protocol in the scan answer. */
    String getLabel() {
        return name();
    }
}
