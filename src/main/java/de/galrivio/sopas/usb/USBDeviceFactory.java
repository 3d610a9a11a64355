package de.galrivio.sopas.usb;

import de.galrivio.sopas.utils.Assert;

/**
 * Singleton class which create correct USB device driver specific subclass.
 */
public enum USBDeviceFactory {

    /** The singleton instance. */
    INSTANCE;

    /**
     * Current platform on which the driver is running. Default: No special Platform (standard Java SE)
     */
    private String m_platform = null;

    /** The usbManager for the Android platform */
    private Object m_usbManager = null;

    /**
     * Creates a new instance of the driver dependent IUSBDevice class.
     *
     * @return the IUSBDevice
     */
    public IUSBDevice createUSBDevice() {
        USBDeviceAbstract usbDevice = null;

        // The name is trimmed and compared ignoring case, so " android " selects Android. Null or
        // any other value selects the JNI-based standard driver.
        if (m_platform != null && "Android".equalsIgnoreCase(m_platform.trim())) {
            if (m_usbManager != null) {
                usbDevice = new USBDeviceAndroid(m_usbManager);
            } else {
                // If this assertion does not throw, null is returned.
                Assert.evalAssertion(false, "For Android, the USB manager must be set in the USBDeviceFactory.!");
            }
        } else {
            usbDevice = new USBDeviceStandard();
        }

        return usbDevice;
    }

    /**
     * Sets the current platform.
     *
     * @param platform the platform to set.
     */
    public void setPlatform(String platform) {
        m_platform = platform;
    }

    /**
     * Sets the USB manager for the Android platform.
     *
     * @param usbManager the USB manager to set.
     */
    public void setUsbManager(Object usbManager) {
        m_usbManager = usbManager;
    }
}
