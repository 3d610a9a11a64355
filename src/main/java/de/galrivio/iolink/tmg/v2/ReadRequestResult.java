package de.galrivio.iolink.tmg.v2;

/**
 * This class represents the complete data of a request, received from the
 * DLL.
 */
public class ReadRequestResult {
	
	private final int m_bytesRead;
	
	/**
	 * Both codes are signed bytes, so for example 0x80 reads as -128. They carry meaning only when
	 * getBytesRead is 0 or less.
	 */
	private final byte m_errorCode;
	
	private final byte m_additionalCode;
	
	public ReadRequestResult(int bytesRead, byte errorCode, byte additionalCode) {
		m_bytesRead = bytesRead;
		m_errorCode = errorCode;
		m_additionalCode = additionalCode;
	}
	
	/** Numer of bytes read. */
	public int getBytesRead() {
		return m_bytesRead;
	}

	/** The actual return code of the call. */
	public byte getErrorCode() {
		return m_errorCode;
	}

	/** The index of the IO-Link error. */
	public byte getAdditionalCode() {
		return m_additionalCode;
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("[").append(getClass().getSimpleName()).append(" ");
		s.append("BytesRead=").append(m_bytesRead).append(", ");
		s.append("ErrorCode=").append(m_errorCode).append(", ");
		s.append("AdditionalCode=").append(m_additionalCode).append("]");
		return s.toString();
	}
}
