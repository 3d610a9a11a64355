/*
 * Drives the box through the D2XX Java wrapper by putting each request into a shared output buffer
 * and running one blocking write-then-read exchange. Every command method fills m_outBuffer as
 * command, length, port, request ID and payload, then calls transaction. That method writes the
 * frame, reads the reply into m_inBuffer, and checks the reply's error bit and echoed ID. open
 * must succeed before any command, because transaction uses the streams it sets and close clears
 * them. The public methods are synchronized because both buffers are reused by every call.
 */
package de.galrivio.iolink.communication.silink.driver;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

import de.galrivio.iolink.communication.silink.SiLinkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents an SiLink driver that uses the D2XX interface via a Java wrapper.
 */
public class D2xxDriver implements IDriver
{
	/**
	 * Read timeout in ms.
	 */
	private static final int READ_TIMEOUT = 1000;

	private static final Logger LOG = Logger.getLogger(D2xxDriver.class.getName());

	/**
	 * Shared by all driver instances, so IDs stay distinct across boxes; as a byte it wraps from
	 * 127 to -128.
	 */
	private static byte ms_byRequestId;

	private final D2xxIdentifier m_d2xxIdentifier;

	private Device m_device;
	private InputStream m_d2xxIn;
	private OutputStream m_d2xxOut;

	private final byte[] m_inBuffer = new byte[1024];
	private final byte[] m_outBuffer = new byte[1024];

	private D2xxStats m_stats;

	/**
	 * Creates a new D2xx driver for the SiLink box that is internally represented by the given identifier object.
	 *
	 * @param d2xxIdentifier The identifier object to the given box.
	 */
	D2xxDriver(final D2xxIdentifier d2xxIdentifier)
	{
		m_d2xxIdentifier = d2xxIdentifier;
		m_stats = new D2xxStats();
	}

	public D2xxStats getStats()
	{
		return m_stats;
	}

	@Override
	public synchronized void open() throws DriverException
	{
		LOG.info("Opening SiLink-Box");
		try
		{
			m_device = m_d2xxIdentifier.getDevice();

			if (m_device == null)
			{
				final String message = String.format("No SiLink-Box with Serial Number %s found.", m_d2xxIdentifier.getSerialNumber());
				LOG.log(Level.WARNING, message);
				// This exception is itself caught by the catch below and rethrown wrapped in the
				// generic open-failure message.
				throw new DriverException(message);
			}

			m_device.open();

			m_device.setWriteTimeout(200);
			m_device.setReadTimeout(READ_TIMEOUT);
			m_device.setLatencyTimer(4);

			final Port port = m_device.getPort();
			// Set baudrate to 115200 bit/s
			port.setBaudRate(115200);
			// Enable even parity bit
			port.setDataCharacteristics(DataBits.DATA_BITS_8, StopBits.STOP_BITS_1, Parity.EVEN);

			m_d2xxIn = m_device.getInputStream();
			m_d2xxOut = m_device.getOutputStream();
		}
		catch (final Exception e)
		{
			// Releases a device that opened before a later configuration step failed.
			close();

			final String message = String.format("Failed opening SiLink-Box with serial number %s.", m_d2xxIdentifier.getSerialNumber());
			LOG.log(Level.WARNING, message);
			throw new DriverException(message, e);
		}
	}

	@Override
	public synchronized void close() throws DriverException
	{
		LOG.info("Closing SiLink-Box");
		if (m_device != null)
		{
			try
			{
				if (m_device.isOpen())
					m_device.close();
			}
			catch (final FTD2xxException e)
			{
				LOG.log(Level.WARNING, "Error closing SiLink-box", e);

				throw new DriverException("Error closing SiLink-box", e);
			}
			finally
			{
				// Runs even when closing throws, so a failed close still leaves the driver ready
				// for a new open.
				m_d2xxIn = null;
				m_d2xxOut = null;
				m_device = null;
			}
		}
	}


	@Override
	public synchronized void resetSiLinkBox() throws DriverException, InterruptedException
	{
		resetPort(SiLinkPort.SiLinkBox.value());
	}

	@Override
	public synchronized void setBootloaderMode() throws DriverException, InterruptedException
	{
		// The length byte counts the bytes after the first two, so 5 here sends 7 bytes, indices 0
		// to 6.
		m_outBuffer[0] = Command.Special.value();
		m_outBuffer[1] = 5;
		m_outBuffer[2] = SiLinkPort.SiLinkBox.value();
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Special.Bootloader.value();
		m_outBuffer[5] = 0x37;
		m_outBuffer[6] = 0x53;

		transaction();
	}

	@Override
	public synchronized void resetPort(final int port) throws DriverException, InterruptedException
	{
		// Length 3 sends 5 bytes: command, length, port, ID and the reset code.
		m_outBuffer[0] = Command.ControlWrite.value();
		m_outBuffer[1] = 3;
		m_outBuffer[2] = (byte) port;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.Reset.value();

		transaction();

		try
		{
			// Gives the port a second to come back; an interrupt ends the wait early and is not
			// thrown, only flagged on the thread.
			Thread.sleep(1000);
		}
		catch (final InterruptedException e)
		{
			LOG.log(Level.WARNING, "Interrupted while waiting for wake up on port", e);
			// Re-interrupt the thread, so the interrupt status is not lost.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public synchronized void setWakeUp(boolean wakeUp) throws DriverException, InterruptedException
	{
		m_outBuffer[0] = Command.ControlWrite.value();
		m_outBuffer[1] = 4;
		// Always addresses port 1, whatever port other calls use.
		m_outBuffer[2] = 1;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.WakeUp.value();
		m_outBuffer[5] = (byte)(wakeUp ? 1 : 0);

		transaction();
	}

	@Override
	public synchronized byte[] getSensorParameter(final int port) throws DriverException, InterruptedException
	{
		m_outBuffer[0] = Command.ControlRead.value();
		m_outBuffer[1] = 3;
		m_outBuffer[2] = (byte) port;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.SensorParameter.value();

		transaction();

		// The reply length byte also counts the port and ID bytes, so subtracting 2 leaves the
		// payload that starts at index 4. For example, a length byte of 6 copies 4 bytes from
		// indices 4 to 7.
		final int length = m_inBuffer[1] - 2;
		final byte[] parameter = new byte[length];
		System.arraycopy(m_inBuffer, 4, parameter, 0, length);

		return parameter;
	}

	@Override
	public synchronized void ioLinkTransaction(final int port, final byte[] request, final byte[] response) throws DriverException
	{
		// Copies bit 7 of the first request byte into bit 5 of the command, so request must not be
		// empty. For example, 0xA0 gives 0x16 | 0x20 = 0x36.
		m_outBuffer[0] = (byte) (Command.IOLink.value() | ((request[0] & 0x80) >> 2));
		// Counts the port and ID bytes in addition to the request.
		m_outBuffer[1] = (byte) (request.length + 2);
		m_outBuffer[2] = (byte) port;
		m_outBuffer[3] = getNextRequestId();

		System.arraycopy(request, 0, m_outBuffer, 4, request.length);

		try
		{
			transaction();
		}
		catch (final DriverException e)
		{
			// This matches the text that getSiLinkErrorString adds for code 0x0082, so a missing
			// sensor is reported without reconnecting.
			if (e.getMessage().toLowerCase().contains("no sensor connected"))
			{
				throw new DriverException(e);
			}
			try
			{
				// Any other failure reopens the connection and then rethrows the original error;
				// if reopening fails, that failure is thrown instead.
				close();
				open();
			}
			catch (final DriverException e1)
			{
				throw new DriverException(e1);
			}
			throw e;
		}

		// Copies the reply's length byte minus 2 bytes, so response must be at least that long.
		System.arraycopy(m_inBuffer, 4, response, 0, getContentLength(m_inBuffer) - 4);
	}

	private static synchronized byte getNextRequestId()
	{
		// Pre-increment, so the first ID sent is 1.
		return (++ms_byRequestId);
	}

	private static final int getContentLength(final byte[] buffer)
	{
		// Total frame size is the length byte plus the command and length bytes themselves.
		return buffer[1] + 2;
	}

	/**
	 * Helper function that sends a command via the D2xx interface to the SiLink box and waits for an answer.
	 *
	 * <p>
	 * This method blocks until the transaction is finished. The data to send is in m_outBuffer, the answer is in
	 * m_inBuffer.
	 * </p>
	 *
	 */
	private synchronized void transaction() throws DriverException
	{
		LOG.finer("SiLink-Box raw transaction");
		if (LOG.isLoggable(Level.FINEST))
			LOG.finest("O:" + SiLinkUtil.byteArrayToHexString(m_outBuffer, 0, getContentLength(m_outBuffer)));

		try
		{
			// if there are any remaining bytes in the stream clear them.
			if (m_d2xxIn.available() > 0)
			{
				final int bytesToSkip = m_d2xxIn.available();
				LOG.finer("Skipping " + bytesToSkip + " bytes");
				m_d2xxIn.skip(bytesToSkip);
			}
			final int byteCountToWrite = getContentLength(m_outBuffer);
			m_d2xxOut.write(m_outBuffer, 0, byteCountToWrite);

			m_d2xxOut.flush();

			// wait for the start of the reply which is to be expected
			// within the time out time specified
			int totalBytesRead = 0;
			int byteCountOfReply = 2; // the header holds the reply length

			// The timeout covers the whole reply, not each read.
			long start = System.currentTimeMillis();

			try
			{
				while (totalBytesRead < byteCountOfReply)
				{
					// no reply received yet
					if ((System.currentTimeMillis() - start) >= READ_TIMEOUT)
					{
						throw new DriverException("Timeout while reading from stream.");
					}
					// otherwise continue reading until either timeout or data has been read.

					totalBytesRead += m_d2xxIn.read(m_inBuffer, totalBytesRead, m_d2xxIn.available());
					// Once the two header bytes are in, the target becomes the full frame size; a
					// length byte of 4 means waiting for 6 bytes.
					if (byteCountOfReply == 2 && totalBytesRead >= byteCountOfReply)
					{
						byteCountOfReply = getContentLength(m_inBuffer);
					}
				}
			}
			finally
			{
				// Because this runs in finally, a timed-out exchange is still counted with
				// whatever bytes were read.
				if (m_stats.isEnabled()) m_stats.addTransaction(byteCountToWrite, totalBytesRead);
			}
		}
		catch (final IOException e)
		{
			throw new DriverException("Error while communicating with SiLink-Box.", e);
		}
		// Bit 0x40 of the reply's command byte flags a box error; this is checked before the ID,
		// so errors are reported even when the ID differs.
		if ((m_inBuffer[0]&0x40) > 0)
		{
			throw new DriverException("SiLink-Box returned error: " + getSiLinkErrorString());
		}
		// The box echoes the request ID at index 3.
		if (m_inBuffer[3] != m_outBuffer[3])
		{
			throw new DriverException("The response ID does not match the request ID.");
		}

		if (LOG.isLoggable(Level.FINEST))
			LOG.finest("I:" + SiLinkUtil.byteArrayToHexString(m_inBuffer, 0, getContentLength(m_inBuffer)));
	}

	private String getSiLinkErrorString()
	{
		final StringBuffer errorBuffer = new StringBuffer(64);
		// The error code is big-endian in bytes 4 and 5; for example, 0x00 and 0x82 give 0x82, "No
		// sensor connected".
		final int error = (m_inBuffer[4] & 0xFF) << 8 | (m_inBuffer[5] & 0xFF);

		errorBuffer.append("(0x").append(Integer.toHexString(error)).append(") ").append(SiLinkError.textOf(error));

		return errorBuffer.toString();
	}

	private enum SiLinkError
	{
		Command(0x0001, "Unknown command"),
		Parameter(0x0002, "Wrong number of parameters"),
		Password(0x0003, "Wrong password"),
		Protocol(0x0004, "SiLink protocol bit not set"),

		Communication(0x0081, "Communication error, Sensor does not respond"),
		NotConnected(0x0082, "No sensor connected"),
		Port(0x0083, "Port does not exist"),
		NoService(0x0084, "Wrong data channel/Illegal parameter access");

		/**
		 * Filled once at class initialisation from every constant, giving lookup by code.
		 */
		private static final Map<Integer, SiLinkError> ERROR_BY_CODE = new HashMap<Integer, SiLinkError>();

		static
		{
			for (SiLinkError cError : SiLinkError.values())
				ERROR_BY_CODE.put(cError.value(), cError);
		}

		private final int m_iValue;
		private final String m_strText;

		private SiLinkError(int iValue, String strText)
		{
			m_iValue = iValue;
			m_strText = strText;
		}

		String text()
		{
			return m_strText;
		}

		int value()
		{
			return m_iValue;
		}

		static String textOf(final int iValue)
		{
			final SiLinkError cError = ERROR_BY_CODE.get(iValue);
			// Codes missing from the table yield a fixed fallback text instead of null.
			return cError == null ? "Unknown error" : cError.text();
		}
	}

	private enum SiLinkPort
	{
		SiLinkBox((byte) 0x00);

		private byte m_byValue;

		private SiLinkPort(final byte byValue)
		{
			m_byValue = byValue;
		}

		byte value()
		{
			return m_byValue;
		}
	}

	private enum Special
	{
		Bootloader((byte) 0x01);

		private byte m_byValue;

		private Special(final byte byValue)
		{
			m_byValue = byValue;
		}

		byte value()
		{
			return m_byValue;
		}
	}

	private enum Control
	{
		Reset((byte) 0x00),
		Power((byte) 0x01),
		WakeUp((byte) 0x81),
		SensorParameter((byte) 0x83);

		private byte m_byValue;

		private Control(final byte byValue)
		{
			m_byValue = byValue;
		}

		byte value()
		{
			return m_byValue;
		}
	}

	private enum Command
	{
		ControlRead((byte) 0x33),
		ControlWrite((byte) 0x13),
		IOLink((byte) 0x16),
		Special((byte) 0x17);

		private byte m_byValue;

		private Command(final byte byValue)
		{
			m_byValue = byValue;
		}

		byte value()
		{
			return m_byValue;
		}
	}
}
