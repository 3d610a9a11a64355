/*
 * Binds Java to a native IO-Link master driver: the static block loads two native libraries, and
 * each operation is a static native method that works on an integer handle. Callers get device
 * names from getUSBDevices or findTMGBoxes, pass one to create to get a handle, use that handle
 * with the port-level read, write, mode and event calls, and then pass it to destroy. All native
 * methods except getUSBDevices are static synchronized, so they share the class lock and run one
 * at a time across all handles.
 */
package de.galrivio.iolink.tmg;

import de.galrivio.iolink.communication.silink.SiLinkUtil;
import de.galrivio.iolink.tmg.common.DeviceIdentification;
import de.galrivio.iolink.tmg.common.DllInfo;
import de.galrivio.iolink.tmg.v2.Command;
import de.galrivio.iolink.tmg.v2.Info;
import de.galrivio.iolink.tmg.v2.InfoEx;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.Mode;
import de.galrivio.iolink.tmg.v2.ReadEventResult;
import de.galrivio.iolink.tmg.v2.ReadRequestResult;
import de.galrivio.iolink.tmg.v2.ReadResult;
import de.galrivio.iolink.tmg.v2.SensorStatusEx;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.iolink.tmg.v2.WriteRequestResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoLinkMaster2 {

	/**
	 * Port number that main passes to every port-level call; the native methods themselves take
	 * the port as a parameter.
	 */
	private static final int PORT = 0;

	private static final Logger LOG = Logger.getLogger(IoLinkMaster2.class.getName());

	static {
		// A load failure is only logged, so the class still initializes; later native calls then
		// throw UnsatisfiedLinkError, which findTMGBoxes catches.
		try {
			System.loadLibrary("IOLUSBIF20");
			System.loadLibrary("jni_tmgIoLinkUsb2");
		} catch (UnsatisfiedLinkError e) {
			LOG.log(Level.INFO, "TMG IO-Link master driver not available: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the names that create accepts. A driver error or a missing driver is logged at INFO
	 * and yields an empty array, the same result as finding no boxes.
	 */
	public static String[] findTMGBoxes() {
		List<String> result = new ArrayList<>();
		try {
			List<DeviceIdentification> devices = getUSBDevices();
			for (DeviceIdentification device : devices) {
				result.add(device.getName());
			}
		} catch (TmgException | UnsatisfiedLinkError e) {
			LOG.log(Level.INFO, "Error getting USB devices", e);
		}
		// Names keep the order of the driver's device list; an empty list gives a zero-length
		// array.
		return result.toArray(new String[0]);
	}
	
	/**
	 * Opens the first device found, switches port PORT to IO-Link preoperate if needed, reads the
	 * product name, then polls process data 100000 times and reads an event whenever the status
	 * flags one. Only TmgException is caught and printed.
	 */
	public static void main(String[] args) throws TmgException, InterruptedException {

		try {
		System.out.println("GetDllInfo:\n" + getDllInfo() + "\n");
			List<DeviceIdentification> devices = getUSBDevices();
			for (DeviceIdentification device : devices) {
				System.out.println(device);
			}
			// With no devices there is no handle yet, so returning here leaves nothing to destroy.
			if (devices.size() == 0) {
				return;
			}
			
			DeviceIdentification device = devices.get(0);
			
			String portName = device.getName();
			System.out.println("PortName: " + portName);
			
			// From here the handle must reach destroy, and the finally block ensures that even
			// when a call below throws TmgException.
			int h = IoLinkMaster2.create(portName);
			try {
				System.out.println("Opened " + portName + " (Handle=" + h + ").");
				System.out.println();
	
				System.out.println("GetMasterInfo:");
				System.out.println(getMasterInfo(h));
				System.out.println();
				
				System.out.println("GetSensorStatus:");
				System.out.println(getSensorStatus(h, PORT));
				System.out.println();

				// setIOLinkMode is called only when the port reports a mode other than
				// SM_MODE_IOLINK_PREOP; the mode is read again below to print the result.
				if (IoLinkMaster2.getMode(h, PORT).getActualMode() != Mode.SM_MODE_IOLINK_PREOP) {
					System.out.println("Setting IO-Link mode.");
					IoLinkMaster2.setIOLinkMode(h, PORT);
				}
				System.out.println("Mode:");
				System.out.println(IoLinkMaster2.getMode(h, PORT));
				System.out.println();

				System.out.println("ModeEx(true):");
				System.out.println(IoLinkMaster2.getModeEx(h, PORT, true));
				System.out.println();

				System.out.println("ModeEx(false):");
				System.out.println(IoLinkMaster2.getModeEx(h, PORT, false));
				System.out.println();

				// One 256-byte buffer is reused for the product name read and for every process
				// data read, and each result's byte count says how much of it is valid.
				final int bufferSize = 256;
				byte[] buffer = new byte[bufferSize];

				ReadRequestResult reqResult = IoLinkMaster2.readReq(h, PORT, 0x12 /* ProductName */, 0, buffer);
				
				// A positive byte count means data arrived, decoded with the platform default
				// charset; otherwise the error and additional codes are printed.
				if (reqResult.getBytesRead() > 0) {
					System.out.print("ProductName: ");
					System.out.println(new String(buffer, 0, reqResult.getBytesRead()));
				} else {
					System.out.println(MessageFormat.format("Error: {0} {1}", reqResult.getErrorCode(), reqResult.getAdditionalCode()));
				}
				
				for (int i = 0; i < 100000; i++) {
					ReadResult readRes = readInputs(h, PORT, buffer);
					if (readRes.getBytesRead() > 0) {
						System.out.println("ProcessData: " + SiLinkUtil.byteArrayToHexString(buffer, 0, readRes.getBytesRead()));
					}

					// Events are fetched only when this read's status reports them, and readEvent
					// may still return null, which is skipped.
					if (readRes.getSensorStatus().hasEvents()) {
						ReadEventResult event = IoLinkMaster2.readEvent(h);

						if (event != null) {
							System.out.println("Event: " + event);
						}
					}
				}
			} finally {
				IoLinkMaster2.destroy(h);
			}
		} catch (TmgException e) {
			System.out.println("Error: " + e.getErrorCode() + " " + e.getMessage());
		}
	}

	public static synchronized native void destroy(int handle) throws TmgException;

	public static synchronized native int create(String name) throws TmgException;
	
	public static synchronized native ReadEventResult readEvent(int handle) throws TmgException;
	
	public static synchronized native void setIOLinkMode(int handle, int port) throws TmgException;
	
	public static synchronized native ReadRequestResult readReq(int handle, int port, int index, int subIndex, byte[] buffer) throws TmgException;

	public static synchronized native void writeOutputs(int handle, int port, byte[] buffer, int bytesToSend) throws TmgException;

	public static synchronized native ReadResult readOutputs(int handle, int port, byte[] buffer) throws TmgException;

	public static synchronized native ReadResult readInputs(int handle, int port, byte[] buffer) throws TmgException;

	public static synchronized native Info getMode(int handle, int port) throws TmgException;

	public static synchronized native InfoEx getModeEx(int handle, int port, boolean directParameterPage) throws TmgException;

	public static synchronized native void setCommand(int handle, int port, Command command) throws TmgException;

	public static synchronized native ReadResult transferProcessData(int handle, int port, byte[] sendBuffer, int bytesToSend, byte[] readBuffer) throws TmgException;

	public static synchronized native WriteRequestResult writeReq(int handle, int port, int index, int subIndex, byte[] buffer, int bytesToSend) throws TmgException;

	public static synchronized native SensorStatusEx getSensorStatus(int handle, int port) throws TmgException;
	
	public static synchronized native MasterInfo getMasterInfo(int handle) throws TmgException;

	/**
	 * Not synchronized, unlike the other native methods, so it can run while another thread holds
	 * the class lock.
	 */
	public static native List<DeviceIdentification> getUSBDevices() throws TmgException;

	public static synchronized native DllInfo getDllInfo();

	public static synchronized native long enableTransparentMode(int handle, int port, int portQualifierUse, boolean configureDSRecord, int crid, int dsConfigure,
			int functionId, int inspectionLevel, int vendorId, int deviceId, int inputLength, int inputOffset, byte[] serialNumber, byte[] cycleTime) throws TmgException;
};
