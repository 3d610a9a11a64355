package de.galrivio.sopas.device.api;

/**
 * The old way of communication with the device is to use registers and methods.
 * <p>
 * Register none, exactly one, or several methods. Way registers are not needed for methods which have no arguments.
 * Several methods can share the same method register (especially the method argument register),
 * as long as their arguments are of the same type
 * (actually it is only ensured that register layouts are equal w.r.t. offset and size of elements).
 * This interface allows to handle this.
 */
public interface IDALegacyMethodRegister
{
	/**
	 * Adds a {@link DAMethodArgumentRegisterListener} to the register. Every time, an argument
	 * register was set or reset, the listener is informed.
	 * 
	 * @param methodArgumentRegisterListener
	 *            to be added to the register.
	 */
	void addMethodArgumentRegisterListener( DAMethodArgumentRegisterListener methodArgumentRegisterListener );
	
	/**
	 * Adds a {@link DAMethodResultRegisterListener} to the register. Every time, an result
	 * register was set or reset, the listener is informed.
	 * 
	 * @param methodResultRegisterListener
	 *            to be added to the register.
	 */
	void addMethodResultRegisterListener( DAMethodResultRegisterListener methodResultRegisterListener );
	
	/**
	 * Returns the argument register of the specific method.
	 * 
	 * @param method
	 *            the method whose argument register shall be returned.
	 * @return the argument register of the specific method.
	 */
	IDANode getArgumentRegister( IDAMethod method );
	
	/**
	 * Returns the result register of the specific method.
	 * 
	 * @param method
	 *            the method whose result register shall be returned.
	 * @return the result register of the specific method.
	 */
	IDANode getResultRegister( IDAMethod method );
	
	/**
	 * Removes a given {@link DAMethodArgumentRegisterListener} from the register.
	 * 
	 * @param methodArgumentRegisterListener
	 *            to be removed from the register.
	 */
	void removeMethodArgumentRegisterListener( DAMethodArgumentRegisterListener methodArgumentRegisterListener );
	
	/**
	 * Removes a given {@link DAMethodResultRegisterListener} from the register.
	 * 
	 * @param methodResultRegisterListener
	 *            to be removed from the register.
	 */
	void removeMethodResultRegisterListener( DAMethodResultRegisterListener methodResultRegisterListener );
	
	/**
	 * Set a register for method arguments for a specific method which shall be used for method invocation.
	 * 
	 * @param method
	 *            the method whose argument register shall be set.
	 * @param methodArgumentRegister
	 *            the method argument register which shall be set for the method.
	 *            It can be {@code null} if arguments can be omitted.
	 */
	void setArgumentRegister( IDAMethod method, IDANode methodArgumentRegister );
	
	/**
	 * Set a register for method results for a specific method which shall be filled by method invocation.
	 * 
	 * @param method
	 *            the method whose result register shall be set.
	 * @param methodResultRegister
	 *            the method result register which shall be set for the method.
	 *            It can be {@code null} if results need not be stored in any way.
	 */
	void setResultRegister( IDAMethod method, IDANode methodResultRegister );
}
