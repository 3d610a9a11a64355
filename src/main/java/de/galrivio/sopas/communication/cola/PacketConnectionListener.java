package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/*
 * Der Klient kann sich hiermit über verschiedene Ereignisse informieren lassen.
 */
public abstract class PacketConnectionListener
{
    /**
     * Every callback defaults to doing nothing, so subclasses override only the events they need.
     */
    public void receivingRawData( final ByteBuffer rawData )
    {
    }

    public void sendingPacket( final ByteBuffer cola2Packet )
    {
    }

    public void receivingPacket( final ByteBuffer cola2Packet )
    {
    }
    
    public void receivingInvalidData( final ByteBuffer receiverBuffer )
    {
    }
}
