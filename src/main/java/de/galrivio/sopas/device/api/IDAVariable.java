package de.galrivio.sopas.device.api;

/**
 * Represents a variable on the device, which can be read, written and observed
 * by listeners.
 */
public interface IDAVariable extends IDACidItem, IDARefreshable {
	/**
	 * Reads the value of the variable.
	 * 
	 * @return value tree of the variable.
	 * @throws DAException in any error
	 */
	public IDANode read() throws DAException;
	
	/**
	 * Reads the value of the variable as bytes.
	 * 
	 * @return value of the variable as bytes.
	 * @throws DAException in any error
	 */
	public byte[] readAsBytes() throws DAException;

	/**
	 * Writes a value back to the corresponding device. 
	 * 
	 * @param value new value to be written.
	 * @throws DAException in any error
	 */
	public void write(IDANode value) throws DAException;
	
	/**
	 * @return <code>true</code> if this variable is 
	 *   writable or <code>false</code> otherwise.
	 */
	public boolean isWritable();
	
	/**
	 * @return Returns whether this variable was changed and was not
	 * yet written to the device.
	 */
	public boolean isModified();
	
	/**
	 * @return <code>true</code> if a replay is active for this variable. 
	 */
	public boolean isReplayActive();
	
	/**
	 * Returns the privilege level which is necessary to alter this variable.
	 * 
	 * @return {@link DAUserLevel} for variable write.
	 */
	public DAUserLevel getUserLevel();
	
	/**
	 * @return the privilege level which is necessary to see this variable.
	 */
	public DAUserLevel getVisibilityUserLevel();
	
	/**
	 * Attaches a listener to this variable.
	 * 
	 * @param listener to add to the variable.
	 */
	public void addVariableListener(DAVariableListener listener);
	
	/**
	 * Removes the supplied listener from this variable.
	 * 
	 * @param listener to remove from the variable.
	 */
	public void removeVariableListener(DAVariableListener listener);
	
	/**
	 * Creates a new node for the value of this variable.
	 * 
	 * @return node of this variable
	 */
	public IDANode createValue();
	
	/**
	 * @return <code>true</code> if this variable is consistent.
	 */
	public boolean isConsistent();
	
	/**
	 * @return <code>true</code> if this variable is synchron.
	 */
	public boolean isSynchron();
}
