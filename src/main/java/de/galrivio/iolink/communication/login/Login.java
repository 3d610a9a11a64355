/*
 * Manages the user level of an IO-Link device through two login indices. One path writes a hash
 * plus access mode; the other, used once an XML configuration is loaded, maps client levels to
 * device levels and writes plaintext passwords. configure parses the XML via LoginConfigParser
 * into a LoginConfig and sets the by-file flag, on which setAccessMode and tryConfigureCredentials
 * branch, while checkPassword branches on whether a config exists. m_etAccessMode caches the
 * client level: setAccessMode and run set it, getAccessMode reconciles it with the device. Public
 * methods log or swallow device errors and report false or the cached level.
 */
package de.galrivio.iolink.communication.login;

import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.sopas.device.api.DAUserLevel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Login {

    /**
     * Target of the 8-byte hash-plus-mode record, while the plaintext password write and the level
     * read both use LOGIN_INDEX.
     */
    private static final int LOGIN_BY_HASH_INDEX = 0x00CA;
    private static final int LOGIN_INDEX = 0x00CB;

    private static final Logger LOG = Logger.getLogger(Login.class.getName());
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private final IIoLinkConnection m_connection;

    /**
     * Null until configure parses a Levels section or tryConfigureCredentials creates an empty
     * config; several branches treat null as unconfigured.
     */
    private LoginConfig m_config;
    /**
     * Client level last accepted or reconciled; starts at 0 and is what getAccessMode returns when
     * reading the device fails.
     */
    private byte m_etAccessMode;
    /**
     * Set by configure before parsing, so it stays true even when parsing fails and m_config
     * remains null.
     */
    private boolean m_wasConfiguredByFile;

    public Login(IIoLinkConnection connection) {
        m_connection = connection;
    }

    private void writeToLoginIndex(String password) throws IoLinkError, IOException, InterruptedException {
        byte[] data = password.getBytes(DEFAULT_CHARSET);
        m_connection.write(LOGIN_INDEX, 0, data);
    }

    private boolean writeByHashToLoginIndex(long hash, byte accessMode) throws IoLinkError, IOException, InterruptedException {
        // The hash is laid out big-endian and byte 3 is replaced by the access mode, so bytes 4 to
        // 7 carry the low 32 bits; e.g. hash 0x12345678 with mode 6 becomes 00 00 00 06 12 34 56
        // 78.
        byte[] data = ByteBuffer.allocate(8).putLong(hash).array();
        data[3] = accessMode;
        m_connection.write(LOGIN_BY_HASH_INDEX, 0, data);
        return true;
    }

    private byte readAccessModeFromLoginIndex() throws IoLinkError, IOException, InterruptedException {
        byte[] data = m_connection.read(LOGIN_INDEX, 0);
        // The first byte of the read is taken as the device's current user level.
        return data[0];
    }

    private boolean isIndexNotAvailableError(IoLinkError error) {
        // Matches error code 128 with additional code 17; run checks the same pair written as 0x80
        // and 0x11.
        return error.getErrorCode() == 128 && error.getAdditionalCode() == 17;
    }

    private byte getDeviceAccessMode() throws IoLinkError, IOException, InterruptedException {
        try {
            return readAccessModeFromLoginIndex();
        } catch (IoLinkError error) {
            if (!isIndexNotAvailableError(error)) {
                throw error;
            }
            // A device reporting this error is treated as being at level 0; every other error
            // propagates to the caller.
            return 0;
        }
    }

    public boolean setAccessMode(byte etAccessMode, long hash) {
        // Without a loaded file the hash and level go straight to the device, and any device error
        // yields false.
        if (!m_wasConfiguredByFile) {
            LOG.log(Level.SEVERE, "Login not configured. Will use SICK standard way.");
            try {
                return writeByHashToLoginIndex(hash, etAccessMode);
            } catch (IoLinkError e) {
                LOG.severe(e.getMessage());
            } catch (IOException e) {
                LOG.severe(e.getMessage());
            } catch (InterruptedException e) {
                LOG.severe(e.getMessage());
            }
            return false;
        }
        // Fails when the level has no entry, and also when m_config is null because parsing failed
        // after the flag was set.
        LevelInfo levelInfo = m_config == null ? null : m_config.getLevelInfo(etAccessMode);
        if (levelInfo == null) {
            return false;
        }
        if (!checkPasswordHash(levelInfo, hash)) {
            return false;
        }
        try {
            // Device level 0 needs no password write, so only the cached client level changes.
            if (levelInfo.getAccessModeDevice() > 0) {
                writeToLoginIndex(levelInfo.getPassword());
            }
            m_etAccessMode = etAccessMode;
            return true;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "SetAccessMode failed", e);
            return false;
        }
    }

    public byte getAccessMode() {
        try {
            byte deviceUserLevel = getDeviceAccessMode();
            if (m_config == null) {
                // According to SICK standard user level is the value from the device
                m_etAccessMode = deviceUserLevel;
                return deviceUserLevel;
            }
            // Version 1 maps client levels to possibly different device levels, so the cached
            // client level is kept while the device still reports the level configured for it;
            // e.g. cached 5 mapped to device level 3 stays 5 while the device reports 3 and drops
            // to 0 otherwise. A cached level with no entry is kept unless the device reports 0.
            if (m_config.getVersion() == 1) {
                if (deviceUserLevel == 0) {
                    m_etAccessMode = 0;
                } else {
                    LevelInfo levelInfo = m_config.getLevelInfo(m_etAccessMode);
                    if (levelInfo != null && levelInfo.getAccessModeDevice() != deviceUserLevel) {
                        LOG.log(Level.WARNING, "Unlocklevel inconsistent. Assuming user level 0");
                        m_etAccessMode = 0;
                    }
                }
            } else {
                if (m_etAccessMode != deviceUserLevel) {
                    // the device's user level takes precedence over the cached one
                    LOG.log(Level.WARNING, "Unlocklevel inconsistent. Assuming user level from device.");
                }
                m_etAccessMode = deviceUserLevel;
            }
            return m_etAccessMode;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "GetAccessMode failed", e);
        }
        // Reached only after an exception, returning the cached level unchanged.
        return m_etAccessMode;
    }

    /**
     * Returns the device to level 0: only if it reports a level above 0 does it write an empty
     * password (config loaded) or a zero hash with mode 0 (no config).
     */
    public boolean run() {
        if (m_config == null) {
            LOG.log(Level.SEVERE, "Login not configured.");
        }
        try {
            if (readAccessModeFromLoginIndex() > 0) {
                if (m_config != null) {
                    writeToLoginIndex("");
                } else {
                    writeByHashToLoginIndex(0, (byte) 0);
                }
            }
            m_etAccessMode = 0;
            return true;
        } catch (IoLinkError e) {
            // Same pair as isIndexNotAvailableError, so a device without the login index already
            // counts as being at level 0.
            if (e.getErrorCode() == 0x80 && e.getAdditionalCode() == 0x11) {
                m_etAccessMode = 0;
                return true;
            } else {
                LOG.log(Level.WARNING, "Run failed", e);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Run failed", e);
        }
        return false;
    }

    public boolean checkPassword(byte etAccessMode, long hash) {
        // Without a config the check is delegated to the device by writing the hash, so a
        // successful call also changes the device's level.
        if (m_config == null) {
            try {
                return writeByHashToLoginIndex(hash, etAccessMode);
            } catch (IoLinkError | IOException | InterruptedException e1) {
            }
            return false;
        }
        LevelInfo levelInfo = m_config.getLevelInfo(etAccessMode);
        return checkPasswordHash(levelInfo, hash);
    }

    private boolean checkPasswordHash(LevelInfo levelInfo, long hash) {
        boolean checkPasswordHash = false;
        if (levelInfo == null) {
            LOG.severe("levelInfo is null");
            return false;
        }
        // Only the low 32 bits take part, matching what parseLevelV1 stores; e.g. stored
        // 0x100000005 and given 5 compare equal.
        if ((levelInfo.getHash() & 0xFFFFFFFFL) == (hash & 0xFFFFFFFFL)) {
            checkPasswordHash = true;
        }
        return checkPasswordHash;
    }

    public void configure(String configXml) {
        try {
            // Empty input throws inside the try, so it is only logged and neither the flag nor the
            // config changes.
            if (configXml == null || configXml.trim().isEmpty()) {
                throw new IllegalArgumentException("Config-String should not be empty");
            }
            m_wasConfiguredByFile = true;
            LoginConfigParser parser = LoginConfigParser.init(configXml);
            m_config = parser.parseConfig();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Error configuring Login.", e);
        }
    }

    @SuppressWarnings("javadoc")
    public static void main(String[] args) throws Exception {
        LoginConfigParser parser = LoginConfigParser
                .init("<Config><Levels><Level Value=\"6\" Hash=\"3126430021\" Password=\"PASSWORD_PLACEHOLDER\"/></Levels></Config>");
        LoginConfig config = parser.parseConfig();
        LevelInfo levelInfo = config.getLevelInfo((byte) 6);
        System.out.println(levelInfo);

    }

    public boolean isConfiguredByFile() {
        return m_wasConfiguredByFile;
    }

    public boolean tryConfigureCredentials(DAUserLevel userLevel, String password, long hash) {
        // Without a file the credentials are only written as a hash with the level's int value as
        // mode; nothing is stored locally.
        if (!m_wasConfiguredByFile) {
            try {
                return writeByHashToLoginIndex(hash, (byte) userLevel.intValue());
            } catch (IoLinkError | IOException | InterruptedException e1) {
            }
            return false;
        }
        if (m_config == null) {
            Map<Byte, LevelInfo> levels = new HashMap<>();
            m_config = new LoginConfig(levels, 0);
        }
        Map<Byte, LevelInfo> configMap = m_config.getConfigMap();
        byte etAccessMode = (byte) userLevel.intValue();
        // An already configured level returns true without writing, so its stored password and
        // hash are kept.
        if (configMap.containsKey(etAccessMode)) {
            return true;
        }
        try {
            writeToLoginIndex(password);
            // The map is the one held by m_config, so later setAccessMode and checkPassword calls
            // see this entry; its device level equals the client level.
            configMap.put(etAccessMode, new LevelInfo(etAccessMode, hash, etAccessMode, password));
            return true;
        } catch (IoLinkError | IOException | InterruptedException e) {
        }
        return false;
    }

}
