/*
 * Keeps a duplicate-free listener list for subclasses under this object's lock, with hooks that
 * report each add or remove request before the list changes.
 */
package de.galrivio.sopas.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListenerSupport<T> {

	private final ArrayList<T> m_listeners = new ArrayList<T>();
	private Object[] m_listenerArray;

	public final void addListener(T listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

		// The hook runs outside the lock and before the duplicate check, so it also reports
		// listeners that are already registered.
		reportAddingListener(listener);

		synchronized (this) {
			if (!m_listeners.contains(listener)) {
				m_listeners.add(listener);
				// Dropping the cached array makes getListenerArray build a new snapshot on its
				// next call; arrays already handed out stay unchanged while listeners change.
				m_listenerArray = null;
			}
		}
	}

	public final void removeListener(T listener) {
		reportRemovingListener(listener);

		synchronized (this) {
			m_listeners.remove(listener);
			m_listenerArray = null;
		}
	}

	/**
	 * @return the cached listener array, rebuilt after the listeners changed
	 */
	protected final Object[] getListenerArray() {
		synchronized (this) {
			if (m_listenerArray == null) {
				m_listenerArray = m_listeners.toArray();
			}

			return m_listenerArray;
		}
	}

	protected final List<T> getListeners() {
		synchronized (this) {
			// Callers get a read-only copy that later adds or removes do not affect.
			final ArrayList<T> clonedList = new ArrayList<T>(m_listeners);
			return Collections.unmodifiableList(clonedList);
		}
	}

	protected void reportAddingListener(T listener) {

	}

	protected void reportRemovingListener(T listener) {

	}

}
