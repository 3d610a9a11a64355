package de.galrivio.sopas.device.api;

/**
 * Defines an interface to execute a method of a device.
 */
public interface IDAMethod extends IDACidItem {
	/**
	 * @return <code>true</code> if the method is available <code>false</code> otherwise.
	 */
	public boolean isAvailable();
	
	/**
	 * Returns the privilege level which is needed to invoke the method.
	 * 
	 * @return {@link DAUserLevel}
	 */
	public DAUserLevel getUserLevel();
	
	/**
	 * Invokes the method on the device.
	 * 
	 * <p>
	 * The <code>args</code> node may be used by the corresponding
	 * method to supply further information on the method execution.
	 * </p>
	 * 
	 * @param args information for the current execution of the method
	 * @return The return values of the method execution (if any).
	 * 
	 * @throws DAException in any error
	 */
	public IDANode invoke(IDANode args) throws DAException;
	
	/**
	 * Interrupts a running method on the device.
	 * 
	 * @throws DAException in any error situation 
	 */
	public void interrupt() throws DAException;
		
	/**
	 * Gets the state of the method. 
	 * 
	 * @return state of the method.
	 */
	public DAMethodState getMethodState();
	
	/**
	 * Creates a new DATA-IO node, which may be used as arguments for this method.
	 * @return new arguments node for this method.
	 */
	public IDANode createArgs();
	
	/**
	 * Creates a new DATA-IO node for the results of this method.
	 * @return new result node for this method. 
	 */
	public IDANode createResult();
		
	/**
	 * Registers the supplied listener on that state of this method. 
	 * @param listener to add
	 */
	public void addMethodListener(DAMethodListener listener);
	
	/**
	 * Removes the supplied listener from this method.
	 * 
	 * @param listener to remove
	 */
	public void removeMethodListener(DAMethodListener listener);
			
}
