package de.galrivio.sopas.device.api;

/**
 * Common methods to all cid items which may be refreshed automatically on the
 * device. 
 */
public interface IDARefreshable {

	/**
	 * Adds a {@link DARefreshInstruction} for a refreshable processdata object.
	 * 
	 * @param instruction to add to an IDA object.
	 * @throws DAInvalidTypeException if this is not a refreshable IDA object.
	 */
	public void addRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException;
	
	/**
	 * Removes a {@link DARefreshInstruction} from a refreshable processdata object.
	 * 
	 * @param instruction to remove.
	 * @throws DAInvalidTypeException if this is not a refreshable IDA object.
	 */
	public void removeRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException;
	
	/**
	 * @return <code>true</code> if this refreshable process object sends events to listeners.  
	 */
	public boolean isEventProvided(); 
}
