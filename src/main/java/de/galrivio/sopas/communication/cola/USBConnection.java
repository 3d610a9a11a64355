/*
 * Opens a USB device as a stream connection configured from a ConnectInfo that must carry
 * USB_DEVICEPATH. connect reads optional per-pipe timeout and short-packet settings and the CoLa
 * protocol flag. It then normalizes the configured path and opens the device. Finally it records
 * the device's reported identity in USBScanner's static maps. The other methods delegate to the
 * same IUSBDevice; all but toString synchronize on this instance, so they wait while connect or
 * disconnect runs.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.usb.IUSBDevice;
import de.galrivio.sopas.usb.USBDeviceFactory;
import de.galrivio.sopas.usb.USBPipePolicies;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * USB connection which uses {@link IUSBDevice} to open/close the USB pipes (communication channels)
 * 
 */
final class USBConnection implements IStreamConnection {

	private final static Logger LOG = Logger.getLogger(USBConnection.class.getName());

	private final ConnectInfo m_connectInfo;
	private final IUSBDevice m_usbDevice;

	/**
	 * Only the presence of the path key is checked here; its content is parsed in connect, and the
	 * device object stays unopened until then.
	 */
	USBConnection(ConnectInfo connectInfo) {
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("USB_DEVICEPATH"));
		this.m_connectInfo = connectInfo;
		this.m_usbDevice = USBDeviceFactory.INSTANCE.createUSBDevice();
	}

	/**
	 * Connect to the USB device
	 */
	@Override
	public synchronized void connect() throws IOException {
		// Calling connect on an open connection does nothing.
		if (!isConnected()) {
			
			USBPipePolicies inputPipePolicies = null;
			// A pipe gets policies only if its timeout key is present; a missing short-packet key
			// then yields false, and a non-numeric timeout makes Long.valueOf throw
			// NumberFormatException.
			String timeout = (String) m_connectInfo.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT");
			if (timeout != null) {
				Long ioTimeout = Long.valueOf(timeout);
				Boolean shortPacketTerminate = Boolean.valueOf((String) m_connectInfo.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE"));
				inputPipePolicies = new USBPipePolicies(ioTimeout, shortPacketTerminate);
			}
			USBPipePolicies outputPipePolicies = null;
			timeout = (String) m_connectInfo.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT");
			if (timeout != null) {
				Long ioTimeout = Long.valueOf(timeout);
				Boolean shortPacketTerminate = Boolean.valueOf((String) m_connectInfo.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE"));
				outputPipePolicies = new USBPipePolicies(ioTimeout, shortPacketTerminate);
			}

			// CoLa2 mode is on only when COLA_PROTOCOL equals CoLaProtocol.COLA_2; an absent key
			// means off.
			boolean cola2Protocol = m_connectInfo.get("COLA_PROTOCOL") == null ? false : m_connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2);

			String usbDeviceId = (String) m_connectInfo.get("USB_DEVICEPATH");
			usbDeviceId = usbDeviceId.trim();
			// A path that is blank after trimming opens through the overload without a path
			// argument.
			if (usbDeviceId.isEmpty()) {
				m_usbDevice.open(inputPipePolicies, outputPipePolicies, cola2Protocol);
			} else {
				String usbDeviceIdLowerCase = usbDeviceId.toLowerCase();
        final String SOPAS_USB_DEVICE_ID = "#{40f8d7c6-6856-483d-ac31-dc646ca2d89b}";
				// Paths lacking both the \\?\ prefix and either known suffix are rewritten: for
				// "USB\VID_1234&PID_5678\ABC" backslashes become '#', giving
				// "\\?\USB#VID_1234&PID_5678#ABC#" plus the SOPAS suffix; ids containing
				// vid_0403&pid_6001 or vid_403&pid_6001 get the other suffix instead.
				if (!usbDeviceId.startsWith("\\\\?\\") && !usbDeviceIdLowerCase.endsWith(SOPAS_USB_DEVICE_ID) && !usbDeviceIdLowerCase.endsWith("#{36fc9e60-c465-11cf-8056-444553540000}")) {
					// checking whether device id contains e.g vid & pid -> USB-UART
					String deviceInterfaceId = SOPAS_USB_DEVICE_ID;
					if (usbDeviceIdLowerCase.contains("\\vid_0403&pid_6001\\") || usbDeviceIdLowerCase.contains("\\vid_403&pid_6001\\")) {
						deviceInterfaceId = "#{36fc9e60-c465-11cf-8056-444553540000}";
					} 
					usbDeviceId = "\\\\?\\" + usbDeviceId.replace("\\", "#")  + deviceInterfaceId;
				}
				String[] chunks = usbDeviceId.split("#");
				// A path with fewer than three '#'-separated parts, such as a prefixed path
				// without any '#', is rejected before opening.
				if (chunks.length < 3) {
				    String errMsg = "The USB device path" +  usbDeviceId + " is invalid.";
					LOG.log(Level.SEVERE, errMsg);
					throw new IOException("Could not establish connection [" + m_connectInfo + "]. " + errMsg);									
				} 
				
				// the second chunk of the device path is lowercased
				usbDeviceId = usbDeviceId.replaceFirst(chunks[1], chunks[1].toLowerCase());
				// Opens with the normalized path, whose second part (vid_1234&pid_5678 in the
				// example) is now lowercase.
				m_usbDevice.open(usbDeviceId, inputPipePolicies, outputPipePolicies, cola2Protocol);
			}

			// The state is checked again after open, so a device that stays closed ends in an
			// IOException rather than a silent return.
			if (!isConnected()) {
				LOG.log(Level.WARNING, "Not connected: " + m_connectInfo);
				throw new IOException("Could not establish connection [" + m_connectInfo + "]");
			}
			
			// The device-reported path, not the configured one, keys the USBScanner entries, so
			// lookups there must use that form.
			String usbDevicePath = m_usbDevice.getUSBDevicePath();
			
			// remember data from USB device
			USBScanner.addUsbDeviceProductName(usbDevicePath, m_usbDevice.getDeviceProductName());
			USBScanner.addUsbDeviceManufacturer(usbDevicePath, m_usbDevice.getDeviceManufacturer());
			USBScanner.addUsbDeviceSerialNumber(usbDevicePath, m_usbDevice.getDeviceSerialNumber());
			USBScanner.addUsbDeviceSpeed(usbDevicePath, m_usbDevice.getDeviceSpeed());
			
			LOG.log(Level.FINE, "Connected: " + m_connectInfo);
		}
	}

	/**
	 * Disconnect from the USB device
	 */
	@Override
	public synchronized void disconnect() throws IOException {
	   LOG.log(Level.FINE, "Disonnecting: " + m_connectInfo);
       // close is called whether or not the device is open.
       m_usbDevice.close();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean isConnected() {
		return m_usbDevice.isConnected();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized InputStream getInputStream() {
		return m_usbDevice.getInputStream();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized OutputStream getOutputStream() {
		return m_usbDevice.getOutputStream();
	}
	
	@Override
	public String toString() {
		// Returns the configured path as given, not the normalized form.
		return (String) m_connectInfo.get("USB_DEVICEPATH");
	}

}
