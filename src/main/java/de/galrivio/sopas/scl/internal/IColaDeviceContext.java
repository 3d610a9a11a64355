package de.galrivio.sopas.scl.internal;

/**
 * Context of a CoLa device: the device is reached over its hub address.
 */
public interface IColaDeviceContext extends IDeviceContext {
}
