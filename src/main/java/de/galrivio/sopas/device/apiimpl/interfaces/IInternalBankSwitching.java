package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.apiimpl.IDABank;
import de.galrivio.sopas.device.apiimpl.IDABankSwitching;

import java.util.Set;

/** Internal decoupling interface, allows to read the associations of banks to module-thingies (instances). The
 *  callers of these methods are also instances which are currently instantiated. Don't use this interface for expensive
 *  operations or generally for function calls that can harm performance (expensive things like downloading the CID
 *  anew).
 * 
 *
 */
public interface IInternalBankSwitching extends IDABankSwitching {

	/** Gets variable names. Used to prevent banks with variables of the same name. */
    Set<String> getVariableNames();
    
    /** Call fails if bank is not connected to this bank switching */
	void setActiveBank(IDABank argBankChange) throws DAException;
	
	/**
	 * All calls may throw DAException. Callers are live instances, so implementations should keep
	 * these calls cheap, as the interface contract asks.
	 */
	IDABank getActiveBank() throws DAException;
	
	IDABank[] listBanks() throws DAException;
	
	/**
	 * Banks are added and removed by name, while setActiveBank takes the bank object.
	 * getVariableNames lets callers reject a bank that reuses a variable name.
	 */
	void addBank(String argBankName) throws DAException;

	void removeBank(String argBankName) throws DAException;

}
