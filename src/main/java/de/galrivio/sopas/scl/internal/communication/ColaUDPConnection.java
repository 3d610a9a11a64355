package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.ColaUDPSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * COLA connection to a device over UDP (unicast).
 */
public final class ColaUDPConnection extends ColaConnection<ColaUDPSettings> {

    /**
     * Creates a new {@link ColaUDPConnection} using the default {@link ConnectionFactory}.
     *
     * @param settings            The UDP specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    public ColaUDPConnection(ColaUDPSettings settings,
                      DescriptionProvider descriptionProvider,
                      boolean evaluateConditions,
                      boolean fireValueChangeOnRead) {
        // Each instance built this way gets its own new ConnectionFactory. The package-private
        // constructor below lets a different factory be passed in.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
    }

    /**
     * Creates a new {@link ColaUDPConnection}.
     *
     * @param settings            The UDP specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param connectionFactory   The factory that creates the packet connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    ColaUDPConnection(ColaUDPSettings settings,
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
        info.put("COMMSERVER_VARIANT", "UDP");
        info.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
        // The port goes under UDP_PEERPORT, not TCP_PORT, and names the device's port.
        info.put("UDP_PEERPORT", Integer.toString(getSettings().getPort()));
        // Always unicast; no setting changes this mode.
        info.put("UDP_MODE", "Unicast");
        // Only these keys are added. The timeout provider is not read here, so no BUSY_TIMEOUT
        // entry is set.
        info.put("FRAGMENT_SIZE", Integer.toString(getSettings().getFragmentSize()));
        return new ConnectInfo(info);
    }

    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo initInfo) {
        return getConnectionFactory().createPacketConnection(initInfo);
    }

    @Override
    protected String createDisplayInfo() {
        // Gives the IP literal followed by " UDP", with no port.
        return createConnectInfo().get("IP_ADDRESS") + " UDP";
    }
}
