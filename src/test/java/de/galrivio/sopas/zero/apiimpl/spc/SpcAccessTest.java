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
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Exporter;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Importer;

import org.apache.commons.io.IOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;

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
            // Closed before the try block ends; the file is only opened for reading after that.
            writer.close();
            connection.disconnect();
        }

        ISpcReader reader = new SpcAccess().createSpcReader(spc);
        // Only one device was added, so the first device info is the one exported above.
        ISpcDeviceInfo info = reader.readSpcMetaInfo().getDeviceInfos().get(0);
        assertEquals("TestSensor", info.getDeviceName());
        SimpleInMemoryDevice copy = new SimpleInMemoryDevice(description);
        assertTrue(reader.readDevice(info, copy, description).isEmpty());
        reader.close();
        assertEquals("abc", copy.getVariable("Label").read().getString());
        // Counter was not written here, so 7 is whatever the connected device held when exported,
        // carried over by the file.
        assertEquals(7L, copy.getVariable("Counter").read().getNumber());
    }

    @Test
    public void importsTheEntriesBehindAMalformedEntry() throws Exception {
        IDeviceDescription description = new CIDDescriptionProvider(
                getClass().getResource("/sopas/TestDevice.xml"), false).getDescription(null, null);
        SimpleInMemoryDevice source = new SimpleInMemoryDevice(description);
        IDANode value = source.getVariable("Label").read();
        value.setString("abc");
        source.getVariable("Label").write(value);
        // The in-memory source is exported with an empty list and null for both exportData
        // arguments; the whole stream is collected as bytes.
        byte[] data = IOUtils.toByteArray(new Exporter(source, description, new ArrayList<>()).exportData(null, null));

        // a zero-length entry right behind the header
        int header = "FormatVersion=RAW01.01".length();
        ByteArrayOutputStream spc = new ByteArrayOutputStream();
        spc.write(data, 0, header);
        // Header, then the inserted four bytes, then everything the exporter wrote after the
        // header, unchanged.
        spc.write(new byte[4]);
        spc.write(data, header, data.length - header);
        SimpleInMemoryDevice copy = new SimpleInMemoryDevice(description);
        // The import must answer with an empty collection and still restore Label from the entry
        // behind the inserted bytes.
        assertTrue(new Importer(description).importData(
                new ByteArrayInputStream(spc.toByteArray()), copy, null, null).isEmpty());
        assertEquals("abc", copy.getVariable("Label").read().getString());
    }
}
