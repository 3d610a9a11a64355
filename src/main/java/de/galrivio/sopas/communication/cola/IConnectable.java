package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Something that can be connected and disconnected.
 */
public interface IConnectable
{
  public void connect() throws IOException;

  public void disconnect() throws IOException;

  public boolean isConnected();
}
