/*
 * Holds the settings for a port: a target mode plus a set of IO-Link identification and
 * data-length values. The class has getters only, so after construction the target mode is the
 * only value a caller chooses, and the other numeric fields stay at zero.
 */
package de.galrivio.iolink.tmg.v2;

public class PortConfiguration {

	/**
	 * Set here at its declaration rather than in the constructor; its value is zero either way.
	 */
	private int m_portModeDetails = 0;
	private Mode m_targetMode;

	private int m_crId;
	private int m_dSConfigure;
	private int m_synchronisation;
	private int m_functionID;
	private int m_inspectionLevel;
	private int m_vendorId;
	private int m_deviceId;
	private String m_serialNumber;
	private int m_inputLength;
	private int m_inputOffset;
	private int m_outputLength;
	private int m_lengthCheckLevel;

	/**
	 * The target mode is stored as given, with no null check; every other field is reset to zero,
	 * or to an empty string for the serial number.
	 */
	public PortConfiguration(Mode targetMode) {
		m_targetMode = targetMode;

		m_crId = 0;
		m_dSConfigure = 0;
		m_synchronisation = 0;
		m_functionID = 0;
		m_inspectionLevel = 0;
		m_vendorId = 0;
		m_deviceId = 0;
		m_serialNumber = "";
		m_inputLength = 0;
		m_inputOffset = 0;
		m_lengthCheckLevel = 0;
	}

	public int getPortModeDetails() {
		return m_portModeDetails;
	}

	public Mode getTargetMode() {
		return m_targetMode;
	}

	public int getCRID() {
		return m_crId;
	}

	public int getdSConfigure() {
		return m_dSConfigure;
	}

	public int getSynchronisation() {
		return m_synchronisation;
	}

	public int getFunctionID() {
		return m_functionID;
	}

	public int getInspectionLevel() {
		return m_inspectionLevel;
	}

	public int getVendorId() {
		return m_vendorId;
	}

	public int getDeviceId() {
		return m_deviceId;
	}

	public String getSerialNumber() {
		return m_serialNumber;
	}

	public int getInputLength() {
		return m_inputLength;
	}

	public int getInputOffset() {
		return m_inputOffset;
	}

	public int getOutputLength() {
		return m_outputLength;
	}

	public int getLengthCheckLevel() {
		return m_lengthCheckLevel;
	}
}
