package javax.util.event;

import java.util.EventObject;

/**
 * A listener that {@link EventListenerList#fireEvent(EventObject)} notifies of each event.
 */
public interface EventListener<EventType extends EventObject> extends java.util.EventListener {

    void eventOccurred(EventType event);

}
