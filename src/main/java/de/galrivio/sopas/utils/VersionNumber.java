/*
 * Holds a three-part version major.minor.update and compares, equates and hashes it through one
 * packed integer. Both constructors end in checkNumbers, which turns the version into 0.0.0 if
 * major or minor lies outside 0-99 or update outside 0-9999. 0.0.0 is the only value that isValid
 * rejects.
 */
package de.galrivio.sopas.utils;

public class VersionNumber implements Comparable<VersionNumber> {

	private int m_iMajor;
	private int m_iMinor;
	private int m_iUpdate;

	/**
	 * For 1.2.3 this gives (1*100+2)*10000+3 = 1020003. The largest allowed version, 99.99.9999,
	 * gives 99999999, so the subtraction in compareTo stays within int range.
	 */
	private int getNumber() {
		return (m_iMajor * 100 + m_iMinor) * 10000
				+ m_iUpdate;
	}

	public VersionNumber(int major, int minor, int update) {
		m_iMajor = major;
		m_iMinor = minor;
		m_iUpdate = update;

		checkNumbers();
	}

	/**
	 * "1.2" becomes 1.2.0, parts after the third are ignored, and any non-numeric part resets all
	 * three to 0.
	 */
	public VersionNumber(String s) {
		String[] numbers = s.split("\\.");

		try {
			m_iMajor = numbers.length >= 1 ? Integer
					.parseInt(numbers[0]) : 0;
			m_iMinor = numbers.length >= 2 ? Integer
					.parseInt(numbers[1]) : 0;
			m_iUpdate = numbers.length >= 3 ? Integer
					.parseInt(numbers[2]) : 0;
		} catch(NumberFormatException e) {
			m_iMajor = m_iMinor = m_iUpdate = 0;
		}

		checkNumbers();
	}

	private void checkNumbers() {
		if(m_iMajor > 99 || m_iMinor > 99 || m_iUpdate > 9999
				|| m_iMajor < 0 || m_iMinor < 0 || m_iUpdate < 0) {
			m_iMajor = m_iMinor = m_iUpdate = 0;
		}
	}

	@Override
	public int compareTo(VersionNumber o) {
		return getNumber() - o.getNumber();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VersionNumber ? ((VersionNumber) o).getNumber() == getNumber() : false;
	}

	@Override
	public int hashCode() {
		return getNumber();
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d", m_iMajor, m_iMinor, m_iUpdate);
	}

	public boolean isValid() {
		return getNumber() > 0;
	}
}
