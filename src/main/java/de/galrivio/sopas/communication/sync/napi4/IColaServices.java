package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * The Server service interface of the NAPI4 specification.
 */
public interface IColaServices {

	/**
	 * Invokes a method, i.e. call the device application.
	 * 
	 * @param identifier Identifier which specifies a method that shall be interpreted by the device
	 *            application.
	 * @param value Command data which specifies exactly what the device shall do.
	 * @throws Napi4Exception
	 */
	void methodInvocationRequest(ItemIdentifier identifier, ByteBuffer value) throws Napi4Exception;

	/**
	 * Reads the value of a process variable.
	 * 
	 * @param identifier The identifier of the process variable. Must identify a process variable
	 *            that has a read-channel.
	 * @throws Napi4Exception
	 */
	void readVariableRequest(ItemIdentifier identifier) throws Napi4Exception;

	/**
	 * Set the state of event generation
	 * 
	 * @param identifier
	 * @param state the requested event state
	 * @throws Napi4Exception
	 */
	void setEventStateRequest(ItemIdentifier identifier, ByteBuffer state) throws Napi4Exception;

	/**
	 * Writes the value of a process variable.
	 * 
	 * @param identifier The identifier of the process variable. Must identify a process variable
	 *            that has a write-channel.
	 * @param value The value to be written
	 * @throws Napi4Exception
	 */
	void writeVariableRequest(ItemIdentifier identifier, ByteBuffer value) throws Napi4Exception;
}
