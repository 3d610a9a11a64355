/*
 * Builds a lookup of device user levels from a parsed JAXB user-levels element, indexed both by
 * numeric id and by lower-case name. The constructor fills both maps once, then resolves the
 * highest offline level by name and the minimum download level by id. After that the object is
 * only read through its getters. Levels 0 and 1 are shared constants that never enter the maps,
 * while ids 2 to 7 are stored only when the matching child element is present.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TUserLevels;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class UserLevelDefinition implements IUserLevelDefinition {

    /** The level representing the RUN user level, which is not defined in CID. */
    private static final IUserLevel RUN_LEVEL = new UserLevel("Run", 0, false, false);

    /** The level representing the OPERATOR user level, which is not defined in CID. */
    private static final IUserLevel OPERATOR_LEVEL = new UserLevel("Operator", 1, false, false);

    /** The defined user levels, indexed by user number. */
    private final Map<Integer, IUserLevel> m_userLevelById = new HashMap<Integer, IUserLevel>();

    /** The defined user levels, indexed by lower case user name. */
    private final Map<String, IUserLevel> m_userLevelByName = new HashMap<String, IUserLevel>();

    /** The highest offline user level or {@code null}. */
    private final IUserLevel m_highestOfflineLevel;

    /** The min download user level or {@code null}. */
    private final IUserLevel m_minDownloadUserLevel;

    /** The min download password or {@code null}. */
    private final String m_minDownloadPassword;

    /**
     * Instantiates a new user level definition.
     * 
     * @param levels
     *            The JAXB element containing the user levels
     */
    public UserLevelDefinition(final TUserLevels levels) {
        if (levels.getMaintenance() != null) {
            // Each flag counts as set only when it equals TRUE, so a null or any other value
            // yields false for changeable or store-in-project.
            final UserLevel l = new UserLevel("Maintenance", 2, StSopasBoolean.TRUE.equals(levels
                    .getMaintenance().getChangeable()),
                    StSopasBoolean.TRUE.equals(levels.getMaintenance().getStoreInProject()));
            m_userLevelById.put(2, l);
            // Names are stored lower-cased so the offline-level lookup below matches regardless of
            // case; for example "MAINTENANCE" in the element finds this entry.
            m_userLevelByName.put("Maintenance".toLowerCase(), l);
        }

        if (levels.getAuthorizedClient() != null) {
            final UserLevel l = new UserLevel("AuthorizedClient", 3, StSopasBoolean.TRUE
                    .equals(levels.getAuthorizedClient().getChangeable()),
                    StSopasBoolean.TRUE.equals(levels.getAuthorizedClient().getStoreInProject()));
            // The numeric id is the key used both by getUserLevel and by the ordinal lookup for
            // the minimum download level.
            m_userLevelById.put(3, l);
            m_userLevelByName.put("AuthorizedClient".toLowerCase(), l);
        }

        if (levels.getService() != null) {
            final UserLevel l = new UserLevel("Service", 4, StSopasBoolean.TRUE.equals(levels
                    .getService().getChangeable()), StSopasBoolean.TRUE.equals(levels.getService()
                    .getStoreInProject()));
            m_userLevelById.put(4, l);
            m_userLevelByName.put("Service".toLowerCase(), l);
        }

        if (levels.getSICKService() != null) {
            final UserLevel l = new UserLevel("SICKService", 5, StSopasBoolean.TRUE.equals(levels
                    .getSICKService().getChangeable()), StSopasBoolean.TRUE.equals(levels
                    .getSICKService().getStoreInProject()));
            m_userLevelById.put(5, l);
            m_userLevelByName.put("SICKService".toLowerCase(), l);
        }

        if (levels.getProduction() != null) {
            final UserLevel l = new UserLevel("Production", 6, StSopasBoolean.TRUE.equals(levels
                    .getProduction().getChangeable()), StSopasBoolean.TRUE.equals(levels
                    .getProduction().getStoreInProject()));
            m_userLevelById.put(6, l);
            m_userLevelByName.put("Production".toLowerCase(), l);
        }

        if (levels.getDeveloper() != null) {
            final UserLevel l = new UserLevel("Developer", 7, StSopasBoolean.TRUE.equals(levels
                    .getDeveloper().getChangeable()), StSopasBoolean.TRUE.equals(levels
                    .getDeveloper().getStoreInProject()));
            m_userLevelById.put(7, l);
            m_userLevelByName.put("Developer".toLowerCase(), l);
        }

        // for the highest offline user level
        final String highestOffline = levels.getLastOfflineUserLevel();
        // The null check avoids calling toLowerCase on a missing name. HashMap.get(null) finds
        // nothing because no null key is stored, so the field ends up null when the name is absent
        // or names a level whose element was missing.
        m_highestOfflineLevel = m_userLevelByName.get((null == highestOffline) ? highestOffline
                : highestOffline.toLowerCase());

        final StStandardAccessRight minDownloadUserLevel = levels.getMinDownloadUserLevel();
        // A missing minimum download level falls back to the shared RUN constant, so this case
        // never yields null.
        if ((null == minDownloadUserLevel) || (minDownloadUserLevel == StStandardAccessRight.RUN)) {
            m_minDownloadUserLevel = RUN_LEVEL;
        } else if (minDownloadUserLevel == StStandardAccessRight.OPERATOR) {
            // OPERATOR maps to its constant because id 1 is never put into the maps.
            m_minDownloadUserLevel = OPERATOR_LEVEL;
        } else {
            // Uses the enum constant's ordinal as the map key; for example an ordinal of 4 returns
            // the entry stored under id 4, or null when that level's element was absent.
            m_minDownloadUserLevel = m_userLevelById.get(minDownloadUserLevel.ordinal());
        }

        // for min download password
        m_minDownloadPassword = levels.getMinDownloadUserLevelPassword();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.scl.IUserLevelDefinition#getUserLevel(int)
     */
    @Override
    public IUserLevel getUserLevel(final int id) {
        // Returns null for ids 0 and 1 and for any level whose element was missing, since only ids
        // 2 to 7 are ever stored.
        return m_userLevelById.get(id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.scl.IUserLevelDefinition#listUserLevels()
     */
    @Override
    public Collection<Integer> listUserLevels() {
        // The view is read-only but backed by the internal key set, and HashMap does not guarantee
        // numeric iteration order.
        return Collections.unmodifiableCollection(m_userLevelById.keySet());
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.scl.IUserLevelDefinition#getHighestOfflineLevel()
     */
    @Override
    public IUserLevel getHighestOfflineLevel() {
        // May be null, as set in the constructor when the offline level name is missing or
        // unmatched.
        return m_highestOfflineLevel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.scl.IUserLevelDefinition#getMinDownloadUserLevel()
     */
    @Override
    public IUserLevel getMinDownloadUserLevel() {
        return m_minDownloadUserLevel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.scl.IUserLevelDefinition #getMinDownloadPassword()
     */
    @Override
    public String getMinDownloadPassword() {
        // Returns the string taken unchanged from the element, or null when it was not given.
        return m_minDownloadPassword;
    }

}
