/*
 * Stand-in for javax.comm.StatusAcceptor, the Serialio extension of the Java Communications API
 * (no registry serves it): receives the status messages of SerialPortEventTask.
 */
package javax.comm;

public interface StatusAcceptor {

	void statusMsg(String message);
}
