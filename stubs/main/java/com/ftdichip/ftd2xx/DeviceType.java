/*
 * Stand-in for com.ftdichip.ftd2xx.DeviceType of the Java wrapper for FTDI's D2XX USB driver (no
 * registry serves it).
 */
package com.ftdichip.ftd2xx;

public enum DeviceType {
	FT_DEVICE_232R, FT_DEVICE_2232C
}
