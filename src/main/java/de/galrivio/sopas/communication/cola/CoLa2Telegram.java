/*
 * Holds the routing and request fields shared by CoLa-2 telegrams: hub counter, cascade count with
 * one remote address per cascade, session ID, request ID and command. The fields are final and set
 * once in the constructor, which rejects a remote address list whose size differs from the cascade
 * count. toString, equals and hashCode all use the same six fields. isCola2 and toCola2 report the
 * object as CoLa-2 and return it unchanged.
 */
package de.galrivio.sopas.communication.cola;

import java.util.List;

/**
 * Common base class for all CoLa-2 telegrams.
 * 
 */
public abstract class CoLa2Telegram extends Telegram {

	final short m_hubCounter;
	final short m_numberOfCascades;
	final List<Long> m_remoteAdresses;
	public final long m_sessionID;
	public final int m_requestID;
	public final Command m_command;

	protected CoLa2Telegram(short hubCounter, short numberOfCascades, List<Long> remoteAdresses, long sessionID, int requestID, Command command) {
		this.m_hubCounter = hubCounter;
		this.m_numberOfCascades = numberOfCascades;
		// A null list skips the check; with numberOfCascades 2, a list of three addresses throws.
		if (remoteAdresses != null && remoteAdresses.size() != m_numberOfCascades) {
			throw new IllegalArgumentException(
					"The size of the remote addresses must be the same as the number of cascades");
		}
		// The list is stored by reference, so later changes to the caller's list show up here and
		// in equals and hashCode.
		this.m_remoteAdresses = remoteAdresses;
		this.m_sessionID = sessionID;
		this.m_requestID = requestID;
		this.m_command = command;
	}

	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("hubCounter=").append(m_hubCounter).append(" ; ");
		buffer.append("numberOfCascades=").append(m_numberOfCascades).append(" ; ");
		// One remoteAddress entry per list element; none when the list is null.
		if (m_remoteAdresses != null) {
			for (final long remoteAddress : m_remoteAdresses) {
				buffer.append("remoteAddress=").append(remoteAddress).append(" ; ");	
			}
		}
		buffer.append("sessionID=").append(m_sessionID).append(" ; ");
		buffer.append("requestID=").append(m_requestID).append(" ; ");
		buffer.append("command=").append(m_command).append(" ; ");
		return buffer.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_command == null) ? 0 : m_command.hashCode());
		result = prime * result + m_hubCounter;
		result = prime * result			
				+ m_numberOfCascades;
		result = prime * result
				+ ((m_remoteAdresses == null) ? 0 : m_remoteAdresses.hashCode());
		result = prime * result + m_requestID;
		// Folds the 64-bit session ID into an int by XOR of its high and low halves.
		result = prime * result + (int) (m_sessionID ^ (m_sessionID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison: instances of different subclasses are never equal, even with
		// identical fields.
		if (getClass() != obj.getClass())
			return false;
		CoLa2Telegram other = (CoLa2Telegram) obj;
		if (m_command == null) {
			if (other.m_command != null)
				return false;
		} else if (!m_command.equals(other.m_command))
			return false;
		if (m_hubCounter != other.m_hubCounter)
			return false;
		if (m_numberOfCascades != other.m_numberOfCascades)
			return false;
		if (m_remoteAdresses == null) {
			if (other.m_remoteAdresses != null)
				return false;
		} else if (!m_remoteAdresses.equals(other.m_remoteAdresses))
			return false;
		if (m_requestID != other.m_requestID)
			return false;
		if (m_sessionID != other.m_sessionID)
			return false;
		return true;
	}

	@Override
	public boolean isCola2() {
		// Subclasses inherit this answer unless they override it.
		return true;
	}

	@Override
	public CoLa2Telegram toCola2() {
		// Returns itself, since it is already a CoLa-2 telegram.
		return this;
	}

}
