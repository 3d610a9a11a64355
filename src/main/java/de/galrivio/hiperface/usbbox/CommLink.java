package de.galrivio.hiperface.usbbox;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CommLink is used for the communication with an Hiperface slave,
 * using an USB interface device (i.e. FTDI2232).
 */
public class CommLink implements ICommLink {

    private static final Logger LOG =
        Logger.getLogger(CommLink.class.getName());

    /**
     * readResponse ends a reply when a read returns no data, so the read timeout sets how long it
     * waits after the last byte.
     */
    private static final int DEFAULT_RX_TIMEOUT = 100;
    private static final int DEFAULT_TX_TIMEOUT = 100;
    /**
     * The largest response accepted. Longer replies are cut at 256 bytes, and the rest stays in
     * the device for the next read.
     */
    private static final int BUFFER_SIZE        = 256;
    /**
     * A single buffer reused by every read, so concurrent readResponse calls would overwrite each
     * other's data.
     */
    private final byte[] m_readBuffer  = new byte[BUFFER_SIZE];

    private final Device m_device;
    private UsbBaudRate m_baudRate;

    /**
     * Creates a new CommLink instance.<br/>
     * Internally the given {@link Device} is used for all operations.
     *
     * @param device
     *      the FTDI2XX device
     * @see Device
     */
    public CommLink(final Device device) {
        m_device = device;
        // Stays NONE until open() succeeds, and close() resets it to NONE.
        m_baudRate = UsbBaudRate.NONE;
    }


    /**
     * Ensures that the USB device gets closed when this object leaves the memory.
     *
     * @throws java.lang.Throwable
     *      if any problem occurs while finalizing the resource.
     */
    @Override
    protected void finalize() throws Throwable {
        // close() only logs when the device is not open, so finalizing a link that was never
        // opened does nothing else.
        close();
        super.finalize();
    }


    /**
     * Opens the communication device using the given {@link UsbBaudRate baudRate}.<br/>
     * For further information on opening the device, please refer to the
     * <code>JavaDocs</code> of the {@link Device} class.
     *
     * @param baudRate
     *      the baud rate to open the USB Interface with
     * @throws ConnectionProblemException
     *      if any problem occurs while setting the port parameters
     *      or opening the device
     * @see Device
     * @see UsbBaudRate
     */
    @Override
    public void open(final UsbBaudRate baudRate) throws ConnectionProblemException {
        boolean opened = false;
        try {
            // The port can be configured only after the device is opened. m_baudRate is recorded
            // only after every setting succeeds.
            m_device.open();
            opened = true;
            m_device.setReadTimeout(DEFAULT_RX_TIMEOUT);
            m_device.setWriteTimeout(DEFAULT_TX_TIMEOUT);
            final Port devicePort = m_device.getPort();
            devicePort.setBaudRate(baudRate.getBaudRate());
            // 8 data bits, even parity and 1 stop bit (8E1 framing), with no flow control.
            devicePort.setDataCharacteristics(
                DataBits.DATA_BITS_8, StopBits.STOP_BITS_1, Parity.EVEN);
            devicePort.setFlowControl(FlowControl.NONE);
            m_baudRate = baudRate;
            LOG.log(Level.FINE,
                "Communication Device opened at {0} baud.",
                baudRate.getBaudRate());
        }
        catch (final IllegalArgumentException ex) {
            // All three failure kinds are wrapped in ConnectionProblemException, so callers handle
            // a single type. The device may already be open when a port setting fails.
            LOG.log(Level.INFO, "Error setting device port parameters.", ex);
            if (opened) {
                close();
            }
            throw new ConnectionProblemException(
                "Error setting device port parameters.", ex);
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.INFO, "Error opening device.", ex);
            if (opened) {
                close();
            }
            throw new ConnectionProblemException("Error opening device.", ex);
        }
        catch (final IllegalStateException ex) {
            LOG.log(Level.INFO, "Error opening device.", ex);
            if (opened) {
                close();
            }
            throw new ConnectionProblemException("Error opening device.", ex);
        }
    }


    /**
     * Closes the underlying communication device.
     *
     * @see Device#close()
     * @see Device#purgeTransmitBuffer()
     * @see Device#purgeReceiveBuffer()
     */
    @Override
    public void close() {
        if (m_device.isOpen()) {
            LOG.log(Level.INFO, "Closing CommLink.");
            try {
                // The inner finally closes the device even if purging throws. The outer finally
                // resets the baud rate whatever happens.
                try {
                    m_device.purgeTransmitBuffer();
                    m_device.purgeReceiveBuffer();
                }
                finally {
                    m_device.close();
                }
            }
            catch (final FTD2xxException ex) {
                // Close errors are only logged, so close() never throws and can run from
                // finalize().
                LOG.log(Level.INFO, "Error closing CommLink", ex);
            }
            finally {
                m_baudRate = UsbBaudRate.NONE;
            }
        }
        else {
            LOG.log(Level.INFO, "Cannot close CommLink: Device not open.");
        }
    }


    /**
     * Checks whether the underlying device is opened.
     *
     * @return {@code true} if the device is open, {@code false} otherwise.
     */
    @Override
    public boolean isOpen() {
        return m_device.isOpen();
    }


    /**
     * Returns the currently used baud rate or {@code BaudRate.NONE} if
     * the connection has not been opened.
     *
     * @return the baud rate
     */
    public UsbBaudRate getBaudRate() {
        return m_baudRate;
    }


    /**
     * Sends the given {@link Command} to the underlying communication device
     * and reads a {@link Response} from it.
     *
     * @param command
     *      the command to send
     * @return the {@link  Response} received
     * @throws ConnectionProblemException
     *      if any error occurs while executing
     */
    @Override
    public Response execute(final Command command) throws ConnectionProblemException {
        // Failing early means a closed link yields ConnectionProblemException rather than a driver
        // error.
        if (!m_device.isOpen()) {
            throw new ConnectionProblemException("Connection is closed.");
        }
        else {
            // Send first, then read. readResponse expects the command's own bytes echoed at the
            // start of the reply.
            sendCommand(command);
            return readResponse(command);
        }
    }


    /**
     * Sends the given Command.
     *
     * @param command
     *      the command to send
     * @throws ConnectionProblemException
     *      if any error occurs while trying to write the
     *      command to the communication device
     */
    @Override
    public void sendCommand(final Command command) throws ConnectionProblemException {
        try {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "sending command: {0}", command);
            }
            m_device.write(command.getData(), 0, command.getSize());
            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, "command sent.");
            }
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.INFO, "Error sending command.");
            throw new ConnectionProblemException("Error sending command.");
        }
    }


    /**
     * Reads from the underlying communication device until no more data
     * arrives or the read buffer is full.<br/>
     *
     * @param command
     *      the command to which this response belongs to
     * @return
     *      the {@link Response} object containing the data received
     * @throws ConnectionProblemException
     *      if any error occurs while reading from the usb device
     */
    @Override
    public Response readResponse(final Command command)
        throws ConnectionProblemException {
        try {
            int bytesRead = 0;
            int readResult = 0;
            do {
                // Each read appends at the current offset. The loop ends on a read returning zero
                // or less, such as a timeout with no data, or when the buffer is full.
                readResult = m_device.read(m_readBuffer, bytesRead, BUFFER_SIZE - bytesRead);
                if (readResult > 0) {
                    bytesRead += readResult;
                }
            } while (readResult > 0 && bytesRead < BUFFER_SIZE);

            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, "received(raw):\n{0}",
                    UsbUtils.toHexDump(m_readBuffer, 0, bytesRead));
            }
            Response response;
            // When the echo is present, the payload starts right after it. For example, a 4-byte
            // command with 10 bytes read gives a 6-byte payload at offset 4.
            if (bytesRead >= command.getSize() &&
                    UsbUtils.arrayRangeEquals(
                    m_readBuffer, 0, command.getData(), 0,
                    command.getSize())) {
                final int payloadSize = bytesRead - command.getSize();
                response = new Response(m_readBuffer, command.getSize(),
                    payloadSize, true);
            }
            else {
                LOG.log(Level.WARNING,
                    "Response is missing the command echo.");
                // Without the echo, everything read is returned with the flag false, so callers
                // can reject the reply.
                response = new Response(m_readBuffer, 0,
                    bytesRead, false);
            }

            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "received response:\n{0}", response);
            }

            return response;
        }
        catch (final FTD2xxException ex) {
            LOG.log(Level.INFO, "Error reading response.", ex);
            throw new ConnectionProblemException("Error reading response.", ex);
        }
    }


    /**
     * Purges the underlying USB Device's transmit and receive buffers.
     *
     * @throws ConnectionProblemException
     *      if clearing the buffers fails.
     */
    @Override
    public void purgeBuffers() throws ConnectionProblemException {
        try {
            m_device.purgeTransmitBuffer();
            m_device.purgeReceiveBuffer();
        }
        catch (FTD2xxException ex) {
            LOG.log(Level.INFO, "Error purging buffers.", ex);
            throw new ConnectionProblemException("Error purging buffers.", ex);
        }
    }
}
