package de.galrivio.sopas.serializer.defvalue;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation of a cache for default values.
 */
class DefaultValueCache {
  /**
   * One instance is shared by every caller and created lazily in getInstance().
   */
  private static DefaultValueCache ms_instance;

  private Map<DefaultValueKey, String> m_cacheMap;

  private DefaultValueCache() {
    super();
    // Only getInstance() is synchronized. addDefaultToCache and getCachedDefault access the map
    // directly.
    m_cacheMap = new HashMap<>();
  }

  /**
   * @return the singleton instance
   */
  static synchronized DefaultValueCache getInstance() {
    if (ms_instance == null) {
      ms_instance = new DefaultValueCache();
    }

    return ms_instance;
  }

  /**
   * @param type the {@link IXByteElement} or {@link ITypeElement} which is used as key 
   * @param defaultValue the {@link String} which is used as key
   * @param parsedDefaultValue the build value
   */
  void addDefaultToCache(Object type, String defaultValue, String parsedDefaultValue) {
    // Type objects of the same class share an entry for the same input. Number types share one
    // only when their min and max values also match.
    DefaultValueKey key = new DefaultValueKey(defaultValue, type);
    m_cacheMap.put(key, parsedDefaultValue);
  }

  String getCachedDefault(Object type, String defaultValue) {
    // Returns null when no entry exists for this input and type.
    return m_cacheMap.get(new DefaultValueKey(defaultValue, type));
  }


}
