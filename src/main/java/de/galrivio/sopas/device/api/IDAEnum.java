package de.galrivio.sopas.device.api;

/**
 * An enum is a set of {@link IDAChoice}. It's added to a choice node.
 */
public interface IDAEnum
{
	/**
	 * Returns the {@link IDAChoice} of the enum which is found by its value {@code choice}.
	 *
	 * @param choice
	 *            is the value of the choice which shall be returned.
	 * @return the choice identified by {@code choice} or null if no such choice exists.
	 */
	IDAChoice getChoice( int choice );
	
	/**
	 * Returns the {@link IDAChoice} of the enum which is found by its label {@code choice}.
	 *
	 * @param choice
	 *            is the label of the choice which shall be returned.
	 * @return the choice identified by {@code choice} or null if no such choice exists.
	 */
	IDAChoice getChoice( String choice );
	
	/**
	 * Returns an array of all {@link IDAChoice}s of the enum.
	 *
	 * @return an array of all choices.
	 */
	IDAChoice[] getChoices();
}
