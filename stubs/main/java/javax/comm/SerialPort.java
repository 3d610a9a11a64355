/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (no registry serves the API
 * jar): the constants and the members that SiLinkDriver calls; SerialPortImpl implements them.
 */
package javax.comm;

import java.util.TooManyListenersException;

public abstract class SerialPort extends CommPort {

	public static final int DATABITS_8 = 8;
	public static final int STOPBITS_1 = 1;
	public static final int PARITY_EVEN = 2;

	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException;

	public abstract void notifyOnDataAvailable(boolean enable);

	public abstract void addEventListener(SerialPortEventListener listener) throws TooManyListenersException;
}
