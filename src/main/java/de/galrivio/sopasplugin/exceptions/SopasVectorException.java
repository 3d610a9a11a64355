/*
 * Checked exception that carries only a message, never a cause.
 */
package de.galrivio.sopasplugin.exceptions;

public class SopasVectorException extends Exception {

  public SopasVectorException(String errorMessage) {
    super(errorMessage);
  }

}
