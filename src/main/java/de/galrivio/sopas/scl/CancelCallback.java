package de.galrivio.sopas.scl;

/**
 * Asked during a long transfer whether the caller wants it stopped.
 */
public interface CancelCallback
{
	boolean isCancelled();
}
