/*
 * Runs connections from the factory against the FakeDevice and driver factory of
 * SiLinkBoxConnectionTest, repeating each check for every frame type that direct parameters 5 and
 * 6 select. The fake factory is installed in the static driver slot before each test and the
 * previous one is put back afterwards. open gives each iteration a new FakeDevice with the flags
 * set before the connection opens, so no ISDU, diagnosis or counter state carries over from one
 * frame type to the next. The channel-id test checks that current and legacy id strings parse back
 * to equal ids.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.SiLinkBoxConnectionTest.FakeDevice;
import de.galrivio.iolink.communication.SiLinkBoxConnectionTest.FakeDriverFactory;
import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.silink.driver.DriverFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IoLinkConnectionFactoryTest {

    /** Process data in and out flags (direct parameters 5 and 6) that select frame types 2.1 to 2.5. */
    private static final int[][] FRAME_TYPE_2_FLAGS = { { 8, 0 }, { 16, 0 }, { 0, 8 }, { 0, 16 }, { 8, 8 } };

    private final FakeDriverFactory drivers = new FakeDriverFactory();
    /**
     * The factory that was installed before this test, put back in restoreDriver.
     */
    private DriverFactory previous;

    @Before
    public void installDriver() {
        previous = FakeDriverFactory.install(drivers);
    }

    @After
    public void restoreDriver() {
        FakeDriverFactory.install(previous);
    }

    @Test
    public void findsNoMasterWithoutDrivers() {
        // With the fake driver factory installed, the factory finds no connection ids.
        assertTrue(IoLinkConnectionFactory.findConnectionIds().isEmpty());
    }

    @Test
    public void channelIdsReadBackIncludingTheLegacyTmgName() {
        final ConnectionId tmg = new ConnectionId(ConnectionType.TMG_BOX, "COM3");
        // The legacy form writes the TMG box type as TMG_BOX_2 and separates it from the address
        // with "::".
        assertEquals("TMG_BOX_2::COM3", tmg.toLegacyChannelIdString());
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toLegacyChannelIdString()));
        // Both the legacy and the current string parse back to an id equal to the original.
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toChannelIdString()));
        final ConnectionId siLink = new ConnectionId(ConnectionType.SILINK_BOX, "FT::1");
        // The address "FT::1" itself contains "::", yet the legacy string still parses back to an
        // equal id.
        assertEquals(siLink, ConnectionId.fromChannelIdString(siLink.toLegacyChannelIdString()));
    }

    @Test
    public void writesAndReadsIndexesOnEachFrameType2Device() throws Exception {
        for (int[] flags : FRAME_TYPE_2_FLAGS) {
            final IIoLinkConnection connection = open(flags);
            connection.write(0x18, 0, new byte[] { 1, 2 });
            // Reads back through the connection what the write stored in the fake device's index
            // map.
            assertArrayEquals(new byte[] { 1, 2 }, connection.read(0x18, 0));
            connection.close();
        }
    }

    @Test
    public void writesAnIndexOfMoreThan127BytesOnEachFrameType0And2Device() throws Exception {
        // 130 bytes is more than 127, and the last byte is non-zero, so a truncated or zero-padded
        // transfer fails the comparison.
        final byte[] data = new byte[130];
        data[129] = 7;
        // Frame type 0 (both flags 0) is included here, unlike FRAME_TYPE_2_FLAGS.
        for (int[] flags : new int[][] { { 0, 0 }, { 8, 0 }, { 16, 0 }, { 0, 8 }, { 0, 16 }, { 8, 8 } }) {
            final IIoLinkConnection connection = open(flags);
            connection.write(0x18, 0, data);
            // Checked on the device's map directly, so the check does not depend on reading long
            // data back.
            assertArrayEquals(data, drivers.device.isdu.get(0x18));
            connection.close();
        }
    }

    @Test
    public void readsDirectParametersAndEventsOnEachFrameType2Device() throws Exception {
        for (int[] flags : FRAME_TYPE_2_FLAGS) {
            final IIoLinkConnection connection = open(flags);
            final List<EventInfo> events = new ArrayList<EventInfo>();
            connection.setListener(new IIoLinkConnectionListener() {
                public void onConnectionLost() {
                }

                public void onProcessData(byte[] pd, int pdLength) {
                }

                public void onEvent(EventInfo info) {
                    events.add(info);
                }
            });
            // Set after open; the read of index 0 below must return the device's current direct
            // parameter page, whose byte 2 then is 0x4A.
            drivers.device.parameters[2] = 0x4A;
            // event source 0 changed: appears, application, code 0x8CA0
            drivers.device.diagnosis[0] = (byte) 0x81;
            // Byte 0 was set first, so the status bit is already pending; the remaining bytes
            // complete the event before any transaction runs.
            drivers.device.diagnosis[1] = (byte) 0xC4;
            drivers.device.diagnosis[2] = (byte) 0x8C;
            drivers.device.diagnosis[3] = (byte) 0xA0;
            // The status byte of this transaction has bit 7 set because diagnosis byte 0 is
            // non-zero, so the event is read, reported and acknowledged before the asserts below
            // run.
            assertTrue(connection.isDeviceConnected());
            assertEquals(1, events.size());
            assertEquals(0x8CA0, events.get(0).getEventCode());
            // The connection acknowledged the event by writing diagnosis address 0, which the fake
            // device handles by clearing it.
            assertEquals(0, drivers.device.diagnosis[0]);
            assertEquals(0x4A, connection.read(0, 0)[2]);
            connection.close();
        }
    }

    @Test
    public void keepsTheProcessDataCycleRunningOnEachFrameType2Device() throws Exception {
        for (int[] flags : FRAME_TYPE_2_FLAGS) {
            final IIoLinkConnection connection = open(flags);
            connection.setProcessDataPollDelay(1);
            connection.setProcessDataEnabled(true);
            // Waits up to five seconds for three idle SPDU polls, or stops early if the cycle has
            // disabled itself; the assert then shows it kept running.
            final long end = System.currentTimeMillis() + 5000;
            while (connection.isProcessDataEnabled() && drivers.device.idleRequests < 3
                    && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            assertTrue(connection.isProcessDataEnabled());
            connection.close();
        }
    }

    private IIoLinkConnection open(int[] flags) throws IOException {
        // A new device for every frame type; parameters 5 and 6 must be set before open, because
        // the fake switches frame type once the connection has read them.
        drivers.device = new FakeDevice();
        drivers.device.parameters[5] = (byte) flags[0];
        drivers.device.parameters[6] = (byte) flags[1];
        final IIoLinkConnection connection = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        connection.open();
        return connection;
    }
}
