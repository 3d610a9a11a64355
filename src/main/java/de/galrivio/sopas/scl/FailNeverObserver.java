package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.List;

/**
 * Observer that retries failed variable and method operations instead of throwing.
 */
final class FailNeverObserver extends ConnectionObserver {

	/**
	 * Only method invocation and variable read and write switch to RETRY on failure. All other
	 * reports keep the base class result of THROW.
	 */
	@Override
	public Instruction reportInvokeMethod(List<Integer> hubAddress, IDAMethod method,
											IDANode req, IDANode res, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.RETRY;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param var
	 * @param res
	 * @param ex
	 */
	@Override
	public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable var,
											IDANode res, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.RETRY;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param var
	 * @param res
	 * @param ex
	 */
	@Override
	public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable var, IDANode res,
											DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.RETRY;
	}

}
