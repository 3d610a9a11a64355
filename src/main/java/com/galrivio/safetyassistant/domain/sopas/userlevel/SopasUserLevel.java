package com.galrivio.safetyassistant.domain.sopas.userlevel;

import com.galrivio.dataexmachina.R;

/**
 * The SOPAS user levels a device password belongs to, with the numbers the devices use. The
 * levels are declared in ascending order with consecutive numbers.
 */
public enum SopasUserLevel {
    MAINTENANCE(2, "maintenance", R.string.sopas_user_level_maintenance, R.string.sopas_user_level_label_maintenance),
    AUTHORIZED_CLIENT(3, "authorized_client", R.string.sopas_user_level_authorized_client, R.string.sopas_user_level_label_authorized_client),
    SERVICE(4, "service", R.string.sopas_user_level_service, R.string.sopas_user_level_label_service);

    private final int level;
    private final String key;
    private final int nameResId;
    private final int labelResId;

    SopasUserLevel(int level, String key, int nameResId, int labelResId) {
        this.level = level;
        this.key = key;
        this.nameResId = nameResId;
        this.labelResId = labelResId;
    }

    public int getLevel() {
        return level;
    }

    public String getKey() {
        return key;
    }

    public int getNameResId() {
        return nameResId;
    }

    /**
     * The level with its number, as a login offers it.
     */
    public int getLabelResId() {
        return labelResId;
    }

    /**
     * @return the level with this key, or null
     */
    public static SopasUserLevel fromKey(String key) {
        for (SopasUserLevel userLevel : values()) {
            if (userLevel.key.equals(key)) {
                return userLevel;
            }
        }
        return null;
    }

    /**
     * @return the level with this number, or null
     */
    public static SopasUserLevel fromLevel(byte level) {
        for (SopasUserLevel userLevel : values()) {
            if (userLevel.level == level) {
                return userLevel;
            }
        }
        return null;
    }
}
