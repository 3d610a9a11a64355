package de.galrivio.sopas.scl;

/**
 * Whether a CoLa connection may send while it waits for an answer.
 */
public enum DuplexMode
{
	FULL_DUPLEX, HALF_DUPLEX
}
