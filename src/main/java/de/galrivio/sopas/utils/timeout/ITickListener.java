package de.galrivio.sopas.utils.timeout;

/**
 * Gets the ticks of an ITimeProvider.
 */
public interface ITickListener
{
	public void tick();
}
