/*
 * Declares one creation method for each item kind: block, condition, event, variable, bank, file
 * and method. Each method takes a single string and returns the item's interface type.
 */
package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.IDABank;
import de.galrivio.sopas.device.apiimpl.IDABlock;

/** This class is used to decouple the creation of {@link DAItem}s.
 * 
 *
 */
public interface IDAItemFactory {
	IDABlock createBlock(String argName);

	IDACondition createCondition(String argCondition);

	IDAEvent createEvent(String argEvent);

	IDAVariable createVariable(String argVariableDescription);

	/**
	 * Bank, like block, comes back as an apiimpl type, while the other five kinds are public api
	 * types.
	 */
	IDABank createBank(String argBankDescription);

	IDAFile createFile(String argFile);

	public IDAMethod createMethod(String argMethodDescription);
	
	
	
}
