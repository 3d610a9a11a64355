/*
 * Exposes the current refresh instruction, plus add, remove and list operations for the listeners
 * that are to be told when that instruction changes.
 */
package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DARefreshInstruction;

import java.util.List;

/** Interface. Calculates for Events/Variables the Read and Write Task.
 * 
 *
 */
public interface IDARefreshCalculator {
	DARefreshInstruction getCurrentRefreshInstruction();
	void addRefreshInstructionListener(IDARefreshInstructionListener argListener);
	void removeRefreshInstructionListener(IDARefreshInstructionListener argListener);
	List<IDARefreshInstructionListener> getListeners();
}
