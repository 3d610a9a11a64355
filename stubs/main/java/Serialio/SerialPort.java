/*
 * Stand-in for Serialio.SerialPort of the Serialio serial-port library (commercial, no registry
 * serves it): the methods that SerialPortProxy forwards and javax.comm's SerialPortImpl calls.
 */
package Serialio;

import java.io.IOException;

/**
 * Declares the serial port calls its callers use: applying a SerialConfig, reading and writing
 * bytes or byte ranges, buffer counts, flushes and timeouts, DTR/RTS output, and line-status and
 * error signals.
 */
public interface SerialPort {

	void close() throws IOException;

	void configure(SerialConfig serialConfig) throws IOException;

	int getByte() throws IOException;

	SerialConfig getConfig();

	int getData(byte[] array, int offset, int length) throws IOException;

	int getData(byte[] array) throws IOException;

	int getLibVer() throws IOException;

	String getName();

	int getPortNum();

	int getTimeoutRx() throws IOException;

	int getTimeoutTx() throws IOException;

	boolean isSupported(String featureString);

	void putByte(byte outByte) throws IOException;

	void putData(byte[] data, int offset, int length) throws IOException;

	void putData(byte[] data) throws IOException;

	void putString(String string) throws IOException;

	int rxFlush() throws IOException;

	boolean rxOverflow() throws IOException;

	int rxReadyCount() throws IOException;

	void sendBreak(int times) throws IOException;

	void setConfig(SerialConfig serialConfig);

	void setDTR(boolean dtr) throws IOException;

	void setName(String name);

	void setRTS(boolean rts) throws IOException;

	void setTimeoutRx(int timeout) throws IOException;

	void setTimeoutTx(int timeout) throws IOException;

	boolean sigBreak() throws IOException;

	boolean sigCD() throws IOException;

	boolean sigCTS() throws IOException;

	boolean sigDSR() throws IOException;

	boolean sigFrameErr() throws IOException;

	boolean sigOverrun() throws IOException;

	boolean sigParityErr() throws IOException;

	boolean sigRing() throws IOException;

	int txBufCount() throws IOException;

	int txDrain() throws IOException;

	int txFlush() throws IOException;
}
