package de.galrivio.sopas.communication.cola;

/**
 * Told about a communication error of a connection.
 */
public interface IErrorListener
{
  public void onError(String message, Throwable cause);
}
