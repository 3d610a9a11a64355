package de.galrivio.hiperface.types;

import java.nio.charset.Charset;

/**
 * Container class for the firmware and serial data received from the slave.
 */
public class FirmwareAndSerial {

    private final String m_serialNumber;
    private final String m_firmwareVersion;
    private final String m_firmwareDate;


    /**
     * Initializes the instance by parsing the given byte array.
     *
     * @param userData
     *      the raw user data from the program.
     * @param charset
     *      the charset used to parse the data
     */
    public FirmwareAndSerial(final byte[] userData, final Charset charset) {
        // Layout: the first 9 bytes are the serial number, the last 8 are the date, and the
        // version lies between them. For example, 25 bytes gives a version at bytes 9 to 16.
        // Arrays shorter than 17 bytes throw IndexOutOfBoundsException.
        m_serialNumber = new String(userData, 0, 9, charset).trim();
        m_firmwareVersion = new String(userData, 9, userData.length-17, charset).trim();
        m_firmwareDate = new String(userData, userData.length-8, 8, charset).trim();
    }


    /**
     * Returns the serial number of the encoder.
     *
     * @return the serial number
     */
    public String getSerialNumber() {
        return m_serialNumber;
    }


    /**
     * Returns the firmware version.
     *
     * @return the firmware version string
     */
    public String getFirmwareVersion() {
        return m_firmwareVersion;
    }


    /**
     * Returns the firmware date.
     *
     * @return the firmware date string
     */
    public String getFirmwareDate() {
        return m_firmwareDate;
    }
}
