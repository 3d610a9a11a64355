/*
 * Checks that connection settings survive a round trip through SettingsFactory's channel-info map
 * and back, compared with equals. The TCP settings use a non-default addressing mode, byte order
 * and connect timeout, so a field lost in either direction fails the comparison. The serial
 * settings also go through XMLConfigurationProvider's string form. The Hiperface settings go
 * through the legacy channel info, and only their baud rate is checked.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;

import org.junit.Test;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;

public class SettingsFactoryTest {

    @Test
    public void settingsSurviveChannelMapsAndXml() throws Exception {
        ColaTCPSettings tcp = new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), 2111, ColaDialect.COLA_A)
                .colaAddressingMode(ColaAddressingMode.BY_NAME).byteOrder(ByteOrder.LITTLE_ENDIAN).connectTimeout(1500)
                .build();
        assertEquals(tcp, SettingsFactory.createSettings(SettingsFactory.createChannelInfo(tcp)));

        ColaSerialSettings serial = new ColaSerialSettings.Builder("ttyS1", Baudrate._57600, Databits._7, Parity.EVEN,
                Stopbits._2, ColaDialect.COLA_B).build();
        assertEquals(serial, SettingsFactory.createSettings(SettingsFactory.createChannelInfo(serial)));
        assertEquals(serial, XMLConfigurationProvider.settingsFromString(XMLConfigurationProvider.settingsToString(serial))
                .getConnectionSettings());

        HiperfaceSettings hiperface = new HiperfaceSettings.Builder().baudRate(UsbBaudRate._115200).build();
        // The second argument of createLegacyChannelInfo is null, and the result has to be turned
        // into the Hiperface variant before its baud rate can be read.
        assertEquals(UsbBaudRate._115200, SettingsFactory.createSettings(SettingsFactory.createLegacyChannelInfo(hiperface, null))
                .toHiperfaceVariant().getBaudRate());
    }
}
