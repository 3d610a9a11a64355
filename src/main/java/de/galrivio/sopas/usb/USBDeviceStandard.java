package de.galrivio.sopas.usb;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IUSBDevice implementation to handle the USB communication for standard PC systems (through JNI).
 */
public final class USBDeviceStandard extends USBDeviceAbstract {

    static {
        // Load the SopasUSB native library; without it the class still loads and the native calls
        // fail when a USB device is opened.
        try {
            System.loadLibrary("SopasUSB");
        } catch (UnsatisfiedLinkError e) {
            Logger.getLogger(USBDeviceStandard.class.getName()).log(Level.INFO, "SopasUSB driver not available: " + e.getMessage());
        }
    }

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(USBDeviceStandard.class.getName());

    /**
     * The pointer to the native device handle.
     */
    private long m_usbDeviceHandle = -1;

    /**
     * The pointer to the native library device handle.
     */
    private long m_usbLibraryDeviceHandle = -1;

    /**
     * Together with m_usbLibraryDeviceHandle, a value other than -1 makes isOpen() true.
     */
    private long m_usbFtdiDeviceHandle = -1;

    private long m_usbFtdiEvent = -1;

    /** The identifier of the used input pipe (used for read). */
    private short m_pipeInID = -1;

    /** The identifier of the used output pipe (used for write). */
    private short m_pipeOutID = -1;

    /**
     * The input pipe timeout (only for read).
     */
    private long m_pipeInTransferTimeout = -1;

    /**
     * The output pipe timeout.
     */
    private long m_pipeOutTransferTimeout = -1;

    /**
     * Indicates whether the input pipe has short pack terminate set or not.
     */
    private boolean m_pipeInShortPacketTerminate = false;

    /**
     * Indicates whether the output pipe has short pack terminate set or not.
     */
    private boolean m_pipeOutShortPacketTerminate = false;

    /**
     * The pointer to the native library context, stored as a long to be independent of the platform.
     */
    private long m_usbLibraryContext = -1;

    /** The pointer to native input transfer handle. */
    private long m_transferInHandle = -1;

    /** The pointer to native output transfer handle. */
    private long m_transferOutHandle = -1;

    /**
     * The USB device path of the connected USB device.
     */
    private String m_devicePath = "";

    /**
     * Manufacturer of the connected USB device.
     */
    private String m_deviceManufacturer = "";

    /** Product name (description) of the connected USB device. */
    private String m_deviceProductName = "";

    /** Serial number of the connected USB device. */
    private String m_deviceSerialNumber = "";

    /**
     * Speed of the connected USB device connection.
     */
    private String m_deviceSpeed = "";

    /**
     * USBDeviceStandard constructor. USBDevice MUST be opened using the open method.
     */
    USBDeviceStandard() {
    }

    @Override
    public synchronized String getUSBDevicePath() {
        return m_devicePath;
    }

    @Override
    public synchronized String getDeviceManufacturer() {
        return m_deviceManufacturer;
    }

    @Override
    public synchronized String getDeviceProductName() {
        return m_deviceProductName;
    }

    @Override
    public synchronized String getDeviceSerialNumber() {
        return m_deviceSerialNumber;
    }

    @Override
    public synchronized String getDeviceSpeed() {
        return m_deviceSpeed;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#isOpen()
     */
    @Override
    public synchronized boolean isOpen() {
        // -1 is the not-open marker for both handles, and a device counts as open as soon as
        // either handle differs from it.
        return !(m_usbLibraryDeviceHandle == -1 && m_usbFtdiDeviceHandle == -1);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#open(java.lang.String, de.galrivio.sopas.usb.USBPipePolicies, de.galrivio.sopas.usb.USBPipePolicies, boolean)
     */
    @Override
    public synchronized boolean open(String devicePath, USBPipePolicies inPipePolicies, USBPipePolicies outPipePolicies, boolean isCola2) throws IOException {
        LOG.log(Level.INFO, "Open USB device: '" + devicePath + "'");

        // Reopening a connected instance closes it first. This stops the old reader task and
        // releases the native device before new ones are created.
        if (isConnected()) {
            close();
        }

        // setup the input pipe policies
        if (inPipePolicies != null) {
            // Null policies leave the previous values in place. The fields start at -1 and false,
            // and these values are stored even if the path turns out invalid.
            m_pipeInTransferTimeout = inPipePolicies.getTransferTimeout();
            m_pipeInShortPacketTerminate = inPipePolicies.isShortPacketTerminate();
        }

        // setup the output pipe policies
        if (outPipePolicies != null) {
            m_pipeOutTransferTimeout = outPipePolicies.getTransferTimeout();
            m_pipeOutShortPacketTerminate = outPipePolicies.isShortPacketTerminate();
        }

        // A null or empty path returns false without touching the native device.
        boolean devicePathValid = (devicePath != null && devicePath.isEmpty() == false);

        if (devicePathValid == true) {
            // The path is stored before the base open, so it is available while the device
            // initializes and appears in error messages.
            m_devicePath = devicePath;

            return super.open(devicePath, inPipePolicies, outPipePolicies, isCola2);
        }

        return false;

    }

    /**
     * Disposes all open or allocated resources (e.g. threads and memory).
     */
    @Override
    public synchronized void dispose() {
        // Called from close() before the streams and the native device are released. Only the path
        // is reset here.
        m_devicePath = "";
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#getSopasUsbDevices()
     */
    @Override
    protected native List<String> getSopasUsbDevices() throws USBException;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#initializeUsbDevice()
     */
    @Override
    protected native void initializeUsbDevice() throws USBException;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#disposeUsbDevice()
     */
    @Override
    protected native void disposeUsbDevice() throws USBException;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#readSopasData(byte[])
     */
    @Override
    protected native long readSopasData(byte[] readData) throws USBException;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#writeSopasData(byte[])
     */
    @Override
    protected native long writeSopasData(byte[] sendData) throws USBException;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.USBDeviceAbstract#abortReadSopasData()
     */
    @Override
    protected native void abortReadSopasData() throws USBException;

}
