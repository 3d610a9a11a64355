package de.galrivio.sopas.communication.cola;

import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This serial port class can be used for communication with various devices by
 * emitting and receiving characters though a communication port.
 * <p>
 * All calls are forwarded to a local serial port instance. On unsupported
 * operating systems no such instance is created. The names of all serial
 * communication ports are available by {@link #getPortList()}.
 */
public class SerialPortProxy implements SerialPort {

	private static final Logger LOG = Logger.getLogger(SerialPortProxy.class.getName());

	/** Message to be used if this library doesn't support the current OS */
	private static String UNSUPPORTED_OS_MESSAGE;
	
	private final SerialPort m_delegate;
	
	static {
		// Runs once when the class loads, so the unsupported-OS message is built and logged a
		// single time. It stays null on a supported OS, where nothing reads it.
		if (!isSupportedOS()) {
			UNSUPPORTED_OS_MESSAGE = "SerialPort library dosn't support this operating system. ("+System.getProperty("os.name")+")";
			LOG.log(Level.SEVERE, UNSUPPORTED_OS_MESSAGE);
		}
		else {
			UNSUPPORTED_OS_MESSAGE = null;
		}
	}
	
	/**
	 * Constructor
	 */
	public SerialPortProxy() {
		// m_delegate is null exactly when the OS check fails. Only open() and isOpen() test for
		// that; the plain forwarding methods dereference m_delegate directly, so they are usable
		// only on a supported OS.
		if (isSupportedOS()) {
			m_delegate = new SerialPortLocal();
		}
		else {
			m_delegate = null;
		}
	}
	
	/**
	 * Generates a list of port names for all available serial devices on the
	 * system. This method does not return an array of SerialPortObjects but
	 * rather names. This is because the class finder routines will try to
	 * initialize the SerialPort class driver which can trigger errors if no
	 * serial port are supported.
	 * @return Sorted list (in ascending order) with the names of all serial
	 *         communication ports on the system. (e.g. "COM3")
	 * @throws IOException
	 */
	public static List<String> getPortList() throws IOException {
		// Throws rather than returning an empty list, so callers can tell an unsupported OS apart
		// from a system with no ports.
		if (!isSupportedOS()) {
			throw new IOException(UNSUPPORTED_OS_MESSAGE);
		}
		List<String> list = new ArrayList<String>(); 
		try {
			// An enumeration failure is only logged; the method then returns an empty list instead
			// of propagating the IOException.
			list.addAll(Arrays.asList(SerialPortEnumerator.getPortList()));
		} catch (IOException e) {
			LOG.log(Level.SEVERE, e.toString());
		}
		// Numbered COM ports come first, in numeric order, followed by all other names
		// alphabetically. For example COM10, ttyS0, COM2, COM1 becomes COM1, COM2, COM10, ttyS0.
		Collections.sort(list, new CommPortComparator());
		return list;
	}

	/**
	 * Check if current operating system is supported
	 * @return True if supported, else false
	 */
	private static boolean isSupportedOS() {
		// The match is exact and case-sensitive. Any os.name string not listed here, including
		// other Windows releases, counts as unsupported.
		String currentOS = System.getProperty("os.name");
		if (currentOS.equals("Windows 95")
				|| currentOS.equals("Windows 98")
				|| currentOS.equals("Windows Me")
				|| currentOS.equals("Windows NT")
				|| currentOS.equals("Windows XP")
				|| currentOS.equals("Windows 2000")
				|| currentOS.equals("Windows 2003")
				|| currentOS.equals("Windows 2008")
				|| currentOS.equals("Windows Vista")
				|| currentOS.equals("Windows Server 2008")
				|| currentOS.equals("Windows Server 2008 R2")
				|| currentOS.equals("Windows 7")
				|| currentOS.equals("Windows 8")
				|| currentOS.equals("Windows NT (unknown)")
				|| currentOS.equals("Linux"))
			{
				return true;
			}
		return false;
	}
	
	/**
	 * Close communication port.
	 * @throws IOException 
	 */
	@Override
	public void close() throws IOException {
		m_delegate.close();
	}

	/**
	 * Configure the port with the specified parameters.
	 * @param serialConfig
	 * @throws IOException
	 */
	@Override
	public void configure(SerialConfig serialConfig) throws IOException {
		m_delegate.configure(serialConfig);
	}

	/**
	 * Read 1 byte of input data from the currently connected device. The status
	 * of the connected CTS/DSR signals must be usually active (at another thread
	 * or the receive buffer must not be empty to reveive data.
	 * @return	The read byte or -1 if the end of the receive buffer has been reached.
	 * @throws
	 * IOException
	 */
	@Override
	public int getByte() throws IOException {
		return m_delegate.getByte();
	}

	/**
	 * Return the actual configuration settings of the port in a SerialConfig object
	 * @return 
	 */
	@Override
	public SerialConfig getConfig() {
		return m_delegate.getConfig();
	}

	/**
	 * Fet data from the currently connected devices input buffer or wait until
	 * the specified number of bytes can be read or until timeout by the remote side.
	 * @param array - Destination byte array.
	 * @param offset - The offset for the data in the array.
	 * @param length - Number of bytes to read.
	 * @return - Number of bytes read. This may be less than length if a timeout occurs
	 * @throws
	 * IOException
	 */
	@Override
	public int getData(byte[] array, int offset, int length) throws IOException {
		return m_delegate.getData(array, offset, length);
	}

	/**
	 * Get all received data from the input buffer.
	 * @param array
	 * @return
	 * @throws
	 * IOException
	 */
	@Override
	public int getData(byte[] array) throws IOException {
		return m_delegate.getData(array);
	}

	/**
	 * Returns the current SerialIO library version.
	 * @return
	 * @throws
	 * IOException
	 */
	@Override
	public int getLibVer() throws IOException {
		return m_delegate.getLibVer();
	}

	@Override
	public String getName() {
		return m_delegate.getName();
	}

	@Override
	public int getPortNum() {
		return m_delegate.getPortNum();
	}

	/**
	 * Get the receive buffer timeout in msecs.
	 * @return 
	 * @throws IOException 
	 */
	@Override
	public int getTimeoutRx() throws IOException {
		return m_delegate.getTimeoutRx();
	}

	/**
	 * Get the current transmit buffer timeout in milliseconds.
	 * The value -1 means that no timeout value has been set.
	 * @return 
	 * @throws IOException 
	 */
	@Override
	public int getTimeoutTx() throws IOException {
		return m_delegate.getTimeoutTx();
	}

	@Override
	public boolean isSupported(String featureString) {
		return m_delegate.isSupported(featureString);
	}

	@Override
	public void putByte(byte outByte) throws IOException {
		m_delegate.putByte(outByte);
	}

	/**
	 * Put the specified array bytes into the remote devices input buffer effectively
	 * sending them to the device.
	 * @param data - Source byte array.
	 * @param offset - The offset for the data in the array.
	 * @param length - Number of bytes to be sent.
	 * @throws
	 * IOException
	 */
	@Override
	public void putData(byte[] data, int offset, int length) throws IOException {
		m_delegate.putData(data, offset, length);
	}

	/**
	 * Put the specified array bytes into the remote devices input buffer effectively
	 * sending them to the device.
	 * @param data
	 * @throws
	 * IOException
	 */
	@Override
	public void putData(byte[] data) throws IOException {
		m_delegate.putData(data);
	}

	/**
	 * Sends the string contents to the attached device. If the attached device
	 * needs a CR, just add '\r' to the string.
	 * @param string - The string to be sent (e.g. "AT", "\r")
	 * @throws
	 * IOException
	 */
	@Override
	public void putString(String string) throws IOException {
		m_delegate.putString(string);
	}

	/**
	 * Clear the receive buffer. This method will block until the receive buffer 
	 * is empty or a timeout (non NDELAY) occurs. In this case a SerialIOException
	 * is thrown.
	 * @return - Number of bytes dropped from the receive buffer.
	 * @throws
	 * IOException
	 */
	@Override
	public int rxFlush() throws IOException {
		return m_delegate.rxFlush();
	}

	/**
	 * Check the overrun condition. An overrun occurs when the serial port is faster
	 * than the speed at which the System RX can read data from the serial port.
	 * @return - True in case of an overrun condition. The next call to this method
	 * will return false.
	 * @throws
	 * IOException
	 */
	@Override
	public boolean rxOverflow() throws IOException {
		return m_delegate.rxOverflow();
	}

	/**
	 * Get number of unread bytes in the receive buffer.
	 * @return	The number of bytes in the receive (input) buffer. (0 menawhile
	 * means an unknown transmission error (e.g. transmission speed too high).
	 * @throws
	 * IOException
	 */
	@Override
	public int rxReadyCount() throws IOException {
		return m_delegate.rxReadyCount();
	}

	/**
	 * Sends a break signal for a fixed period of time (0.25 s).
	 * @param times
	 * @throws IOException 
	 */
	@Override
	public void sendBreak(int times) throws IOException {
		m_delegate.sendBreak(times);
	}

	/**
	 * Write the configuration of the port with the specified parameters.
	 * @param serialConfig 
	 */
	@Override
	public void setConfig(SerialConfig serialConfig) {
		m_delegate.setConfig(serialConfig);
	}

	/**
	 * Sets or clears the DTR signal in the connected serial signal.
	 * @param dtr - True for active (low output), false for inactive (high output).
	 * Note: For undocumentet reasons this signal is also internaliy used to enable and disable 
	 * the serial driver. Therefore this call will also enael or disable the serial interface if
	 * the device for some intrernal reasons is currently disabled.
	 * @throws IOException 
	 */
	@Override
	public void setDTR(boolean dtr) throws IOException {
		m_delegate.setDTR(dtr);
	}

	@Override
	public void setName(String name) {
		m_delegate.setName(name);
		
	}

	/**
	 * Sets or clears the RTS signal in the connected serial signal.
	 * @param rts - True for active (low output), false for inactive (high output).
	 * @throws IOException 
	 */
	@Override
	public void setRTS(boolean rts) throws IOException {
		m_delegate.setRTS(rts);
	}

	/**
	 * Sets the timeout for data read from the currently connected device.
	 * @param timeout - Timeout in milliseconds. (-1 == no timeout)
	 * @throws IOException 
	 */
	@Override
	public void setTimeoutRx(int timeout) throws IOException {
		m_delegate.setTimeoutRx(timeout);
	}

	/**
	 * Sets the timeout for data transmission to remote devices.
	 * Note: A transmit timeout may occur if high speed transmission problems occur
	 * like buffer overruns etc. In order to detect those problems, a timeout value such
	 * as 100 can be set. A  transmit timeout causes txDrain to throw an IOException.
	 * @param timeout - Timeout in milliseconds. (-1 == no timeout)
	 * @throws IOException 
	 */
	@Override
	public void setTimeoutTx(int timeout) throws IOException {
		m_delegate.setTimeoutTx(timeout);
		
	}

	/**
	 * Check if a break signal has been received.
	 * @return - True in case of a break condition. The next call to this method
	 * will return false.
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigBreak() throws IOException {
		return m_delegate.sigBreak();
	}

	/**
	 * Returns the current status of the carrier detect (CD).
	 * 
	 * Note: This signal is sometimes called the login detect or the reception line signal detect (RLSD).
	 * @return   true - High state (not connected).
	 *           false - Low state (connected).
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigCD() throws IOException {
		return m_delegate.sigCD();
	}

	/**
	 * Returns the current status of the Clear To Send (CTS).
	 * @return   true - High state (not connected).
	 *           false - Low state (connected).
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigCTS() throws IOException {
		return m_delegate.sigCTS();
	}

	/**
	 * Returns the current state of the Data Set Ready (DSR).
	 * 
	 * 3 low signal levels are defined:
	 * 
	 * ON (Binary 0 is at least +3 volts, typically 5V to 12 volts); OFF (Binary 1 is between -3 and -25V)
	 * 
	 * @return   true - High state (no data set connected).
	 *           false - Low state (data set connected) 
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigDSR() throws IOException {
		return m_delegate.sigDSR();
	}

	/**
	 * Check if a frame error signal has been received.
	 * @return - True in case of a framing error. The next call to this method
	 * will return false.
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigFrameErr() throws IOException {
		return m_delegate.sigFrameErr();
	}

	@Override
	public boolean sigOverrun() throws IOException {
		return m_delegate.sigOverrun();
	}

	/**
	 * Check if a parity error signal has been received.
	 * @return - True in case of a parity error. The next call to this method
	 * will return false.
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigParityErr() throws IOException {
		return m_delegate.sigParityErr();
	}

	/**
	 * Check if a ring signal has been received. This method relates to the connected
	 * Modem and not to a telephone ring signal whereby each ring must be detected.
	 * @return - True in case of a ring indicator. The next call to this method
	 * will return false. If no modem itself will indicate the number of rings by
	 * the number of returned true values.
	 * @throws
	 * IOException
	 */
	@Override
	public boolean sigRing() throws IOException {
		return m_delegate.sigRing();
	}

	/**
	 * Get the number of unsent (queued) bytes in the transmit buffer.
	 * @return	The number of bytes in the transmit (output) buffer.
	 * @throws
	 * IOException
	 */
	@Override
	public int txBufCount() throws IOException {
		return m_delegate.txBufCount();
	}

	/**
	 * Block until all unsent data in the transmission buffer has actually been sent, or a timeout (if any was specified before) occurs.
	 * If transmit flow control is active, the number of unsent data may return not only 0 but remains constant aver a period of time in
	 * which no data can be sent due to the busy line.
	 * @return	The number of bytes in the transmit buffer. (0 menawhile
	 * means an unknown transmission error (e.g. transmission speed too high).
	 * @throws
	 * IOException
	 */
	@Override
	public int txDrain() throws IOException {
		return m_delegate.txDrain();
	}

	/**
	 * Discard all bytes in the send buffer
	 * @return	The number of bytes in the transmit buffer. (0 menawhile
	 * means an unknown transmission error (e.g. transmission speed too high).
	 * @throws
	 * IOException
	 */
	@Override
	public int txFlush() throws IOException {
		return m_delegate.txFlush();
	}

	/**
	 * Opens the serial port. The name of the port has to be set before.
	 * @throws IOException
	 */
	public void open() throws IOException {
		// This check must come before the delegate call. On an unsupported OS m_delegate is null,
		// and the caller would otherwise get a NullPointerException instead of the descriptive
		// IOException.
		if (!isSupportedOS()) {
			throw new IOException(UNSUPPORTED_OS_MESSAGE);
		}
		((SerialPortLocal) m_delegate).open();
	}
	
	/**
	 * Return true if the port is open.
	 * @return	true if the port is open otherwise false
	 */
	public boolean isOpen() {
		// The null test short-circuits, so on an unsupported OS this returns false instead of
		// throwing.
		return ((m_delegate != null && ((SerialPortLocal) m_delegate).isOpen()) ? true : false);
	}
	
	/**
	 * This class is used to sort all communication ports in ascending order.
	 */
	private static final class CommPortComparator implements Comparator<String> {

		/**
		 * Compare two communication port strings. Ports with a number are
		 * sorted by number and before all other names, which are sorted
		 * alphabetically.
		 * @param o1 First string
		 * @param o2 Second string
		 * @return Negative, zero or positive value as the first string sorts
		 * 		  before, equal to or after the second one.
		 */
		public int compare(String o1, String o2) {
			int number1 = extractPortNumber(o1);
			int number2 = extractPortNumber(o2);
			// Neither name carries a COM number, so plain String order applies.
			if (number1 == -1 && number2 == -1) {
				return o1.compareTo(o2);
			}
			else if (number1 != -1 && number2 != -1) {
				// Both names are numbered, so they are compared numerically. COM2 sorts before
				// COM10, although String order would put COM10 first.
				return (number1 - number2);
			}
			else if (number1 != -1 && number2 == -1) {
				// A numbered port sorts before any name without a number.
				return -1;
			}
			return 1;

		}

		/**
		 * Extracts the communication port number as an integer.
		 * @param portString the name of the communication port (e.g. "COM1")
		 * @return int Extracted number of the communication port, -1 if none.
		 */
		private int extractPortNumber(String portString) {
			int port = -1;
			// The prefix test is case-sensitive, so "com3" yields -1. "COM" alone leaves an empty
			// suffix, which fails to parse and also yields -1.
			if (portString.startsWith("COM")) {
				try {
					port = Integer.parseInt(portString.substring(3));
				}
				catch (NumberFormatException e) {
					// Catch exception of not convertable string to integer number
				}
			}
			return port;
		}
	}

}
