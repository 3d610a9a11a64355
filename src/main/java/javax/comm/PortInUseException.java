/*
 * Thrown when a port cannot be opened; currentOwner holds the owner passed in, or "Unknown".
 */
package javax.comm;

public class PortInUseException extends Exception {

    public String currentOwner;

    public PortInUseException() {
		currentOwner = "Unknown";
    }

    public PortInUseException(String message) {
		super(message);
		currentOwner = "Unknown";
    }

    public PortInUseException(String message, String owner) {
		super(message);
		currentOwner = owner;
    }
}
