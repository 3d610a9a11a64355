/*
 * Stand-in for com.ftdichip.ftd2xx.DataBits of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it).
 */
package com.ftdichip.ftd2xx;

public enum DataBits {
	DATA_BITS_8
}
