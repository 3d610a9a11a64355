/*
 * Immutable holder for one device as reported by getUSBDevices; main passes its name to create to
 * open the device, and toString prints all three fields.
 */
package de.galrivio.iolink.tmg.common;

public class DeviceIdentification {
	
	private final String m_name;
	private final String m_productCode;
	private final String m_viewName;
	
	public DeviceIdentification(String name, String productCode, String viewName) {
		m_name = name;
		m_productCode = productCode;
		m_viewName = viewName;
	}

	public String getViewName() {
		return m_viewName;
	}

	public String getProductCode() {
		return m_productCode;
	}

	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return "DeviceIdentification [m_name=" + m_name + ", m_productCode=" + m_productCode + ", m_viewName=" + m_viewName + "]";
	}
};
