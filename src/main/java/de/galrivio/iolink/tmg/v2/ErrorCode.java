/*
 * Pairs each driver return code with a constant. Codes 0 to -13 come from the driver; -256 and
 * -257 are reserved on the Java side.
 */
package de.galrivio.iolink.tmg.v2;

import java.util.logging.Level;
import java.util.logging.Logger;

public enum ErrorCode {
	
	RETURN_OK(0),
	RETURN_INTERNAL_ERROR(-1),
	RETURN_DEVICE_NOT_AVAILABLE(-2),
	RETURN_DEVICE_ERROR(-3),
	RETURN_OUT_OF_MEMORY(-4),
	RETURN_CONNECTION_LOST(-5),
	RETURN_UART_TIMEOUT(-6),
	RETURN_UNKNOWN_HANDLE(-7),
	RETURN_NO_EVENT(-8),
	RETURN_WRONG_DEVICE(-9),
	RETURN_WRONG_PARAMETER(-10),
	RETURN_WRONG_COMMAND(-11),
	RETURN_STATE_CONFLICT(-12),
	RETURN_FUNCTION_NOT_IMPLEMENTED(-13),
	
	INVALID_ERROR_CODE(-256),
	JNI_ERROR(-257);

	private static final Logger LOG = Logger.getLogger(ErrorCode.class.getName());
	
	private final int m_nativeErrorCode;
	
	private ErrorCode(int nativeErrorCode) {
		m_nativeErrorCode = nativeErrorCode;
	}
	
	public int toNative() {
		return m_nativeErrorCode;
	}
	
	/**
	 * Scans the constants in declaration order, so -5 gives RETURN_CONNECTION_LOST. An unmatched
	 * code such as 7 is logged at SEVERE and gives INVALID_ERROR_CODE, while a native -256 matches
	 * that constant directly without logging.
	 */
	public static ErrorCode fromNative(int nativeErrorCode) {
		for (ErrorCode code : values()) {
			if (code.toNative() == nativeErrorCode) {
				return code;
			}
		}
		
		LOG.log(Level.SEVERE, "DLL returned an invalid error code: {0}", nativeErrorCode);
		
		return INVALID_ERROR_CODE;
	}
}
