package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * Represents all device information available from a CoLa2 USB device.
 * 
 */
class USBCola2DeviceInfo extends AbstractCola2DeviceInfo implements ICola2USBDeviceInfo {

	/**
	 * Package local Constructor
	 * 
	 * @param node Underlying DA node of the scan result
	 * @param remotePath
	 *            the {@link RemotePath}s of the device
	 * @param sopasInfo
	 *            additional information to be added to the device info
	 */
	USBCola2DeviceInfo(IDANode node, List<RemotePath> remotePath, SopasInfo sopasInfo) {
		// The superclass constructor must run first. m_scanResultHelper and m_remotePath are
		// inherited fields set here.
		super(sopasInfo);
		m_scanResultHelper = new ScanResultHelper(node);
		m_remotePath = remotePath;
	}

	/**
	 * Every pipe setting is read from the scan-result node through m_scanResultHelper.
	 */
	@Override
	public boolean isInputPipeShortPacketTerminateEnabled() {
		return m_scanResultHelper.isInputPipeShortPacketTerminateEnabled();
	}

	@Override
	public boolean isOutputPipeShortPacketTerminateEnabled() {
		return m_scanResultHelper.isOutputPipeShortPacketTerminateEnabled();
	}

	@Override
	public long getInputPipeTransferTimeout() {
		return m_scanResultHelper.getInputPipeTransferTimeout();
	}

	@Override
	public long getOutputPipeTransferTimeout() {
		return m_scanResultHelper.getOutputPipeTransferTimeout();
	}

	/**
	 * Together with toCola2USBDeviceInfo, this lets callers test and convert without instanceof or
	 * a cast.
	 */
	@Override
	public boolean isCola2USBDeviceInfo() {
		return true;
	}

	@Override
	public ICola2USBDeviceInfo toCola2USBDeviceInfo() {
		return this;
	}

}
