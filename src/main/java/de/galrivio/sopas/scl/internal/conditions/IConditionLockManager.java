package de.galrivio.sopas.scl.internal.conditions;

/**
 * Lock manager for SCL conditions. Allows obtaining a lock which is bound to the current thread.
 * Whether the current thread holds a lock can be checked with {@link #isLocked()}.
 */
public interface IConditionLockManager {

    /**
     * Check if a lock is assigned to the current thread.
     * 
     * @return {@code true} if the current thread holds a lock, otherwise {@code false}.
     */
    boolean isLocked ();

    /**
     * Call if this thread wants to enter condition method.
     * 
     * The current thread can unlock the condition via
     * {@link #releaseLock(Object) releaseLock(lock)}.
     * 
     * @return the lock token
     */
    Object obtainLock ();

    /**
     * Releases a lock.
     * 
     * @param lock
     *            The lock to release.
     */
    void releaseLock ( Object lock );
}
