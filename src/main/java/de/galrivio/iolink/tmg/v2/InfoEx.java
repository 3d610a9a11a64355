package de.galrivio.iolink.tmg.v2;

import de.galrivio.iolink.tmg.common.BaudRate;

/**
 * This class represents the current state of the TMGMaster port, including the
 * DirectParameterPage.
 */
public class InfoEx {
	private String m_comPort;
	/**
	 * The array is stored and returned as the same reference, so a caller writing into
	 * getDirectParameterPage changes this object.
	 */
	private byte[] m_directParameterPage;
	private Mode m_actualMode;
	private SensorStatusEx m_sensorStatus;
	private final BaudRate m_currentBaudRate;

	/**
	 * Initializes a new instance of the InfoEx class.
	 * 
	 * @param comPort
	 *            Identification of the port.
	 * @param directParameterPage
	 *            DirectParameterPage received from sensor.
	 * @param actualMode
	 *            Actual state of the port.
	 * @param sensorStatus
	 *            Indicates whether a sensor at the port is connected.
	 * @param currentBaudRate
	 *            Master - sensor baud rate.
	 */
	public InfoEx(
			String comPort,
			byte[] directParameterPage,
			Mode actualMode,
			SensorStatusEx sensorStatus,
			BaudRate currentBaudRate) {
		m_comPort = comPort;
		m_directParameterPage = directParameterPage;
		m_actualMode = actualMode;
		m_sensorStatus = sensorStatus;
		m_currentBaudRate = currentBaudRate;
	}

	/** Identification of the port. */
	public String getComPort() {
		return m_comPort;
	}

	/** DirectParameterPage received from sensor. */
	public byte[] getDirectParameterPage() {
		return m_directParameterPage;
	}

	/** Actual state of the port. */
	public Mode getActualMode() {
		return m_actualMode;
	}

	/** SensorStatusEx. */
	public SensorStatusEx getSensorStatusEx() {
		return m_sensorStatus;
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
		s.append("DirectParameterPage={");
		// Always prints exactly the first 16 bytes. A page shorter than 16 bytes, or a null page,
		// makes toString throw.
		for (int i = 0; i < 16; i++) {
			s.append(Integer.toHexString(m_directParameterPage[i] & 0xFF));
			if (i < (16 - 1)) {
				s.append(", ");
			}
		}
		s.append("}, ");
		s.append("ActualMode=").append(m_actualMode).append(", ");
		s.append("SensorStatus=").append(m_sensorStatus).append(", ");
		s.append("CurrentBaudRate=").append(m_currentBaudRate).append("]");
		return s.toString();
	}
}
