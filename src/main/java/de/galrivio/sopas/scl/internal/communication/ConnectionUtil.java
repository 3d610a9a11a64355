package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.scl.IConnection;

/**
 * Diese Klasse kann aus einer bereits erstellten Verbindungen zusätzliche Informationen herausholen.
 */
public class ConnectionUtil
{
  /**
   * Liefert die {@link ITelegramConnection} einer {@link IConnection}
   * 
   * @param connection
   *          die Verbindung
   * @return die interne Telegramm-Verbindung
   */
  public ITelegramConnection getTelegramConnection(final IConnection connection)
  {
    // Only ColaConnection instances hold the underlying telegram and packet connections. Any other
    // IConnection throws IllegalArgumentException.
    if (!(connection instanceof ColaConnection))
    {
      throw new IllegalArgumentException("Only CoLa connections can be retrieved");
    }
    return ((ColaConnection) connection).getTelegramConnection();
  }

  /**
   * Liefert die {@link IPacketConnection} einer {@link IConnection}
   * 
   * @param connection
   *          die Verbindung
   * @return die interne Packet-Verbindung
   */
  public IPacketConnection getPacketConnection(final IConnection connection)
  {
    if (!(connection instanceof ColaConnection))
    {
      throw new IllegalArgumentException("Only CoLa connections can be retrieved");
    }
    return ((ColaConnection) connection).getPacketConnection();
  }

  /**
   * Liefert die Verbindungsbeschreibung einer {@link ColaConnection}
   * 
   * @param connection
   *          die Verbindung
   * @return die Verbindungsbeschreibung
   */
  public ConnectInfo getConnectInfo(final IConnection connection)
  {
    if (!(connection instanceof ColaConnection))
    {
      throw new IllegalArgumentException("Only CoLa connections can be accessed by this util");
    }
    // Builds a new ConnectInfo on every call from the current settings. createConnectInfo is
    // protected, and this call compiles because this class is in the same package.
    return ((ColaConnection) connection).createConnectInfo();
  }
}
