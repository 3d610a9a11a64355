package de.galrivio.sopas.communication.cola;

/**
 * Reports communication errors to its error listeners.
 */
public interface IErrorAble
{
  public void addErrorListener(IErrorListener listener);

  public void removeErrorListener(IErrorListener listener);
}
