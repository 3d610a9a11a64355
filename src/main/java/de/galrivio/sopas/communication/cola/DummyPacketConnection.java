package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Sample implementation of {@link IPacketConnection}. Still no packets are
 * send to or received from anywhere.
 */
public class DummyPacketConnection extends DummyConnectionBase implements
        IPacketConnection {

	private final ArrayList<ByteBuffer> m_txPackets;
	private final PacketConnectionListenerSupport m_listenerSupport;

	/**
	 * Creates a new instance.
	 */
	public DummyPacketConnection() {
		this.m_txPackets = new ArrayList<ByteBuffer>();
		this.m_listenerSupport = new PacketConnectionListenerSupport();
	}


	/**
	 * {@inheritDoc}
	 */
	public void addPacketConnectionListener(PacketConnectionListener listener) {
		m_listenerSupport.addListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void removePacketConnectionListener(PacketConnectionListener listener) {
		m_listenerSupport.removeListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void addPacketListener(IPacketListener listener) {
		m_listenerSupport.addPacketListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void addPacketSendListener(IPacketSendListener listener) {
		m_listenerSupport.addPacketSendListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void addRawReceiveListener(IRawReceiveListener listener) {
		m_listenerSupport.addRawReceiveListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void removePacketListener(IPacketListener listener) {
		m_listenerSupport.removePacketListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void removePacketSendListener(IPacketSendListener listener) {
		m_listenerSupport.removePacketSendListener(listener);
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void removeRawReceiveListener(IRawReceiveListener listener) {
		m_listenerSupport.removeRawReceiveListener(listener);
	}


	/**
	 * {@inheritDoc}
	 */
	public void sendPacket(ByteBuffer packet) throws IOException {
		m_txPackets.add(packet);
		m_listenerSupport.sendingPacket(packet);
	}
	
	
	/**
	 * Call to receive a packet. It calls 
	 * {@link PacketConnectionListenerSupport#receivingPacket(ByteBuffer)}.
	 * 
	 * @param packet to receive.
	 */
	public void receivePacket(ByteBuffer packet) {
		m_listenerSupport.receivingPacket(packet);
	}
	
	
	/**
	 * Get the listener support.
	 * 
	 * @return listener support; never null.
	 */
	public PacketConnectionListenerSupport getPacketListenerSupport() {
		return m_listenerSupport;
	}
	
	
	/**
	 * Count tx'ed packets.
	 * 
	 * @return number of packets that have been send to this connection.
	 */
	public int countTxPackets() {
		return m_txPackets.size();
	}
	
	
	/**
	 * Get packet that has been send at given position.
	 * 
	 * @param idx to get packet for; must not be greater than or equal to 
	 *        {@link #countTxPackets()}.
	 * @return packet.
	 */
	public ByteBuffer getTxPacketAt(int idx) {
		return m_txPackets.get(idx);
	}
	
	
	/**
	 * Reset the dummy connection.
	 */
	public void reset() {
		m_txPackets.clear();
	}


	/**
	 * @return the listenerSupport
	 */
	public PacketConnectionListenerSupport getListenerSupport() {
		return m_listenerSupport;
	}
}
