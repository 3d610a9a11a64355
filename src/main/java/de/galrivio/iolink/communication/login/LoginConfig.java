/*
 * Holds parsed level entries keyed by client level with the config version; the map is stored as
 * given, so additions Login makes through getConfigMap change it directly.
 */
package de.galrivio.iolink.communication.login;

import java.util.Map;

public class LoginConfig {

    private final Map<Byte, LevelInfo> m_levelInfos;
    private final int m_version;

    public LoginConfig(Map<Byte, LevelInfo> levelInfoMap, int version) {
        m_levelInfos = levelInfoMap;
        m_version = version;
    }

    public int getVersion() {
        return m_version;
    }

    LevelInfo getLevelInfo(byte etLevel) {
        return m_levelInfos.get(etLevel);
    }

    /**
     * @return the configMap
     */
    public Map<Byte, LevelInfo> getConfigMap() {
        return m_levelInfos;
    }

}
