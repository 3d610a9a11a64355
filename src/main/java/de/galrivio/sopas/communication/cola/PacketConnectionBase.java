/*
 * Gives every connection class one shared way to register and unregister listeners: each public
 * method is final and forwards to one of two support objects owned by the instance, one for
 * connection, packet, send and raw-receive listeners and one for error listeners. Subclasses reach
 * the same two objects through the protected getters to fire events, so whatever a client
 * registers here is what those events reach.
 */
package de.galrivio.sopas.communication.cola;

/*
 * Diese abstrakte Klasse bietet die Addressierung der Listenertypen, die von allen Kommunikationsklassen auf gleiche Weise
 * verwendet wird (siehe final-Methoden).
 */
public abstract class PacketConnectionBase implements IPacketConnection
{
    /**
     * Created with the instance and never replaced; the packet, raw-receive and send registrations
     * below end up here as wrapped connection listeners.
     */
    private final PacketConnectionListenerSupport m_connectionListenerSupport = new PacketConnectionListenerSupport();

    private final ErrorListenerSupport m_errorListenerSupport = new ErrorListenerSupport();

    public final void addPacketConnectionListener( final PacketConnectionListener listener )
    {
        getConnectionListenerSupport().addListener( listener );
    }

    public final void removePacketConnectionListener( final PacketConnectionListener listener )
    {
        getConnectionListenerSupport().removeListener( listener );
    }

    public final void addPacketListener( final IPacketListener listener )
    {
        getConnectionListenerSupport().addPacketListener( listener );
    }
    
    public final void removePacketListener( final IPacketListener listener )
    {
        getConnectionListenerSupport().removePacketListener( listener );
    }

    public final void addRawReceiveListener( final IRawReceiveListener listener )
    {
        getConnectionListenerSupport().addRawReceiveListener( listener );
    }
    
    public final void removeRawReceiveListener( final IRawReceiveListener listener )
    {
        getConnectionListenerSupport().removeRawReceiveListener( listener );
    }
    
    public final void addPacketSendListener( final IPacketSendListener listener )
    {
        getConnectionListenerSupport().addPacketSendListener( listener );
    }
    
    public final void removePacketSendListener( final IPacketSendListener listener )
    {
        getConnectionListenerSupport().removePacketSendListener( listener );
    }
    
    public final void addErrorListener( final IErrorListener listener )
    {
        m_errorListenerSupport.addListener( listener );
    }
    
    public final void removeErrorListener( final IErrorListener listener )
    {
        m_errorListenerSupport.removeListener( listener );
    }

    /**
     * Protected and final so subclasses can fire connection events on the same object clients
     * registered with, but cannot swap it for another one.
     */
    protected final PacketConnectionListenerSupport getConnectionListenerSupport()
    {
        return m_connectionListenerSupport;
    }
    
    protected final ErrorListenerSupport getErrorListenerSupport()
    {
        return m_errorListenerSupport;
    }
}
