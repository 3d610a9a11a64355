package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * CoLa2 telegram class for RemoteSetNetworkAddress telegrams
 * (All Telegrams with one of the following commands: NE, NA, NR)
 */
public final class Cola2RemoteSetNetworkAddressTelegram extends CoLa2Telegram {

    /**
     * The payload of the telegram.
     */
    public final ByteBuffer m_data;

    /**
     * Creates a RemoteSetNetworkAddress telegram (NE, NA, NR commands).
     * 
     * @param messageType
     *            type of the message
     * @param flags
     *            flags of the message
     * @param optionals
     *            optional extensions
     * @param sessionId
     *            defines the session
     * @param sequenceNumber
     *            in the course of a request the request* and response messages share this value
     * @param command
     *            the requested command
     * @param scanResponsePayload
     *            the payload of the telegram
     */
    public Cola2RemoteSetNetworkAddressTelegram(
        final short messageType,
        final short flags,
        final List<Long> optionals,
        final long sessionId,
        final int sequenceNumber,
        final Command command,
        final ByteBuffer scanResponsePayload) {
        super(messageType, flags, optionals, sessionId, sequenceNumber, command);
        // Only NE, NA or NR is accepted. Any other command fails with an AssertException after the
        // base class has already been set up.
        Assert.evalAssertion(command == Command.NE || command == Command.NA || command == Command.NR);
        m_data = scanResponsePayload;
    }

    /**
     * Returns the session id of the telegram.
     * 
     * @return the session id
     */
    public long getSessionID() {
        return m_sessionID;
    }

    /**
     * Returns a string representation of the telegram.
     * 
     * @return a string representation of the object.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        // A null payload adds nothing, so a telegram without payload prints the same as its base
        // telegram.
        if (m_data != null) {
            buffer.append(" ; data=").append(m_data);
        }
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // CHECKSTYLE:OFF
        final int prime = 43;
        int result = super.hashCode();
        // A null payload leaves the base hash unchanged. This keeps hashCode consistent with
        // equals, where null equals only null.
        if (m_data != null) {
            result = prime * result + m_data.hashCode();
        }

        return result;
        // CHECKSTYLE:ON
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The base-class fields decide first. The class check keeps other telegram types with
        // equal base fields from matching.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Cola2RemoteSetNetworkAddressTelegram other = (Cola2RemoteSetNetworkAddressTelegram) obj;

        // Payloads are compared with ByteBuffer.equals, and a null payload equals only another
        // null payload.
        if (m_data == null) {
            if (other.m_data != null) {
                return false;
            }
        } else if (!m_data.equals(other.m_data)) {
            return false;
        }
        return true;
    }
}
