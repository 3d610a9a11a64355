/*
 * Immutable holder for the driver's build, date and version strings. toString quotes each value
 * and uses the runtime class's simple name, for example [DllInfo Build="…", Date="…",
 * Version="…"].
 */
package de.galrivio.iolink.tmg.common;

public class DllInfo {
	
	private final String m_build;
	private final String m_date;
	private final String m_version;
		
	public DllInfo(String build, String date, String version) {
		m_build = build;
		m_date = date;
		m_version = version;
	}
	
	public String getBuild() {
		return m_build;
	}
	public String getDate() {
		return m_date;
	}
	public String getVersion() {
		return m_version;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[").append(getClass().getSimpleName()).append(" ");
		s.append("Build=\"").append(m_build).append("\", ");
		s.append("Date=\"").append(m_date).append("\", ");
		s.append("Version=\"").append(m_version).append("\"]");
		return s.toString();
	}
}
