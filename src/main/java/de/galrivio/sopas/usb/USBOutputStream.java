package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * OutputStream for a USB device.
 */
public class USBOutputStream extends OutputStream {

    /** The logger. */
    private static final Logger LOG = Logger.getLogger(USBOutputStream.class.getName());

    /** The USB device which owns this output stream. */
    private final USBDeviceAbstract m_usbDevice;

    /**
     * Constructor of the USB output stream.
     *
     * @param usbDevice the USB device associated with the stream.
     */
    USBOutputStream(USBDeviceAbstract usbDevice) {
        // There is no buffering. Every write goes straight to writeSopasData, so the inherited
        // flush() has nothing to send.
        m_usbDevice = usbDevice;
    }

    /**
     * Writes a single byte to the USB device.
     *
     * @param b the byte to write
     */
    @Override
    public void write(int b) throws IOException {
        try {
            m_usbDevice.write(b);
        } catch (USBException e) {
            // A failed single-byte write closes the device and both of its streams before the
            // error is rethrown.
            m_usbDevice.close();
            String msg = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
            LOG.severe(msg + ". Native error message: '" + e.getMessage() + "'.");
            throw new IOException(msg, e);
        }
    }

    /**
     * Writes the b[off ... off + len -1] to the USB device.
     *
     * @param b the byte array.
     * @param off zero-based index of the first byte in b written to the stream
     * @param len the number of bytes to be written.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // A failed array write leaves the device open and only rethrows.
            m_usbDevice.write(b, off, len);
        } catch (USBException e) {
            String msg = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
            LOG.severe(msg + ". Native error message: '" + e.getMessage() + "'.");
            throw new IOException(msg, e);
        }
    }
}
