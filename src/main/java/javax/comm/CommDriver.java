/*
 * Contract for a port driver: set up, open ports by name and type, and report errors.
 */
package javax.comm;

public interface CommDriver {

	public CommPort getCommPort(String portName, int portType);

	public void initialize();

	public String getLastErrMsg();

}
