/*
 * Base for named blocks whose bank switching support is optional: a null bank switching object at
 * construction means none, and getBankSwitching then throws instead of returning null.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;

public abstract class DABlock implements IDABlock {
	private final String m_name;
	private final IDABankSwitching m_bankSwitching;
	
	public DABlock(String name, IDABankSwitching bankSwitching) {
		super();
		
		m_name = name;
		m_bankSwitching = bankSwitching;
	}
	
	public final String getName() {
		return m_name;
	}

	public boolean hasBankSwitching() {
		return m_bankSwitching != null;
	}
	
	public final IDABankSwitching getBankSwitching() throws DAInvalidTypeException {
		if ( !hasBankSwitching()) {
			throw new DAInvalidTypeException("No bank switching support available.");
		}
		
		return m_bankSwitching;
	}
	
	/**
	 * Always true here; not final, so subclasses may report otherwise.
	 */
	public boolean isAvailable() {
		return true;
	}
}
