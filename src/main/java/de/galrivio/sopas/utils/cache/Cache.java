package de.galrivio.sopas.utils.cache;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A fixed-size cache, similar to a {@link java.util.Map}. The main differences with respect
 * to a {@link java.util.Map} are:
 * <ul>
 * <li>The cache has a maximum size.</li>
 * <li>An entry is expired when the maximum number of entries in the cache is reached.</li>
 * <li>Usually, a {@link java.util.Map} has no cache expiry functionality.
 * </ul>
 * <p>
 * The oldest entry is expired first (i.e. Least Recently Used order).
 * 
 * <p>
 * TODO This class could be improved - see TODO statements in source code.
 * 
 * @param <K> the key of the cache
 * @param <V> the value of the cache
 * 
 * @see de.galrivio.sopas.utils.cache.ILifecycleStrategy
 * 
 */
public final class Cache<K, V> {

    /** Logging */
    private static final Logger LOG = Logger.getLogger(Cache.class.getName());

    /**
     * Cache hits relocate an entry only if it sits in the front 1/AGINGQUEUE_REARRANGE_FACTOR of
     * the aging queue.
     */
    private static final int AGINGQUEUE_REARRANGE_FACTOR = 2;
    /**
     * Capacity starts at maxSize with load factor 1.0, so the map does not grow before the size
     * limit is reached.
     */
    private static final float HASHMAP_LOADFACTOR = 1.0f;
    private static final float DEFAULT_EXPIRATION_FACTOR = 0.75f;

    /**
     * Marks a cached null value. HashMap.get() returns null for a missing key too, so the two must
     * be kept apart.
     */
    private static final Object NULL_OBJECT = new Object();

    /**
     * These counters are shared by all caches and are only read by printStatistics().
     */
    private static int ms_hitCnt = 0;
    private static int ms_missCnt = 0;

    private final int m_maxSize;
    private final float m_expirationFactor;

    /**
     * Invariant: m_delegate and m_agingQueue hold the same keys. The queue runs from oldest at
     * index 0 to youngest at the end.
     */
    private final HashMap<K, Object> m_delegate;
    private final ArrayList<K> m_agingQueue;

    private final ILifecycleStrategy<K, V> m_lifecycleStrategy;

    /**
     * Creates a new Cache Object
     * 
     * @param maxSize
     *            The fixed Length of the Cache.
     * @param lifecycle
     * 
     * @see #Cache(int, float, ILifecycleStrategy)
     */
    public Cache(int maxSize, ILifecycleStrategy<K, V> lifecycle) {
        this(maxSize, DEFAULT_EXPIRATION_FACTOR, lifecycle);
    }

    /**
     * Print some statistics about current usage of cache
     */
    public static void printStatistics() {
        System.out.println("ms_missCnt = " + ms_missCnt + " ms_hitCnt = "
                + ms_hitCnt);
    }

    /**
     * Gets the value of a key
     * 
     * @see java.util.Map#get(java.lang.Object)
     * @param key
     *            The key
     * @return The value of the key.
     * @throws LifecycleException
     *             If creation of new entries fails, using {@link ILifecycleStrategy#createEntry(Object)}.
     */
    // TODO consider optimizing synchronized to java.util.concurrent.locks.ReentrantReadWriteLock
    public synchronized V get(K key) throws LifecycleException {

        /*
         * A created null value is stored as NULL_OBJECT, so that a cached null can be told
         * apart from a missing entry.
         */
        K searchKey = key;

        Object value = m_delegate.get(searchKey);
        if (value == null) {
            // Cache Miss
            searchKey = m_lifecycleStrategy.cloneKey(searchKey);
            // If createEntry throws, nothing has been added yet, so the map and the queue stay
            // consistent.
            value = m_lifecycleStrategy.createEntry(searchKey);
            if (value == null) {
                value = NULL_OBJECT;
            }
            // The new key is queued last, so reSize() evicts it only after all older entries.
            m_agingQueue.add(searchKey);
            m_delegate.put(searchKey, value);

            reSize();
            synchronized (Cache.class) {
                ms_missCnt++;
            }
        }
        else {
            // Cache Hit
            updateAgingQueue(searchKey);
            synchronized (Cache.class) {
                ms_hitCnt++;
            }
        }
        final Logger log = LOG;
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "Key = " + key + ", value = " + value);
        }

        // Converts NULL_OBJECT back to null, so a cached null is returned as null.
        return value == NULL_OBJECT ? null : (V) value;
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();

        Iterator<K> _enum = m_agingQueue.iterator();
        while (_enum.hasNext()) {
            K key = _enum.next();

            sb.append(key);
            sb.append("=");
            sb.append(m_delegate.get(key));

            if (_enum.hasNext()) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * The current size of the cache.
     * 
     * @return the size
     */
    int size() {
        return m_delegate.size();
    }

    /**
     * Clears the cache.
     */
    // TODO consider optimizing synchronized to java.util.concurrent.locks.ReentrantReadWriteLock
    public synchronized void clear() {
        m_delegate.clear();
        m_agingQueue.clear();
    }

    /**
     * Instanstiate the cache.
     * 
     * @param maxSize
     *            How long may the cache become, if more entries are put into the
     *            cache, only the <tt>maxSize*expirationFactor</tt> youngest ones are being
     *            retained.
     * @param expirationFactor
     *            The factor from <tt>(0,1]</tt> determining how many percent of the
     *            entries are kept
     * @param lifecycle
     *            lifecycle Strategy
     */
    Cache(final int maxSize, final float expirationFactor,
            final ILifecycleStrategy<K, V> lifecycle) {
        // A maxSize of 0 is allowed. Each new entry is then evicted by reSize() right after
        // insertion, but get() still returns its value.
        Assert.evalAssertion(maxSize >= 0);
        Assert.evalAssertion(expirationFactor > 0f
                && expirationFactor <= 1.f);
        Assert.evalAssertion(lifecycle != null);

        m_maxSize = maxSize;
        m_expirationFactor = expirationFactor;
        m_delegate = new HashMap<K, Object>(m_maxSize,
                HASHMAP_LOADFACTOR);
        m_agingQueue = new ArrayList<K>();

        m_lifecycleStrategy = lifecycle;
    }

    /**
     * Checks if a key is actually in the cache.
     * 
     * @param key
     *            The key
     * @return true/false if the key is there, using both {@link Object#equals(Object)} and
     *         <tt>==</tt>
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    boolean containsKey(Object key) {
        return m_delegate.containsKey(key);
    }

    /**
     * Removes an entry from the cache.
     * 
     * @param key
     *            The key
     * @return the value of the key or <tt>null</tt> if not there.
     */
    Object remove(Object key) {
        int idx = m_agingQueue.indexOf(key);
        return idx != -1 ? remove0(idx) : null;
    }

    /**
     * The age of entries in <tt>aging</tt> has to be updated if the item has been viewed, which is expensive; but would
     * be a complicated algorithm to avoid the following solution: Our assumption is, that often only a few hot entries
     * are viewed, and so the viewed item is rather at the end of the aging queue than at the beginning, e.g. when 16
     * items are being viewed, the average index in the List is 8; therefore at first we search the item and then we
     * move it to end position of the
     * list.
     * 
     * @param key
     */
    private void updateAgingQueue(K key) {

        // TODO The following is wrong, if equality of two keys doesn't have to entail their identity
        int idx = m_agingQueue.lastIndexOf(key);

        Assert.evalAssertion(idx != -1);
        // With 16 entries, keys at index 0 to 8 are moved to the end and later ones stay where
        // they are.
        if (idx <= (size() / AGINGQUEUE_REARRANGE_FACTOR)) {
            // here, it is cheaper to move the item to the end of the list
            final K movedKey = m_agingQueue.remove(idx);
            Assert.evalAssertion(movedKey != null);
            m_agingQueue.add(movedKey);

            Assert.evalAssertion(!(m_delegate.size() != m_agingQueue.size()));
        }
    }

    /**
     * Does a cleanup of the cache (if cache was found out-of-date)
     */
    private void reSize() {
        // Trims only once the size is above maxSize, then keeps just the youngest maxSize *
        // expirationFactor entries. With maxSize 100 and factor 0.75, the 101st entry causes 101 -
        // 75 = 26 evictions.
        if (m_delegate.size() > m_maxSize) {
            // We have to reduce the size of the list
            // TODO Mark the last m_fract*m_maxSize elements, and delete the rest in one single step
            // Delete objects and aging entries
            int expire = m_delegate.size()
                    - (int) ((m_maxSize) * m_expirationFactor);

            for (int i = 0; i < expire; i++) {
                // Index 0 always holds the oldest remaining key.
                remove0(0);
            }
        }

    }

    private V remove0(int idx) {
        final K searchKey = m_agingQueue.remove(idx);
        Assert.evalAssertion(searchKey != null);

        Object removed = m_delegate.remove(searchKey);

        // The strategy is told about every eviction or removal, including entries whose value was
        // null.
        m_lifecycleStrategy.releaseEntry(searchKey);

        return removed == NULL_OBJECT ? null : (V) removed;
    }

}
