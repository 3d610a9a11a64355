package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.util.Random;

/**
 * Packet connection wrapper which handles fragmented binary large objects
 * (blobs) of various size. The fragment format is:
 * 
 * 2 bytes blob id (binary random value), 2 bytes fragment number, 2 bytes
 * data length, flag byte (bit 0 set to 1 = last fragment), x bytes fragment
 * data, 1 byte checksum of the fragment data.
 * 
 */
final class FragmentedBlobConnection implements IPacketConnection {
    
    /** global recycle bin for reusable items of this class */
    private static final RecycleBin RECYCLER = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    
    /** size of the blob id field */
    private static final int PCKNR_SIZE = 2;
    
    private static final int FRGNR_SIZE = 2;
    
    private static final int LEN_SIZE = 2;
    private static final byte FIN_FLAG = 0x01;
    
    private final Random                               m_random;
    private final IPacketConnection                    m_packetConnection;
    private final int                                  m_iTUSize;
    private final ErrorListenerSupport                 m_errorListenerSupport;
    private final PacketConnectionListenerSupport      m_packetConnectionListenerSupport;
    private final IErrorListener                       m_errorListener;
    private final PacketListener                       m_packetListener;
    
    private final ByteBuffer                           m_receiveBuffer;
    
    /** helper; to be used within #receiveFragment() method only */
    private final ByteBuffer                           m_pckNrs;
    private final ByteBuffer                           m_frgNr;
    private final ByteBuffer                           m_len;
    
    /** if -1 no fragment transmitted yet; incremented for each received fragment */
    private int                                        m_fragmentCounter;
    private int                                        m_blobID;
    private int                                        m_lastThrownBlobID = -1;
    
    FragmentedBlobConnection(IPacketConnection connection, ConnectInfo info) {
        this.m_random = new Random();
        Assert.evalAssertion(connection != null);
        this.m_packetConnection = connection;
        
        Assert.evalAssertion(info != null);
        Assert.evalAssertion(info.containsKey("FRAGMENT_SIZE"));
        this.m_iTUSize = Integer.parseInt((String) info.get("FRAGMENT_SIZE"));
        
        this.m_errorListenerSupport = new ErrorListenerSupport();
        this.m_packetConnectionListenerSupport = new PacketConnectionListenerSupport();
        this.m_errorListener = new ErrorListener();
        this.m_packetListener = new PacketListener();
        this.m_receiveBuffer = new ByteBuffer();
        reset();
        // share buffers for storing part of a fragment to reassemble the data;
        // they will be emptied every time they are used
        this.m_pckNrs = new ByteBuffer(PCKNR_SIZE);
        this.m_frgNr = new ByteBuffer(FRGNR_SIZE);
        this.m_len = new ByteBuffer(LEN_SIZE);
    }
    
    private void reset() {
        this.m_receiveBuffer.reset();
        this.m_fragmentCounter = -1;
        this.m_blobID = -1;
    }
    
    /**
     * Parses a received fragment. A fragment of a different blob than the
     * current one discards the data collected so far and starts a new blob.
     * Fragment data of blobs not previously thrown is reassembled.
     * 
     * @param packet
     */
    private void receiveFragment(ByteBuffer packet) {
        final int headerSize = PCKNR_SIZE + FRGNR_SIZE + LEN_SIZE + 1; // +1 = flag byte
        if (packet.getSize() < headerSize) {
            // incomplete fragment header
            return;
        }
        /**
         * Byte 6 of the fragment contains bit 0 (LENFLAG), which indicates the
         * last fragment of the data packet from process data (bit = 1).
         */
        final byte flagByte = packet.getByteAt(6);
        
        this.m_pckNrs.reset();
        this.m_pckNrs.append(packet, 0, PCKNR_SIZE);
        this.m_frgNr.reset();
        this.m_frgNr.append(packet, PCKNR_SIZE, FRGNR_SIZE);
        this.m_len.reset();
        this.m_len.append(packet, PCKNR_SIZE + FRGNR_SIZE, LEN_SIZE);
        ByteBuffer buff = (ByteBuffer) RECYCLER.getObject(this.m_len.getSize());
        int frgLen = ByteArrayUtil.arrayToInt(buff.append(this.m_len), 0, LEN_SIZE);
        RECYCLER.putObject(buff);
        if (frgLen < 0 || frgLen > packet.getSize() - headerSize - 1) { // -1 = checksum byte
            // fragment data length exceeds the received packet
            return;
        }
        
        ByteBuffer data = (ByteBuffer) RECYCLER.getObject(frgLen);
        data.append(packet, PCKNR_SIZE + FRGNR_SIZE + LEN_SIZE + 1, frgLen); // +1 = flag
        // byte
        
        if (data.getChecksum() != packet.getByteAt(headerSize + frgLen)) {
            // checksum of the fragment data does not match
            RECYCLER.putObject(data);
            return;
        }
        
        int pckNr = getPckNr(this.m_pckNrs);
        if (this.m_blobID != -1 && this.m_blobID != pckNr) {
            reset();
            this.m_blobID = pckNr;
            // re-check because we reset this.m_blobID previously
            if (this.m_lastThrownBlobID != pckNr) {
                reassemble(getFrgNr(this.m_frgNr), isFin(flagByte), data);
            }
        } else if (this.m_blobID == -1 && this.m_fragmentCounter == -1) {
            /*
             * thats the first received fragment ever for new blob
             */
            this.m_blobID = pckNr;
            if (this.m_lastThrownBlobID != pckNr) {
                reassemble(getFrgNr(this.m_frgNr), isFin(flagByte), data);
            }
        } else if (this.m_blobID != -1 && this.m_blobID == pckNr) {
            /*
             * we are in a sequence of fragments for the current blob
             */
            if (this.m_lastThrownBlobID != this.m_blobID) {
                reassemble(getFrgNr(this.m_frgNr), isFin(flagByte), data);
            }
        } else {
            Assert.evalAssertion(false);
        }
        RECYCLER.putObject(data);
    }
    
    /**
     * <ul>
     * <li>Is fragment number equal to this.m_fragmentCounter + 1? <br />
     * yes -> go; no -> fill in dummy fragments </li>
     * <li>Add received packet to this.m_receiveBuffer</li>
     * <li>Update this.m_fragmentCounter</li>
     * <li>Is FinFlag set? <br />
     * yes -> deliver blob and reset the receive state.</li>
     * </ul>
     * 
     * @param fragmentNumber received fragment number to reassemble data array
     * @param finFlag
     * @param data fragment data to be reassembled
     */
    private void reassemble(int fragmentNumber, boolean finFlag, ByteBuffer data) {
        if (fragmentNumber <= this.m_fragmentCounter) {
            // duplicate or outdated fragment
            return;
        }
        if (fragmentNumber != this.m_fragmentCounter + 1) {
            // add dummy fragments
            int frgNumDiff = fragmentNumber - this.m_fragmentCounter - 1;
            
            for (int i = 0; i < frgNumDiff; i++) {
                for (int j = 0; j < this.m_iTUSize; j++) {
                    this.m_receiveBuffer.append((byte) -1);
                }
            }
            // add newest fragment to be added after dummy fragments
            this.m_receiveBuffer.append(data);
            this.m_fragmentCounter = fragmentNumber;
            if (finFlag) {
                this.m_packetConnectionListenerSupport.receivingPacket(this.m_receiveBuffer);
                reset();
            }
        } else {
            this.m_receiveBuffer.append(data);
            this.m_fragmentCounter += 1;
            if (finFlag) {
                this.m_packetConnectionListenerSupport.receivingPacket(this.m_receiveBuffer);
                reset();
            }
        }
    }

    /**
     * Check if last fragment flag is set.
     * 
     * @param finFlag byte flag containing fin flag to be checked
     * @return <code>true</code> if last fragment flag is set
     */
    private boolean isFin(byte finFlag) {
        return (finFlag & FIN_FLAG) == FIN_FLAG;
    }
    
    /**
     * Convert a blob number from byte array into integer.
     * 
     * @param pckNrs as byte array
     * @return packet number as integer
     */
    private int getPckNr(ByteBuffer pckNrs) {
        return ByteArrayUtil.arrayToInt(pckNrs, 0, PCKNR_SIZE);
    }

    /**
     * Convert a fragment number from byte array into integer.
     * 
     * @param fragmentNr as byte array
     * @return fragment number as integer
     */
    private int getFrgNr(ByteBuffer fragmentNr) {
        return ByteArrayUtil.arrayToInt(fragmentNr, 0, FRGNR_SIZE);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addPacketConnectionListener(PacketConnectionListener listener) {
        this.m_packetConnectionListenerSupport.addListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removePacketConnectionListener(PacketConnectionListener listener) {
        this.m_packetConnectionListenerSupport.removeListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addPacketListener(IPacketListener listener) {
        this.m_packetConnectionListenerSupport.addPacketListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addPacketSendListener(IPacketSendListener listener) {
        this.m_packetConnectionListenerSupport.addPacketSendListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void addRawReceiveListener(IRawReceiveListener listener) {
        this.m_packetConnectionListenerSupport.addRawReceiveListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removePacketListener(IPacketListener listener) {
        this.m_packetConnectionListenerSupport.removePacketListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removePacketSendListener(IPacketSendListener listener) {
        this.m_packetConnectionListenerSupport.removePacketSendListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeRawReceiveListener(IRawReceiveListener listener) {
        this.m_packetConnectionListenerSupport.removeRawReceiveListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void sendPacket(ByteBuffer packet) throws IOException {
        byte[] blobID = new byte[PCKNR_SIZE];
        /* Initialize random blob identification number. */
        this.m_random.nextBytes(blobID);
        /*
         * Split the message into fragments of at most the TU max byte size.
         */
        int fragmentCounter = 0, bytesWritten = 0;
        // create new fragments and send these
        while (bytesWritten < packet.getSize()) {
            ByteBuffer fragment = new ByteBuffer();
            ByteBuffer fragmentData = new ByteBuffer();
            // fragment data array
            fragmentData.append(packet, bytesWritten, Math.min(this.m_iTUSize, packet.getSize()
                - bytesWritten));

            // create fragments and send
            fragment.append(blobID); // blob ID, same for all fragments)
            fragment.append(ByteArrayUtil.longToArray(fragmentCounter, FRGNR_SIZE)); // fragment
            // number
            fragment.append(ByteArrayUtil.longToArray(fragmentData.getSize(), LEN_SIZE)); // fragment
            // size
            // add fin flag if transmitting last fragment
            fragment.append(this.m_iTUSize + bytesWritten >= packet.getSize() ? FIN_FLAG
                : (byte) 0x0);
            fragment.append(fragmentData); // data
            fragment.append(fragmentData.getChecksum()); // checksum

            this.m_packetConnection.sendPacket(fragment);
            bytesWritten += this.m_iTUSize;
            ++fragmentCounter;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void addErrorListener(IErrorListener listener) {
        this.m_errorListenerSupport.addListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeErrorListener(IErrorListener listener) {
        this.m_errorListenerSupport.removeListener(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void connect() throws IOException {
        this.m_packetConnection.addPacketConnectionListener(this.m_packetListener);
        this.m_packetConnection.addErrorListener(this.m_errorListener);
        this.m_packetConnection.connect();
    }
    
    /**
     * {@inheritDoc}
     */
    public void disconnect() throws IOException {
        this.m_packetConnection.disconnect();
        this.m_packetConnection.removePacketConnectionListener(this.m_packetListener);
        this.m_packetConnection.removeErrorListener(this.m_errorListener);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isConnected() {
        return this.m_packetConnection.isConnected();
    }
    
    // ***************************** inner classes
    // ****************************
    // *************************************************************************
    
    /**
     * Sample packet listener implementation.
     */
    private final class PacketListener extends PacketConnectionListener {
        
        /**
         * Creates a new instance.
         */
        PacketListener() {
            // just an empty dummy
        }
        
        /**
         * {@inheritDoc}
         */
        public void receivingPacket(ByteBuffer packet) {
            FragmentedBlobConnection.this.m_packetConnectionListenerSupport.receivingRawData(packet);
            receiveFragment(packet);
        }
    }
    
    /**
     * Sample error listener implementation.
     */
    private class ErrorListener implements IErrorListener {
        
        /**
         * Creates a new instance.
         */
        ErrorListener() {
            // just an empty dummy
        }
        
        /**
         * {@inheritDoc}
         */
        public void onError(String what, Throwable error) {
            FragmentedBlobConnection.this.m_errorListenerSupport.onError(what, error);
        }
    }
}
