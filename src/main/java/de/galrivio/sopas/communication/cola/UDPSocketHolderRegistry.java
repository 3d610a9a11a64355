/*
 * Shares UDP socket holders among UDPConnection objects and closes each holder when its last
 * connection leaves. A single lazily created instance keeps three maps: holders by a key built
 * from the local address and port, the holders each connection registered with, and the
 * connections using each holder. registerConnection finds or creates the holder for a ConnectInfo,
 * records the link in both directions and connects the holder if needed. unregisterConnection
 * removes a connection's links and disconnects holders left with no connection. reset,
 * registerConnection and unregisterConnection run under this instance's lock.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

final class UDPSocketHolderRegistry {

    /**
     * Created on the first getInstance call; the class lock on getInstance keeps two threads from
     * creating two instances.
     */
    private static UDPSocketHolderRegistry ms_instance;

    /**
     * Keys come from createKey: either a random UUID string or a "host:port" or "port" string.
     */
    private HashMap<Object, IUDPSocketHolder> m_socketHoldersByPort = new HashMap<Object, IUDPSocketHolder>();
    private HashMap<UDPConnection, List<IUDPSocketHolder>> m_socketHoldersByDatagramConnection = new HashMap<UDPConnection, List<IUDPSocketHolder>>();
    private HashMap<IUDPSocketHolder, HashSet<UDPConnection>> m_datagramConnectionsBySocketHolder = new HashMap<IUDPSocketHolder, HashSet<UDPConnection>>();

    /**
     * CTOR
     */
    private UDPSocketHolderRegistry() {
    }

    /**
     * {@link UDPSocketHolderRegistry} is a singleton.
     * 
     * @return Singleton instance
     */
    static synchronized UDPSocketHolderRegistry getInstance() {
        if (null == ms_instance) {
            ms_instance = new UDPSocketHolderRegistry();
        }
        return ms_instance;
    }

    /**
     * Disconnects every holder and forgets all links; UDPConnection objects that still hold a
     * holder are not told.
     */
    synchronized void reset() throws IOException {
        for (IUDPSocketHolder socketHolder : m_socketHoldersByPort.values()) {
            socketHolder.disconnect();
        }
        m_socketHoldersByPort.clear();
        m_socketHoldersByDatagramConnection.clear();
        m_datagramConnectionsBySocketHolder.clear();
    }

    /**
     * Not synchronized itself; registerConnection calls it while holding the lock. The assertion
     * means each key maps to exactly one holder.
     */
    void putSocketHolder(IUDPSocketHolder socketHolder, ConnectInfo connectInfo) {
        Object key = createKey(connectInfo);
        Assert.evalAssertion(!m_socketHoldersByPort.containsKey(key));
        m_socketHoldersByPort.put(key, socketHolder);
        m_datagramConnectionsBySocketHolder.put(socketHolder, new HashSet<UDPConnection>());
    }

    synchronized IUDPSocketHolder registerConnection(UDPConnection newConnection, ConnectInfo connectInfo) throws IOException { 
        IUDPSocketHolder socketHolder;
        Object key = createKey(connectInfo);

        if (!m_socketHoldersByPort.containsKey(key)) {
            // Unicast and Broadcast both get the unicast strategy, and only Multicast differs. The
            // mode is compared here ignoring case, but createKey matches "Unicast" exactly.
            String udpMode = (String)connectInfo.get("UDP_MODE");
            IUDPSocketLifecycleStategy strategy;
            // create new socket holder
            if (udpMode.equalsIgnoreCase("Unicast")) {
                strategy = new UnicastSocketLifecycleStrategy();
            } else if (udpMode.equalsIgnoreCase("Multicast")) {
                strategy = new MulticastSocketLifecycleStrategy();
            } else if (udpMode.equalsIgnoreCase("Broadcast")) {
                strategy = new UnicastSocketLifecycleStrategy();
            } else {
                strategy = null;
                Assert.evalAssertion(false, "Unknown UDP Mode: " + udpMode);
            }

            socketHolder = new UDPSocketHolder(connectInfo, strategy);
            putSocketHolder(socketHolder, connectInfo);
        } else {
            // An existing holder may already be used by other connections; it is reused as is.
            socketHolder = m_socketHoldersByPort.get(key);
        }

        // maintain list of connections for a socket holder
        m_datagramConnectionsBySocketHolder.get(socketHolder).add(newConnection);

        // maintain list of socket holders for a connection
        List<IUDPSocketHolder> socketHolders = m_socketHoldersByDatagramConnection.get(newConnection);
        // The holder's connection set counts a connection once, but this list grows by one entry
        // for each registration; UDPConnection puts two holders into the same list.
        if (null == socketHolders) {
            socketHolders = new ArrayList<IUDPSocketHolder>();
        }
        socketHolders.add(socketHolder);
        m_socketHoldersByDatagramConnection.put(newConnection, socketHolders);

        // A holder taken from the map may already have been connected for another connection, so
        // each socket is connected only once.
        if (!socketHolder.isConnected()) {
            socketHolder.connect();
        }

        return socketHolder;
    }

    synchronized void unregisterConnection(UDPConnection connection) throws IOException {
        // remove drops the connection's whole list in one step, so a later call for the same
        // connection finds nothing to do.
        List<IUDPSocketHolder> socketHolders = m_socketHoldersByDatagramConnection.remove(connection);
        if (socketHolders != null) {
            for (IUDPSocketHolder socketHolder : socketHolders) {
                if (socketHolder != null) {
                    HashSet<UDPConnection> connections = m_datagramConnectionsBySocketHolder.get(socketHolder);
                    if (connections != null) {
                        connections.remove(connection);
                        // Example: a holder under key "30718" used by connections A and B;
                        // unregistering A leaves {B} and keeps the socket open, and unregistering
                        // B empties the set and disconnects the holder.
                        if (connections.isEmpty()) {
                            m_datagramConnectionsBySocketHolder.remove(socketHolder);
                            // Removes the map entry whose value is this holder, since its key is
                            // not stored next to it.
                            m_socketHoldersByPort.values().remove(socketHolder);
                            socketHolder.disconnect();
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: Unicast with no UDP_LOCALPORT gives a fresh UUID on every call, so each such
     * registration gets its own holder. UDP_LOCALPORT "30719" with no IP_HOST_ADDRESS gives
     * "30719", which all registrations with that port share. Multicast with no port gives "0".
     */
    private static final Object createKey(ConnectInfo connectInfo) {
        // if local port is unspecified and UDP mode is unicast,
        // generate a new UUID, so that we get a new socket holder,
        // otherwise use host:localPort as a unique id
        if (!connectInfo.containsKey("UDP_LOCALPORT")
                && "Unicast".equals(connectInfo.get("UDP_MODE"))) {
            return UUID.randomUUID().toString();
        } else {
            StringBuffer id = new StringBuffer();
            if (connectInfo.containsKey("IP_HOST_ADDRESS")) {
                id.append(connectInfo.get("IP_HOST_ADDRESS"));
                id.append(":");
            }
            if (connectInfo.containsKey("UDP_LOCALPORT")) {
                id.append(connectInfo.get("UDP_LOCALPORT"));
            } else {
                // 0 is accepted as value by the UDP stack: a free system assigned port will be chosen.
                id.append("0");
            }
            return id.toString();
        }
    }
}
