/*
 * Checked exception with a message; the two-argument form also keeps the underlying failure
 * reachable through getCause.
 */
package de.galrivio.sopasplugin.exceptions;

public class SopasDeviceVariableContainerTransformationException extends Exception {
  public SopasDeviceVariableContainerTransformationException(String message, Throwable cause) {
    super(message, cause);
  }

  public SopasDeviceVariableContainerTransformationException(String message) {
    super(message);
  }
}
