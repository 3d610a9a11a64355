/*
 * Pairs a list of device infos with a list of file contribution names behind the ISpcMetaInfo
 * interface.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;

import java.util.List;

public class SpcMetaInfos implements ISpcMetaInfo {

	private final List<ISpcDeviceInfo> m_deviceInfos;
	private final List<String> m_contributions;

	/**
	 * Keeps the given lists themselves, not copies. The getters return these same objects, so
	 * later changes on either side show through.
	 */
	public SpcMetaInfos(final List<ISpcDeviceInfo> deviceInfos, final List<String> contributions) {
		m_deviceInfos = deviceInfos;
		m_contributions = contributions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getDeviceInfos()
	 */
	@Override
	public List<ISpcDeviceInfo> getDeviceInfos() {
		return m_deviceInfos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcMetaInfo#getFileContributions()
	 */
	@Override
	public List<String> getFileContributions() {
		return m_contributions;
	}
}
