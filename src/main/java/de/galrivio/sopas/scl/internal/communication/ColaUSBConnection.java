package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.USBScanner;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * COLA connection to a device over USB.
 */
public final class ColaUSBConnection extends ColaConnection<ColaUSBSettings> {

    /**
     * Creates a new {@link ColaUSBConnection} using the default {@link ConnectionFactory}.
     *
     * @param settings            The USB specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    public ColaUSBConnection(ColaUSBSettings settings,
                      DescriptionProvider descriptionProvider,
                      boolean evaluateConditions,
                      boolean fireValueChangeOnRead) {
        // Each instance built this way gets its own new ConnectionFactory. The package-private
        // constructor below lets a different factory be passed in.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
    }

    /**
     * Creates a new {@link ColaUSBConnection}.
     *
     * @param settings            The USB specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param connectionFactory   The factory that creates the packet connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    ColaUSBConnection(ColaUSBSettings settings,
                      DescriptionProvider descriptionProvider,
                      IConnectionFactory connectionFactory,
                      boolean evaluateConditions,
                      boolean fireValueChangeOnRead) {
        super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChangeOnRead);
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        // Copy the base entries so they are kept. A key put below replaces any base entry with the
        // same name.
        final Map<String, Object> info = new HashMap<>(super.createConnectInfo());
        info.put("COMMSERVER_VARIANT", "USB");
        info.put("USB_DEVICEPATH", getSettings().getUSBDevicePath());
        // Pipe timeouts are long values and are written as decimal strings.
        info.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT",
                 Long.toString(getSettings().getUSBInputPipeTransferTimeout()));
        info.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT",
                 Long.toString(getSettings().getUSBOutputPipeTransferTimeout()));
        // Short-packet flags are written as "true" or "false".
        info.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE",
                 Boolean.toString(getSettings().isUSBInputPipeShortPacketTerminate()));
        info.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE",
                 Boolean.toString(getSettings().isUSBOutputPipeShortPacketTerminate()));
        info.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));

        // BUSY_TIMEOUT is set only when a provider exists; without one the key is absent. 6000 is
        // passed to the provider unchanged.
        if (m_timeoutProvider != null) {
            info.put("BUSY_TIMEOUT", String.valueOf(m_timeoutProvider.getMaximumTransferDuration(6000)));
        }
        return new ConnectInfo(info);
    }

    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo initInfo) {
        return getConnectionFactory().createPacketConnection(initInfo);
    }

    @Override
    protected String createDisplayInfo() {
        // Reads the path back from freshly built connect info, so it matches what a connection
        // would get.
        final String usbDevicePath = (String) createConnectInfo().get("USB_DEVICEPATH");
        // Without a path the scanner is never queried and the label is just "USB".
        if (usbDevicePath == null || usbDevicePath.isEmpty()) {
            return "USB";
        }

        // Either lookup may return null or an empty string; both cases are handled below.
        final String name = USBScanner.getUsbDeviceProductName(usbDevicePath);
        final String serialNumber = USBScanner.getUsbDeviceSerialNumber(usbDevicePath);

        // Both parts present gives "USB - <name> - <serial>".
        if (name != null && serialNumber != null && !name.isEmpty() && !serialNumber.isEmpty()) {
            return "USB - " + name + " - " + serialNumber;
        }
        // A name without a serial number is never shown; only the serial is used here.
        if (serialNumber != null && !serialNumber.isEmpty()) {
            return "USB - " + serialNumber;
        }

        // Reached when no serial number is found, even if a product name was found.
        return "USB";
    }
}
