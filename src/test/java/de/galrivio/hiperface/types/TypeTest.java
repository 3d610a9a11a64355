/*
 * Unit tests for decoding an encoder's type string and the user data from its EEPROM. The first
 * test shows that the family prefix selects which tables the remaining letters are read through:
 * "B3P" maps to different mechanical interfaces for DFS and AFM strings. It also shows that the
 * string's length counts. The second test splits one ASCII user-data record into serial number,
 * firmware version and firmware date.
 */
package de.galrivio.hiperface.types;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Decoding of the type string and the user data an encoder keeps in its EEPROM: each family reads the same
 * letters through its own tables.
 */
public class TypeTest {

    @Test
    public void decodesTypeStringsByFamily() {
        final Type dfs = new Type("DFS60I-B3PAC0000");
        assertEquals(EncoderType.DFS60I, dfs.getEncoder());
        assertEquals(MechanicalInterface.SERVO_MOUNT_6MM_SOLID_W_FLAT, dfs.getMechanicalInterface());
        assertEquals(SupplyVoltage.VOLTAGE_4_5_TO_32, dfs.getSupplyVoltage());
        assertEquals(ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL, dfs.getConnectorPlug());
        assertFalse(dfs.isMultiTurn());

        final Type afm = new Type("AFM60A-B3PC000000");
        // The AFM60A prefix decodes to the AFX60A family, and this family reports multi-turn where
        // DFS60I does not.
        assertEquals(EncoderType.AFX60A, afm.getEncoder());
        assertEquals(MechanicalInterface.BLIND_HOLLOW_SHAFT_PLASTIC_3_8TH_INCH, afm.getMechanicalInterface());
        assertEquals(ConnectorPlug.CONNECTOR_M12_8PIN_RADIAL, afm.getConnectorPlug());
        assertTrue(afm.isMultiTurn());
        // The two strings differ only in the letter after "B3P", so that letter selects the
        // connector; Z gives the special connector.
        assertEquals(ConnectorPlug.SPECIAL_CONNECTOR, new Type("AFM60A-B3PZ000000").getConnectorPlug());

        final Type ahs = new Type("AHS36A-BAPJ000000");
        assertEquals(EncoderType.AHX36, ahs.getEncoder());
        assertEquals(MechanicalInterface.BLIND_HOLLOW_SHAFT_METAL_6MM, ahs.getMechanicalInterface());
        assertEquals(SupplyVoltage.VOLTAGE_4_5_TO_32, ahs.getSupplyVoltage());
        assertEquals(ConnectorPlug.CABLE_8_CORE_UNIVERSAL_0_5M, ahs.getConnectorPlug());

        // The DFS string from the start with one more trailing zero gives UNKNOWN, so decoding
        // depends on the string's length as well as its prefix.
        assertEquals(EncoderType.UNKNOWN, new Type("DFS60I-B3PAC00000").getEncoder());
    }

    @Test
    public void splitsUserDataIntoSerialFirmwareAndDate() {
        // The fields are separated by one and by three spaces, and the getters return them without
        // the padding.
        final FirmwareAndSerial data = new FirmwareAndSerial(
                "12345678 V1.07   20240131".getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
        assertEquals("12345678", data.getSerialNumber());
        assertEquals("V1.07", data.getFirmwareVersion());
        assertEquals("20240131", data.getFirmwareDate());
    }
}
