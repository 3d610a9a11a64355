package de.galrivio.sopas.device.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * User level constants specifying access levels.
 * <p>
 * The constants are registered for conversion from integer values to constants
 * and are comparable by their integer value.
 * 
 */
public final class DAUserLevel implements Comparable<DAUserLevel> {

    /** User levels by their integer value. */
    private static final Map<Integer, DAUserLevel> USERLEVEL_BY_ORDER;
    
    /**
     * Values leave gaps: 8 to 126 have no constant, and READONLY sits at 127.
     */
    public static final DAUserLevel RUN = new DAUserLevel(0, "run");
    public static final DAUserLevel OPERATOR = new DAUserLevel(1, "operator");
    public static final DAUserLevel MAINTENANCE = new DAUserLevel(2, "maintenance");
    public static final DAUserLevel AUTHORIZEDCLIENT = new DAUserLevel(3, "authorized client");
    public static final DAUserLevel SERVICE = new DAUserLevel(4, "service");
    public static final DAUserLevel SICKSERVICE = new DAUserLevel(5, "sick service");
    public static final DAUserLevel PRODUCTION = new DAUserLevel(6, "production");
    public static final DAUserLevel DEVELOPER = new DAUserLevel(7, "developer");
    public static final DAUserLevel READONLY = new DAUserLevel(127, "read only");
    
    static {
        // This block must stay after the constants above. Static initialization follows textual
        // order, so moving it earlier would call intValue() on null and fail class initialization.
        final Map<Integer, DAUserLevel> levels = new HashMap<Integer, DAUserLevel>();
        levels.put(RUN.intValue(), RUN);
        levels.put(OPERATOR.intValue(), OPERATOR);
        levels.put(MAINTENANCE.intValue(), MAINTENANCE);
        levels.put(AUTHORIZEDCLIENT.intValue(), AUTHORIZEDCLIENT);
        levels.put(SERVICE.intValue(), SERVICE);
        levels.put(SICKSERVICE.intValue(), SICKSERVICE);
        levels.put(PRODUCTION.intValue(), PRODUCTION);
        levels.put(DEVELOPER.intValue(), DEVELOPER);
        levels.put(READONLY.intValue(), READONLY);
        
        // The map is unmodifiable, so the set of levels fromInteger can find is fixed once the
        // class is initialized.
        USERLEVEL_BY_ORDER = Collections.unmodifiableMap(levels);
    }
    
    /**
     * Conversion from integer.
     * 
     * @param ordinal the integer value of the user level
     * @return The constant, or null if no such one is existing.
     */
    public static DAUserLevel fromInteger(final int ordinal) {
        // Returns null for unregistered values such as 8 or -1, so callers must check the result.
        return USERLEVEL_BY_ORDER.get(Integer.valueOf(ordinal));
    }
    
    /** The integer value of the user level. */
    private final int m_value;

    /** The display name of the user level. */
    private final String m_name;

    /**
     * Internal constructor.
     */
    private DAUserLevel(final int value, final String name) {
        m_value = value;
        m_name = name;
    }

    /**
     * Gives access to the value of the user level.
     * 
     * @return user level value
     */
    public int intValue() {
        return m_value;
    }

    @Override
    public int compareTo(final DAUserLevel anotherUserLevel) {
        // The subtraction cannot overflow because values range from 0 to 127. For example, RUN
        // compared with READONLY gives -127.
        return intValue() - anotherUserLevel.intValue();
    }
    
    @Override
    public int hashCode() {
        // Hashing by the value stays consistent with equals, which also compares only the value.
        return intValue();
    }
    
    @Override
    public boolean equals(final Object that) {
        if (that == null) {
            return false;
        }
        
        if (this == that) {
            return true;
        }
        
        // Any argument that is not a DAUserLevel fails the cast and ends up as false.
        try {
            return intValue() == ((DAUserLevel) that).intValue();
        } catch (ClassCastException classCastException) {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return "[DAUserLevel " + m_name + "]";
    }
}
