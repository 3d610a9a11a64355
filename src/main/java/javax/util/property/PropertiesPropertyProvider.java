/*
 * PropertyProvider over an in-memory java.util.Properties object. Writes change that object
 * directly, so wrapping System.getProperties() reads and alters the JVM's system properties.
 */
package javax.util.property;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class PropertiesPropertyProvider implements PropertyProvider {

    private Properties properties;

    public PropertiesPropertyProvider(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public void flush() {
        // nothing to flush, the properties live in memory only
    }

    public Set<String> keys() {
        Set<String> result = new LinkedHashSet<String>(properties.size());
        for (Object keyAsObject : properties.keySet()) {
            // Each key is cast to String, so a Properties object holding a non-String key makes
            // keys throw ClassCastException.
            result.add((String) keyAsObject);
        }
        return result;
    }

}
