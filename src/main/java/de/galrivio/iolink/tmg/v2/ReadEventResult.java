package de.galrivio.iolink.tmg.v2;

/**
 * This class represents the complete data of an event, received from the
 * DLL.
 */
public class ReadEventResult {
	
	private final int m_number;
	private final int m_port;
	private final int m_eventCode;
	/**
	 * The qualifier parts are raw signed bytes, so values above 127 read as negative here and in
	 * toString. TmgUtils.asUInt gives 0 to 255.
	 */
	private final byte m_instance;
	private final byte m_mode;
	private final byte m_type;
	private final byte m_pdValid;
	private final byte m_localGenerated;
	private final SensorStatusEx m_sensorStatusEx;
	
	/**
	 * Stores every argument as given. Only the sensorStatusEx reference is shared with the caller.
	 */
	public ReadEventResult(int number, int port, int eventCode, byte instance, byte mode, byte type, byte pdValid, byte localGenerated, SensorStatusEx sensorStatusEx) {
		m_number = number;
		m_port = port;
		m_eventCode = eventCode;
		m_instance = instance;
		m_mode = mode;
		m_type = type;
		m_pdValid = pdValid;
		m_localGenerated = localGenerated;
		m_sensorStatusEx = sensorStatusEx;
	}

	/** Indicates the 32 bit event number. */
	public int getNumber() {
		return m_number;
	}

	/** Indicates the port number of the origin of the event. */
	public int getPort() {
		return m_port;
	}

	/** Indicates the IO-Link event code. */
	public int getEventCode() {
		return m_eventCode;
	}

	/** Indicates the IO-Link InstanceHigh out of EventQualifier. */
	public byte getInstance() {
		return m_instance;
	}

	/** Indicates the IO-Link ModeLow out of EventQualifier. */
	public byte getMode() {
		return m_mode;
	}

	/**
	 * Indicates the IO-Link TypeLow out of EventQualifier. (Warning, Error, e.
	 * tc.)
	 */
	public byte getType() {
		return m_type;
	}

	/** Indicates the IO-Link PDValid out of EventQualifier. */
	public byte getPdValid() {
		return m_pdValid;
	}

	/**
	 * Indicates if Event is locally generated or a result of an acyclic service data
	 * transmission.
	 */
	public byte getLocalGenerated() {
		return m_localGenerated;
	}

	/** Indicates if events are available. */
	public SensorStatusEx getSensorStatusEx() {
		return m_sensorStatusEx;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[").append(getClass().getSimpleName()).append(" ");
		s.append("Number=").append(m_number).append(", ");
		s.append("Port=").append(m_port).append(", ");
		s.append("EventCode=").append(m_eventCode).append(", ");
		s.append("Instance=").append(m_instance).append(", ");
		s.append("Mode=").append(m_mode).append(", ");
		s.append("Type=").append(m_type).append(", ");
		s.append("PDValid=").append(m_pdValid).append(", ");
		s.append("LocalGenerated=").append(m_localGenerated).append(", ");
		s.append("SensorStatusEx=").append(m_sensorStatusEx).append("]");
		return s.toString();
	}
}
