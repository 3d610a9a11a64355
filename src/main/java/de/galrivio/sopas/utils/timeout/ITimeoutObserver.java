/*
 * Contract for running a callback after a timeout, or cancelling it.
 */
package de.galrivio.sopas.utils.timeout;

public interface ITimeoutObserver {

	void schedule(Runnable callback, long timeout);

	void cancel(Runnable callback);
}
