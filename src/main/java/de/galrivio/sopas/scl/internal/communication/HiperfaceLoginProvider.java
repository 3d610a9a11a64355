package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

/**
 * Login provider for Hiperface devices; it offers no password check.
 */
public class HiperfaceLoginProvider extends StandardLoginProvider {

	public HiperfaceLoginProvider(AbstractDeviceImpl device) {
		super(device);
	}
	
	/**
	 * Returning false means these devices offer no password check.
	 */
	@Override
	public boolean hasCheckPassword() {
		return false;
	}
}
