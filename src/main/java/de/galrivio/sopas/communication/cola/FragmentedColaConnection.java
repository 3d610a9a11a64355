package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Random;

/**
 * Packet connection wrapper which fragments any packet into multiple
 * fragmented packets when sending and reassembles received fragments into
 * packets. <p />
 * 
 * A fragment consits of  a header (5 bytes) and a payload (min. 1 byte).
 * 
 *     byte 0      protocol version / reserved
 *     byte 1..2   Tele-ID   short
 *     byte 3..4   Fragment-ID (15 bits); bit 7 of byte 3 = finish bit
 *     byte 5..n   fragmented data
 * 
 * 
 */
final class FragmentedColaConnection extends PacketConnectionBase {

	private static final int HEADER_LENGTH = 5;
	private static final int FINISH_BIT_MASK = 0x80;
	/** Bits {@link #PROTVER_RESERVED} should be initialized with */
	private static final byte CPROTVER_RESERVED = (byte)0x10;
	/** The initial PROTVER_RESERVED */
	private static final byte[] PROTVER_RESERVED = new byte[] {
	    CPROTVER_RESERVED	
	};

	static final int DEFAULT_FRAGMENT_LENGTH = 1450;

	private static final Random RANDOM = new Random();
	
    private final IPacketConnection m_delegate;
	private final DelegateListener m_delegateListener = new DelegateListener();
    private short m_txTeleID;
    private final int m_txFragmentLength;

	/**
     * Create new instance as wrapper around given delegate connection.
     * 
     * @param delegate to wrap packets for; never null.
     * @param teleID to start send packets with.
     * @param fragmentLength max. length of each fragment; must be at least 6
     *        bytes (= 5 header bytes + 1 payload byte).
     */
    FragmentedColaConnection(IPacketConnection delegate, int fragmentLength,
            short teleID) {
        if (fragmentLength <= HEADER_LENGTH) {
            throw new IllegalArgumentException(
                    "Fragment size must be at least 6bytes.");
        }
        m_delegate = delegate;
        m_txFragmentLength = fragmentLength;
        m_txTeleID = teleID;
    }

    /**
     * Create new instance as wrapper around given delegate connection. Start
     * Tele-ID is set to a random value and maximum fragment length is set to
     * {@link #DEFAULT_FRAGMENT_LENGTH}.
     * 
     * @param delegate to wrap packets for; never null.
     */
    FragmentedColaConnection(IPacketConnection delegate) {
        this(delegate, DEFAULT_FRAGMENT_LENGTH, (short) RANDOM.nextInt());
    }

    /**
     * Create new instance as wrapper around given delegate connection. Start
     * Tele-ID is set to a random value.
     * 
     * @param delegate to wrap packets for; never null.
     * @param fragmentLength max. length of each fragment; must be at least 6
     *        bytes (= 5 header bytes + 1 payload byte).
     */
    FragmentedColaConnection(IPacketConnection delegate, int fragmentLength) {
        this(delegate, fragmentLength, (short) RANDOM.nextInt());
    }

    /**
     * {@inheritDoc}
     */
	public void connect() throws IOException {
		this.m_delegate.connect();
		this.m_delegate.addPacketConnectionListener(m_delegateListener);
		this.m_delegate.addErrorListener(m_delegateListener);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void disconnect() throws IOException {
		this.m_delegate.removeErrorListener(m_delegateListener);
		this.m_delegate.removePacketConnectionListener(m_delegateListener);
		this.m_delegate.disconnect();
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isConnected() {
		return this.m_delegate.isConnected();
	}
	

	/**
	 * {@inheritDoc}
	 */
	public void sendPacket(ByteBuffer packet) throws IOException {
		// fragmented length is reduced by header lenght
		final int txLength = m_txFragmentLength  - HEADER_LENGTH;
		
		// iterate and create multiple fragments
		for (int fragmentID = 0, index = 0; index < packet.getSize(); fragmentID++, index += txLength) {
			final byte finFlag;
			if (index + txLength >= packet.getSize()) {
				// last fragment
				finFlag = (byte) FINISH_BIT_MASK;
			} else {
				// more fragments are required to send payload data
				finFlag = (byte) 0x0;
			}
			
	        // create fragments and send
			final ByteBuffer result = new ByteBuffer();
	        result.append(PROTVER_RESERVED); // Flags
	        result.append((byte)(m_txTeleID >> 8)); // TeleID
	        result.append((byte)m_txTeleID);
	        result.append((byte)((fragmentID >> 8) & 0x7F | finFlag)); // Fragment
	        result.append((byte)fragmentID);
	        result.append(packet, index, Math.min(txLength, packet.getSize() - index)); // payload
	        
	        // send packet
			m_delegate.sendPacket(result);
			getConnectionListenerSupport().sendingPacket(result);
		}	
		m_txTeleID++;
	}

	
	// *************************************************************************
	//	inner classes
	// *************************************************************************
	
	private final class DelegateListener
			extends PacketConnectionListener 
            implements IErrorListener {
		
		private final ByteBuffer m_rxData;
		private short m_rxTeleID;
		private short m_rxFragmentID;

		
		DelegateListener() {
			m_rxData = new ByteBuffer();
			reset();
		}
		
		
		@Override
		public void receivingRawData(ByteBuffer data) {
			getConnectionListenerSupport().receivingRawData(data);
		}
		

		@Override
		public void receivingPacket(ByteBuffer packet) {
			if (packet.getSize() <= HEADER_LENGTH) {
				// no payload data included
				return;
			}
			final short teleID = (short)(((packet.getByteAt(1) & 0xFF) << 8) | (packet.getByteAt(2) & 0xFF));
			final short fragmentID = (short)(((packet.getByteAt(3) & 0x7F) << 8) | (packet.getByteAt(4) & 0xFF));
			if (teleID != m_rxTeleID) {
				// new tele id initially check if received fragment is initial fragment
				if (fragmentID == 0) { // then reset this blob
					reset();
					m_rxTeleID = teleID;
					receiveFragment(packet, fragmentID);
				} else {
					// ignore this fragment
				}
			} else {
				if (fragmentID == m_rxFragmentID + 1) {
					// expected next fragment ==> receive it
					receiveFragment(packet, fragmentID);
				} else {
					// ignore this fragment
				}
			}

		}

		
		/**
		 * @param packet
		 * @param fragmentID
		 */
		private void receiveFragment(ByteBuffer packet, short fragmentID) {
			final boolean finFlag = (packet.getByteAt(3) & FINISH_BIT_MASK) == FINISH_BIT_MASK;
			m_rxFragmentID = fragmentID;
			m_rxData.append(packet, HEADER_LENGTH, packet.getSize() - HEADER_LENGTH);
			if (finFlag) {
				getConnectionListenerSupport().receivingPacket(m_rxData);
				reset();
			}
		}
		
		
		/**
		 * Reset this listener.
		 */
		private void reset() {
			m_rxData.reset();
			m_rxTeleID = -1;
			m_rxFragmentID = -1;
		}
		
		
		public void onError(String source, Throwable error) {
			getErrorListenerSupport().onError(source, error);
		}
	}
}
