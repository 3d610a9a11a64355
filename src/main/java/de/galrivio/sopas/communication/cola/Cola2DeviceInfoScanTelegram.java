package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.net.InetAddress;
import java.util.List;

/**
 * CoLa2 telegram class for device info scan telegrams.
 * (All Telegrams with one of the following commands: DX, DP, DA)
 */
public final class Cola2DeviceInfoScanTelegram extends CoLa2Telegram {

    /**
     * The payload of the telegram.
     */
    public final ByteBuffer m_data;

    /**
     * The InetAddress the ScanTelegram arrived on.
     */
    private InetAddress m_host;

    /**
     * Creates a device info scan telegram (DP or DA command) without host.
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
     * @param serviceDescription
     *            the payload of the telegram
     */
    public Cola2DeviceInfoScanTelegram(short messageType,
            short flags,
            List<Long> optionals,
            long sessionId,
            int sequenceNumber,
            Command command,
            ByteBuffer serviceDescription) {
        super(messageType, flags, optionals, sessionId, sequenceNumber, command);
        // Only DP or DA is accepted here; DX telegrams use the constructor without payload. The
        // host stays null.
        Assert.evalAssertion(command == Command.DP || command == Command.DA);
        m_data = serviceDescription;
    }

    /**
     * Creates a device info scan telegram (DP or DA command) with the host it arrived on.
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
     * @param senderAdress
     *            the address the telegram arrived on
     * @param serviceDescription
     *            the payload of the telegram
     */
    public Cola2DeviceInfoScanTelegram(short messageType,
            short flags,
            List<Long> optionals,
            long sessionId,
            int sequenceNumber,
            Command command,
            InetAddress senderAdress,
            ByteBuffer serviceDescription) {
        super(messageType, flags, optionals, sessionId, sequenceNumber, command);
        // Same command rule as above. The address is kept only for getHost and takes no part in
        // equals or hashCode.
        Assert.evalAssertion(command == Command.DP || command == Command.DA);
        m_data = serviceDescription;
        m_host = senderAdress;
    }

    /**
     * Constructor for DX telegrams, which carry no payload.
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
     */
    public Cola2DeviceInfoScanTelegram(final short messageType,
            final short flags,
            final List<Long> optionals,
            final long sessionId,
            final int sequenceNumber,
            final Command command) {
        super(messageType, flags, optionals, sessionId, sequenceNumber, command);
        // Only DX is accepted here, and the payload is always null.
        Assert.evalAssertion(command == Command.DX);
        m_data = null;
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
     * Returns the address the telegram arrived on.
     * 
     * @return the host, may be null
     */
    public InetAddress getHost() {
        // Null unless the telegram was built with a sender address.
        return m_host;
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
        // The host is not included in the string.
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
        // m_host is not mixed in, so telegrams that differ only in the address they arrived on get
        // the same hash.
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

        final Cola2DeviceInfoScanTelegram other = (Cola2DeviceInfoScanTelegram) obj;

        // Telegrams that differ only in host are equal. A null payload equals only another null
        // payload.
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
