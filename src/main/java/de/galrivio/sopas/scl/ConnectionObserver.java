package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.communication.Connection;

import java.io.IOException;
import java.util.List;

/**
 * This class must be implemented to report several connection states to the client.<br>
 * <br>
 * It is expected that each class that handles communication of some sort should be informed about the different operations result. This obviously does not apply to read-only operations that always return
 * successfully. The methods of this class give you the possibility to perform actions after different protocol-level operations were executed or canceled.
 * 
 */
public abstract class ConnectionObserver {

	// ========================================================================
	// Inner types
	// ========================================================================

	/**
	 * The instructions an observer can return after an operation.
	 */
	public enum Instruction {
		/**
		 * Every default report method below returns PASS when no exception is passed in and THROW
		 * otherwise. FailNeverObserver returns RETRY instead for method calls and variable reads
		 * and writes.
		 */
		PASS, RETRY, THROW
	}

	/**
	 * The strategies for which a default observer is available.
	 */
	public enum Strategy {
		/**
		 * Each value maps to one default observer in getDefaultInstance. A new value without a
		 * case there makes that method throw IllegalArgumentException.
		 */
		FAIL_IMMEDIATELY, FAIL_NEVER, SOPAS_ET
	}

	// ========================================================================
	// Fields
	// ========================================================================

	private IConnection m_connection;

	// ========================================================================
	// Methods
	// ========================================================================

	/**
	 * This method is called when asynchronous polling is disables for a device.
	 * 
	 * @param hubAddress
	 *            The address of the device.
	 * @param exceptions
	 *            The exceptions if any have occurred.
	 * @return <i>false</i> by default.
	 */
	public boolean reportAsyncPollingDisabled(List<Integer> hubAddress, List<DAException> exceptions) {
		// Hook that does nothing by default and always returns false. Subclasses override it to
		// react.
		return false;
	}

	/**
	 * This method is called when asynchronous polling is enabled for a device.
	 * 
	 * @param hubAddress
	 *            The address of the device.
	 * @param interval
	 *            The polling interval.
	 */
	public void reportAsyncPollingEnabled(List<Integer> hubAddress, int interval) {
	}

	/**
	 * Unlike the other report methods, this default returns PASS even when ex is non-null. Cyclic
	 * transfer failures are therefore never turned into THROW unless a subclass overrides this.
	 */
	public Instruction reportCyclicTransfer(List<Integer> hubAddress, IDAVariable var,
											IDANode req, DAException ex) {
		return Instruction.PASS;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param var
	 * @param data
	 * @param ex
	 * @return
	 */
	public Instruction reportCyclicTransferAsBytes(List<Integer> hubAddress, IDAVariable var,
													byte[] data, DAException ex) {
		// A null ex means the transfer succeeded. The data array plays no part in the default
		// decision.
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param errorMessage
	 * @param throwable
	 */
	public Instruction reportError(List<Integer> hubAddress, String errorMessage, Throwable throwable) {
		// The decision depends only on whether a throwable was given. A message alone never yields
		// THROW.
		return throwable == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * This operation will be called directly after a method invocation is finished.
	 */
	public Instruction reportInvokeMethod(List<Integer> hubAddress, IDAMethod method,
											IDANode req, IDANode res, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * This operation will be called directly after a file read operation is finished.
	 * 
	 * @param hubAddress
	 * @param daFile
	 * @param ex
	 */
	public Instruction reportReadFile(List<Integer> hubAddress, IDAFile daFile, IOException ex) {
		// File operations report an IOException rather than a DAException, with the same rule that
		// null means success.
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param var
	 * @param res
	 * @param ex
	 */
	public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable var,
											IDANode res, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param var
	 * @param value
	 * @param ex
	 */
	public Instruction reportReadVariableAsBytes(List<Integer> hubAddress, IDAVariable var,
													byte[] value, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * 
	 * @param hubAddress
	 * @param eventInfo
	 * @param forUnregister
	 * @param ex
	 * @return
	 */
	public Instruction reportRegisterEvent(List<Integer> hubAddress, IDACidItem eventInfo,
											boolean forUnregister, DAException ex) {
		// The same rule applies to registering and unregistering. forUnregister does not change
		// the default result.
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * Called when the state of the connection changes.
	 * 
	 * @param state
	 *            The new state.
	 */
	public void reportStateChanged(IConnection.State state) {
	}

	/**
	 * This operation will be called directly after a file write operation is finished.
	 */
	public Instruction reportWriteFile(List<Integer> hubAddress, IDAFile daFile, IOException ex) {
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * This operation will be called directly after a variable write operation is finished.
	 */
	public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable var,
											IDANode res, DAException ex) {
		return ex == null ? Instruction.PASS : Instruction.THROW;
	}

	/**
	 * @param device
	 * @param flag
	 */
	protected final void setDeviceOnline(IDADevice device, boolean flag) {
		((Connection) this.m_connection).setDeviceOnline(device, flag);
	}

	/**
	 * @param hubAddress
	 * @param flag
	 */
	protected final void setDeviceOnline(List<Integer> hubAddress, boolean flag) {
		// The field is read once, so the type check and the cast see the same reference. A null
		// connection, or one that is not a Connection, makes this call do nothing.
		IConnection connection = this.m_connection;
		if (connection instanceof Connection) {
			((Connection) connection).setDeviceOnline(hubAddress, flag);
		}
	}

	/**
	 * This method is called from the library. It should not be used with custom code.
	 * 
	 * @param connection
	 *            The connection which we observe.
	 */
	public final void setConnection(final IConnection connection) {
		// Until this is called, m_connection is null. getConnection then returns null and
		// setDeviceOnline(List, boolean) does nothing.
		this.m_connection = connection;
	}
	
	// ========================================================================
	// Accessors/Mutators
	// ========================================================================

	/**
	 * Gets the connection which is handled by this observer.
	 * @return The internal connection.
	 */
	protected IConnection getConnection() {
		return this.m_connection;
	}
	// ========================================================================
	// Standard methods
	// ========================================================================

	/**
	 * Retrieves a default instance of {@link ConnectionObserver} for a given {@link Strategy}.
	 * 
	 * @param strategy
	 *            The strategy to use.
	 * @return The connection observer instance.
	 */
	public static ConnectionObserver getDefaultInstance(Strategy strategy) {
		// Each call returns a new observer instance. A null strategy throws NullPointerException
		// from the switch itself.
		switch (strategy) {
			case FAIL_IMMEDIATELY:
				return new FailImmediatelyObserver();

			case FAIL_NEVER:
				return new FailNeverObserver();

			case SOPAS_ET:
				return new SopasETObserver();

			default:
				// Reached only if Strategy gains a value that has no case here.
				throw new IllegalArgumentException();
		}
	}

}
