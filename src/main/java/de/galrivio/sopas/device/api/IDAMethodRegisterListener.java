package de.galrivio.sopas.device.api;

/**
 * This listener is used to get notified whenever the registers of a <code>IDAMethod</code> object change.
 */
public interface IDAMethodRegisterListener {

	/**
	 * Called, when the argument register of a method changes.
	 * 
	 * @param method in which the argument register changed.
	 * @param args new argument register content.
	 */
	public void argumentRegisterChanged(IDAMethod method, IDANode args);
	
	/**
	 * Called, when the result register of a method changes.
	 * 
	 * @param method in which the result register changed.
	 * @param result new result register contents.
	 */
	public void resultRegisterChanged(IDAMethod method, IDANode result);
	
}
