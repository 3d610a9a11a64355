/*
 * Stand-in for com.ftdichip.ftd2xx.Port of the Java wrapper for FTDI's D2XX USB driver (no registry
 * serves it): the serial settings of a device's line, which has nothing to act on here.
 */
package com.ftdichip.ftd2xx;

public class Port {

	Port() {
	}

	public void setBaudRate(int baudRate) throws FTD2xxException {
	}

	public void setDataCharacteristics(DataBits dataBits, StopBits stopBits, Parity parity) throws FTD2xxException {
	}

	public void setFlowControl(FlowControl flowControl) throws FTD2xxException {
	}
}
