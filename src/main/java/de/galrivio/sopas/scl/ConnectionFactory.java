/*
 * Maps a settings object to a new connection for its transport. Each connection receives the
 * shared description provider and the two flags that control condition evaluation and value-change
 * events on read. Most branches just construct the matching connection class. The IO-Link branch
 * first determines a box version and creates the underlying link, and the Hiperface branch first
 * locates a USB box. Those two branches return null when no link or box is found, and an
 * unrecognized settings type raises IllegalArgumentException.
 */
package de.galrivio.sopas.scl;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.iolink.tmg.v2.MasterInfo;
import de.galrivio.iolink.tmg.v2.TmgException;
import de.galrivio.sopas.scl.cola2.Cola2ByteSettings;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.communication.Cola2ByteConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2CSBConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2SerialConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2TCPConnection;
import de.galrivio.sopas.scl.internal.communication.Cola2USBConnection;
import de.galrivio.sopas.scl.internal.communication.ColaByteConnection;
import de.galrivio.sopas.scl.internal.communication.ColaSerialConnection;
import de.galrivio.sopas.scl.internal.communication.ColaTCPConnection;
import de.galrivio.sopas.scl.internal.communication.ColaUDPConnection;
import de.galrivio.sopas.scl.internal.communication.ColaUSBConnection;
import de.galrivio.sopas.scl.internal.communication.HiperfaceUsbBox;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.scl.internal.communication.ODSeriesConnection;
import de.galrivio.sopas.scl.internal.communication.SerialLinkConnection;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

public class ConnectionFactory
{
  /**
   * Passed unchanged to every connection this factory creates.
   */
  private final DescriptionProvider m_descriptionProvider;

  public ConnectionFactory(
      final DescriptionProvider descriptionProvider)
  {
    m_descriptionProvider = descriptionProvider;
  }

  /**
   * Same as asking for a connection that evaluates conditions and fires value changes on read.
   */
  public IConnection createConnection(final Settings settings)
  {
    return createConnection(settings, true, true);
  }

  /**
   * The instanceof checks run in order and the first match decides the connection type, so a
   * settings class that extended another listed one would be taken by the earlier branch. A null
   * settings argument fails every check and then throws NullPointerException at the final getClass
   * call.
   */
  public IConnection createConnection(final Settings settings, final boolean evaluateConditions,
      final boolean fireValueChangeOnRead)
  {

    if (settings instanceof ColaTCPSettings)
    {
      return new ColaTCPConnection((ColaTCPSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }
    
    if(settings instanceof ColaUDPSettings)
    {
      return new ColaUDPConnection((ColaUDPSettings) settings, m_descriptionProvider, evaluateConditions, fireValueChangeOnRead);
    }
    
    if (settings instanceof ColaSerialSettings)
    {
      return new ColaSerialConnection((ColaSerialSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof ColaUSBSettings)
    {
      return new ColaUSBConnection((ColaUSBSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof ColaByteSettings)
    {
      return new ColaByteConnection((ColaByteSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof Cola2TCPSettings)
    {
      return new Cola2TCPConnection((Cola2TCPSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof Cola2SerialSettings)
    {
      return new Cola2SerialConnection((Cola2SerialSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof Cola2USBSettings)
    {
      return new Cola2USBConnection((Cola2USBSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof Cola2ByteSettings)
    {
      return new Cola2ByteConnection((Cola2ByteSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof IOLinkSettings)
    {
      IOLinkSettings ioLinkSettings = (IOLinkSettings) settings;
      ConnectionId connectionId = ioLinkSettings.getConnectionID();

      String boxVersion;
      MasterInfo boxInfo = null;

      // Only the TMG box type is queried for its version; every other connection type gets a fixed
      // label and no master info.
      if (connectionId.getConnectionType() == ConnectionType.TMG_BOX)
      {
        try
        {
          // When this lookup throws TmgException, boxInfo stays null and a fixed fallback label is
          // used, so the connection is still attempted.
          boxInfo = IOLinkUtils.getBoxVersion(connectionId.getConnectionString());
          boxVersion = boxInfo.getVersion();
        }
        catch (TmgException e)
        {
          boxVersion = "SiLink Box 2";
        }
      }
      else
        boxVersion = "SiLink Box 1";

      IIoLinkConnection ioLinkConnection = IoLinkConnectionFactory.createConnection(
          ioLinkSettings.getConnectionID(),
          boxVersion,
          boxInfo);
      // A missing link is passed on as a null connection rather than an exception, so callers must
      // check the result.
      if (ioLinkConnection == null)
      {
        return null;
      }

      // The poll delay is set on the link before the link is wrapped.
      ioLinkConnection.setProcessDataPollDelay(ioLinkSettings.getPollDelay());

      IOLinkConnection<IOLinkSettings> connection = new IOLinkConnection<IOLinkSettings>(
          m_descriptionProvider, ioLinkConnection, ioLinkSettings, evaluateConditions, fireValueChangeOnRead);
      return connection;
    }

    if (settings instanceof HiperfaceSettings)
    {
      HiperfaceSettings hfSettings = (HiperfaceSettings) settings;
      // When no box is found the method returns null instead of throwing; otherwise the box itself
      // builds the connection.
      HiperfaceUsbBox hiperfaceBox = HiperfaceUsbBox.findBox("*");
      if (hiperfaceBox == null)
      {
        return null;
      }
      else
      {
        return hiperfaceBox.createConnection(m_descriptionProvider, hfSettings, evaluateConditions,
            fireValueChangeOnRead);

      }
    }

    if (settings instanceof ODSeriesSettings)
    {
      // These generic connections take the provider first and the settings second, unlike the Cola
      // constructors above.
      return new ODSeriesConnection<ODSeriesSettings>(m_descriptionProvider,
          (ODSeriesSettings) settings, evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof SerialLinkSettings)
    {
      return new SerialLinkConnection<SerialLinkSettings>(m_descriptionProvider,
          (SerialLinkSettings) settings, evaluateConditions, fireValueChangeOnRead);
    }

    if (settings instanceof Cola2CSBSettings)
    {
      return new Cola2CSBConnection((Cola2CSBSettings) settings, m_descriptionProvider,
          evaluateConditions, fireValueChangeOnRead);
    }

    // Reached only when no branch above matched a non-null settings object.
    throw new IllegalArgumentException("Settings class not supported: "
        + settings.getClass().getName());
  }
}
