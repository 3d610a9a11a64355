package de.galrivio.sopas.device.api;

/**
 * Exception carrying an error number reported by the device.
 * 
 */
public class DASRTException extends DAException {

	// === inner enums ======================================================

	/**
	 * Known device error codes.
	 */
	public enum DASRTErrorCode {

		// == enum constants =========================================================

		/** Function was called successfully. */
		OK(0)			, 

		/** Access to the method was denied. */
		METHODIN_ACCESSDENIED(1)			,
		
		/** Unknown method index. */
		METHODIN_UNKNOWNINDEX(2)			,

		/** Unknown variable index. */
		VARIABLE_UNKNOWNINDEX(3)			,

		/** A local condition failed. */
		LOCAL_CONDITION_FAILED(4)			,

		/** 
		 * Invalid data.
		 * */
		@Deprecated
		INVALID_DATA(5)						,

		/** Unknown error.
		 * */
		@Deprecated
		UNKNOWN_ERROR(6)					,

		/** Buffer too small for wanted operation. */
		BUFFER_OVERFLOW(7)					,

		/** Buffer underflow. */
		BUFFER_UNDERFLOW(8)					,

		/** Unknown type. */
		ERROR_UNKNOWN_TYPE(9)				,

		/** Variable to be written is read-only. */
		VARIABLE_WRITE_ACCESSDENIED(10)		,

		/** Unknown command for the name server. */
		UNKNOWN_CMD_FOR_NAMESERVER(11)		,

		/** A command has been sent to the server, which it doesn't support. */
		UNKNOWN_COLA_COMMAND(12)			,

		/** The server can not handle any further methods at the moment. */
		METHODIN_SERVER_BUSY(13)			,
		
		/**
		 * Out of boundaries.
		 */
		FLEX_OUT_OF_BOUNDS(14)				,

		/** Unknown event index. */
		EVENTREG_UNKNOWNINDEX(15)			,
		
		/** A value isn't in the range as specified within COLA-A. */
		COLA_A_VALUE_OVERFLOW(16)			,

		/** The request contains invalid characters. */
		COLA_A_INVALID_CHARACTER(17)		,

		/** 
		 * No message to transmit.
		 * */
		OSAI_NO_MESSAGE(18)					,

		/**
		 * No answer message exists.
		 * */
		OSAI_NO_ANSWER_MESSAGE(19)			,

		/**
		 * Internal failure.
		 */
		INTERNAL(20)						,

		/**
		 * Hub address corrupted.
		 */
		HUB_ADDRESS_CORRUPTED(21)			,

		/**
		 * Hub address cannot be decoded.
		 */
		HUB_ADDRESS_DECODING(22)			,

		/**
		 * Hub request address exceeded.
		 */
		HUB_ADDRESS_ADDRESS_EXCEEDED(23)	,

		/**
		 * Hub blank expected.
		 */
		HUB_ADDRESS_BLANK_EXPECTED(24)		,
		
		/** Asynchronous methods are suppressed. */
		ASYNC_METHODS_ARE_SUPPRESSED(25)	,
		
		/**
		 * Complex arrays are not supported.
		 */
		COMPLEX_ARRAYS_NOT_SUPPORTED(32)	,

		/** too many sessions. */
		SESSION_NORESOURCES(33)				,

		SESSION_UNKNOWNID(34)				,

		CANNOT_CONNECT(35)					,


		INVALID_PORT_ID(36),
		/**
		 * A scan is already active.
		 */
		SCAN_ALREADY_ACTIVE(37), 

		/** No more timers available. */ 
		OUT_OF_TIMERS(38),

		/** Error number not known to the client. */
		UNKNOWN_ERROR_CODE(-1) ;
		
		// == final members ===========================================================
		
		/** The error code number. */
		private final int m_number;
	
		// == constructor =============================================================
		
		/**
		 * Constructs a DASRTErrorCode.
		 * 
		 * @param number error number of this code
		 */
		DASRTErrorCode(final int number) {
			// Numbers must be unique, because getErrorCode returns the first constant whose number
			// matches.
			m_number = number;
		}

		// == public methods ==========================================
		
		/** 
		 * Returns the error number.
		 * 
		 * @return error number
		 */
		public int getNumber() {
			return m_number;
		}
	}
	
	// === attributes ======================================================

	/** 
	 * The device's error number. 
	 */
	private final int m_errorNumber;

	// == public methods ===============================================
	
	/**
	 * Constructor.
	 * 
	 * @param errorNumber error number
	 */
	public DASRTException(final int errorNumber) {
		// Any int is accepted. A number without a constant is kept and only maps to
		// UNKNOWN_ERROR_CODE when queried.
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor with message.
	 * 
	 * @param errorNumber error number
	 * @param message exception message
	 */
	public DASRTException(final int errorNumber, final String message) {
		// The error number is not added to the message, so getErrorNumber is the only way to read
		// it.
		super(message);
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param errorNumber error number
	 * @param cause the cause
	 */
	public DASRTException(final int errorNumber, final Throwable cause) {
		super(cause);
		m_errorNumber = errorNumber;
	}

	/**
	 * Constructor with message and cause.
	 * 
	 * @param errorNumber error number
	 * @param message exception message
	 * @param cause the cause
	 */
	public DASRTException(final int errorNumber, final String message, final Throwable cause) {
		super(message, cause);
		m_errorNumber = errorNumber;
	}
	
	/**
	 * Returns the error number.
	 * 
	 * @return error number
	 */
	public int getErrorNumber() {
		// Returns the raw number even when getErrorCode gives UNKNOWN_ERROR_CODE, so codes this
		// client does not know stay identifiable.
		return m_errorNumber;
	}

	/**
	 * Returns the error code as enum.
	 * 
	 * @return error code, or UNKNOWN_ERROR_CODE if the number is unknown
	 */
	public final DASRTErrorCode getErrorCode() {
		// This is a linear scan over all constants, repeated on every call, with nothing cached.
		for (final DASRTErrorCode code : DASRTErrorCode.values()) {
			if (code.getNumber() == getErrorNumber()) {
				return code;
			}
		}

		// Reached for numbers without a constant, such as 26 to 31, 39 and above, or negatives
		// other than -1. A device number of -1 matches UNKNOWN_ERROR_CODE in the loop and gives
		// the same result.
		return DASRTErrorCode.UNKNOWN_ERROR_CODE;
	}
	
	/**
	 * Method to check whether this exception may be caused by a DeviceAccess/device version mismatch.
	 * 
	 * @return Is the exception possibly caused by a version mismatch between device and DeviceAccess.
	 */
	public final boolean isCompatibilityRelated() {
		// The deprecated INVALID_DATA still counts here, so old devices reporting 5 are still
		// classified.
		final DASRTErrorCode code = getErrorCode();
		
		// An unknown number returns false, because UNKNOWN_ERROR_CODE is not in this list. OK and
		// the busy or session codes also return false.
		return
			code == DASRTErrorCode.VARIABLE_UNKNOWNINDEX
			|| code == DASRTErrorCode.LOCAL_CONDITION_FAILED
			|| code == DASRTErrorCode.INVALID_DATA
			|| code == DASRTErrorCode.ERROR_UNKNOWN_TYPE
			|| code == DASRTErrorCode.VARIABLE_WRITE_ACCESSDENIED
			|| code == DASRTErrorCode.FLEX_OUT_OF_BOUNDS
			|| code == DASRTErrorCode.UNKNOWN_CMD_FOR_NAMESERVER;
	}
}
