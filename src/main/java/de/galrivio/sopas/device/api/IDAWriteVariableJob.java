package de.galrivio.sopas.device.api;

/**
 * A job which writes a value to a variable.
 */
public interface IDAWriteVariableJob extends IDAJob {
	/**
	 * @return the corresponding variable which should be written.
	 */
	public IDAVariable getVariable();
	
	/**
	 * @return the node to be written.
	 */
	public IDANode getValue();
}
