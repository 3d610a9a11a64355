package com.galrivio.safetyassistant.domain.model.wireless.config;

import java.util.List;

/**
 * The user-level changes a dashboard lists, in the order of the levels.
 */
public class UserLevelChanges {
    private final List<UserLevelChange> changes;

    public UserLevelChanges(List<UserLevelChange> changes) {
        this.changes = changes;
    }

    public List<UserLevelChange> getChanges() {
        return changes;
    }
}
