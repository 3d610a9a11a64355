package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;

/**
 * Base class of all Cola telegrams.
 */
public abstract class CoLaTelegram extends Telegram {

    public final Command m_command;

    /**
     * The address of a node within a hub, or null if the particular telegram
     * does not have a hub address.
     */
    final HubAddress m_hubAddress;

    /**
     * Always -1.
     */
    @Deprecated
    public final int m_subIndex;

    /**
     * Initialization of all data common to all Telegrams
     * @param aHubAddress
     *     The address of a node within a hub, or null if the particular telegram
     *     does not have a hub address.
     * @param aCommand
     *     The command to be processed
     */
    protected CoLaTelegram(HubAddress aHubAddress, Command aCommand) {
        super();
        // Fixed at -1 for every telegram, so the field carries no information.
        m_subIndex = -1;
        m_command = aCommand;
        m_hubAddress = aHubAddress;
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        // The hub address part is left out when it is null.
        if(m_hubAddress != null) {
            buf.append("hubAddress=").append(m_hubAddress).append(" ; ");
        }
        buf.append("command=").append(m_command).append(" ; ");
        return buf.toString();
    }

    @Override
    public boolean equals(Object aObj) {
        // Equality uses only the hub address (null-safe) and the command; fields added by
        // subclasses are ignored. m_command must not be null.
        if (aObj == this) {
            return true;
        } else if (!(aObj instanceof CoLaTelegram)) {
            return false;
        } else if (aObj == null) {
            return false;
        } else {
            final CoLaTelegram other = (CoLaTelegram) aObj;
            return (m_hubAddress == null ? other.m_hubAddress == null : m_hubAddress
                    .equals(other.m_hubAddress)) && m_command.equals(other.m_command);
        }
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals. A null hub address contributes 0.
        int ret = 0;
        if(m_hubAddress != null) {
            ret = m_hubAddress.hashCode();
            ret *= 17;
        }
        ret += m_command.hashCode() * 31;
        return ret;
    }

    @Override
    public boolean isCola() {
        return true;
    }

    /**
     * isCola() always returns true here, so callers may cast or call this without further checks.
     */
    @Override
    public CoLaTelegram toCola() {
        return this;
    }
}
