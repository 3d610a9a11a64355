package de.galrivio.sopas.communication.cola;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte stream to a device (socket, serial port, USB pipe).
 */
interface IStreamConnection extends IConnectable
{
  public InputStream getInputStream();

  public OutputStream getOutputStream();
}
