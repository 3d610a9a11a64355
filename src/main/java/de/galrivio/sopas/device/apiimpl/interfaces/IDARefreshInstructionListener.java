/*
 * Receives a changed refresh instruction through two overloads, one for an event sender and one
 * for a variable sender. The sender's static type picks the overload.
 */
package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAVariable;

/** Interface. Supports DAEvent/DAVariable setting their Read and Write Task.
 * 
 *
 */
public interface IDARefreshInstructionListener {
	void currentRefreshInstructionChanged(IDAEvent sender, DARefreshInstruction newTask);
	void currentRefreshInstructionChanged(IDAVariable sender, DARefreshInstruction newTask);
}
