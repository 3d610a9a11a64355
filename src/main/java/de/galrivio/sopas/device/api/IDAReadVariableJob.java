package de.galrivio.sopas.device.api;

/**
 * A job which reads the value of a variable.
 */
public interface IDAReadVariableJob extends IDAJob {
	/**
	 * @return the corresponding variable which should be read.
	 */
	public IDAVariable getVariable();

	/**
	 * @return the node read, or {@code null} before the job has run.
	 */
	public IDANode getValue();
}
