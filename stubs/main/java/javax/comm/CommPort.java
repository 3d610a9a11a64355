/*
 * Stand-in for javax.comm.CommPort of the Java Communications API (no registry serves the API jar):
 * the members that this tree's javax.comm classes and SiLinkDriver use.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

	/** Set by CommPortIdentifier.open; null once the port is closed. */
	String name;
	CommPortIdentifier id;

	public String getName() {
		return name;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	/** Releases the ownership the identifier holds and marks the port closed. */
	public void close() {
		if (id != null) {
			id.closeNotifcation();
		}
		name = null;
	}
}
