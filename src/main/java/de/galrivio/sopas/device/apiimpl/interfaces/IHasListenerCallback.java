package de.galrivio.sopas.device.apiimpl.interfaces;

/**
 * Told when the first listener was added to an item or the last one removed.
 */
public interface IHasListenerCallback {

	public void hasListenerChanged(boolean hasListener);
}
