package de.galrivio.sopas.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A {@link Map} like {@link HashMap} but accepts a {@link Pattern} in the key.
 * 
 * @param <V> The type of the value
 */
public class RegexHashMap<V> implements Map<String, V> {

  private Map<Pattern, V> m_store;

  /**
   * Creates an empty map.
   */
  public RegexHashMap() {
    super();
    m_store = new HashMap<Pattern, V>();
  }

  /*---------------------------------------------------------------------------------*/
  /* @see Map Implementation */
  /*---------------------------------------------------------------------------------*/

  /**
   * {@inheritDoc}
   */
  @Override
  public int size() {
    return m_store.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEmpty() {
    return m_store.isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean containsValue(final Object value) {
    return m_store.containsValue(value);
  }

  /**
   * Gets an {@link java.util.Map.Entry Map entry} of the {@link #m_store} with the given key. The key is matched with
   * the {@link Pattern} depending of {@link #m_store}.
   * 
   * @param key
   *          A {@link String} to match
   * @return A {@link java.util.Map.Entry} or <code>null</code> if no {@link java.util.Map.Entry Entry} is found
   */
  private Entry<Pattern, V> getEntry(final Object key) {
    if (key instanceof String) {
      final String inputKey = (String) key;
      final Set<Entry<Pattern, V>> entries = m_store.entrySet();
      for (final Entry<Pattern, V> ent : entries) {
        final Pattern pattern = ent.getKey();
        final Matcher m = pattern.matcher(inputKey);
        if (m.matches()) {
          return ent;
        }
      }
    }
    return null;
  }

  /**
   * Finds the stored {@link Pattern} whose source text equals the given key.
   * 
   * @param key
   *          The pattern source text
   * @return The stored {@link Pattern} or <code>null</code>
   */
  private Pattern findPattern(final String key) {
    for (final Pattern pattern : m_store.keySet()) {
      if (pattern.pattern().equals(key)) {
        return pattern;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public V get(final Object key) {
    final Entry<Pattern, V> e = getEntry(key);
    return e == null ? null : e.getValue();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public V put(final String key, final V value) {
    final Pattern existing = findPattern(key);
    final Pattern pattern = existing != null ? existing : Pattern.compile(key);
    return m_store.put(pattern, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public V remove(final Object key) {
    if (key instanceof String) {
      final Pattern pattern = findPattern((String) key);
      return pattern == null ? null : m_store.remove(pattern);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void putAll(final Map<? extends String, ? extends V> map) {
    for (final Map.Entry<? extends String, ? extends V> me : map.entrySet()) {
      put(me.getKey(), me.getValue());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void clear() {
    m_store.clear();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<String> keySet() {
    final Set<String> keySet = new HashSet<String>();
    for (final Pattern pattern : m_store.keySet()) {
      keySet.add(pattern.pattern());
    }
    return keySet;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Collection<V> values() {
    return m_store.values();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<java.util.Map.Entry<String, V>> entrySet() {
    // Builds a new map keyed by the pattern source texts
    final Map<String, V> map = new HashMap<String, V>();
    for (final Entry<Pattern, V> entry : m_store.entrySet()) {
      final String keyString = entry.getKey().pattern();
      final V value = entry.getValue();
      map.put(keyString, value);
    }
    return map.entrySet();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean containsKey(final Object key) {
    return getEntry(key) != null;
  }
}
