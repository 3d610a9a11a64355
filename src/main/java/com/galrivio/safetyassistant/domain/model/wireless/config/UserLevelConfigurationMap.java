package com.galrivio.safetyassistant.domain.model.wireless.config;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Set;

/**
 * The user-level changes planned for a device, at most one a level, and the level being edited.
 */
public class UserLevelConfigurationMap implements Serializable {
    private final EnumMap<SopasUserLevel, UserLevelChange> changes = new EnumMap<>(SopasUserLevel.class);
    private SopasUserLevel editedUserLevel = SopasUserLevel.MAINTENANCE;

    public SopasUserLevel getEditedUserLevel() {
        return editedUserLevel;
    }

    public void setEditedUserLevel(SopasUserLevel editedUserLevel) {
        this.editedUserLevel = editedUserLevel;
    }

    /**
     * The planned change of the level, or null.
     */
    public UserLevelChange get(SopasUserLevel userLevel) {
        return changes.get(userLevel);
    }

    public void put(UserLevelChange change) {
        changes.put(change.getUserLevel(), change);
    }

    public void remove(Set<SopasUserLevel> userLevels) {
        changes.keySet().removeAll(userLevels);
    }

    public UserLevelChanges getChanges() {
        return new UserLevelChanges(new ArrayList<>(changes.values()));
    }
}
