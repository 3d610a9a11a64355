package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract superclass for the SOPAS USB driver variant.
 *
 * The main goal of this class is to manage the InputStream and the OutputStream for the USB communication.
 */
public abstract class USBDeviceAbstract implements IUSBDevice {

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(USBDeviceAbstract.class.getName());

    /** The InputStream to receive data from the USB device port. */
    private InputStream m_inputStream = null;

    /**
     * The OutputStream to send data on the USB device port.
     */
    private OutputStream m_outputStream = null;

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#isConnected()
     */
    @Override
    public synchronized boolean isConnected() {
        // Connected needs both streams as well as an open device. The streams exist only between a
        // successful open() and close(), which sets them back to null.
        return isOpen() && (m_outputStream != null) && (m_inputStream != null);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getSopasUsbDevicePaths()
     */
    @Override
    public synchronized List<String> getSopasUsbDevicePaths() throws USBException {
        List<String> usbDevices = getSopasUsbDevices();

        // The device list is formatted only when FINE is enabled, so enumeration does no string
        // work otherwise.
        if (LOG.isLoggable(Level.FINE)) {
            StringBuilder message = new StringBuilder("SOPAS USB devices found: ");
            for (String path : usbDevices) {
                message.append("\n").append(path);
            }
            message.append("\n");

            LOG.log(Level.FINE, message.toString());
        }

        return usbDevices;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getOutputStream()
     */
    @Override
    public synchronized OutputStream getOutputStream() {
        return m_outputStream;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getInputStream()
     */
    @Override
    public synchronized InputStream getInputStream() {
        return m_inputStream;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getUSBDevicePath()
     */
    @Override
    public synchronized String getUSBDevicePath() {
        // The base class reports empty strings for all device information, and subclasses override
        // what they know.
        return "";
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceManufacturer()
     */
    @Override
    public synchronized String getDeviceManufacturer() {
        return "";
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceProductName()
     */
    @Override
    public synchronized String getDeviceProductName() {
        return "";
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceSerialNumber()
     */
    @Override
    public synchronized String getDeviceSerialNumber() {
        return "";
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceSpeed()
     */
    @Override
    public synchronized String getDeviceSpeed() {
        // Must not return null, because USBInputStream calls equals on this value when it is
        // constructed.
        return "";
    }

    /**
     * Check if this USBDevice is Open.
     *
     * @return true, if this USBDevice is open. False otherwise.
     */
    public synchronized boolean isOpen() {
        // Without an override, open() never creates streams and returns false, because
        // initialization never counts as a success.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#open(boolean)
     */
    @Override
    public synchronized boolean open(boolean isCola2) throws IOException {
        return open(null, null, isCola2);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#open(java.lang.String, boolean)
     */
    @Override
    public synchronized boolean open(String devicePath, boolean isCola2) throws IOException {
        return open(devicePath, null, null, isCola2);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#open(de.galrivio.sopas.usb.USBPipePolicies, de.galrivio.sopas.usb.USBPipePolicies, boolean)
     */
    @Override
    public synchronized boolean open(USBPipePolicies inPolicies, USBPipePolicies outPolicies, boolean isCola2) throws IOException {
        try {
            // A null or empty enumeration returns false rather than throwing. Only the first path
            // is tried.
            List<String> devicePaths = getSopasUsbDevices();

            if (devicePaths != null && devicePaths.size() > 0) {
                // This dispatches to the possibly overridden four-argument open, so subclass
                // checks such as path validation apply here too.
                return open(devicePaths.get(0), inPolicies, outPolicies, isCola2);
            }
        } catch (USBException e) {
            LOG.severe("Error opening the first USB device connected.. See the detailed error message for informations: '" + e.getMessage() + "'.");
            throw new IOException("Error opening the first USB device connected.", e);
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#open(java.lang.String, de.galrivio.sopas.usb.USBPipePolicies, de.galrivio.sopas.usb.USBPipePolicies, boolean)
     */
    @Override
    public synchronized boolean open(String devicePath, USBPipePolicies inPolicies, USBPipePolicies outPolicies, boolean isCola2) throws IOException {

        try {
            /*
             * Initialize the USB device. The native initialization is serialized over all USB device instances.
             */
            synchronized (USBDeviceStandard.class) {
                // The lock is on the USBDeviceStandard class, not this instance, so initialization
                // is serialized across every device object, including other subclasses. The
                // instance lock is already held here, so code holding this class lock must not
                // wait for a device instance lock.
                initializeUsbDevice();
            }

            // Streams are created only when initialization left the device open. Creating the
            // input stream starts its reader thread at once.
            if (isOpen() == true) {
                m_inputStream = new USBInputStream(this, isCola2);
                m_outputStream = new USBOutputStream(this);
                return true;
            }

            return false;
        } catch (USBException e) {
            String msg = "Error opening the USB device '" + devicePath + "'.";
            LOG.severe(msg + ". See the detailed error message for informations: '" + e.getMessage() + "'.");
            throw new IOException(msg, e);
        }
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.usb.IUSBDevice#close()
     */
    @Override
    public synchronized void close() throws IOException {
        LOG.log(Level.INFO, "Close USB device: '" + getUSBDevicePath() + "'");

        // Order matters. Closing the input stream aborts the blocked reader and waits up to 5
        // seconds for it, and this happens before disposeUsbDevice, so abortReadSopasData still
        // runs against the open device.
        dispose();

        if (m_inputStream != null) {
            m_inputStream.close();
            m_inputStream = null;
        }

        if (m_outputStream != null) {
            m_outputStream.close();
            m_outputStream = null;
        }

        try {
            disposeUsbDevice();
        } catch (USBException e) {
            String msg = "Could not close the USB device '" + getUSBDevicePath() + "'.";
            LOG.severe(msg + ". The native error message was: '" + e.getMessage() + "'.");
            throw new IOException(msg, e);
        }
    }

    /**
     * Disposes all open or allocated resources (e.g. threads and memory).
     */
    public synchronized void dispose() {
        // nothing to do
    }

    /**
     * Reads data from the open USB device.
     *
     * @param packet the data
     * @return the number of read bytes (-1 if no data).
     */
    int read(byte[] packet) throws USBException {
        // A result of -1 means no data was read, and the FINER dump then lists no bytes.
        final int packetLength = (int) readSopasData(packet);

        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder reading = new StringBuilder(packetLength + " bytes read: ");
            for (int i = 0; i < packetLength; i++) {
                byte b = packet[i];
                reading.append(b);
                // Only bytes above 64 print as characters. For example 65 prints as 65(A), and a
                // digit such as 48 prints as 48(.). Bytes from 128 up are negative in Java, so
                // they print as dots as well.
                reading.append("(" + (b > 64 ? (char) b : ".") + ")");
                reading.append(i + 1 < packetLength ? "," : ";");
            }
            reading.append("(" + System.currentTimeMillis() + ")");
            LOG.log(Level.FINER, reading.toString());
        }

        return packetLength;
    }

    /**
     * Writes a byte to the open USB Device.
     *
     * @param b the byte to send with this USB device.
     * @throws USBException if an USB specific error occurred.
     */
    void write(int b) throws USBException {
        // Only the low 8 bits of b are sent, as a one-element transfer.
        writeSopasData(new byte[] { (byte) b });

        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "Write USB byte: " + b + "(" + (char) b + ")");
        }
    }

    /**
     * Writes an array of bytes to the open USB device.
     *
     * @param packet the data.
     * @param from   the start index.
     * @param length the number of bytes to write
     * @throws USBException if an USB specific error occurred.
     */
    void write(byte[] packet, int from, int length) throws USBException {
        byte[] data = packet;
        // A copy is made only for a sub-range, because writeSopasData takes a whole array. For
        // example, from=2 and length=3 on a 10-byte array sends packet[2..4]. A full-range call
        // passes the caller's array itself.
        if (from != 0 || length != packet.length) {
            data = Arrays.copyOfRange(packet, from, from + length);
        }

        writeSopasData(data);

        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder writing = new StringBuilder(length + " bytes written: ");
            for (int i = 0; i < length; i++) {
                byte b = data[i];
                writing.append(b);
                writing.append("(" + (b > 64 ? (char) b : ".") + ")");
                writing.append(i + 1 < length ? "," : ";");
            }
            writing.append("(" + System.currentTimeMillis() + ")");
            LOG.log(Level.FINER, writing.toString());
        }
    }

    /**
     * Method to abort the read pipe.
     *
     * This method is called by the InputStream when close is called. It must unblock all threads which currently read from the USB device.
     *
     */
    synchronized void abortReadPipe() throws USBException {
        LOG.finest("Abort read pipe. (Started)");

        try {
            // Waits 50 ms before aborting. An interrupt only shortens the wait, and the abort
            // still runs.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // ignore
        }

        abortReadSopasData();

        LOG.finest("Abort read pipe. (Finished)");
    }

    /**
     * Initialize the USB device.
     *
     * @throws USBException if an USB specific error occurred.
     */
    protected abstract void initializeUsbDevice() throws USBException;

    /**
     * Disposes the USB device.
     *
     * @throws USBException if an USB specific error occurred during disposal of the USB device.
     */
    protected abstract void disposeUsbDevice() throws USBException;

    /**
     * Gets a list with the path of the available SOPAS USB devices. The driver class of the enumerated USB devices equals to "SOPAS_USB_DRIVER_CLASS". (For internal FTDI USB chip, the driver class is
     * {36fc9e60-c465-11cf-8056-444553540000})
     *
     * @return a list with the devicePaths of the available SOPAS USB devices. These paths can be passed to the open methods.
     * @throws USBException if an USB specific error occurred.
     */
    protected abstract List<String> getSopasUsbDevices() throws USBException;

    /**
     * Reads data from the open USB device.
     *
     * @param readData the data
     * @return the number of read bytes.
     * @throws USBException if an USB specific error occurred.
     */
    protected abstract long readSopasData(byte[] readData) throws USBException;

    /**
     * Writes data to the open USB device.
     *
     * @param sendData the data to send.
     * @return the number of sent bytes.
     * @throws USBException if an USB specific error occurred.
     */
    protected abstract long writeSopasData(byte[] sendData) throws USBException;

    /**
     * Method to abort a read operation.
     *
     * It is called when the InputStream is closed. It will unblock waiting threads which currently read from the USB device.
     *
     * @throws USBException if an USB specific error occurred.
     */
    protected abstract void abortReadSopasData() throws USBException;
}
