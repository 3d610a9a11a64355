/*
 * Holds the registered connection listeners and hands each event with its buffer to all of them.
 * The four event methods share one pattern: fetch the listener array under this object's monitor,
 * then call each listener outside the lock, last entry first. The narrower listener interfaces are
 * stored as private adapter subclasses that forward one event and ignore the rest. Removal finds
 * an adapter again by comparing its delegate by identity.
 */
package de.galrivio.sopas.communication.cola;

import java.util.List;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/*
 * Hier werden alle angemeldeten PacketConnectionListener verwaltet. Das Ereignis wird mit seinen Parametern
 * an alle angemeldeten Listener weitergereicht.
 */
public final class PacketConnectionListenerSupport extends ListenerSupport<PacketConnectionListener>
{
    public void receivingRawData( final ByteBuffer rawData )
    {
        Object[] listeners;

        // Only the fetch is synchronized; the callbacks that follow run without holding this
        // object's monitor.
        synchronized( this )
        {
            listeners = getListenerArray();
        }
        
        // The cases give the same outcome as the loop alone: zero listeners returns at once, one
        // calls index 0, and more are called from the highest index down, so with entries [a, b,
        // c] the order is c, b, a.
        switch( listeners.length )
        {
        case 0:
            return;
        case 1:
            receivingRawData0( (PacketConnectionListener)listeners[0], rawData );
            break;
        default:
            for( int i=listeners.length-1; i>=0; i-- )
            {
                receivingRawData0( (PacketConnectionListener)listeners[i], rawData );
            }            
        }    
    }  
    
    /**
     * Same fetch-then-notify pattern as receivingRawData, for the send event.
     */
    public void sendingPacket( final ByteBuffer packet )
    {
        Object[] listeners;
        
        synchronized( this )
        {
            listeners = getListenerArray();
        }
        
        switch( listeners.length )
        {
        case 0:
            return;
        case 1:
            sendingPacket0( (PacketConnectionListener)listeners[0], packet );
            break;
        default:
            for( int i=listeners.length-1; i>=0; i-- )
            {
                sendingPacket0( (PacketConnectionListener)listeners[i], packet );
            }
        }
    }
    
    public void receivingPacket( final ByteBuffer packet )
    {
        Object[] listeners;
        
        synchronized( this )
        {
            listeners = getListenerArray();
        }
        
        switch( listeners.length )
        {
        case 0:
            return;
        case 1:
            receivingPacket0( (PacketConnectionListener)listeners[0], packet );
            break;
        default:
            for( int i=listeners.length-1; i>=0; i-- )
            {
                receivingPacket0( (PacketConnectionListener)listeners[i], packet );
            }
        }
    }
    
    /**
     * None of the three adapters below override this callback, so only directly registered
     * PacketConnectionListener subclasses act on invalid data.
     */
    public void receivingInvalidData( final ByteBuffer receiverBuffer )
    {
        Object[] listeners;

        synchronized( this )
        {
            listeners = getListenerArray();
        }

        switch( listeners.length )
        {
        case 0:
            return;
        case 1:
            receivingInvalidData0( (PacketConnectionListener)listeners[0], receiverBuffer );
            break;
        default:
            for( int i=listeners.length-1; i>=0; i-- )
            {
                receivingInvalidData0( (PacketConnectionListener)listeners[i], receiverBuffer );
            }
        }    
    }

    /**
     * Each call wraps the listener in a new adapter object, and that adapter is what the
     * connection list holds; the caller's object is reachable only through getDelegate.
     */
    void addPacketListener( final IPacketListener packetListener )
    {
        addListener( new PacketListenerAdapter( packetListener ) );
    }
    
    /**
     * Looks for the first PacketListenerAdapter whose delegate is the same object (==, not equals)
     * and removes just that one; the break ends the scan right after removeListener, so a listener
     * wrapped twice needs two calls, and a listener never added is ignored.
     */
    void removePacketListener( final IPacketListener packetListener )
    {
        final List<PacketConnectionListener> listeners = getListeners();
        
        for( final PacketConnectionListener listener : listeners )
        {
            if( listener instanceof PacketListenerAdapter )
            {
                final PacketListenerAdapter adapter = (PacketListenerAdapter)listener;
                
                if( adapter.getDelegate() == packetListener )
                {
                    removeListener( adapter );
                    break;
                }
            }
        }
    }
    
    void addPacketSendListener( final IPacketSendListener packetSendListener )
    {
        addListener( new PacketSendListenerAdapter( packetSendListener ) );
    }
    
    /**
     * Same lookup as removePacketListener but restricted to send adapters, so an object registered
     * both as packet and as send listener is removed from the send role only.
     */
    void removePacketSendListener( final IPacketSendListener packetSendListener )
    {
        final List<PacketConnectionListener> listeners = getListeners();
        
        for( final PacketConnectionListener listener : listeners )
        {
            if( listener instanceof PacketSendListenerAdapter )
            {
                final PacketSendListenerAdapter adapter = (PacketSendListenerAdapter)listener;
                
                if( adapter.getDelegate() == packetSendListener )
                {
                    removeListener( adapter );
                    break;
                }
            }
        }
    }
    
    void addRawReceiveListener( final IRawReceiveListener rawReceiveListener )
    {
        addListener( new RawReceiveListenerAdapter( rawReceiveListener ) );
    }
    
    /**
     * Same identity lookup, restricted to raw-receive adapters.
     */
    void removeRawReceiveListener( final IRawReceiveListener rawReceiveListener )
    {
        final List<PacketConnectionListener> listeners = getListeners();

        for( final PacketConnectionListener listener : listeners )
        {
            if( listener instanceof RawReceiveListenerAdapter )
            {
                final RawReceiveListenerAdapter adapter = (RawReceiveListenerAdapter)listener;
                
                if( adapter.getDelegate() == rawReceiveListener )
                {
                    removeListener( adapter );
                    break;
                }
            }
        }
    }
    
    /**
     * The four helpers each make one callback; the event methods cast every array entry to
     * PacketConnectionListener, which matches the element type this support class is declared
     * with.
     */
    private void receivingRawData0( final PacketConnectionListener listener, final ByteBuffer rawData )
    {
        listener.receivingRawData( rawData );
    }

    private void sendingPacket0( final PacketConnectionListener listener, final ByteBuffer packet )
    {
        listener.sendingPacket( packet );
    }
    
    private void receivingPacket0( final PacketConnectionListener listener, final ByteBuffer packet )
    {
        listener.receivingPacket( packet );
    }
    
    private void receivingInvalidData0( final PacketConnectionListener listener, final ByteBuffer receiverBuffer )
    {
        listener.receivingInvalidData( receiverBuffer );
    }
    
    /**
     * Turns an IPacketListener into a connection listener: only receivingPacket is forwarded, to
     * onReceive, while the other three events hit the empty bodies inherited from
     * PacketConnectionListener.
     */
    private static class PacketListenerAdapter extends PacketConnectionListener
    {
        private final IPacketListener m_delegate;

        PacketListenerAdapter( final IPacketListener delegate )
        {
            m_delegate = delegate;
        }

        @Override
        public void receivingPacket( final ByteBuffer packet )
        {
            m_delegate.onReceive( packet );
        }
    
        IPacketListener getDelegate()
        {
            return m_delegate;
        }
    }

    /**
     * Forwards only sendingPacket, to onSend; every other event stays a no-op.
     */
    private static class PacketSendListenerAdapter extends PacketConnectionListener
    {
        private final IPacketSendListener m_delegate;
    
        PacketSendListenerAdapter( final IPacketSendListener delegate )
        {
            m_delegate = delegate;
        }
    
        @Override
        public void sendingPacket( final ByteBuffer packet )
        {
            m_delegate.onSend( packet );
        }
    
        IPacketSendListener getDelegate()
        {
            return m_delegate;
        }
    }
    
    /**
     * Forwards only receivingRawData to onReceive, so raw data and decoded packets reach different
     * interfaces even though both callbacks are named onReceive.
     */
    private static class RawReceiveListenerAdapter extends PacketConnectionListener
    {
        private final IRawReceiveListener m_delegate;
    
        RawReceiveListenerAdapter( final IRawReceiveListener delegate )
        {
            m_delegate = delegate;
        }
    
        @Override
        public void receivingRawData( final ByteBuffer rawData )
        {
            m_delegate.onReceive( rawData );          
        }
    
        IRawReceiveListener getDelegate()
        {
            return m_delegate;
        }
    } 
}
