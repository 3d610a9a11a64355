package de.galrivio.iolink.tmg.v2;

import de.galrivio.iolink.tmg.common.BaudRate;

/**
 * This class represents the current state of the TMGMaster port.
 */
public class Info {
	/**
	 * The fields are not final, but nothing after the constructor assigns them, so an instance
	 * does not change once built.
	 */
	private String m_comPort;
	private int m_deviceId;
	private int m_vendorId;
	private int m_functionId;
	private Mode m_actualMode;
	private SensorStatus m_sensorStatus;
	private int m_masterCycle;
	private BaudRate m_currentBaudRate;

	/**
	 * Initializes a new instance of the Info class.
	 * 
	 * @param comPort
	 *            Identification of the port.
	 * @param deviceId
	 *            DeviceID received from sensor.
	 * @param vendorId
	 *            VendorID received from sensor.
	 * @param functionId
	 *            FunctionID received from sensor.
	 * @param actualMode
	 *            Actual state of the port.
	 * @param sensorStatus
	 *            Indicates whether a sensor at the port is connected.
	 * @param masterCycle
	 *            Master cycle time.
	 * @param currentBaudRate
	 *            Master - sensor baud rate.
	 */
	public Info(
			String comPort,
			int deviceId,
			int vendorId,
			int functionId,
			Mode actualMode,
			SensorStatus sensorStatus,
			int masterCycle,
			BaudRate currentBaudRate) {
		m_comPort = comPort;
		m_deviceId = deviceId;
		m_vendorId = vendorId;
		m_functionId = functionId;
		m_actualMode = actualMode;
		m_sensorStatus = sensorStatus;
		m_masterCycle = masterCycle;
		m_currentBaudRate = currentBaudRate;
	}

	/** Identification of the port. */
	public String getComPort() {
		return m_comPort;
	}

	/** DeviceID received from sensor. */
	public int getDeviceId() {
		return m_deviceId;
	}

	/** VendorID received from sensor. */
	public int getVendorId() {
		return m_vendorId;
	}

	/** FunctionID received from sensor. */
	public int getFunctionId() {
		return m_functionId;
	}

	/** Actual state of the port. */
	public Mode getActualMode() {
		return m_actualMode;
	}

	/** Indicates whether a sensor at the port is connected. */
	public SensorStatus getSensorStatus() {
		return m_sensorStatus;
	}

	/** Master cycle time. */
	public int getMasterCycle() {
		return m_masterCycle;
	}

	/** Master - sensor baud rate. */
	public BaudRate getCurrentBaudRate() {
		return m_currentBaudRate;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[").append(getClass().getSimpleName()).append(" ");
		s.append("ComPort=\"").append(m_comPort).append("\", ");
		// IDs print in hex without padding, e.g. 0x1A prints as 1a and -1 prints as ffffffff.
		s.append("DeviceId=0x").append(Integer.toHexString(m_deviceId)).append(", ");
		s.append("VendorId=0x").append(Integer.toHexString(m_vendorId)).append(", ");
		s.append("FunctionId=0x").append(Integer.toHexString(m_functionId)).append(", ");
		s.append("ActualMode=").append(m_actualMode).append(", ");
		s.append("SensorStatus=").append(m_sensorStatus).append(", ");
		s.append("MasterCycle=").append(m_masterCycle).append(", ");
		s.append("CurrentBaudRate=").append(m_currentBaudRate).append("]");
		return s.toString();
	}
}
