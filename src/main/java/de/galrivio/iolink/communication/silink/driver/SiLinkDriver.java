package de.galrivio.iolink.communication.silink.driver;

import de.galrivio.iolink.communication.silink.SiLinkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * <p>Implements the {@link IDriver} to communicate with the SiLink USB adapter.
 */
class SiLinkDriver implements IDriver, SerialPortEventListener
{
    private static final Logger LOG = Logger.getLogger(SiLinkDriver.class.getName());

    /**
     * <p>The timeout to wait for the serial port to send back it's response in milliseconds.
     */
    private static final int READ_TIMEOUT = 1000; // One second

    /**
     * <p>A global request id counter to ensure the request Id matches the received response id.
     */
    private static byte ms_byRequestId = 0;

    /**
     * <p>The serial input stream to read responses from SiLinkBox.
     */
    private InputStream m_serialIn;

    /**
     * <p>The serial output stream to write requests to SiLinkBox.
     */
    private OutputStream m_serialOut;

    /**
     * <p>A reference to the opened serial port or null if the port has been closed.
     */
    private SerialPort m_serialPort;

    /**
     * <p>A small buffer to hold the current transmission data.
     */
    private final byte[] m_inBuffer = new byte[1024];

    /**
     * <p>A small buffer to hold the current transmission data.
     */
    private final byte[] m_outBuffer = new byte[1024];

    /**
     * <p>A reference to the port to communicate with.
     */
    private final CommPortIdentifier m_cpi;

    /**
     * <p>Stores the comm port identifier.
     *
     * @param portIdent An identifier with {@link CommPortIdentifier#getPortType()} of <b>COM</b> referencing
     *            the port to communicate with.
     */
    SiLinkDriver(CommPortIdentifier portIdent)
    {
        m_cpi = portIdent;
    }

    /**
     * <p>Opens the serial port.
     *
     * @throws DriverException Thrown, if the serial port could not be opened.
     */
    @Override
    public synchronized void open() throws DriverException
    {
        LOG.info("Opening comm port");
        try
        {
            // Open serial port
            m_serialPort = (SerialPort)m_cpi.open("SICK IO-Link", 200);
            m_serialIn = m_serialPort.getInputStream();
            m_serialOut = m_serialPort.getOutputStream();
            // Set to 115 KBaud
            m_serialPort.setSerialPortParams(115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);

            // Data-available events drive serialEvent(), which wakes the wait() in transaction();
            // without the listener every transaction would run into the read timeout.
            m_serialPort.notifyOnDataAvailable(true);
            m_serialPort.addEventListener(this);
        }
        catch (Exception e)
        {
            // Releases the port if open() got that far before failing, so a later open() can claim
            // it again; close() does nothing while m_serialPort is still null.
            close();
            throw new DriverException("Failed to open comm port", e);
        }
    }

    /**
     * <p>Closes the serial port.
     */
    @Override
    public synchronized void close()
    {
        LOG.info("Closing comm port");
        if (m_serialPort != null)
        {
            m_serialPort.close();
            m_serialIn = null;
            m_serialOut = null;
            m_serialPort = null;
        }
    }

    /**
     * <p>Causes a reset of the whole USB communication port.
     *
     * @throws DriverException Thrown, if the communication with SiLinkBox fails.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     * @see #resetPort(int)
     */
    @Override
    public synchronized void resetSiLinkBox() throws DriverException, InterruptedException
    {
        resetPort(Port.SiLinkBox.value());
    }

    /**
     * <p>Loads the SiLink into bootloader mode.
     *
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     * @throws DriverException Thrown, if the communication with SiLinkBox fails.
     */
    @Override
    public synchronized void setBootloaderMode() throws DriverException, InterruptedException
    {
        // Every request uses the same layout: command, a length byte counting the bytes after it,
        // port, request id, then the rest. Here length 5 covers port, id, sub-command and the two
        // trailing bytes, so 7 bytes go out.
        m_outBuffer[0] = Command.Special.value();
        m_outBuffer[1] = 5;
        m_outBuffer[2] = Port.SiLinkBox.value();
        m_outBuffer[3] = getNextRequestId();
        m_outBuffer[4] = Special.Bootloader.value();
        m_outBuffer[5] = '7';
        m_outBuffer[6] = 'S';
        transaction();
    }

    /**
     * <p>Resets the selected port.
     * <p>Resetting a port results in a reset of the devices io-link communication.
     *
     * @param port An id of the port to reset.
     * @throws DriverException Thrown, if the communication between the serial port and SiLinkBox fails.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    @Override
    public synchronized void resetPort(int port) throws DriverException, InterruptedException
    {
        // Length 3 covers port, id and control code, so 5 bytes go out.
        m_outBuffer[0] = Command.ControlWrite.value();
        m_outBuffer[1] = 3;
        m_outBuffer[2] = (byte)port;
        m_outBuffer[3] = getNextRequestId();
        m_outBuffer[4] = Control.Reset.value();
        transaction();

        // Wait some time for port to reset
        try
        {
            // Gives the port time to come back after the reset before the next request. An
            // interrupt during this pause is not thrown; the flag is set again so the next
            // blocking call sees it.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            LOG.log(Level.WARNING, "Interrupted while waiting for wake up on port", e);
            Thread.currentThread().interrupt();
        }
        
    }

    /**
     * <p>Wakes up/goes to sleep the connected IO-Link sensor.
     *
     * @param on A flag stating if the sensor should be woken up (<code>true</code>) or should go to sleep
     *            (<code>false</code>);
     * @throws DriverException Thrown, if the communication between the serial port and SiLinkBox fails.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    @Override
    public synchronized void setWakeUp(boolean on) throws DriverException, InterruptedException
    {
        // Length 4 covers port 1, id, control code and the on/off flag, so 6 bytes go out.
        m_outBuffer[0] = Command.ControlWrite.value();
        m_outBuffer[1] = 4;
        m_outBuffer[2] = 1;
        m_outBuffer[3] = getNextRequestId();
        m_outBuffer[4] = Control.WakeUp.value();
        m_outBuffer[5] = (byte)(on ? 1 : 0);
        transaction();
    }

    /**
     * <p>Reads a sensor parameter from SiLinkBox.
     *
     * @param port The id of the port to read the sensor parameter from.
     * @return Returns the value of the parameter from SiLinkBox.
     * @throws DriverException Thrown, if the communication between the serial port and SiLinkBox fails.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    @Override
    public synchronized byte[] getSensorParameter(int port) throws DriverException, InterruptedException
    {
        m_outBuffer[0] = Command.ControlRead.value();
        m_outBuffer[1] = 3;
        m_outBuffer[2] = (byte)port;
        m_outBuffer[3] = getNextRequestId();
        m_outBuffer[4] = Control.SensorParameter.value();
        transaction();

        // The value is the length byte minus port and id, and it starts after the 4 header bytes.
        // Example: length byte 6 gives 4 value bytes from m_inBuffer[4..7].
        final int length = m_inBuffer[1] - 2;
        final byte[] value = new byte[length];
        System.arraycopy(m_inBuffer, 4, value, 0, length);
        return value;
    }

    /**
     * <p>Transfers the provided in and out data through the serial port.
     * <p>All bytes are expected to cover the checksum bits already.
     *
     * @param port The id of the port to communicate with.
     * @param in The bytes to write into SiLinkBox.
     * @param out The array where to store the received response from SiLinkBox and transferred to the sensor
     *            device.
     * @throws DriverException Thrown, if the communication between the serial port and SiLinkBox fails or
     *             SiLinkBox returns an error code.
     * @throws InterruptedException Thrown, if some other thread tried to stop us before the operation is
     *             fulfilled.
     */
    @Override
    public synchronized void ioLinkTransaction(int port, byte[] in, byte[] out) throws DriverException,
            InterruptedException
    {
        // Bit 7 of the first IO-Link byte is copied into bit 5 of the command. A request whose
        // first byte has bit 7 set goes out as 0x16 | 0x20 = 0x36, otherwise as 0x16.
        m_outBuffer[0] = (byte)(Command.IOLink.value() | ((in[0] & 0x80) >> 2));
        m_outBuffer[1] = (byte)(2 + in.length);
        m_outBuffer[2] = (byte)port;
        m_outBuffer[3] = getNextRequestId();

        System.arraycopy(in, 0, m_outBuffer, 4, in.length);
        transaction();

        // These are the bytes after the 4-byte header, i.e. the length byte minus 2. A longer
        // response is rejected; a shorter one fills only the front of out and leaves the rest
        // unchanged.
        final int responseLength = getContentLength(m_inBuffer) - 4;
        if (responseLength > out.length)
        {
            throw new DriverException("Response length " + responseLength + " exceeds the expected length "
                + out.length + ".");
        }
        System.arraycopy(m_inBuffer, 4, out, 0, responseLength);
    }

    /**
     * <p>Gets a new request Id from {@link #ms_byRequestId} and increments it.
     *
     * @return Returns the current request Id.
     */
    private static synchronized byte getNextRequestId()
    {
        // Pre-increment, so the first id is 1. The counter is static and shared by all drivers;
        // the byte wraps from 127 to -128, and ids repeat after 256 requests.
        return ++ms_byRequestId;
    }

    /**
     * <p>Wakes up the waiting transaction when data is available on the serial port.
     */
    @Override
    public synchronized void serialEvent(SerialPortEvent event)
    {
        LOG.finest("Serial event received");
        // Only DATA_AVAILABLE is handled. notify() needs this object's monitor, hence
        // synchronized, and it wakes the thread waiting in transaction().
        switch (event.getEventType())
        {
            case SerialPortEvent.DATA_AVAILABLE:
                notify();
                break;
        }
    }

    /**
     * <p>Determines the full response length in bytes from the IO-Link box.
     * <p>This implementation of IO-Link on the PC does not strictly match the IO-Link master spec having 2
     * parts, the header and the data. To construct the data length we only use the length information.
     *
     * @param buffer The buffer containing the full response from IO-Link box.
     * @return Returns the response length in bytes including header and data.
     */
    private static final int getContentLength(byte[] buffer)
    {
        // The length byte counts the bytes after itself, so 2 is added for the command and length
        // bytes. Example: length byte 3 gives a 5-byte frame. The byte is signed, so values above
        // 127 give results below 2.
        return buffer[1] + 2;
    }

    /**
     * <p>Transfers the data in {@link #m_outBuffer} through the serial port. When the function returns
     * {@link #m_inBuffer} contains the response from SiLinkBox.
     * <p>The whole message is expected to cover checksum bit already.
     *
     * @throws DriverException Thrown, if the communication between the serial port and SiLinkBox fails.
     * @throws InterruptedException Thrown, if another thread interrupted this thread during waiting for
     *             incoming data.
     */
    private synchronized void transaction() throws DriverException, InterruptedException
    {
        LOG.finer("Comm port raw transaction");
        if (LOG.isLoggable(Level.FINEST))
        {
            LOG.finest("O:" + SiLinkUtil.byteArrayToHexString(m_outBuffer, 0, getContentLength(m_outBuffer)));
        }

        try
        {
            // Clear input stream from any stray charters, there should be any...
            if (m_serialIn.available() > 0)
            {
                // Bytes left from an earlier response are dropped so they are not read as the
                // answer to this request.
                final int skip = m_serialIn.available();
                LOG.finer("Skipping " + skip + " bytes");
                m_serialIn.skip(skip);
            }

            // Writes exactly the frame length taken from the length byte, not the whole 1024-byte
            // buffer.
            m_serialOut.write(m_outBuffer, 0, getContentLength(m_outBuffer));
            m_serialOut.flush();

            // READ_TIMEOUT bounds the whole response from this point, not each single wait, so a
            // response that trickles in over more than a second still fails.
            final long start = System.currentTimeMillis();
            // First only the command and length bytes are awaited; once both are in, len becomes
            // the full frame length.
            int len = 2;
            int offset = 0;
            while (offset < len)
            {
                // wait() releases the monitor so serialEvent() can run. It can also return on
                // timeout or spuriously; available() may then be 0, and nothing is read.
                wait(READ_TIMEOUT);
                if (System.currentTimeMillis() - start >= READ_TIMEOUT)
                {
                    throw new DriverException("Timeout while reading from stream.");
                }
                // Reads only what is already buffered, so read() does not block while the monitor
                // is held, and never past the end of m_inBuffer.
                final int toRead = Math.min(m_serialIn.available(), m_inBuffer.length - offset);
                final int read = m_serialIn.read(m_inBuffer, offset, toRead);
                if (read < 0)
                {
                    throw new DriverException("End of stream while reading from comm port.");
                }
                offset += read;
                if (len == 2 && offset >= len)
                {
                    // Get full length
                    len = getContentLength(m_inBuffer);
                    // At least the 4 header bytes must arrive so the id check below reads a byte
                    // of this response; a negative length byte also fails here.
                    if (len < 4 || len > m_inBuffer.length)
                    {
                        throw new DriverException("Invalid response length received: " + len);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new DriverException("Error while communicating with comm port.", e);
        }
        catch (InterruptedException e)
        {
            throw e;
        }

        // Bit 6 of the response command byte flags an error, and the error code is then in bytes 4
        // and 5.
        if ((m_inBuffer[0] & 0x40) > 0)
        {
            throw new DriverException("SiLink Box returned error: " + getSiLinkErrorString());
        }
        // The id echoed in byte 3 must match, so a late answer to an earlier request is not taken
        // for this one.
        if (m_inBuffer[3] != m_outBuffer[3])
        {
            throw new DriverException("The response ID does not match the request ID.");
        }

        if (LOG.isLoggable(Level.FINEST))
        {
            LOG.finest("I:" + SiLinkUtil.byteArrayToHexString(m_inBuffer, 0, getContentLength(m_inBuffer)));
        }
    }

    /**
     * <p>Constructs the text for to the provided error code.
     *
     * @return Returns the error string representation of the error which occurred on SiLinkBox.
     */
    private String getSiLinkErrorString()
    {
        final StringBuffer buffer = new StringBuffer(64);
        // Big-endian 16-bit code: bytes 0x00, 0x82 give 0x82, shown as "(0x82) No sensor
        // connected".
        final int errorCode = ((m_inBuffer[4] & 0xFF) << 8) | (m_inBuffer[5] & 0xFF);
        return buffer.append('(').append("0x").append(Integer.toHexString(errorCode)).append(')').append(' ')
            .append(SiLinkError.textOf(errorCode)).toString();
    }

    /**
     * <p>The port to communicate with on SiLinkBox.
     *
     * @see Command
     */
    private enum Port
    {
        SiLinkBox((byte)0);

        private byte m_byValue;

        private Port(byte value)
        {
            m_byValue = value;
        }

        byte value()
        {
            return m_byValue;
        }
    }

    /**
     * <p>The commands that can be processed by SiLinkBox.
     */
    private enum Command
    {
        ControlRead((byte)0x33), ControlWrite((byte)0x13), IOLink((byte)0x16), Special((byte)0x17);

        private byte m_byValue;

        private Command(byte value)
        {
            m_byValue = value;
        }

        byte value()
        {
            return m_byValue;
        }
    }

    private enum Special
    {
        Bootloader((byte)1);

        private byte m_byValue;

        private Special(byte value)
        {
            m_byValue = value;
        }

        byte value()
        {
            return m_byValue;
        }
    }

    /**
     * <p>Control commands that can be used to control the sensor or the port.
     *
     * @see Command#ControlRead
     * @see Command#ControlWrite
     */
    private enum Control
    {
        Reset((byte)0), Power((byte)1), WakeUp((byte)0x81), SensorParameter((byte)0x83);

        private byte m_byValue;

        private Control(byte value)
        {
            m_byValue = value;
        }

        byte value()
        {
            return m_byValue;
        }
    }

    /**
     * <p>The error codes of SiLinkBox.
     */
    private enum SiLinkError
    {
        Command(0x01, "Unknown command"), Parameter(0x02, "Wrong number of parameters"), Password(0x03,
                "Wrong password"), Protocol(0x04, "SiLink protocol bit not set"), Communication(0x81,
                "Communication error, Sensor does not respond"), NotConnected(0x82, "No sensor connected"), Port(
                0x83, "Port does not exist"), NoService(0x84, "Wrong data channel/Illegal parameter access"),;

        /**
         * Maps each numeric code to its constant and is filled once when the enum is initialized;
         * textOf() falls back to "Unknown error" for codes not listed.
         */
        private static final Map<Integer, SiLinkError> ERROR_BY_CODE = new HashMap<Integer, SiLinkError>();
        static
        {
            for (SiLinkError code : SiLinkError.values())
            {
                ERROR_BY_CODE.put(code.value(), code);
            }
        }

        private final int m_iValue;
        private final String m_strText;

        private SiLinkError(int value, String text)
        {
            m_iValue = value;
            m_strText = text;
        }

        String text()
        {
            return m_strText;
        }

        int value()
        {
            return m_iValue;
        }

        static String textOf(int value)
        {
            final SiLinkError error = ERROR_BY_CODE.get(value);
            return error == null ? "Unknown error" : error.text();
        }        
    }
}
