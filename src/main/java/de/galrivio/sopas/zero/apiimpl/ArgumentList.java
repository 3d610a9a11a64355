/*
 * Holds one named set of bean arguments as an id-to-value map, which BeanManager fills while
 * parsing and later merges when a bean is requested.
 */
package de.galrivio.sopas.zero.apiimpl;

import java.util.HashMap;
import java.util.Map;

public class ArgumentList {
	private final String m_argListId;
    private final Map<String, Object> m_arguments;

    public ArgumentList(String argListId) {
        m_argListId = argListId;
        m_arguments = new HashMap<String, Object>();
    }
    
    String getId() {
        return m_argListId;
    }

    public Map<String, Object> getArguments() {
        return m_arguments;
    }

    /**
     * A repeated key replaces the earlier value in the HashMap.
     */
    void addArgument(String key, Object value) {
        m_arguments.put(key, value);
    }
}
