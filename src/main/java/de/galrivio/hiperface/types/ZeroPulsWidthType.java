package de.galrivio.hiperface.types;

/**
 * Which zero pulse width an encoder lets one set. The ordinal is sent as the value.
 */
public enum ZeroPulsWidthType {
    /**
     * No zero pulse width.
     */
    NONE,
    /**
     * Electrical zero pulse width only.
     */
    ELECTRICAL,
    /**
     * Electrical or mechanical zero pulse width.
     */
    ELECTRICAL_OR_MECHANICAL
}
