/*
 * Tracks condition locks as unique token objects mapped to the thread that obtained them; a thread
 * counts as locked while any of its tokens remains.
 */
package de.galrivio.sopas.scl.internal.conditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages the condition-locks. Each lock is bound to the thread that obtained it.
 */
public final class ConditionLockManager implements IConditionLockManager {
    private final Map< Object, Thread > m_locks = Collections.synchronizedMap( new HashMap< Object, Thread >() );

    @Override
    public boolean isLocked () {
        // Scans all tokens, so a thread holding several stays locked until each is released.
        return m_locks.values().contains( Thread.currentThread() );
    }

    @Override
    public Object obtainLock () {
        // A fresh Object hashes by identity, so every call yields a distinct token.
        final Object lock = new Object();
        m_locks.put( lock, Thread.currentThread() );
        return lock;
    }

    @Override
    public void releaseLock ( final Object lock ) {
        m_locks.remove( lock );
    }
}
