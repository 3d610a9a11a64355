package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

/**
 * CoLa2 telegram class for telegrams that are used to share data between client and server and vice versa.
 */
public final class Cola2DataTelegram extends CoLa2Telegram {

    /**
     * Either this is >= 0 and the name is null, or this is -1 and the name is set.
     * Specifies the index by which SOPAS identifies the variable.
     */
    public final int m_sopasIndex;

    /**
     * Either this is set and the index is -1, or this is null and the index is >= 0.
     * Specifies the name by which SOPAS identifies the variable.
     */
    public final String m_sopasName;

    /**
     * Optional.
     * Payload of the message.
     */
    public final ByteBuffer m_data;

    /**
     * Visible constructor for a CoLa-2 Telegram addressed by name.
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
     * @param sopasName
     *            the SOPAS variable for which values are read or written
     * @param valueToWrite
     *            the payload of the telegram, may be null
     */
    public Cola2DataTelegram(final short messageType,
            final short flags,
            final List<Long> optionals,
            final long sessionId,
            final int sequenceNumber,
            final Command command,
            final String sopasName,
            final ByteBuffer valueToWrite) {
        // -1 marks the absence of an index when the telegram is addressed by name.
        this(messageType,
                flags,
                optionals,
                sessionId,
                sequenceNumber,
                command,
                -1,
                sopasName,
                valueToWrite);
    }

    /**
     * Visible constructor for a CoLa-2 Telegram addressed by index.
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
     * @param sopasIndex
     *            the SOPAS variable for which values are read or written
     * @param valueToWrite
     *            the payload of the telegram, may be null
     */
    public Cola2DataTelegram(final short messageType,
            final short flags,
            final List<Long> optionals,
            final long sessionId,
            final int sequenceNumber,
            final Command command,
            final int sopasIndex,
            final ByteBuffer valueToWrite) {
        // A null name marks addressing by index; sopasIndex must then be 0 or greater.
        this(messageType,
                flags,
                optionals,
                sessionId,
                sequenceNumber,
                command,
                sopasIndex,
                null,
                valueToWrite);
    }

    /**
     * Internal constructor for a CoLa-2 Telegram.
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
     * @param sopasIndex
     *            the SOPAS variable for which values are read or written
     * @param sopasName
     *            the SOPAS variable for which values are read or written
     * @param valueToWrite
     *            the payload of the telegram, may be null
     * @throws de.galrivio.sopas.utils.AssertException
     *             if not exactly one of sopasIndex and sopasName is set
     */
    private Cola2DataTelegram(final short messageType,
            final short flags,
            final List<Long> optionals,
            final long sessionId,
            final int sequenceNumber,
            final Command command,
            final int sopasIndex,
            final String sopasName,
            final ByteBuffer valueToWrite) {
        // Java requires the super call first, so the base class receives the command before it is
        // checked for null below.
        super(messageType, flags, optionals, sessionId, sequenceNumber, command);

        // Exactly one addressing form must be set. Example: (5, null) and (-1, "x") pass; (-1,
        // null), (5, "x") and (-2, "x") fail.
        Assert.evalAssertion((sopasIndex >= 0 && sopasName == null)
                || (sopasIndex == -1 && sopasName != null));

        Assert.evalAssertion(command != null);

        // Only requests by index or by name are tied to one form. Any other command accepts
        // whichever form was given.
        if (command.isRequestByIndex()) {
            Assert.evalAssertion(sopasIndex >= 0,
                    "Can't create request by index without valid Sopas index");
        } else if (command.isRequestByName()) {
            Assert.evalAssertion(sopasName != null,
                    "Can't create request by name without valid Sopas name");
        }
        if (sopasName != null) {
            // trim() makes names that contain only whitespace, such as "  ", fail this check.
            Assert.evalAssertion(sopasName.trim().length() > 0,
                    "Can't use empty String as Sopas name");
            // The first character is taken from the untrimmed name, so " x" passes the check above
            // but fails here. An underscore is accepted as well as a letter, although the message
            // mentions only letters.
            final char nameStart = sopasName.charAt(0);
            Assert.evalAssertion(Character.isLetter(nameStart) || nameStart == '_',
                    "Sopas Name must start with a letter");
        }
        m_sopasIndex = sopasIndex;
        m_sopasName = sopasName;
        // The payload is stored as given, so later changes to that buffer show up in equals and
        // hashCode.
        m_data = valueToWrite;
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
        // -1 is the marker for "no index"; index 0 is still printed.
        if (m_sopasIndex != -1) {
            buffer.append("sopasIndex=").append(m_sopasIndex);
        }
        if (m_sopasName != null) {
            buffer.append("sopasName=").append(m_sopasName);
        }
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
        final int prime = 29;
        int result = super.hashCode();
        // The index is always mixed in, but name and data only when they are non-null. This
        // matches equals, where a null field equals only null.
        result = prime * result + m_sopasIndex;

        if (m_sopasName != null) {
            result = 37 * result + m_sopasName.hashCode();
        }
        if (m_data != null) {
            result = 43 * result + m_data.hashCode();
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
        // The base-class fields are compared first. The class check then keeps this telegram from
        // equalling another telegram type that the base comparison would accept.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Cola2DataTelegram other = (Cola2DataTelegram) obj;
        if (m_data == null) {
            if (other.m_data != null) {
                return false;
            }
        } else if (!m_data.equals(other.m_data)) {
            return false;
        }
        if (m_sopasIndex != other.m_sopasIndex) {
            return false;
        }

        if (m_sopasName == null) {
            if (other.m_sopasName != null) {
                return false;
            }
        } else if (!m_sopasName.equals(other.m_sopasName)) {
            return false;
        }

        return true;
    }
}
