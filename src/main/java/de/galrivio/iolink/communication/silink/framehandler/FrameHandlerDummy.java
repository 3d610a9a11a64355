/*
 * Simulates a device without a driver, answering SPDU requests from a static map keyed by index
 * and subindex. A write stores its payload, prefixed by the array length, under its key. A read
 * returns the stored array itself after rewriting its header, sometimes scrambles fields at random
 * for certain keys, and puts an XOR checksum in the last byte. The map and its arrays are static,
 * so all instances share and change the same data.
 */
package de.galrivio.iolink.communication.silink.framehandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * FrameHandler dummy.
 * <p>
 * For debugging of frontend applications only.
 * <p>
 * 
 */
final class FrameHandlerDummy extends AbstractFrameHandler {

    /** SPDU return values. */
    private final static byte SPDU_READ_OK = (byte) 0xD0;
    /** SPDU return values. */
    private final static byte SPDU_READ_FAILED = (byte) 0xC0;
    /** SPDU return values. */
    private final static byte SPDU_WRITE_OK = (byte) 0x50;

    /** SPDU Request protocol variants. */
    private final static int SPDU_WRITE_SUBINDEX16 = 0x30;

    /**
     * Drives the random fault injection in transferSlaveSPDU; one instance is shared by all
     * handlers.
     */
    private final static Random RANDOM = new Random();

    /**
     * Keys come from idFromIndex. Reads hand out these arrays themselves, so their contents change
     * from call to call.
     */
    private final static Map<Integer, byte[]> DUMMY_RESPONSES;

    /**
     * Two-byte reply returned unchanged for every write; its header is SPDU_WRITE_OK with 0x02 in
     * the low nibble.
     */
    private final static byte[] SPDU_RESPONSE_WRITE_OK;

    private final static byte[] SPDU_RESPONSE_READ_FAILED;

    /** Calculate XOR checksum of SPDU. */
    private static void createSPDUChecksum(byte[] spduResponse) {
        // checksum
        spduResponse[spduResponse.length - 1] = 0;
        // The last byte becomes the XOR of all bytes before it, e.g. {0xD3, 0x01, ?} gets 0xD3 ^
        // 0x01 = 0xD2.
        for (int i = 0; i < spduResponse.length - 1; ++i) {
            spduResponse[spduResponse.length - 1] ^= spduResponse[i];
        }
    }

    static {

        DUMMY_RESPONSES = new HashMap<Integer, byte[]>();

        SPDU_RESPONSE_WRITE_OK = new byte[] { (byte) (SPDU_WRITE_OK | 0x02), (byte) 0xFF };

        SPDU_RESPONSE_READ_FAILED = new byte[] {};

        DUMMY_RESPONSES.put(idFromIndex(16383, 0), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1702, 2), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1702, 3), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1703, 1), new byte[] {}); // Data Storage
                                                                  // parameter

        DUMMY_RESPONSES.put(idFromIndex(1705, 3), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1706, 2), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1711, 1), new byte[] {}); // device info

        DUMMY_RESPONSES.put(idFromIndex(1711, 2), new byte[] {}); // device info

        DUMMY_RESPONSES.put(idFromIndex(1710, 1), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1710, 2), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1704, 3), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1720, 1), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1720, 2), new byte[] {});

        DUMMY_RESPONSES.put(idFromIndex(1720, 4), new byte[] {});

        final byte[] response;
        // 39-byte entry whose second byte, 0x27, equals its length; the rest stays zero until
        // written or scrambled.
        response = new byte[39];
        response[0] = 0x01;
        response[1] = 0x27;
        DUMMY_RESPONSES.put(idFromIndex(1714, 1), response);

    }

    private static Integer idFromIndex(final int index, final int subIndex) {
        // Packs the index above an 8-bit subindex, e.g. (1714, 1) gives 1714 * 256 + 1 = 438785. A
        // subindex above 255 would overlap the index bits.
        return new Integer((index << 8) | subIndex);
    }

    /**
     * constructor, no driver required
     */
    public FrameHandlerDummy() {
        // The factory uses this handler when it is given no driver, so the parent receives null.
        super(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte[] transferSlaveSPDU(byte[] spduRequest) throws FrameHandlerException {

        byte[] spduResponse;

        // The high nibble selects the variant. Only SPDU_WRITE_SUBINDEX16 is handled as a write,
        // and any other value as a read.
        int requestProtocolVariant = spduRequest[0] & 0xF0;

        // if the spdu is only a one byte sub index
        int subIndexBytePos = ((spduRequest[0] & 0x0F) == 0x01) ? 2 : 1;

        // determine index and sub index
        final int index = (spduRequest[subIndexBytePos] << 8 | spduRequest[subIndexBytePos + 1] & 0xff);
        // Example: for request {0x30, 0x06, 0xB2, 0x01, ...} the low nibble is 0, so the fields
        // start at byte 1, giving index 0x06B2 = 1714 and subindex 1. A low nibble of 1 shifts
        // both one byte to the right.
        final int subIndex = spduRequest[subIndexBytePos + 2] & 0xff;

        // handle write request
        if (requestProtocolVariant == SPDU_WRITE_SUBINDEX16) {

            // This key keeps its array and only clears bytes 1 to 4 instead of storing the
            // payload.
            if ((index == 1703 && subIndex == 1)) {

                // special handling of data storage

                byte[] dataStorage = DUMMY_RESPONSES.get(idFromIndex(index, subIndex));
                dataStorage[1] = dataStorage[2] = dataStorage[3] = dataStorage[4] = 0x00;
            } else {

                // The payload is request bytes 4 onward, placed from index 1, e.g. a 6-byte
                // request stores [3, r4, r5]. A later read overwrites the last slot with the
                // checksum.
                spduResponse = new byte[spduRequest.length - 3];

                System.arraycopy(spduRequest, 4, spduResponse, 1, spduRequest.length - 4);

                spduResponse[0] = (byte) spduResponse.length;

                DUMMY_RESPONSES.put(idFromIndex(index, subIndex), spduResponse);

            }
            // Writes return before the checksum step and share the constant reply.
            spduResponse = SPDU_RESPONSE_WRITE_OK;

            return spduResponse;
        }

        // else read the value from the dummy response set
        spduResponse = DUMMY_RESPONSES.get(idFromIndex(index, subIndex));

        // Unknown keys get the empty SPDU_RESPONSE_READ_FAILED array.
        if (spduResponse == null) {

            spduResponse = SPDU_RESPONSE_READ_FAILED;

        } else {

            // test ADC error
            if (RANDOM.nextBoolean()) {

                // Each fault block makes its own draw: nextBoolean fires for half the reads,
                // nextInt(100) == 1 for one in a hundred, and nextInt(100) < 10 for ten in a
                // hundred. The key checks then limit each block to one entry.
                if (index == 1711 && subIndex == 1) {
                    // nextInt(33) yields 0 to 32.
                    spduResponse[1] = (byte) RANDOM.nextInt(33);
                }

                if (index == 1711 && subIndex == 2) {
                    spduResponse[1] = (byte) RANDOM.nextInt(6);
                }
            }

            // test Protocol error
            if (RANDOM.nextBoolean()) {

                if (index == 1720 && subIndex == 1) {

                    // Four pairs, each a value 0..3 followed by a byte 0..255.
                    spduResponse[1] = (byte) RANDOM.nextInt(4);
                    spduResponse[2] = (byte) RANDOM.nextInt(256);
                    spduResponse[3] = (byte) RANDOM.nextInt(4);
                    spduResponse[4] = (byte) RANDOM.nextInt(256);
                    spduResponse[5] = (byte) RANDOM.nextInt(4);
                    spduResponse[6] = (byte) RANDOM.nextInt(256);
                    spduResponse[7] = (byte) RANDOM.nextInt(4);
                    spduResponse[8] = (byte) RANDOM.nextInt(256);
                }

            }

            // test read file failed
            if (RANDOM.nextInt(100) == 1) {

                if (index == 1703 && subIndex == 1) {
                    spduResponse[1] = 0x01;
                    spduResponse[2] = 0x24; // bad request
                    spduResponse[3] = (byte) 0xFF;
                    spduResponse[4] = 0x09; // bad file id
                }

            }

            // test wrong crc
            if (RANDOM.nextInt(100) < 10) {
                if (index == 1714 && subIndex == 1) {
                    // Bytes 0 and 1 and the last byte are left alone, and the checksum computed
                    // afterwards covers the random bytes.
                    for (int ii = 2; ii < spduResponse.length - 1; ii++) {
                        spduResponse[ii] = (byte) RANDOM.nextInt(256);
                    }

                }
            }

            // & binds tighter than |, so the header is 0xD0 plus the stored low nibble, e.g. a
            // stored length of 3 gives 0xD3. The stored array keeps this change.
            spduResponse[0] = (byte) (SPDU_READ_OK | 0x0F & spduResponse[0]);

        }

        // Runs on the very array that is returned, so the stored entry carries the fresh checksum.
        createSPDUChecksum(spduResponse);

        return spduResponse;
    }
}
