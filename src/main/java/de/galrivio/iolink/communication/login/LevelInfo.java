package de.galrivio.iolink.communication.login;

/**
 * Immutable mapping of one client user level to its password hash, device user level and login
 * password. It is the value type of the LoginConfig map.
 */
class LevelInfo {

    private final byte m_accessModeET; // the access mode of ET
    private final long m_hash; // the hash you can use with SetAccessMode
    private final byte m_accessModeDevice; // the access mode of device
    private final String m_password; // the password written to the login index

    /**
     * Create a new LevelInfo instance.
     * 
     * @param aAccessModeET
     *            client user level (1-7)
     * @param aHash
     *            password hash for this access mode
     * @param aAccessModeDevice
     *            IO-Link user level (0-7)
     * @param aPassword
     *            the password written to the login index
     */
    LevelInfo(byte aAccessModeET, long aHash, byte aAccessModeDevice, String aPassword) {
        this.m_accessModeET = aAccessModeET;
        this.m_hash = aHash;
        this.m_accessModeDevice = aAccessModeDevice;
        this.m_password = aPassword;
    }

    /**
     * Returns the client user level which is used with SetAccessMode.
     * 
     * @return the user level (1-7)
     */
    public byte getAccessModeET() {
        return m_accessModeET;
    }

    /**
     * Returns the corresponding password hash which is used with SetAccessMode.
     * 
     * @return the password hash
     */
    public long getHash() {
        return m_hash;
    }

    /**
     * Returns the IO-Link user level of the device.
     * 
     * @return the user level (0-7)
     */
    public byte getAccessModeDevice() {
        return m_accessModeDevice;
    }

    /**
     * Returns the password which is written on success to the login Index.
     * 
     * @return the password as a string
     */
    public String getPassword() {
        return m_password;
    }

    /**
     * Uses the same four fields as equals, so equal instances hash alike. The long hash is folded
     * into an int by XOR of its high and low halves.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + m_accessModeDevice;
        result = prime * result + m_accessModeET;
        result = prime * result + (int) (m_hash ^ (m_hash >>> 32));
        result = prime * result + ((m_password == null) ? 0 : m_password.hashCode());
        return result;
    }

    /**
     * Two instances are equal only if all four fields match. A null password equals only another
     * null password.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LevelInfo other = (LevelInfo) obj;
        if (m_accessModeDevice != other.m_accessModeDevice) {
            return false;
        }
        if (m_accessModeET != other.m_accessModeET) {
            return false;
        }
        if (m_hash != other.m_hash) {
            return false;
        }
        if (m_password == null) {
            if (other.m_password != null) {
                return false;
            }
        } else if (!m_password.equals(other.m_password)) {
            return false;
        }
        return true;
    }

    /**
     * The output includes the password in plain text.
     */
    @Override
    public String toString() {
        return "LevelInfo [m_accessModeET=" + m_accessModeET + ", m_hash=" + m_hash + ", m_accessModeDevice=" + m_accessModeDevice
                + ", m_password=" + m_password + "]";
    }

}
