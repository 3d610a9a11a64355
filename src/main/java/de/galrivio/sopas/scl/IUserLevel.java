package de.galrivio.sopas.scl;

/**
 * A user level of a device description.
 */
public interface IUserLevel
{
	String getName();

	int getValue();

	boolean isChangeable();

	boolean isStoreInProject();
}
