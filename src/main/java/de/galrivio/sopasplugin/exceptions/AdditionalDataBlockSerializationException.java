/*
 * Checked exception that carries neither a message nor a cause.
 */
package de.galrivio.sopasplugin.exceptions;

public class AdditionalDataBlockSerializationException extends Exception {
  public AdditionalDataBlockSerializationException() {
    super();
  }
}
