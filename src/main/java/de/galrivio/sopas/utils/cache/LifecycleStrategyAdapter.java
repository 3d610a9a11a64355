package de.galrivio.sopas.utils.cache;

/**
 * Helper class implementing <tt>ILifecycleStrategy</tt> with dummy method implementations to be used for
 * convenience.
 * 
 */
public abstract class LifecycleStrategyAdapter<KeyType, ValueType> implements
        ILifecycleStrategy<KeyType, ValueType> {

    /**
     * Clones the key; in this implementation the same instance is returned.
     */
    @Override
    public KeyType cloneKey(KeyType key) {
        // The cache then stores the caller's own key object, so that object must not be changed
        // while the entry is cached.
        return key;
    }

    /**
     * Releases resources allocated during construction of the cache entry; empty implementation here.
     */
    @Override
    public void releaseEntry(KeyType key) {
    }
}
