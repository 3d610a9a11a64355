/*
 * Android variant of the USB device, built by the factory when the platform is Android and a USB
 * manager is set; its hooks return at once, so the inherited open methods report false.
 */
package de.galrivio.sopas.usb;

import java.util.List;

/**
 * IUSBDevice implementation for Android systems.
 */
@SuppressWarnings("javadoc")
class USBDeviceAndroid extends USBDeviceAbstract {

    public USBDeviceAndroid(Object usbManager) {
    }

    @Override
    protected void initializeUsbDevice() throws USBException {
    }

    @Override
    protected void disposeUsbDevice() throws USBException {
    }

    @Override
    protected List<String> getSopasUsbDevices() throws USBException {
        // A null list makes the inherited open without a path return false instead of picking a
        // first device.
        return null;
    }

    @Override
    protected long readSopasData(byte[] readData) throws USBException {
        return 0;
    }

    @Override
    protected long writeSopasData(byte[] sendData) throws USBException {
        return 0;
    }

    @Override
    protected void abortReadSopasData() throws USBException {
    }
}
