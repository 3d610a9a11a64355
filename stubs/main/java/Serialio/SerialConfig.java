/*
 * Stand-in for Serialio.SerialConfig of the Serialio serial-port library (commercial, no registry
 * serves it): the port settings its callers set. Bit rates are codes 0..14 (110 .. 921600 bit/s) or
 * a raw rate such as 250000; data bits 0..3 stand for 5..8, stop bits 0/1 for 1/2, parity 0..4 for
 * none, odd, even, mark, space.
 */
package Serialio;

public class SerialConfig {

	public static final int DATABITS_8 = 3;
	public static final int PARITY_NONE = 0;
	public static final int STOPBITS_1 = 0;

	private String portName;
	private int bitRate = 7;
	private int dataBits = DATABITS_8;
	private int parity = PARITY_NONE;
	private int stopBits = STOPBITS_1;
	private int handshake;
	private int rxLen = 4096;
	private int txLen = 4096;

	public SerialConfig() {
	}

	public SerialConfig(String portName) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public int getBitRate() {
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public int getHandshake() {
		return handshake;
	}

	public void setHandshake(int handshake) {
		this.handshake = handshake;
	}

	public int getRxLen() {
		return rxLen;
	}

	public void setRxLen(int rxLen) {
		this.rxLen = rxLen;
	}

	public int getTxLen() {
		return txLen;
	}

	public void setTxLen(int txLen) {
		this.txLen = txLen;
	}
}
