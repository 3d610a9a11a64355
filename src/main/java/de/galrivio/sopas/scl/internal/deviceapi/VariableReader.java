package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;

import java.util.List;

/**
 * 
 * {@link VariableReader} supports reading the
 * {@link de.galrivio.sopas.device.api.IDAVariable} given with the standard
 * procedures and calling {@link ConnectionObserver} methods. The details can be
 * configured with the {@link ConnectionObserver.Instruction}.
 * 
 * All access to a {@link de.galrivio.sopas.device.api.IDAVariable} can be
 * intercepted.
 * 
 * Final error handling is done according to the instruction returned by the
 * {@link ConnectionObserver}.
 */
public final class VariableReader {

	/** Kind of read, reported to the connection observer. */
	public enum Strategy {
		/** Single read. */
		SINGLE,
		/** Read within a cyclic transfer. */
		CYCLIC
	}

	/**
	 * Read a {@link de.galrivio.sopas.device.api.IDAVariable} 
	 * @param context The device context to which the Variable belongs
	 * @param variable The {@link de.galrivio.sopas.device.api.IDAVariable} reported to the observer.
	 * @param readable The {@link de.galrivio.sopas.device.api.IDAVariable} actually read.
	 * @param strategy The kind of read, reported to the observer.
	 * @return The read {@link de.galrivio.sopas.device.api.IDANode}.
	 * @throws DAException If the {@link de.galrivio.sopas.device.api.IDAVariable} cannot 
	 * read because of the error.
	 */
	public IDANode readVariable(IDeviceContext context, IDAVariable variable, IDAVariable readable, Strategy strategy)
			throws DAException {
		// The loop repeats until there is no observer or the observer answers PASS or THROW. Any
		// other instruction reads again immediately.
		do {
			IDANode node = null;
			DAException daex = null;
			try {
				// Being offline produces a locally built DAException that is handled exactly like
				// a failed read, including being reported to the observer.
				if (context.getOnlineState()) {
					node = readable.read();
				} else {
					throw new DAException(
							"The device " + context.getDeviceInfo()
									+ " has the online state "
									+ context.getOnlineState()
									+ "(Strategy: " + strategy + "). Reading a variable is not permitted.");
				}
			} catch (DAException e) {
				daex = e;
			}
			// The observer is fetched on every pass, so a change takes effect on the next retry.
			final ConnectionObserver observer = context.getConnectionObserver();
			if (observer == null) {
				// Raise directly
				if (daex != null) {
					throw daex;
				}
				return node;
			} else {
				// Ask client code how to proceed
				final List<Integer> parentAddresses = Util.fromHubAddress(context.getHubAddress());
				final ConnectionObserver.Instruction instruction;
				// The strategy selects the observer method. A null strategy ends in
				// IllegalStateException.
				if (strategy == Strategy.SINGLE) {
					instruction = observer.reportReadVariable(parentAddresses, variable, node, daex);
				} else if (strategy == Strategy.CYCLIC) {
					instruction = observer.reportCyclicTransfer(parentAddresses, variable, node, daex);
				} else {
					throw new IllegalStateException();
				}
				switch (instruction) {
				case PASS:
					// PASS returns the node as is, which is null if the read failed.
					return node;
				case THROW:
					if (daex != null) {
						throw daex;
					}
					return node;
				default:
					// read again
					break;
				}
			}
		} while (true);
	}

	/**
	 * Read a {@link de.galrivio.sopas.device.api.IDAVariable} as bytes.
	 * @see VariableReader#readVariable(IDeviceContext, IDAVariable, IDAVariable, Strategy)
	 * @param context The device context to which the Variable belongs
	 * @param variable The {@link de.galrivio.sopas.device.api.IDAVariable} reported to the observer.
	 * @param readable The {@link de.galrivio.sopas.device.api.IDAVariable} actually read.
	 * @param strategy The kind of read, reported to the observer.
	 * @return The read bytes.
	 * @throws DAException If the {@link de.galrivio.sopas.device.api.IDAVariable} cannot 
	 * read because of the error.
	 */
	public byte[] readVariableAsBytes(IDeviceContext context, IDAVariable variable, IDAVariable readable,
			Strategy strategy) throws DAException {
		// Same retry protocol as readVariable, but for raw bytes and reported through the AsBytes
		// observer methods.
		do {
			byte[] bytes = null;
			DAException daex = null;
			try {
				if (context.getOnlineState()) {
					bytes = readable.readAsBytes();
				} else {
					throw new DAException("The device " + context.getDeviceInfo() + " has the online state "
							+ context.getOnlineState() + "(Strategy: " + strategy
							+ "). Reading a variable is not permitted.");
				}
			} catch (DAException e) {
				daex = e;
			}
			final ConnectionObserver observer = context.getConnectionObserver();
			if (observer == null) {
				// Raise directly
				if (daex != null) {
					throw daex;
				}
				return bytes;
			} else {
				// Ask client code how to proceed
				final List<Integer> parentAddresses = Util.fromHubAddress(context.getHubAddress());
				final ConnectionObserver.Instruction instruction;
				if (strategy == Strategy.SINGLE) {
					instruction = observer.reportReadVariableAsBytes(parentAddresses, variable, bytes, daex);
				} else if (strategy == Strategy.CYCLIC) {
					instruction = observer.reportCyclicTransferAsBytes(parentAddresses, variable, bytes, daex);
				} else {
					throw new IllegalStateException();
				}
				switch (instruction) {
				case PASS:
					return bytes;
				case THROW:
					if (daex != null) {
						throw daex;
					}
					return bytes;
				default:
					// read again
					break;
				}
			}
		} while (true);
	}

}
