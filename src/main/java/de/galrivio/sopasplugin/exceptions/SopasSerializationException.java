/*
 * Checked exception with a message and an optional cause; SopasVariableContainerMap.toJson wraps
 * its conversion failures in it.
 */
package de.galrivio.sopasplugin.exceptions;

public class SopasSerializationException extends Exception {
  public SopasSerializationException(String message, Throwable cause) {
    super(message, cause);
  }

  public SopasSerializationException(String message) {
    super(message);
  }
}
