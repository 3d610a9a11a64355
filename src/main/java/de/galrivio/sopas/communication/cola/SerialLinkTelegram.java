/*
 * Holds one Serial Link telegram in final fields: a command, an index, an optional status and an
 * optional data buffer. The constructor rejects an index outside 0..255. A status of -1 and null
 * data mean the field is absent, which is how toString and SerialLinkMachine's encoder treat them.
 * Equality compares all four fields after a hash check, and isSerialLink/toSerialLink let code
 * holding a Telegram recognise and use this subtype.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Models a telegram to be transmitted via "Serial Link" protocol.
 */
public final class SerialLinkTelegram extends Telegram {

    // === members ===========================================================

    private final SerialLinkCommand m_command;

    private final int m_index;

	/**
	 * -1 stands for no status; any other value is stored without checks.
	 */
	private final int m_status;

	/**
	 * May be null; the reference is stored as given, not copied.
	 */
	private final ByteBuffer m_data;

    // === initialization ====================================================

    /**
     * @param command        the command
     * @param index          the index, 0..255
     * @param status         the status, -1 if none
     * @param data           the data, may be null
     */
    public SerialLinkTelegram(SerialLinkCommand command, int index, int status, ByteBuffer data) {
    	if(index < 0 || index > 0xFF) {
    		throw new IllegalArgumentException();
    	}
        m_command = command;
        m_index = index;
        m_status = status;
        m_data = data;
    }

    // === public methods ====================================================

    /**
     * @return               the command
     */
    public final SerialLinkCommand getCommand() {
        return m_command;
    }

    /**
     * @return               the index
     */
    public final int getIndex() {
		return m_index;
	}

    /**
     * @return               the status
     */
    public final int getStatus() {
        return m_status;
    }

    /**
     * @return               the data
     */
    public final ByteBuffer getData() {
        return m_data;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Example: RD_RP (id 0x81 = 129), index 2, status -1 and no data give -1 + 3483 + 34 + 0 =
        // 3516. A null command throws NullPointerException here, in equals and in toString.
        return ((m_status)
                        + ((m_command.getId()) * 27)
                        + ((m_index) * 17)
                        + (((m_data != null) ? m_data.hashCode() : 0) * 31));
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Unequal hash codes rule out equality early; equal ones still lead to a full field
        // comparison.
        boolean equal = false;

        // simple checks
        if ((obj != null) && (this.hashCode() == obj.hashCode())) {
            if (obj instanceof SerialLinkTelegram) {
            	SerialLinkTelegram telegram = (SerialLinkTelegram) obj;
                // Commands are compared by identity, which holds because SerialLinkCommand
                // instances exist only as its own constants.
                if ((m_command == telegram.m_command) 
                		&& (m_index == telegram.m_index)
                		&& (m_status == telegram.m_status)
                		&& (((m_data == null) && (telegram.m_data == null))
                        || ((m_data != null) && (telegram.m_data != null) && m_data.equals(telegram.m_data)))) {
                    equal = true;
                }

            }
        }

        return equal;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
		// The index prints in lowercase hex and the status in decimal, each followed by a space;
		// e.g. index 26 with status 0 gives "0x1a 0 " before the data.
		return new StringBuffer()
				.append(m_command.getName())
				.append(" 0x")
				.append(Integer.toHexString(m_index))
				.append(" ")
				.append((m_status != -1) ? (m_status + " ") : "")
				.append((m_data != null) ? m_data.toString() : "")
				.toString();
	}

	@Override
	public boolean isSerialLink() {
        return true;
    }

    /**
     * SerialLinkMachine.sendTelegram uses this pair to reject telegrams of other types and to read
     * the Serial Link fields.
     */
    @Override
    public SerialLinkTelegram toSerialLink() {
        return this;
    }
}
