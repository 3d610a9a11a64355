package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A <tt>Cola2USBConnection</tt> represents a connection to a Cola2 device via USB.
 */
public final class Cola2USBConnection extends Cola2Connection<Cola2USBSettings> {

  /**
   * <p>
   * Instantiates a new <tt>Cola2USBConnection</tt> with the specified settings, description provider, condition and
   * value change flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param evaluateConditions
   *          <tt>true</tt> if conditions shall be evaluated, <tt>false</tt> otherwise.
   * @param fireValueChangeOnRead
   *          <tt>true</tt> if a value change shall be fired when reading, <tt>false</tt> otherwise.
   */
  public Cola2USBConnection(Cola2USBSettings settings, DescriptionProvider provider,
      boolean evaluateConditions, boolean fireValueChangeOnRead) {
    this(settings, provider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * <p>
   * Instantiates a new <tt>Cola2USBConnection</tt> with the specified settings, description provider, connection
   * factory, condition and value change flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param factory
   *          The {@link IConnectionFactory} that is used to create the low level connection.
   * @param evaluateConditions
   *          <tt>true</tt> if conditions shall be evaluated, <tt>false</tt> otherwise.
   * @param fireValueChangeOnRead
   *          <tt>true</tt> if a value change shall be fired when reading, <tt>false</tt> otherwise.
   */
  Cola2USBConnection(Cola2USBSettings settings, DescriptionProvider provider,
      IConnectionFactory factory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
    super(settings, provider, factory, evaluateConditions, fireValueChangeOnRead);
  }

  /** {@inheritDoc} */
  @Override
  protected ConnectInfo createConnectInfo() {
    Map<String, Object> settings = new HashMap<String, Object>(super.createConnectInfo());
    settings.put("COMMSERVER_VARIANT", "USB");
    settings.put("USB_DEVICEPATH", getSettings().getUSBDevicePath());
    settings.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT",
        Long.toString(getSettings().getUSBInputPipeTransferTimeout()));
    settings.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT",
        Long.toString(getSettings().getUSBOutputPipeTransferTimeout()));
    settings.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE",
        Boolean.toString(getSettings().isUSBInputPipeShortPacketTerminate()));
    settings.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE",
        Boolean.toString(getSettings().isUSBOutputPipeShortPacketTerminate()));
    settings.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));
    return new ConnectInfo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected final IPacketConnection createPacketConnection(ConnectInfo info) {
    return getConnectionFactory().createPacketConnection(info);
  }
}
