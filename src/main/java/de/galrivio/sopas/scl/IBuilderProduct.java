package de.galrivio.sopas.scl;

/**
 * A product of an {@link AbstractBuilder}; verify() throws when it is incomplete.
 */
public interface IBuilderProduct
{
	void verify();
}
