package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * If the ConnectInfo contains entry <code>UDP_LOCALPORT</code>, the passed UDP port is used for the
 * socket; if that port cannot be bound, the following ports are tried (up to 20 retries).
 * Otherwise Auto-IP mode is used, i.e. a port from OS pool is used.
 * <p>
 * On windows based systems the socket is bound to the local address given by
 * <code>IP_HOST_ADDRESS</code>, if present.
 */
public class UnicastSocketLifecycleStrategy implements IUDPSocketLifecycleStategy {

    public static final String SYSPROP_LINUX_COMPATIBILITY = "Sopas.Colaclient.AutoIP.LinuxCompatibility";

    private final static Logger LOG = Logger.getLogger(UnicastSocketLifecycleStrategy.class.getName());

    /**
     * @see de.galrivio.sopas.communication.cola.IUDPSocketLifecycleStategy#createSocket(de.galrivio.sopas.communication.cola.ConnectInfo)
     */
    @Override
    public DatagramSocket createSocket(ConnectInfo connectInfo) throws IOException {
        // Starts at attempt 0 and allows 20 retries, so up to 21 consecutive ports are tried, e.g.
        // 5000 through 5020.
        return createSocketInternal(connectInfo, 0, 20);
    }

    private DatagramSocket createSocketInternal(final ConnectInfo connectInfo, int preCallNo,
            int maxCall) throws UnknownHostException, SocketException, IOException {
        // Stays null unless on Windows with IP_HOST_ADDRESS set. A null address binds to the
        // wildcard address.
        InetAddress localAddress = findLocalAddressFor(connectInfo);
        DatagramSocket rval;
        if (connectInfo.containsKey("UDP_LOCALPORT")) {
            // A non-numeric UDP_LOCALPORT throws NumberFormatException.
            int localPort = Integer.parseInt((String) connectInfo.get("UDP_LOCALPORT"));
            try {
                rval = new DatagramSocket(localPort, localAddress);
            } catch (BindException exc) {
                // Only BindException is retried. Each retry derives a ConnectInfo with the next
                // port, and other socket errors propagate at once.
                if (preCallNo < maxCall) {
                    localPort++;
                    ConnectInfo nextConnectInfo = connectInfo.derive("UDP_LOCALPORT",
                            String.valueOf(localPort));

                    return createSocketInternal(nextConnectInfo, preCallNo + 1, maxCall);
                } else {
                    // Once the attempts are used up, the last BindException is rethrown.
                    throw exc;
                }
            }
        } else {
            // Port 0 lets the OS choose a free port.
            rval = new DatagramSocket(0, localAddress);
        }
        LOG.log(Level.FINE, "Created new Socket: " + rval.getLocalAddress());
        return rval;
    }

    /**
     * On non-Windows systems IP_HOST_ADDRESS is ignored.
     */
    private InetAddress findLocalAddressFor(ConnectInfo connectInfo) throws UnknownHostException {
        InetAddress rval = null;
        if (connectInfo.containsKey("IP_HOST_ADDRESS")) {
            if (osIsWindowsBased()) {
                rval = InetAddress.getByName((String) connectInfo.get("IP_HOST_ADDRESS"));
            }
        }
        return rval;
    }

    /**
     * Detects wheater the current OS is Windows-based 
     * 
     * @return <code>true</code> if an windows based OS was detected.
     */
    private boolean osIsWindowsBased() {
    	String os = System.getProperty("os.name");
    	// A fixed locale keeps the lowercasing independent of the default locale.
    	return os.toLowerCase(Locale.UK).startsWith("windows");
	}

    /**
     * @see de.galrivio.sopas.communication.cola.IUDPSocketLifecycleStategy#closeSocket(java.net.DatagramSocket,
     *      de.galrivio.sopas.communication.cola.ConnectInfo)
     */
    @Override
    public void closeSocket(DatagramSocket socket, ConnectInfo connectInfo) {
        LOG.log(Level.FINE, "Closing socket: " + socket.getLocalAddress());
        // The connectInfo argument is not used.
        socket.close();
    }

}
