/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API (no
 * registry serves the API jar).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
