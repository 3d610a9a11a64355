package de.galrivio.sopas.device.api;

/**
 * An event is a read-only object and can't be written. They cannot be created locally so an
 * event can just be accessed from a {@link IDADevice} which contains it. The device has only
 * access to those events which are defined in the CID of the device.
 */
public interface IDAEvent extends IDACidItem
{
	/**
	 * Adds a {@link DAEventListener} to this event.
	 *
	 * @param eventListener
	 *            to be added to event.
	 */
	void addEventListener( DAEventListener eventListener );

	/**
	 * Creates and returns the node value of the event. This method is only necessary if the event object
	 * was not yet synchronized with the device.
	 * 
	 * @return An unsynchronized node value of the event.
	 */
	IDANode createValue();

	/**
	 * Removes a given {@link DAEventListener} from this event.
	 *
	 * @param eventListener
	 *            to be removed from event.
	 */
	void removeEventListener( DAEventListener eventListener );
}
