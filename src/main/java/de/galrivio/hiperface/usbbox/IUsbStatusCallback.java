package de.galrivio.hiperface.usbbox;

/**
 * Receives the status an encoder reports on command 50h.
 */
public interface IUsbStatusCallback {

    void reportDeviceStatus(int deviceStatus);
}
