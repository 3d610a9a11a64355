/*
 * Cuts Cola A packets out of the receive ring buffer that the ColaFilterInputStream base class
 * hands to findNextPacket. A packet starts at an STX byte and ends at an ETX byte. The scan reads
 * the buffer in fixed-size chunks through a recycled ByteBuffer and remembers the latest STX and
 * ETX positions. It stops once an STX is followed by an ETX. Bytes ahead of that STX are dropped,
 * and the whole buffer is dropped when it holds no STX. At most one packet is copied into aPacket
 * per call.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CoLaAFilterInputStream extends ColaFilterInputStream {

    /**
     * Chunk size for the scan: the ring buffer is peeked this many bytes at a time into one local
     * array, not byte by byte.
     */
    private static final int PORTION = 256;
    private static final Logger LOG = Logger.getLogger(CoLaAFilterInputStream.class.getName());
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    /**
     * Cap passed to the base class by the public constructor: the Cola B framing length plus
     * 262144 bytes.
     */
    static final int DEFAULT_MAX_FRAME_SIZE = CoLaUtil.COLA_B_FRAMING_LENGTH + 262144;

    public CoLaAFilterInputStream(InputStream aIn, PacketConnectionListener aPacketListener, IRxStateListener aRxStateListener,
            ITimeoutObserver aTimeoutObserver, int aFragmentationTimeout) {
        this(aIn, aPacketListener, aRxStateListener, aTimeoutObserver, aFragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
    }

    CoLaAFilterInputStream(InputStream aIn, PacketConnectionListener aPacketListener, IRxStateListener aRxStateListener,
            ITimeoutObserver aTimeoutObserver, int aFragmentationTimeout, int aMaxFrameSize) {
        super(aIn, aPacketListener, aRxStateListener, aTimeoutObserver, aFragmentationTimeout, aMaxFrameSize);
    }

    /**
     * scanning for STX and ETX to calculate the next packet
     */
    @Override
    protected void findNextPacket(IByteRingBuffer aRingBuffer, ByteBuffer aPacket) {
        final int size = aRingBuffer.getSize();
        final byte[] bytes = new byte[PORTION];
        // Both hold the latest position seen, with -1 meaning none yet. A later STX replaces an
        // earlier one, so in STX a STX b ETX the packet starts at the second STX.
        int stx = -1;
        int etx = -1;
        for (int pos = 0; pos < size; pos++) {
            // The array is refilled whenever the position crosses a chunk boundary. For a 300-byte
            // buffer this loads bytes 0..255 first, then the remaining 44 at position 256.
            final int off = pos % PORTION;
            if (0 == off) {
                final ByteBuffer buffer = (ByteBuffer) RECYCLE_BIN.getObject();
                try {
                    final int len = Math.min(PORTION, size-pos);
                    aRingBuffer.peek(buffer, pos, len);
                    buffer.copyInto(bytes, 0, 0, len);
                } finally {
                    RECYCLE_BIN.putObject(buffer);
                }
            }
            switch (bytes[off]) {
            case CoLaUtil.BYTE_STX:
                stx = pos;
                break;
            case CoLaUtil.BYTE_ETX:
                etx = pos;
                break;
            default:
                break;
            }
            // An ETX seen before any STX does not stop the scan. Only an ETX after the current STX
            // does.
            if (-1 != stx && -1 != etx && stx < etx) {
                break;
            }
        }
        if (-1 == stx) {
            // trash everything in the circular buffer
            dropInvalidData(aRingBuffer, size);
        } else {
            if (stx > 0) {
                // perhaps some invalid data is in the circular buffer?
                dropInvalidData(aRingBuffer, stx);
            }
            // When no ETX follows the STX, nothing is extracted and the bytes from the STX onward
            // stay buffered until more data arrives.
            if (stx < etx) {
                // extract a complete packet
                final int len = (etx - stx) + 1;
                aRingBuffer.peek(aPacket, 0, len);
                aRingBuffer.deallocate(len);
                if (LOG.isLoggable(Level.FINER)) {
                    LOG.log(Level.FINER, "Found packet: " + aPacket);
                }
            }
        }
    }
}
