package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.D2xxIdentifier;
import de.galrivio.iolink.communication.silink.driver.DriverFactory;
import de.galrivio.iolink.communication.silink.driver.IDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IoLinkConnectionFactoryTest {

    /** Process data in and out flags (direct parameters 5 and 6) that select frame types 2.1 to 2.5. */
    private static final int[][] FRAME_TYPE_2_FLAGS = { { 8, 0 }, { 16, 0 }, { 0, 8 }, { 0, 16 }, { 8, 8 } };

    private final DeviceDriverFactory drivers = new DeviceDriverFactory();
    private DriverFactory previous;

    @Before
    public void installDriver() {
        previous = DeviceDriverFactory.install(drivers);
    }

    @After
    public void restoreDriver() {
        DeviceDriverFactory.install(previous);
    }

    @Test
    public void findsNoMasterWithoutDrivers() {
        assertTrue(IoLinkConnectionFactory.findConnectionIds().isEmpty());
    }

    @Test
    public void channelIdsReadBackIncludingTheLegacyTmgName() {
        final ConnectionId tmg = new ConnectionId(ConnectionType.TMG_BOX, "COM3");
        assertEquals("TMG_BOX_2::COM3", tmg.toLegacyChannelIdString());
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toLegacyChannelIdString()));
        assertEquals(tmg, ConnectionId.fromChannelIdString(tmg.toChannelIdString()));
        final ConnectionId siLink = new ConnectionId(ConnectionType.SILINK_BOX, "FT::1");
        assertEquals(siLink, ConnectionId.fromChannelIdString(siLink.toLegacyChannelIdString()));
    }

    @Test
    public void writesAndReadsIndexesOnEachFrameType2Device() throws Exception {
        for (int[] flags : FRAME_TYPE_2_FLAGS) {
            final IIoLinkConnection connection = open(flags);
            connection.write(0x18, 0, new byte[] { 1, 2 });
            assertArrayEquals(new byte[] { 1, 2 }, connection.read(0x18, 0));
            connection.close();
        }
    }

    @Test
    public void writesAnIndexOfMoreThan127BytesOnEachFrameType0And2Device() throws Exception {
        final byte[] data = new byte[130];
        data[129] = 7;
        for (int[] flags : new int[][] { { 0, 0 }, { 8, 0 }, { 16, 0 }, { 0, 8 }, { 0, 16 }, { 8, 8 } }) {
            final IIoLinkConnection connection = open(flags);
            connection.write(0x18, 0, data);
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
            drivers.device.parameters[2] = 0x4A;
            // event source 0 changed: appears, application, code 0x8CA0
            drivers.device.diagnosis[0] = (byte) 0x81;
            drivers.device.diagnosis[1] = (byte) 0xC4;
            drivers.device.diagnosis[2] = (byte) 0x8C;
            drivers.device.diagnosis[3] = (byte) 0xA0;
            assertTrue(connection.isDeviceConnected());
            assertEquals(1, events.size());
            assertEquals(0x8CA0, events.get(0).getEventCode());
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
        drivers.device = new IoLinkDevice(flags[0], flags[1]);
        final IIoLinkConnection connection = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        connection.open();
        return connection;
    }

    private static final class DeviceDriverFactory extends DriverFactory {
        IoLinkDevice device;

        static DriverFactory install(DriverFactory factory) {
            return setFactory(factory);
        }

        @Override
        public IDriver getD2xxDriver(D2xxIdentifier identifier) {
            return device;
        }
    }

    /**
     * An IO-Link device behind the SiLink box, of frame type 0 until the connection has read its direct parameters
     * and of the type they select from then on: request byte 0 holds read (bit 7), channel (bits 6..5) and address
     * or flow control, byte 1 the frame type (bits 7..6), and a written octet follows the process data out. The last
     * response byte is the status, bit 7 set while diagnosis byte 0 is pending, with the checksum in bits 5..0.
     */
    private static final class IoLinkDevice implements IDriver {
        final byte[] parameters = new byte[32];
        final byte[] diagnosis = new byte[16];
        final Map<Integer, byte[]> isdu = new HashMap<Integer, byte[]>();
        volatile int idleRequests;
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private byte[] reply;
        private int replyPos;

        IoLinkDevice(int processInFlag, int processOutFlag) {
            parameters[5] = (byte) processInFlag;
            parameters[6] = (byte) processOutFlag;
        }

        public void open() {
        }

        public void close() {
        }

        public void resetSiLinkBox() {
        }

        public void setBootloaderMode() {
        }

        public void resetPort(int port) {
        }

        public void setWakeUp(boolean wakeUp) {
        }

        public byte[] getSensorParameter(int port) {
            return parameters.clone();
        }

        public void ioLinkTransaction(int port, byte[] in, byte[] out) {
            final boolean read = (in[0] & 0x80) != 0;
            final int address = in[0] & 0x1F;
            final int octet = (in[1] & 0xC0) == 0x80 ? 2 + parameters[6] / 8 : 2;
            switch (in[0] & 0x60) {
            case 0x20:
                if (read) {
                    out[0] = parameters[address];
                } else {
                    parameters[address] = in[octet];
                }
                break;
            case 0x40:
                if (read) {
                    out[0] = diagnosis[address];
                } else if (address == 0) {
                    diagnosis[0] = 0;
                }
                break;
            case 0x60:
                if (!read) {
                    if (address == 0x10) {
                        request.reset();
                    }
                    request.write(in[octet]);
                } else if (address == 0x11) {
                    idleRequests++;
                } else {
                    if (address == 0x10) {
                        reply = answer(new ServicePDU(request.toByteArray()));
                        replyPos = 0;
                    }
                    out[0] = reply[replyPos++];
                }
                break;
            }
            out[out.length - 1] = (byte) (diagnosis[0] != 0 ? 0x80 : 0);
            out[out.length - 1] |= checksum(out);
        }

        /** The IO-Link checksum of a response: its bytes XORed onto 0x52, folded into 6 bits. */
        private static int checksum(byte[] out) {
            int c = 0x52;
            for (byte b : out) {
                c ^= b & 0xFF;
            }
            int folded = 0;
            for (int bit = 0; bit < 4; bit++) {
                folded |= ((c >> (2 * bit) ^ c >> (2 * bit + 1)) & 1) << bit;
            }
            return folded | (Integer.bitCount(c & 0x55) & 1) << 4 | (Integer.bitCount(c & 0xAA) & 1) << 5;
        }

        private byte[] answer(ServicePDU request) {
            if (request.getService() == ServicePDU.WRITE_INDEX) {
                isdu.put(request.getIndex(), request.getDataBytes());
                return new ServicePDU(ServicePDU.WRITE_OK, 0, 0).getFrameBytes();
            }
            return new ServicePDU(ServicePDU.READ_OK, 0, 0, isdu.get(request.getIndex())).getFrameBytes();
        }
    }
}
