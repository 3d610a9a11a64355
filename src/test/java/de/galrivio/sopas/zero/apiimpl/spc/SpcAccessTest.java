package de.galrivio.sopas.zero.apiimpl.spc;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.CIDDescriptionProvider;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaTcpDeviceStandIn;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SpcAccessTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void exportsTheParametersOfADeviceAndImportsThem() throws Exception {
        URL cid = getClass().getResource("/sopas/TestDevice.xml");
        IDeviceDescription description = new CIDDescriptionProvider(cid, false).getDescription(null, null);
        File spc = new File(m_folder.getRoot(), "device.spc");
        try (ColaTcpDeviceStandIn standIn = new ColaTcpDeviceStandIn(description, "secret")) {
            IConnection connection = new ConnectionFactory(new CIDDescriptionProvider(cid, false)).createConnection(
                    new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), standIn.getPort(), ColaDialect.COLA_B)
                            .colaAddressingMode(ColaAddressingMode.BY_NAME).build());
            connection.connect();
            IDADevice device = connection.getRootDevice();
            IDAVariable label = device.getVariable("Label");
            IDANode value = label.read();
            value.setString("abc");
            label.write(value);

            ISpcWriter writer = new SpcAccess().createSpcWriter(spc);
            writer.addDevice(device, description);
            writer.close();
            connection.disconnect();
        }

        ISpcReader reader = new SpcAccess().createSpcReader(spc);
        ISpcDeviceInfo info = reader.readSpcMetaInfo().getDeviceInfos().get(0);
        assertEquals("TestSensor", info.getDeviceName());
        SimpleInMemoryDevice copy = new SimpleInMemoryDevice(description);
        assertTrue(reader.readDevice(info, copy, description).isEmpty());
        reader.close();
        assertEquals("abc", copy.getVariable("Label").read().getString());
        assertEquals(7L, copy.getVariable("Counter").read().getNumber());
    }
}
