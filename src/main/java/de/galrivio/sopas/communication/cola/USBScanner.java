package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.usb.USBDeviceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * USBScanner provides some informations about USB devices.
 * 
 */
public class USBScanner {

    /**
     * Static caches are shared by all connections in the JVM. Synchronized maps let concurrent
     * connects write to them.
     */
    private final static Logger LOG = Logger.getLogger(USBScanner.class.getName());

    /**
     * Keyed by the device path as reported on connect. Entries are never removed, so values remain
     * after disconnect.
     */
    private static final Map<String, String> USB_DEVICE_SERIALNUMBER_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Map<String, String> USB_DEVICE_MANUFACTURER_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Map<String, String> USB_DEVICE_NAME_MAP = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Map<String, String> USB_DEVICE_SPEED_MAP = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * Returns the list of all USB SOPAS device paths connected via USB. 
     * 	
     * @return the list of all USB SOPAS device paths connected via USB
     */
    public static List<String> getUSBDevicePaths() {
        List<String> sopasUsbDevicePaths;
        try {
            // A fresh device object is created only for enumeration.
            sopasUsbDevicePaths = USBDeviceFactory.INSTANCE.createUSBDevice().getSopasUsbDevicePaths();  
        } catch (Exception | UnsatisfiedLinkError e) {

            // Any failure gives an empty list instead of an exception, and the cause is not
            // logged.
            LOG.log(Level.WARNING, "Can't get the SOPAS USB device path list.");
            sopasUsbDevicePaths = new ArrayList<String>();
        }
        return sopasUsbDevicePaths;
    }
    
     
    /**
     * A later connect to the same path overwrites the earlier value.
     */
    public static void addUsbDeviceSerialNumber(String key, String value) {
        USB_DEVICE_SERIALNUMBER_MAP.put(key, value);
    }
    
    /**
     * Returns the serial number of a sensor connected via USB. 
     * 
     * @param usbDevicePath the USB device path
     * 
     * @return the serial number
     */
    public static String getUsbDeviceSerialNumber(String usbDevicePath) {
        // Returns null if no connection to that path has been made in this JVM.
        return USB_DEVICE_SERIALNUMBER_MAP.get(usbDevicePath);
    }
    
    public static void addUsbDeviceProductName(String key, String value) {
        USB_DEVICE_NAME_MAP.put(key, value);
    }
    
    /**
     * Returns the product name of a sensor connected via USB. 
     * 
     * @param usbDevicePath the USB device path
     * 
     * @return the product name
     */
    public static String getUsbDeviceProductName(String usbDevicePath) {
        return USB_DEVICE_NAME_MAP.get(usbDevicePath);
    }
    
    public static void addUsbDeviceManufacturer(String key, String value) {
        USB_DEVICE_MANUFACTURER_MAP.put(key, value);
    }
    
    /**
     * Returns the manufacturer of a sensor connected via USB. 
     * 
     * @param usbDevicePath the USB device path
     * 
     * @return the manufacturer
     */
    public static String getUsbDeviceManufacturer(String usbDevicePath) {
        return USB_DEVICE_MANUFACTURER_MAP.get(usbDevicePath);
    }

    public static void addUsbDeviceSpeed(String key, String value) {
        USB_DEVICE_SPEED_MAP.put(key, value);
    }
    
    /**
     * Returns the device speed of a sensor connected via USB. 
     * 
     * @param usbDevicePath the USB device path
     * 
     * @return the device speed
     */
    public static String getUsbDeviceSpeed(String usbDevicePath) {
        return USB_DEVICE_SPEED_MAP.get(usbDevicePath);
    }
}
