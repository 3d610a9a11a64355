/*
 * PropertyProvider backed by a java.util.prefs.Preferences node, with reads and writes going
 * straight to the node. A backing store failure in flush or keys becomes a
 * PropertyProviderException. That exception carries the node's absolute path as the argument for
 * the bundle keys error.flush and error.keys.
 */
package javax.util.property;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesPropertyProvider implements PropertyProvider {

    private Preferences preferences;

    public PreferencesPropertyProvider(Preferences preferences) {
        this.preferences = preferences;
    }

    public String getProperty(String key) {
        // A null default makes an absent key come back as null, as the PropertyProvider contract
        // requires.
        return preferences.get(key, null);
    }

    public String getProperty(String key, String defaultValue) {
        return preferences.get(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        preferences.put(key, value);
    }

    public void flush() throws PropertyProviderException {
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            Object[] args = new Object[] { preferences.absolutePath() };
            throw new PropertyProviderException(e,
                    PreferencesPropertyProvider.class, "error.flush", args);
        }
    }

    public Set<String> keys() throws PropertyProviderException {
        try {
            String[] keys = preferences.keys();
            // The set is sized to the key count and keeps insertion order, so it lists keys in the
            // order the node reported them.
            Set<String> result = new LinkedHashSet<String>(keys.length);
            for (String key : keys) {
                result.add(key);
            }
            return result;
        } catch (BackingStoreException e) {
            Object[] args = new Object[] { preferences.absolutePath() };
            throw new PropertyProviderException(e,
                    PreferencesPropertyProvider.class, "error.keys", args);
        }
    }

}
