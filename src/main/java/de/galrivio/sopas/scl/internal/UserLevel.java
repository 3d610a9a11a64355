package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IUserLevel;

/**
 * The implementation of the {@link IUserLevel} interface.
 *
 */
public final class UserLevel implements IUserLevel {

    private final String m_name;
    private final int m_value;
    private final boolean m_changeable;
    private final boolean m_storeInProject;

    /**
     * Constructor.
     *
     * @param name gives name of user level.
     * @param value value of user level.
     * @param changeable true if changeable.
     * @param storeInProject true if to store in project.
     */
    UserLevel(String name, int value, boolean changeable, boolean storeInProject) {
        // All four values are fixed at construction.
        m_name = name;
        m_value = value;
        m_changeable = changeable;
        m_storeInProject = storeInProject;
    }

    @Override
    public final String getName() {
        return m_name;
    }

    @Override
    public final int getValue() {
        return m_value;
    }

    @Override
    public final boolean isChangeable() {
        return m_changeable;
    }

    @Override
    public boolean isStoreInProject() {
        return m_storeInProject;
    }

    /**
     * Joins the name, value and both flags with single spaces, so ("Run", 3, true, false) gives
     * "Run 3 true false". There is no equals override, so two levels with the same values are
     * still different objects.
     */
    @Override
    public String toString() {
        return getName() + " " + getValue() + " " + isChangeable() + " " + isStoreInProject();
    }

}
