package de.galrivio.odseries;

import java.util.TimerTask;

/**
 * OD SERIES
 */
public interface ITimer
{

	//initialize the timer
	public void initialize();

	//terminate the timer
	public void terminate();

	/**
	 * If a java.util.Timer runs it, each TimerTask instance can be scheduled only once.
	 */
	public void schedule(TimerTask task, long delay);

}
