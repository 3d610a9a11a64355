/*
 * Device implementation that reports itself as a Cola AB device and not as a Cola2 device:
 * toColaABDevice returns itself, toCola2Device returns null, and setDeviceMode does nothing. Both
 * constructors install a StandardLoginProvider bound to this device.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.communication.StandardLoginProvider;

public class DeviceImpl extends AbstractDeviceImpl {

	public DeviceImpl(IDeviceContext deviceContext) {
		super(deviceContext);
		m_loginProvider = new StandardLoginProvider(this);
	}

	public DeviceImpl(IDeviceContext deviceContext, IDAItemFactory factory) {
		super(deviceContext, factory);
		m_loginProvider = new StandardLoginProvider(this);
	}

	@Override
	public boolean isCola2Device() {
		return false;
	}

	@Override
	public boolean isColaABDevice() {
		return true;
	}

	@Override
	public void setDeviceMode(DADeviceMode deviceMode) throws DAException {
	}

	@Override
	public Cola2DeviceImpl toCola2Device() {
		return null;
	}

	@Override
	public DeviceImpl toColaABDevice() {
		return this;
	}

}
