/*
 * Orders device infos by device name with String.compareTo, which is case-sensitive; both names
 * must be non-null.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;

import java.util.Comparator;

public class DeviceInfoComparator implements Comparator<ISpcDeviceInfo> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final ISpcDeviceInfo info1, final ISpcDeviceInfo info2) {
		return info1.getDeviceName().compareTo(info2.getDeviceName());
	}

}
