/*
 * Grants access to a device and starts it by invoking device methods named SetAccessMode,
 * CheckPassword and Run. Each method is looked up on the AbstractDeviceImpl, gets its arguments
 * filled and is invoked. Success is read from a boolean child of the result node. Passwords are
 * sent as Util.calcMD5 of the text, an empty password as 0, and a null password leaves the
 * argument as createArgs made it. When SetAccessMode or Run is missing, fixed answers are returned
 * instead.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.ILoginProvider;

import java.util.logging.Logger;

/**
 * Implementation of normal user or service login to control access to the device.
 * 
 */

public class StandardLoginProvider implements ILoginProvider {

	private static final Logger LOG = Logger.getLogger(StandardLoginProvider.class.getName());

	/**
	 * Protected so subclasses can invoke SetAccessMode with the same names.
	 */
	protected static final String SET_ACCESSMODE = "SetAccessMode";
	/** Set the new user level */
	public static final String SET_ACCESSMODE_ARG_USERLEVEL = "NewMode";
	/** Provide the password. */
	public static final String SET_ACCESSMODE_ARG_PASSWORD = "Password";

	protected static final String SET_ACCESSMODE_RET_SUCCESS = "success";

	private static final String CHECK_PASSWORD = "CheckPassword";

	private static final String CHECK_PASSWORD_ARG_USERLEVEL = "siUserLevel";
	private static final String CHECK_PASSWORD_ARG_PASSWORD = "udiPassword";

	private static final String CHECK_PASSWORD_RET_SUCCESS = "bSuccess";

	private static final String RUN = "Run";

	private static final String RUN_RET_SUCCESS = "success";

	protected final AbstractDeviceImpl m_device;

	/**
	 * Contructor
	 * 
	 * @param device device to use for login handling
	 */
	public StandardLoginProvider(AbstractDeviceImpl device) {
		m_device = device;
	}

	@Override
	public boolean setAccessMode(DAUserLevel userLevel, String password) throws DAException {
		IDAMethod setAccessMethod = m_device.getMethod(SET_ACCESSMODE);

		if (setAccessMethod == null) {
			// Without the SetAccessMode method, setting the access mode to OPERATOR is treated as successful.
			if (userLevel.equals(DAUserLevel.OPERATOR))
				return true;
			// Without the method, only OPERATOR counts as granted; every other level is refused.
			return false;
		}

		IDANode argument = setAccessMethod.createArgs();
		// The level is narrowed to a byte, keeping only its low 8 bits.
		argument.getChild(SET_ACCESSMODE_ARG_USERLEVEL).setNumber((byte) userLevel.intValue());

		if (password != null) {
			if (password.length() < 1) {
				// An empty password is sent as 0 instead of its hash.
				argument.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(0);
			} else {
				argument.getChild(SET_ACCESSMODE_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}

		IDANode result = setAccessMethod.invoke(argument);
		return result.getChild(SET_ACCESSMODE_RET_SUCCESS).getBoolean();
	}

	@Override
	public boolean run() throws DAException {
		IDAMethod runMethod = m_device.getMethod(RUN);

		// A device without Run is treated as started.
		if (runMethod == null)
			return true;

		IDANode argument = runMethod.createArgs();

		IDANode result = runMethod.invoke(argument);
		return result.getChild(RUN_RET_SUCCESS).getBoolean();
	}

	@Override
	public boolean hasCheckPassword() {
		// checkPassword dereferences the looked-up method without a null check, so it needs this
		// to return true first.
		return ((m_device.getMethod(CHECK_PASSWORD)) != null);
	}

	@Override
	public boolean checkPassword(DAUserLevel userLevel, String password) throws DAException {
		IDAMethod checkPasswordMethod = m_device.getMethod(CHECK_PASSWORD);

		IDANode argument = checkPasswordMethod.createArgs();
		argument.getChild(CHECK_PASSWORD_ARG_USERLEVEL).setNumber((byte) userLevel.intValue());

		if (password != null) {
			if (password.length() < 1) {
				argument.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(0);
			} else {
				argument.getChild(CHECK_PASSWORD_ARG_PASSWORD).setNumber(Util.calcMD5(password));
			}
		}
		IDANode result = checkPasswordMethod.invoke(argument);
		// A null result is retried exactly once, after a DeviceIdent read; a failure of that read
		// is logged and ignored, so the second invoke still happens.
		if (result == null) {
			// read a variable to wake up the device, then invoke CheckPassword again
			LOG.warning("Login resulted in null. Will try to read the DeviceIdent and try again.");
			try {
				m_device.getVariable("DeviceIdent").read();
			} catch (DAException e) {
				LOG.severe("Exception while trying to read DeviceIdent during login. Will throw the exception away: "
						+ e.getMessage());
			}
			result = checkPasswordMethod.invoke(argument);
		}
		return result.getChild(CHECK_PASSWORD_RET_SUCCESS).getBoolean();
	}
}
