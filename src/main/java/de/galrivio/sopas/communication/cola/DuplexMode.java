package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Enumeration with duplex modes.
 */
public final class DuplexMode extends EnumerationBase {
    
	public static final DuplexMode HALF = new DuplexMode("half"); //$NON-NLS-1$
	public static final DuplexMode FULL = new DuplexMode("full"); //$NON-NLS-1$
	

	/**
	 * Get the duplex mode enumeration by name
	 * 
	 * @param name given name; must not be null.
	 * @return the duplex mode enumeration
	 */
	public static DuplexMode findInstance(String name) {
		if (name.equals(DuplexMode.FULL.m_name)) {
			return (DuplexMode.FULL);
		}
		if (name.equals(DuplexMode.HALF.m_name)) {
			return (DuplexMode.HALF);
		}
		throw new IllegalArgumentException("Unknown Identifier for Duplex mode: " + name);
	}
	
	/**
	 * No instances of this class can be created here.
	 * 
	 * @param name Name of the duplex mode
	 */
    private DuplexMode(String name) {
    	super(name);
    }
    
}
