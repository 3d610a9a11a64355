package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;

/**
 * Exception which may occur during lazy node creation.
 * <p>
 * Any other API function does not have any checked exceptions and therefore
 * treat any thrown exceptions during delegate creation as unchecked
 * {@link RuntimeException lazy-node-exceptions}.
 * <p>
 * {@link ILazyNodeExceptionHandler} should be defined to either catch and handle
 * recoverable lazy node exceptions or to rethrow common exceptions.
 * 
 */
public final class LazyNodeException extends RuntimeException {

	/**
	 * Constructs a new lazy node exception with the given serializer exception
	 * as its cause.
	 * 
	 * @param cause
	 *            the serializer exception to use as cause.
	 * @throws NullPointerException
	 *             the given cause is null.
	 */
	public LazyNodeException(SerializerException cause) {
		// The cause passes through check before reaching super, so a null cause fails with
		// NullPointerException instead of giving an exception with no cause.
		super(check(cause));
	}

	/**
	 * Constructs a new lazy node exception with the given data access exception
	 * as its cause.
	 * 
	 * @param cause
	 *            the data access exception to use as cause.
	 * @throws NullPointerException
	 *             the given cause is null.
	 */
	public LazyNodeException(DAException cause) {
		// The two constructors limit the cause to the two checked types that createDelegate may
		// throw.
		super(check(cause));
	}

	/**
	 * Checks whether the given exception is not {@code null}.
	 * 
	 * @param e
	 *            the exception to check.
	 * @return the given exception.
	 * @throws NullPointerException
	 *             the given cause is null.
	 */
	private static Exception check(Exception e) {
		// Returns the argument unchanged so that it can be used inline in a super(...) call.
		if (e == null) {
			throw new NullPointerException("The cause must not be null!");
		}
		return e;
	}
}
