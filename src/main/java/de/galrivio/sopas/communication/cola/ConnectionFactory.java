/*
 * Builds layered connection stacks from a ConnectInfo map, choosing each layer by the string in
 * its COMMSERVER_VARIANT entry. createPacketConnection picks a physical connection (UDP, TCP,
 * serial, ColaSerialBus or USB), and for stream-based links wraps it in a converter whose telegram
 * filter class comes from determineFilterClass. Optional wrappers are then added on top: a
 * delaying transmitter for full-duplex serial links with a busy timeout, and a half-duplex
 * connection as the outermost layer. createTelegramConnection then puts a CoLa, CoLa2 or
 * SerialLink machine on that packet connection. If a system property names one, it also adds a
 * custom telegram filter.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.communication.cola.custom.ICustomTelegramFilter;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory for creating all connections needed to communicate over the
 * SOPAS protocol, i.e. <tt>PacketConnection</tt>s and <tt>TelegramConnection</tt>s.
 * <p>
 * A <tt>PacketConnection</tt> provides physical connectivity over the interfaces
 * supported by a Sopas communication server, i.e. RS232, USB, TCP or UDP.
 * A <tt>Packet2Stream-Connection</tt> relies on a <tt>PacketFilterInputStream</tt>
 * to extract telegrams from the stream of bytes provided by the packet connection.
 * <p>
 * A <tt>TelegramConnection</tt> sits on top of a <tt>PacketConnection</tt>.
 */
public final class ConnectionFactory
				implements IConnectionFactory
{
	// connection variants for use with COMMSERVER_VARIANT
    /** Serial connection variant.						*/	public static final String CONNECTION_VARIANT_RS232          = "RS232";
    /** ColaSerialBus connection variant.				*/	public static final String CONNECTION_VARIANT_CSB          	 = "CSB";
    /** USB connection variant.     					*/  public static final String CONNECTION_VARIANT_USB            = "USB";
    /** TCP connection variant.							*/  public static final String CONNECTION_VARIANT_TCP            = "TCP";
    /** UDP connection variant.							*/  public static final String CONNECTION_VARIANT_UDP            = "UDP";
    /** Hiperface connection variant.					*/  public static final String CONNECTION_VARIANT_HIPERFACE      = "PGT08S";
    /** IO-Link connection variant.						*/  public static final String CONNECTION_VARIANT_IOLINK         = "IOLINK";

    private static final Logger LOG = Logger.getLogger(ConnectionFactory.class.getName());

 
    /**
     * {@inheritDoc}
     */
	public ITelegramConnection createTelegramConnection(
		final ITelegramConnection slave, final HubAddress hubAddress)
	{
		// The slave telegram connection and the hub address are passed through to SlaveConnection
		// unchanged.
		return new SlaveConnection(slave, hubAddress);
	}

	
    /**
     * {@inheritDoc}
     */
    public IScanner createScanner()
    {
        return new SopasScanner(new Index0Scan());
    }


	/**
	 * {@inheritDoc}
	 */
    
	public ITelegramConnection createCola2TelegramConnection(
		final ITelegramConnection tcpConnection, final List<RemotePath> remotePath)
	{
	
		// The CoLa2 slave connection is layered on the given TCP telegram connection and routed
		// along the given remote path list.
		return new SlaveConnectionCola2(tcpConnection, remotePath);
	}
    
    /**
     * {@inheritDoc}
     */
    public IPacketConnection createPacketConnection(final ConnectInfo connectInfo)
    {
        LOG.log(Level.FINE, "Creating PacketConnection: " + connectInfo);
        IPacketConnection con = null;
        
        // Get variant
        final String variant = (String)connectInfo.get("COMMSERVER_VARIANT");
        // Every later branch compares against variant, so a missing COMMSERVER_VARIANT is rejected
        // here first.
        Assert.evalAssertion(variant != null, "Connection variant not specified");
        
        if (variant.equals(CONNECTION_VARIANT_UDP))			// IPacketConnection
        {
        	// For UDP, the mere presence of FRAMING_DIALECT selects the CoLa fragmentation
        	// wrapper; without it the datagrams are treated as raw blobs.
        	if (isColaConnection(connectInfo))				// IColaPacketConnection
        	{
        		if (connectInfo.containsKey("FRAGMENT_SIZE"))
        		{
        			// ConnectInfo values are Strings, so the size is parsed here; a non-numeric
        			// value makes Integer.parseInt throw NumberFormatException.
        			final int fragmentSize = Integer.parseInt((String)connectInfo.get("FRAGMENT_SIZE"));
        			con = new FragmentedColaConnection(new UDPConnection(connectInfo), fragmentSize); 
        		}
        		else
        		{
        			con = new FragmentedColaConnection(new UDPConnection(connectInfo));				// IColaPacketConnection
        		}
        	}
        	else											// IBlobPacketConnection
        	{
        		if (connectInfo.containsKey("FRAGMENT_SIZE"))
        		{
        			con = new FragmentedBlobConnection(new UDPConnection(connectInfo), connectInfo);	// IBlobPacketConnection
        		}
        		else
        		{
        			con = new UDPConnection(connectInfo);											// IPacketConnection
        		}
        	}
        }
        else if (variant.equals(CONNECTION_VARIANT_TCP))	// PacketStreamConnection not used -> IPacketConnection
        {
       		// TCP always goes through the CoLa2 stream converter. How telegrams are cut out of the
       		// byte stream still depends on the filter class from determineFilterClass, for example
       		// a CoLa A filter when FRAMING_DIALECT names CoLa A.
       		con = new Cola2TCPPacket2StreamConverter(new TCPConnection(connectInfo), determineFilterClass(connectInfo), connectInfo);
        }
        else if (variant.equals(CONNECTION_VARIANT_RS232)
        		|| variant.equals("SerialLink")
            	|| variant.equals("ODSeries"))
        {
            Packet2StreamConverter p2s = null;
            p2s = new Packet2StreamConverter(new SerialConnection(connectInfo), determineFilterClass(connectInfo), connectInfo);
            // The delaying wrapper is used only for full-duplex links with BUSY_TIMEOUT.
            // Half-duplex links get the busy timeout from HalfDuplexPacketConnection further down
            // instead.
            if (hasBusyTimeout(connectInfo) && !isHalfDuplex(connectInfo))
            {
                final DelayingTxConnection dtc = new DelayingTxConnection(p2s, connectInfo);
                con = dtc;
                // The converter reports its receive state to the delaying wrapper's listener. The
                // wrapper must be built first so that this listener exists.
                p2s.setRxStateListener(dtc.getRxStateListener());
            }
            else
            {
                con = p2s;
            }   
        }
        else if (variant.equals(CONNECTION_VARIANT_CSB))
        {
            Packet2StreamConverter p2s = null;
            p2s = new Packet2StreamConverter(new ColaSerialBusConnection(connectInfo), determineFilterClass(connectInfo), connectInfo);
            if (hasBusyTimeout(connectInfo) && !isHalfDuplex(connectInfo))
            {
                final DelayingTxConnection dtc = new DelayingTxConnection(p2s, connectInfo);
                con = dtc;
                p2s.setRxStateListener(dtc.getRxStateListener());
            }
            else
            {
                con = p2s;
            }   
        }
        else if (variant.equals(CONNECTION_VARIANT_USB))
        {
            Packet2StreamConverter p2s = null;
            p2s = new Packet2StreamConverter(new USBConnection(connectInfo), determineFilterClass(connectInfo), connectInfo);
            con = p2s;
        }
        else
        {
            // No connection class is known for any other variant name, so creation stops at this
            // assertion.
            Assert.evalAssertion(false, "Unknown connection variant: " + variant);
        }
        
        if (isHalfDuplex(connectInfo))
        {
            // Half duplex requires BUSY_TIMEOUT. If the key is absent, parseInt receives null and
            // throws NumberFormatException. For example, "500" wraps the connection with 500.
            final int busyTimeout = Integer.parseInt((String)connectInfo.get("BUSY_TIMEOUT"));
            con = new HalfDuplexPacketConnection(con, busyTimeout);
        }
        
        return con;
    }

    /**
     * Creates a telegram connection over the established communication.
     * <p>
     * A telegram connection is able to communicate in a more abstract manner, i.e. it provides
     * means to send and receive telegrams.
     * 
     * @param packetConnection The fundamental communication needed to open a telegram connection.
     * @param connectInfo The <tt>ConnectionInfo</tt> object like retrieved by
     *        <tt>Connection.getConnectInfo()</tt>.
     * @return The newly created telegram connection.
     */
    public ITelegramConnection createTelegramConnection(final IPacketConnection packetConnection,
                                                        final ConnectInfo connectInfo)
    {
        LOG.log(Level.FINE, "Creating TelegramConnection: " + connectInfo);
        ITelegramConnection con = null;
        
        final String variant = (String)connectInfo.get("COMMSERVER_VARIANT");
        Assert.evalAssertion(variant != null);
        // These five variants use a CoLa machine, SerialLink uses its own machine, and any other
        // variant ends in IllegalStateException.
        if (variant.equals(CONNECTION_VARIANT_TCP) || variant.equals(CONNECTION_VARIANT_UDP) 
            || variant.equals(CONNECTION_VARIANT_CSB) || variant.equals(CONNECTION_VARIANT_RS232)
            || variant.equals(CONNECTION_VARIANT_USB))
        {
            // for Cola2, instantiate a CokeMachineCola2
        	if ((connectInfo.get("COLA_PROTOCOL") != null) 
        			&& (connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2.m_name)))
        	{
        		// Only an exact match with the CoLa2 protocol name selects the CoLa2 machine; an
        		// absent or different COLA_PROTOCOL value falls back to the plain CoLa machine.
        		con = new CokeMachineCoLa2(packetConnection, connectInfo);
        	}
        	else
        	{
        		con = new CokeMachine(packetConnection, connectInfo);				// ITelegramConnection -> good enough
        	}
        }
        else
        {
            if (!variant.equals("SerialLink"))
            {
                throw new IllegalStateException();
            }
            con = new SerialLinkMachine(packetConnection);
        }
        
        // if a telegram filter class has been specified, instantiate it and return a telegram connection
        // that applies the filter instead of the machine itself       
        final String filterClassName = System.getProperty("Sopas.Colaclient.TelegramFilterClass");
        // The property is read on every call, so setting or clearing it affects only connections
        // created afterwards.
        if (filterClassName != null)
        {
            return createCustomTelegramFilter(con, filterClassName);
        }
        return con;
    }
    
    private static boolean isColaConnection(final ConnectInfo connectInfo)
    {
        // Only the key's presence is checked, not its value; the dialect value is examined later
        // in determineFilterClass.
        return connectInfo.containsKey("FRAMING_DIALECT");
    }
    
    private static boolean isCola2Connection(final ConnectInfo connectInfo)
    {
    	// The containsKey check comes first so that equals is never called on a missing value.
    	return ((connectInfo.containsKey("COLA_PROTOCOL")) && 
    			(connectInfo.get("COLA_PROTOCOL").equals(CoLaProtocol.COLA_2.m_name)));
    }
     
    private static boolean isHalfDuplex(final ConnectInfo connectInfo)
    {
        // The mode string is compared with the name of DuplexMode.HALF, so any other value counts
        // as full duplex.
        return connectInfo.containsKey("DUPLEX_MODE") 
            && connectInfo.get("DUPLEX_MODE").equals(DuplexMode.HALF.getName());
    }
 
    private static boolean hasBusyTimeout(final ConnectInfo connectInfo)
    {
        return connectInfo.containsKey("BUSY_TIMEOUT");
    }

    /**
     * Instantiates the named class through its public no-argument constructor and wraps the
     * subordinate connection with it.
     */
    private static ITelegramConnection createCustomTelegramFilter
            (final ITelegramConnection subordinate, final String filterClassName)
    {
        Assert.evalAssertion(subordinate != null);
        Assert.evalAssertion(filterClassName != null);
        ICustomTelegramFilter customFilter = null;
        try
        {
            final Class<?> clazz = Class.forName(filterClassName);
            final Constructor<?> cons = clazz.getConstructor();
            customFilter = (ICustomTelegramFilter)cons.newInstance();
        }
        catch (final Exception exc)
        {
            // Any failure, such as an unknown class, no public no-argument constructor or a class
            // that is not an ICustomTelegramFilter, is only logged. The unfiltered connection is
            // returned, so connection creation still succeeds.
            LOG.log(Level.WARNING, "Can't create custom telegram filter [" + exc + "]");
            return subordinate;
        }
        
        return new TelegramFilterConnection(subordinate, customFilter);
    }
    
    /**
     * The checks run in order of precedence and the first match wins. CoLa2 goes before the
     * dialect, so a CoLa2 TCP link with FRAMING_DIALECT still gets CoLa2FilterInputStream. A
     * ColaSerialBus link with FRAMING_DIALECT matches no branch and ends with
     * NonFilteringInputStream.
     */
    private static Class<? extends IPacketFilterInputStream> determineFilterClass(final ConnectInfo info)
    {
        // determine the telegram format
        Class<? extends IPacketFilterInputStream> clazz = null;
        if (isCola2Connection(info))												// CoLa2
        {
       		clazz = CoLa2FilterInputStream.class;
        }
        else if (isColaConnection(info) 
        			&& ((CONNECTION_VARIANT_RS232.equals((String)info.get("COMMSERVER_VARIANT")))
        					|| (CONNECTION_VARIANT_TCP.equals((String)info.get("COMMSERVER_VARIANT")))
        					|| (CONNECTION_VARIANT_USB.equals((String)info.get("COMMSERVER_VARIANT")))))
        {
        	final String dialect = (String)info.get("FRAMING_DIALECT");
        	// The dialect must be exactly the CoLa A or CoLa B name; any other value fails the
        	// assertion.
        	if (dialect.equals(CoLaDialect.COLA_A.getName()))
        	{
        		clazz = CoLaAFilterInputStream.class;
        	}
        	else if (dialect.equals(CoLaDialect.COLA_B.getName()))
        	{
        		clazz = CoLaBFilterInputStream.class;
        	}
        	else
        	{
        		Assert.evalAssertion(false, "Unknown framing dialect: " + dialect);
        	}
        }
        else if ("SerialLink".equals((String)info.get("COMMSERVER_VARIANT"))) 
        {
            // SerialLink and ODSeries always use CoLa A framing, whether or not FRAMING_DIALECT is
            // present.
            clazz = CoLaAFilterInputStream.class;
        }
        else if ("ODSeries".equals((String)info.get("COMMSERVER_VARIANT"))) 
        {
        	clazz = CoLaAFilterInputStream.class;
         }
        else if (CONNECTION_VARIANT_TCP.equals((String) info.get("COMMSERVER_VARIANT")) && info.containsKey("FRAGMENT_SIZE")) 
        {
        	// This is reached only by TCP links with neither a CoLa2 protocol nor FRAMING_DIALECT,
        	// since both cases are caught earlier; FRAGMENT_SIZE then marks the stream as blob
        	// data.
        	clazz = BlobFilterInputStream.class;
        }     
        else
        {
            // All remaining combinations pass the stream bytes through without extracting
            // telegrams.
            clazz = NonFilteringInputStream.class;
        }
       	return clazz;
    }
}
