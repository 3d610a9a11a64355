/*
 * Finds Cola B telegrams in the receive ring buffer for the ColaFilterInputStream base class. Each
 * telegram is a fixed start field, a header carrying the payload length, the payload and one
 * checksum byte. Whenever the front of the buffer cannot start a valid frame, exactly one byte is
 * dropped and the check repeats. This way the scan resynchronises on the next start field. A frame
 * that is oversized, has an impossible length or has a wrong checksum is also discarded one byte
 * at a time. At most one telegram is copied into aPacket per call.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CoLaBFilterInputStream extends ColaFilterInputStream {

    private static final Logger LOG = Logger.getLogger(CoLaBFilterInputStream.class.getName());
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    /**
     * Cap passed to the base class by the public constructor: the framing length plus 1048576
     * bytes.
     */
    static final int DEFAULT_MAX_FRAME_SIZE = CoLaUtil.COLA_B_FRAMING_LENGTH + 1048576;

    public CoLaBFilterInputStream(InputStream aIn, PacketConnectionListener aPacketListener, IRxStateListener aRxStateListener,
            ITimeoutObserver aTimeoutObserver, int aFragmentationTimeout) {
        this(aIn, aPacketListener, aRxStateListener, aTimeoutObserver, aFragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
    }

    CoLaBFilterInputStream(InputStream aIn, PacketConnectionListener aPacketListener, IRxStateListener aRxStateListener,
            ITimeoutObserver aTimeoutObserver, int aFragmentationTimeout, int aMaxFrameSize) {
        super(aIn, aPacketListener, aRxStateListener, aTimeoutObserver, aFragmentationTimeout, aMaxFrameSize);
    }

    /**
     * Scan the ring buffer for a valid cola B telegram.
     */
    @Override
    protected void findNextPacket(IByteRingBuffer aRingBuffer, ByteBuffer aPacket) {
        // The loop needs at least a minimal frame's worth of bytes. Shorter leftovers stay
        // buffered for the next call.
        while (aRingBuffer.getSize() >= CoLaUtil.COLA_B_FRAMING_LENGTH) {
            if (startsWithValidHeader(aRingBuffer)) {
                final ByteBuffer header = (ByteBuffer) RECYCLE_BIN.getObject();
                final ByteBuffer payload = (ByteBuffer) RECYCLE_BIN.getObject();
                final ByteBuffer checksum = (ByteBuffer) RECYCLE_BIN.getObject();
                try {
                    aRingBuffer.peek(header, 0, CoLaUtil.COLA_B_TELEGRAM_HEADER.length);
                    // The payload size is read from the header bytes that follow the start field.
                    final int payloadSize = CoLaUtil.parseColaBUnsigned(header, CoLaUtil.START_FIELD.length,
                            CoLaUtil.COLA_B_TELEGRAM_HEADER.length - CoLaUtil.START_FIELD.length);
                    // Example: a payload size of 10 gives framing length plus 10. If fewer bytes
                    // are buffered, the last branch stops and waits for more data. A value below
                    // the framing length cannot describe a frame and is dropped like an oversized
                    // one.
                    final int expectedSize = CoLaUtil.COLA_B_FRAMING_LENGTH + payloadSize;
                    if (expectedSize > getMaxFrameSize()) {
                        // as soon as we know the size of the message, we can
                        // drop it if it is larger than we want to cope
                        // with.
                        dropInvalidData(aRingBuffer, 1);
                    } else if (expectedSize < CoLaUtil.COLA_B_FRAMING_LENGTH) {
                        // overflow happened
                        dropInvalidData(aRingBuffer, 1);
                    } else if (expectedSize <= aRingBuffer.getSize()) {
                        // the header is valid, so far. Try to complete the
                        // packet, otherwise the checksum is wrong.
                        aRingBuffer.peek(payload, CoLaUtil.COLA_B_TELEGRAM_HEADER.length, payloadSize);
                        // The checksum is the single byte right after the payload. Only the
                        // payload bytes take part in the comparison below.
                        aRingBuffer.peek(checksum, CoLaUtil.COLA_B_TELEGRAM_HEADER.length + payloadSize, 1);
                        if (checksum.getByteAt(0) == payload.getChecksum()) {
                            // Header, payload and checksum are appended in wire order, so aPacket
                            // holds the complete frame, framing included.
                            aPacket.append(header);
                            aPacket.append(payload);
                            aPacket.append(checksum);
                            // Exactly the bytes that make up this frame are released, so any
                            // following data stays for the next call.
                            aRingBuffer.deallocate(CoLaUtil.COLA_B_FRAMING_LENGTH + payloadSize);
                            if (LOG.isLoggable(Level.FINER)) {
                                LOG.log(Level.FINER, "Found packet: " + aPacket);
                            }
                            // Leaving after the first good frame keeps each call to at most one
                            // packet.
                            break;
                        } else {
                            // were out of luck; the checksums dont match
                            dropInvalidData(aRingBuffer, 1);
                        }
                    } else {
                        // there is still not enough data. We stop scanning
                        // blindly.
                        break;
                    }
                } finally {
                    // Runs on every path, including the break, so all three buffers go back to the
                    // bin.
                    RECYCLE_BIN.putObject(header);
                    RECYCLE_BIN.putObject(payload);
                    RECYCLE_BIN.putObject(checksum);
                }
            } else {
                // search forward to find the next valid header, byte by byte.
                dropInvalidData(aRingBuffer, 1);
            }
        }
    }

    /**
     * Compares the first START_FIELD bytes of the buffer with the expected start field. The
     * caller's loop guarantees enough bytes, and the assertion makes that precondition explicit.
     */
    private static boolean startsWithValidHeader(IByteRingBuffer aRingBuffer) {
        Assert.evalAssertion(aRingBuffer.getSize() >= CoLaUtil.START_FIELD.length);
        final ByteBuffer header = (ByteBuffer) RECYCLE_BIN.getObject();
        try {
            aRingBuffer.peek(header, 0, CoLaUtil.START_FIELD.length);
            for (int i = 0; i < CoLaUtil.START_FIELD.length; i++) {
                if (header.getByteAt(i) != CoLaUtil.START_FIELD[i]) {
                    return false;
                }
            }
            return true;
        } finally {
            RECYCLE_BIN.putObject(header);
        }
    }
}
