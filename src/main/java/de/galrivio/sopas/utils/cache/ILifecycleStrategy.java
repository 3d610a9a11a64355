package de.galrivio.sopas.utils.cache;

/**
 * Creates and releases the entries of a {@link Cache}.
 */
public interface ILifecycleStrategy<KeyType, ValueType> {

    /**
     * Returns the key object the cache keeps for a new entry (a copy if the caller may change its key).
     */
    public KeyType cloneKey(KeyType key);

    /**
     * Creates the entry for a key that is not cached yet.
     */
    public ValueType createEntry(KeyType key) throws LifecycleException;

    /**
     * Releases what createEntry allocated, when the entry leaves the cache.
     */
    public void releaseEntry(KeyType key);
}
