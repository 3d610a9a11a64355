package de.galrivio.sopasplugin;

import de.galrivio.sopas.communication.cola.CRC16;

/**
 * Static helpers of the SOPAS plug-in: hex strings for the log and the CRC16 of a dataset record.
 */
final class Util {

    private Util() {
    }

    /**
     * Uppercase hex without separators.
     */
    static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(String.format("%02X", value));
        }
        return sb.toString();
    }

    /**
     * The CRC16 of the SOPAS library (CCITT polynomial 0x1021, start value 0xFFFF), high byte first.
     */
    static byte[] calculate(byte[] data) {
        return CRC16.calcCRC16(data);
    }
}
