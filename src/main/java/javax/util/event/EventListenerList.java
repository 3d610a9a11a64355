package javax.util.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

/**
 * Synchronized registry of listeners for one event type that delivers each event to every listener
 * present when fireEvent takes its snapshot.
 */
public class EventListenerList<ListenerType extends EventListener<EventType>, EventType extends EventObject> {

    private List<ListenerType> listeners = new LinkedList<ListenerType>();

    /**
     * Duplicates, judged by equals, are rejected with IllegalArgumentException, so a listener gets
     * each event at most once.
     */
    public synchronized void add(ListenerType newListener) {
        if (listeners.contains(newListener)) {
            throw new IllegalArgumentException(String.format(
                    "Listener \"%s\" is already registered.", newListener));
        }
        listeners.add(newListener);
    }

    public synchronized void remove(ListenerType listener) {
        if (!listeners.contains(listener)) {
            throw new IllegalArgumentException(String.format(
                    "Listener \"%s\" was not registered.", listener));
        }
        listeners.remove(listener);
    }

    public void fireEvent(EventType event) {
        List<ListenerType> listenersCopy = null;
        // Listeners are copied under the lock and called outside it, so a listener can add or
        // remove listeners during delivery without ConcurrentModificationException. Such changes
        // apply from the next event.
        synchronized (this) {
            listenersCopy = new ArrayList<ListenerType>(listeners);
        }
        for (ListenerType listener : listenersCopy) {
            listener.eventOccurred(event);
        }
    }

}
