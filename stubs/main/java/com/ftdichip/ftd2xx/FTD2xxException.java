/*
 * Stand-in for com.ftdichip.ftd2xx.FTD2xxException of the Java wrapper for FTDI's D2XX USB driver
 * (no registry serves it).
 */
package com.ftdichip.ftd2xx;

import java.io.IOException;

public class FTD2xxException extends IOException {

	public FTD2xxException(String message) {
		super(message);
	}
}
