package de.galrivio.iolink.tmg.v2;

/**
 * This class represents the complete data of a read request, received from the
 * DLL.
 */
public class ReadResult {
	
	private final int m_bytesRead;
	
	private final SensorStatusEx m_sensorStatus;
	
	/**
	 * The raw driver status is wrapped in a SensorStatusEx here, and main later checks it for
	 * pending events via hasEvents.
	 */
	public ReadResult(int bytesRead, int sensorStatus) {
		m_bytesRead = bytesRead;
		m_sensorStatus = new SensorStatusEx(sensorStatus);
	}
	
	/**
	 * Numer of bytes read.
	 */
	public int getBytesRead() {
		return m_bytesRead;
	}

	/**
	 * Indicates if events are available.
	 */
	public SensorStatusEx getSensorStatus() {
		return m_sensorStatus;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[").append(getClass().getSimpleName()).append(" ");
		s.append("BytesRead=").append(m_bytesRead).append(", ");
		s.append("SensorStatus=").append(m_sensorStatus).append("]");
		return s.toString();
	}
}
