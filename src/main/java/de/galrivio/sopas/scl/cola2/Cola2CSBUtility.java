/*
 * Static helpers that turn ReducedDeviceInformation entries into CSBUtility bus calls for
 * resetting, discovering, re-addressing and changing the baud rate of CSB devices. Reset and
 * re-addressing build a CSBUDI from the device's vendor ID (cast to short), device name and serial
 * number, while baud rate changes address the device by its slave address.
 * setDevicesToHighestBaudrate first initializes the bus, then picks the fastest rate every device
 * supports and sends it to each device. The private convertBaudrate overloads map between Baudrate
 * and CSBBaudrate for the four CSB rates.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.communication.cola.CSBSetBaudrateDescription.CSBBaudrate;
import de.galrivio.sopas.communication.cola.CSBUDI;
import de.galrivio.sopas.communication.cola.CSBUtility;
import de.galrivio.sopas.communication.cola.ReducedDeviceInformation;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.List;

/**
 * This class is just a static helper type, so only use static methods.
 */
public class Cola2CSBUtility {
  /**
   * Static reset function for CSB device.
   */
  public static void reset(ReducedDeviceInformation deviceInfo, String csbPortName) throws IOException {
    // The vendor ID is cast to short, so any value outside the short range keeps only its low 16
    // bits in the CSBUDI.
    CSBUtility.reset(csbPortName, CSBUDI.getCSBUDI(
      (short) deviceInfo.getUdi().getVendorID(),
      deviceInfo.getUdi().getDeviceName(),
      deviceInfo.getUdi().getSerialNumber()));
  }
  
  /**
   * Static reset function for CSB device.
   */
  public static void reset(ReducedDeviceInformation deviceInfo, String csbPortName, int minimumResetWaitingTimeMs) throws IOException {
    CSBUtility.reset(csbPortName, minimumResetWaitingTimeMs, CSBUDI.getCSBUDI(
      (short) deviceInfo.getUdi().getVendorID(),
      deviceInfo.getUdi().getDeviceName(),
      deviceInfo.getUdi().getSerialNumber()));
  }
  
  /**
   * Static method to find all CSB devices attached to COM port with given name.
   */
  public static List<ReducedDeviceInformation> findCSBDevices(String csbPortName) throws IOException {
    return CSBUtility.hello(csbPortName);
  }
  
  /**
   * Assigns a new bus address to the given CSB device.
   */
  public static boolean setNewBusAddress(ReducedDeviceInformation deviceInfo, short newBusAddress, String csbPortName) throws IOException {
    return CSBUtility.setNewAddress(newBusAddress, CSBUDI.getCSBUDI(
      (short) deviceInfo.getUdi().getVendorID(),
      deviceInfo.getUdi().getDeviceName(),
      deviceInfo.getUdi().getSerialNumber()), csbPortName);
  }
  
  /**
   * Flags are tested from fastest to slowest, so the first supported one wins; a device reporting
   * 57600 and 19200 yields 57600. A device reporting none of the four rates causes an exception
   * instead of a fallback.
   */
  public static Baudrate getHighestCSBBaudrate(ReducedDeviceInformation deviceInfo) {
    if (deviceInfo.is115200BaudSupported()) {
      return Baudrate._115200;
    }
    else if (deviceInfo.is57600BaudSupported()) {
      return Baudrate._57600;
    }
    else if (deviceInfo.is38400BaudSupported()) {
      return Baudrate._38400;
    }
    else if (deviceInfo.is19200BaudSupported()) {
      return Baudrate._19200;
    }
    else {
      throw new IllegalArgumentException("Could not determine a baudrate for the device: " + deviceInfo);
    }
  }
    
  /**
   * Sets ALL !!! CSB devices on the bus to the highest possible baudrate that is supported by ALL CSB devices.
   * 
   * @return The baudrate that was set.
   */
  public static Baudrate setDevicesToHighestBaudrate(List<ReducedDeviceInformation> allCSBDevices, String csbPortName) throws IOException {
    // The bus baud rate is initialized before the common rate is computed and sent to each device.
    initBaudrate(csbPortName);
    // For an empty list every rate counts as supported, so the fastest CSBBaudrate in enum order
    // is returned and no device is contacted.
    Baudrate highestCSBBaudrate = getHighestCSBBaudrate(allCSBDevices);
    for (ReducedDeviceInformation deviceInfo : allCSBDevices) {
      setBaudrate(csbPortName, deviceInfo, highestCSBBaudrate);
    }
    return highestCSBBaudrate;
  }
  
  
  /**
   * Rates other than the four CSB ones fall to the default branch and throw.
   */
  private static CSBBaudrate convertBaudrate(Baudrate baudrate) {
    switch (baudrate) {
    case _115200:
      return CSBBaudrate._115k2;
    case _57600:
      return CSBBaudrate._57k6;
    case _19200:
      return CSBBaudrate._19k2;
    case _38400:
      return CSBBaudrate._38k4;
    default:
      throw new IllegalArgumentException("Only one of these baudrates are supported in CSB: 115200Baud, 57600Baud, 38400Baud, 19200Baud.");
    }
  }
  
  private static Baudrate convertBaudrate(CSBBaudrate baudrate) {
    switch (baudrate) {
    case _115k2:
      return Baudrate._115200;
    case _57k6:
      return Baudrate._57600;
    case _19k2:
      return Baudrate._19200;
    case _38k4:
      return Baudrate._38400;
    default:
      throw new IllegalArgumentException("Only one of these baudrates are supported in CSB: 115200Baud, 57600Baud, 38400Baud, 19200Baud.");
    }
  }
  
  /**
   * Starts from 19200 and moves to any rate that all devices support and that comes earlier in
   * CSBBaudrate order. Example: device A supports 115k2, 57k6 and 19k2, and device B supports 57k6
   * and 19k2; only 57k6 and 19k2 pass, so the result is 57600. If no rate is shared, 19200 is
   * returned anyway.
   */
  public static Baudrate getHighestCSBBaudrate(List<ReducedDeviceInformation> deviceInfos) {
    Baudrate bestBaudrate = Baudrate._19200;
    for (CSBBaudrate baudrate : CSBBaudrate.values()) {
      if (isBaudrateSupported(deviceInfos, baudrate)) {
        if (baudrate.compareTo(convertBaudrate(bestBaudrate)) < 0) {// e.g. 115k2.compareTo(19k2) < 0;
          bestBaudrate = convertBaudrate(baudrate);
        }
      }
    }
    return bestBaudrate;
  }

  /**
   * Stops at the first device lacking the rate; an empty list returns true.
   */
  private static boolean isBaudrateSupported(List<ReducedDeviceInformation> deviceInfos, CSBBaudrate baudrate) {
    for (ReducedDeviceInformation deviceInfo : deviceInfos) {
      if (!deviceInfo.isBaudrateSupported(baudrate)) {
        return false;
      }
    }
    return true;
  }

  /**
   * <b>Important note:</b> The API is limited to the baudrates 115200Baud, 57600Baud, 38400Baud and 19200Baud.
   */
  public static void setBaudrate(String cSBPort, ReducedDeviceInformation deviceInfo, Baudrate newBaudrate) throws IOException {
    Assert.evalAssertion(deviceInfo != null, "deviceInfo cannot be null");
    Assert.evalAssertion(
      newBaudrate == Baudrate._115200 || newBaudrate == Baudrate._57600 || newBaudrate == Baudrate._38400 || newBaudrate == Baudrate._19200,
      "Baudrate must be one of (115200, 57600, 38400, 19200)");
    
    // The initial 19k2 is kept only if no case below matches.
    CSBBaudrate baudrate = CSBBaudrate._19k2;
    switch (newBaudrate) {
    case _115200:
      baudrate = CSBBaudrate._115k2;
      break;
    case _57600:
      baudrate = CSBBaudrate._57k6;
      break;
    case _38400:
      baudrate = CSBBaudrate._38k4;
      break;
    case _19200:
      baudrate = CSBBaudrate._19k2;
      break;
    }
    
    // The device is addressed by its slave address, cast to short, rather than by its UDI.
    CSBUtility.setBaudrate((short) deviceInfo.getSlaveAddress(), baudrate, cSBPort);
  }
  
  /**
   * Initializes the baudrate of all connected CSB devices.
   */
  public static void initBaudrate(String cSBPort) throws IOException {
    CSBUtility.initBaudRate(cSBPort);
  }
  
}
