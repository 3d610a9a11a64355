package de.galrivio.sopas.scl.internal.deviceapi;

/**
 * Thrown when the transfer rate of a connection cannot be measured.
 */
class MeasurementFailedException extends Exception {

    private static final long serialVersionUID = 1L;
}
