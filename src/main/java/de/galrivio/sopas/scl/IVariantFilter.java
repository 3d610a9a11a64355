package de.galrivio.sopas.scl;

/**
 * Decides whether a description element belongs to the selected device variant.
 */
public interface IVariantFilter
{
	boolean accept( String variant );
}
