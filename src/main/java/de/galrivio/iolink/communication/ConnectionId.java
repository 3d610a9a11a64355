package de.galrivio.iolink.communication;

/**
 * Unique id, which identifies the connection among other connections of the same type.
 */
public class ConnectionId {
    private final ConnectionType m_connectionType;
    private final String m_connectionString;

    /**
     * Both arguments are required; null for either throws IllegalArgumentException.
     */
    public ConnectionId(final ConnectionType connectionType, final String connectionString) {
        if (connectionType == null) {
            throw new IllegalArgumentException("connectionType must not be null");
        }

        if (connectionString == null) {
            throw new IllegalArgumentException("connectionString must not be null");
        }

        m_connectionType = connectionType;
        m_connectionString = connectionString;
    }

    /**
     * Returns the channel id string in the format "CONNECTION_TYPE::connectionString".
     * @return see description
     */
    public String toChannelIdString() {
        // Builds "TYPE::connectionString", e.g. SILINK_BOX with "abc" gives "SILINK_BOX::abc",
        // which fromChannelIdString parses back.
        return new StringBuilder(m_connectionType.name()).append("::").append(m_connectionString).toString();
    }

    /**
     * The legacy format of the channel id string.
     * @return see description
     */
    public String toLegacyChannelIdString() {
        // For the legacy connection we cannot use the connection type TMG_BOX, instead TMG_BOX_2 is used...
        if (m_connectionType == ConnectionType.SILINK_BOX) {
            // keep the silink connection id as it was before.
            return toChannelIdString();
        } else {
            // Every type other than SILINK_BOX is written with the prefix TMG_BOX_2;
            // fromChannelIdString reads that prefix back as TMG_BOX.
            return "TMG_BOX_2" + "::" + m_connectionString;
        }
    }

    /**
     * If fromChannelIdString failed the argument do not contains a valid channelIdString.
     */
    public static ConnectionId fromChannelIdString(final String channelIdString) {
        // Splits at the first "::", so the connection string may itself contain "::". A null
        // argument throws NullPointerException here.
        final int connectionTypeEndIndex = channelIdString.indexOf("::");

        if (connectionTypeEndIndex == -1) {
            throw new IllegalArgumentException("Given String is not a ChannelIdString: '" + channelIdString + "'");
        }

        String connectionTypeString = channelIdString.substring(0, connectionTypeEndIndex);

        // The legacy format uses TMG_BOX_2 for the connection type TMG_BOX.
        if ("TMG_BOX_2".equals(connectionTypeString)) {
            connectionTypeString = ConnectionType.TMG_BOX.name();
        }

        // Throws IllegalArgumentException for a prefix that names no ConnectionType, including an
        // empty one from input starting with "::".
        final ConnectionType connectionType = Enum.valueOf(ConnectionType.class, connectionTypeString);
        // The +2 skips the separator; nothing after it gives an empty connection string, which the
        // constructor accepts.
        final String connectionString = channelIdString.substring(connectionTypeEndIndex + 2);

        return new ConnectionId(connectionType, connectionString);
    }

    /**
     * The interface name of the connection.
     * @return see description
     */
    public String getInterfaceName() {
        return "Interface name: " + m_connectionType.name();
    }

    /**
     * A short description of the connection.
     * @return see description
     */
    public String getShortDescription() {
        return "Short desc: " + m_connectionType.name();
    }

    /**
     * Additional info, which distinguishes connections of the same connectionType.
     * @return see description
     */
    public String getDetailInfo() {
        return m_connectionString;
    }

    /**
     * The name of the @see getDetailInfo
     * @return see description
     */
    public String getDetailInfoLabel() {
        return m_connectionType.name();
    }

    public ConnectionType getConnectionType() {
        return m_connectionType;
    }

    public String getConnectionString() {
        return m_connectionString;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_connectionString == null) ? 0 : m_connectionString.hashCode());
        result = prime * result + ((m_connectionType == null) ? 0 : m_connectionType.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final ConnectionId other = (ConnectionId) obj;

        if (m_connectionString == null) {
            if (other.m_connectionString != null) {
                return false;
            }
        } else if (!m_connectionString.equals(other.m_connectionString)) {
            return false;
        }

        // Enum constants are singletons, so reference comparison is enough.
        return m_connectionType == other.m_connectionType;
    }

    @Override
    public String toString() {
        // Shows only the type, so ids that differ only in connection string print the same.
        return getShortDescription();
    }

}
