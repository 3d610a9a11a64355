package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.DescriptionProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * COLA connection to a device over TCP.
 */
public final class ColaTCPConnection extends ColaConnection<ColaTCPSettings> {

    /**
     * Creates a new {@link ColaTCPConnection} using the default {@link ConnectionFactory}.
     *
     * @param settings            The TCP specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    public ColaTCPConnection(ColaTCPSettings settings,
                      DescriptionProvider descriptionProvider,
                      boolean evaluateConditions,
                      boolean fireValueChangeOnRead) {
        // Each instance built this way gets its own new ConnectionFactory. The package-private
        // constructor below lets a different factory be passed in.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
    }

    /**
     * Creates a new {@link ColaTCPConnection}.
     *
     * @param settings            The TCP specific connection settings.
     * @param descriptionProvider The description provider passed to the base connection.
     * @param connectionFactory   The factory that creates the packet connection.
     * @param evaluateConditions  Flag passed to the base connection.
     * @param fireValueChangeOnRead Flag passed to the base connection.
     */
    ColaTCPConnection(ColaTCPSettings settings,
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
        info.put("COMMSERVER_VARIANT", "TCP");
        // getHostAddress gives the textual IP literal, so no host name lookup is done here.
        info.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
        info.put("TCP_PORT", Integer.toString(getSettings().getPort()));
        info.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));

        // BUSY_TIMEOUT is set only when a provider exists; without one the key is absent, not
        // empty. 6000 is passed to the provider unchanged.
        if (m_timeoutProvider != null) {
            info.put("BUSY_TIMEOUT", String.valueOf(m_timeoutProvider.getMaximumTransferDuration(6000)));
        }
        return new ConnectInfo(info);
    }

    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo initInfo) {
        // Which transport is used depends on the COMMSERVER_VARIANT and other entries in initInfo,
        // not on this class.
        return getConnectionFactory().createPacketConnection(initInfo);
    }

    @Override
    protected String createDisplayInfo() {
        // Builds the connect info twice. The result is the address and port joined by a comma with
        // no space.
        return createConnectInfo().get("IP_ADDRESS") + "," +
               createConnectInfo().get("TCP_PORT");
    }
}
