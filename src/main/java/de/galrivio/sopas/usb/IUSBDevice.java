package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Interface for a SOPAS USB device.
 */
public interface IUSBDevice {

    /**
     * The port class of the FTDI USB driver
     */
    public final static String FTDI_USB_DRIVER_CLASS = "36fc9e60-c465-11cf-8056-444553540000";

    /**
     * The class of the SICK SOPAS USB driver
     */
    public final static String SOPAS_USB_DRIVER_CLASS = "40f8d7c6-6856-483d-ac31-dc646ca2d89b";

    /**
     * Closes the USB device and release all blocked threads.
     *
     * @throws IOException if an error occurred during closing the USB device.
     */
    void close() throws IOException;

    /**
     * Gets the Manufacturer of the USB device.
     *
     * @return the device manufacturer
     */
    String getDeviceManufacturer();

    /**
     * Gets the product name (description) of the USB device.
     *
     * @return the product name
     */
    String getDeviceProductName();

    /**
     * Gets the Serial number of the USB device.
     *
     * @return the serial number of the device
     */
    String getDeviceSerialNumber();

    /**
     * Gets the speed of the USB device.
     *
     * @return the speed inside the current open USB connection.
     */
    String getDeviceSpeed();

    /**
     * Gets the InputStream to read data from an open and initialized USB device. isConnected() must return true before this stream can be read.
     *
     * @return the InputStream to read data from the initialized USB device.
     */
    InputStream getInputStream();

    /**
     * Gets the OutputStream to send data to an open and initialized USB device. isConnected() must return true before this stream can be used.
     *
     * @return the OutputStream which allows to send data to the initialized USB device.
     */
    OutputStream getOutputStream();

    /**
     * Gets the USB device path of the open and initialized USB device.
     *
     * @return the USB device path. This path is only valid for the current USB connection.
     */
    String getUSBDevicePath();

    /**
     * Gets a list with the path of the available SOPAS USB devices. The driver class of the enumerated USB devices equals to "SOPAS_USB_DRIVER_CLASS". (For internal FTDI USB chip, the driver class is
     * {36fc9e60-c465-11cf-8056-444553540000})
     *
     * @return the current USB enumeration for SOPAS compatible USB devices. These USB device paths can be passed to the open methods.
     * @throws USBException if an USB specific error occurred.
     */
    List<String> getSopasUsbDevicePaths() throws USBException;

    /**
     * Checks if this USB device is connected (open and initialized).
     *
     * @return true, if this USB device is connected. False otherwise.
     */
    boolean isConnected();

    /**
     * Opens the first SOPAS USB device found.
     *
     * @param isCola2 true, if the provided client connects to a Cola2 sensor (binary protocol). False for the ASCII protocol.
     * @return true, if the method call succeeded.
     * @throws IOException if an error occurred.
     */
    boolean open(boolean isCola2) throws IOException;

    /**
     * Opens the specified SOPAS USB device.
     *
     * @param devicePath the device path of the USB device to open and initialise.
     * @param isCola2    true, if the provided client connects to a Cola2 sensor (binary protocol). False for the ASCII protocol.
     * @return true, if the method call succeeded.
     * @throws IOException if an error occurred.
     */
    boolean open(String devicePath, boolean isCola2) throws IOException;

    /**
     * Opens the first SOPAS USB device found.
     *
     * @param inPolicies  Policies for reading. Can be null.
     * @param outPolicies Policies for writing. Can be null.
     * @param isCola2     true, if the provided client connects to a Cola2 sensor (binary protocol). False for the ASCII protocol.
     * @return true, if the method call succeeded. False otherwise.
     * @throws IOException if an error occurred.
     */
    boolean open(USBPipePolicies inPolicies, USBPipePolicies outPolicies, boolean isCola2) throws IOException;

    /**
     * Opens the specified SOPAS USB device.
     *
     * @param inPolicies  Policies for reading. Can be null.
     * @param outPolicies Policies for writing. Can be null.
     * @param isCola2     true, if the provided client connects to a Cola2 sensor (binary protocol). False for the ASCII protocol.
     * @param devicePath  the USB device path of the USB device to open
     * @return true, if the method call succeeded. False otherwise.
     * @throws IOException if an error occurred.
     */
    boolean open(String devicePath, USBPipePolicies inPolicies, USBPipePolicies outPolicies, boolean isCola2) throws IOException;
}
