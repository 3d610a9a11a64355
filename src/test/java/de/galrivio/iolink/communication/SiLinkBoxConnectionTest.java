/*
 * Tests the SiLink box connection end to end against FakeDevice, an IDriver that answers each
 * ioLinkTransaction as an IO-Link device would. FakeDriverFactory puts that device into
 * DriverFactory's static slot, and @After puts the previous factory back. FakeDevice serves
 * process input, the direct parameter page and diagnosis bytes. It also collects SPDU request
 * octets and answers them from its isdu map. Some tests open a plain connection; the others call
 * openWithProcessData, which starts the process-data cycle thread. The listener adds each
 * process-data report to processData, and awaitProcessData polls that list to show the cycle is
 * still running after reads, writes, timeouts and events.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.common.EventInstance;
import de.galrivio.iolink.communication.common.EventMode;
import de.galrivio.iolink.communication.silink.ServicePDU;
import de.galrivio.iolink.communication.silink.driver.D2xxIdentifier;
import de.galrivio.iolink.communication.silink.driver.DriverFactory;
import de.galrivio.iolink.communication.silink.driver.IDriver;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SiLink box path: connection, frame handler and SPDU transfer over a driver that plays an IO-Link device
 * (frame type 0, no process data; or frame type 1 with three octets of process input data) in place of the box.
 */
public class SiLinkBoxConnectionTest {

    private final FakeDriverFactory drivers = new FakeDriverFactory();
    /**
     * The same object the factory hands out, so changes made by a test are what the connection
     * sees.
     */
    private final FakeDevice device = drivers.device;
    private final List<EventInfo> events = new ArrayList<EventInfo>();
    /**
     * A copy-on-write list, because the cycle thread adds reports while the test thread reads the
     * size.
     */
    private final List<byte[]> processData = new CopyOnWriteArrayList<byte[]>();
    private DriverFactory previous;
    private IIoLinkConnection cycling;

    @Before
    public void installDriver() {
        previous = FakeDriverFactory.install(drivers);
    }

    @After
    public void restoreDriver() throws IOException {
        if (cycling != null) {
            cycling.close();
        }
        FakeDriverFactory.install(previous);
    }

    @Test
    public void refusesAResponseWithAWrongChecksum() throws Exception {
        device.isdu.put(0x12, "WTB4".getBytes());
        final IIoLinkConnection connection = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        connection.open();

        // The next response's checksum is off by one bit, so read must throw instead of returning
        // data; the flag clears after that one transaction.
        device.corruptChecksum = true;
        try {
            connection.read(0x12, 0);
            fail();
        } catch (IOException expected) {
        }
        connection.close();
    }

    @Test
    public void readsIndexesEventsAndDirectParametersOfTheDevice() throws Exception {
        device.isdu.put(0x12, "WTB4".getBytes());
        final IIoLinkConnection connection = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        connection.setListener(new IIoLinkConnectionListener() {
            public void onConnectionLost() {
            }

            public void onProcessData(byte[] pd, int pdLength) {
            }

            public void onEvent(EventInfo info) {
                events.add(info);
            }
        });
        connection.open();
        assertTrue(device.open);
        // Opening the connection writes 0x99 to direct parameter 0.
        assertEquals((byte) 0x99, device.parameters[0]);

        assertArrayEquals("WTB4".getBytes(), connection.read(0x12, 0));
        connection.write(0x18, 0, new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, device.isdu.get(0x18));
        try {
            // Index 0x55 is not in the map, so the device answers READ_FAILED with 0x80 0x11,
            // which must surface as an IoLinkError with those two codes.
            connection.read(0x55, 0);
            fail();
        } catch (IoLinkError e) {
            assertEquals(0x80, e.getErrorCode());
            assertEquals(0x11, e.getAdditionalCode());
        }

        // event source 0 changed: appears, application, code 0x8CA0
        device.diagnosis[0] = (byte) 0x81;
        device.diagnosis[1] = (byte) 0xC4;
        device.diagnosis[2] = (byte) 0x8C;
        device.diagnosis[3] = (byte) 0xA0;
        // The transaction's status bit 7 makes the connection fetch the event and report it to the
        // listener before this call returns.
        assertTrue(connection.isDeviceConnected());
        assertEquals(1, events.size());
        assertEquals(EventMode.EVENT_APPEARS, events.get(0).getMode());
        assertEquals(EventInstance.APPLICATION, events.get(0).getInstance());
        assertEquals(0x8CA0, events.get(0).getEventCode());

        // direct parameter page 1 as SOPAS variables: min cycle time 6.4 ms + 10 * 0.4 ms, 4 octets in
        device.parameters[2] = 0x4A;
        // 0x4A has 01 in bits 7..6 and 10 in bits 5..0, giving 6.4 + 10 * 0.4 = 10.4 ms, read back
        // as 10400 = 0x28A0; 0x83 gives 4 octets, read back as 32 bits.
        device.parameters[5] = (byte) 0x83;
        final DirectParameters directParameters = new DirectParameters(connection,
                new TransformerFactory().createColaBTransformer());
        assertTrue(directParameters.readVariable(258, "MinCycleTime").equals(new byte[] { 0, 0, 0x28, (byte) 0xA0 }));
        assertTrue(directParameters.readVariable(262, "ProcessDataIn").equals(new byte[] { 0, 32 }));

        connection.close();
        // Closing the connection closes the driver.
        assertFalse(device.open);
    }

    @Test
    public void readsWhileTheDeviceRaisesAnEventWithoutAListener() throws Exception {
        device.isdu.put(0x12, "WTB4".getBytes());
        final IIoLinkConnection connection = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        connection.open();

        // event source 0 changed, no listener set
        device.diagnosis[0] = (byte) 0x81;
        device.diagnosis[1] = (byte) 0xC4;
        assertArrayEquals("WTB4".getBytes(), connection.read(0x12, 0));
        // Without a listener the event is still acknowledged, and the read in between is not
        // disturbed.
        assertEquals(0, device.diagnosis[0]);
        connection.close();
    }

    @Test
    public void deliversTheProcessInputOfADeviceWithoutProcessOutput() throws Exception {
        openWithProcessData();
        // Waits for at least two reports, which must carry the three input octets.
        assertArrayEquals(new byte[] { 1, 2, 3 }, awaitProcessData(0));
    }

    @Test
    public void readsAnIndexWhileExchangingProcessData() throws Exception {
        openWithProcessData();
        // The index read must interleave with the running process-data cycle.
        assertArrayEquals("WTB4".getBytes(), cycling.read(0x12, 0));
    }

    @Test
    public void keepsExchangingProcessDataAfterAWriteAnsweredWithoutData() throws Exception {
        openWithProcessData();
        // The device answers a write with WRITE_OK and no data; awaitProcessData then needs two
        // fresh reports, which shows the cycle did not stop.
        cycling.write(0x18, 0, new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, device.isdu.get(0x18));
        awaitProcessData(processData.size());
    }

    @Test
    public void keepsExchangingProcessDataAfterABusyTimeout() throws Exception {
        openWithProcessData();
        // While busy, each SPDU poll is answered {1, 0}, so the read must give up with an
        // IOException; after that the cycle must resume.
        device.busy = true;
        try {
            cycling.read(0x12, 0);
            fail();
        } catch (IOException expected) {
        }
        device.busy = false;
        awaitProcessData(processData.size());
    }

    /**
     * The timeout fails the test if reading index 0 and the cycle block each other.
     */
    @Test(timeout = 10000)
    public void readsDirectParametersWhileExchangingProcessData() throws Exception {
        openWithProcessData();
        awaitProcessData(0);
        assertEquals((byte) 0x99, cycling.read(0, 0)[0]);
    }

    @Test(timeout = 10000)
    public void readsDirectParametersWhileTheCycleHandlesAnEvent() throws Exception {
        openWithProcessData();
        device.slowEvent = true;
        device.diagnosis[1] = (byte) 0xC4;
        // Byte 1 is written before byte 0, because the status bit depends on byte 0 only; the
        // cycle must not see a half-written event.
        device.diagnosis[0] = (byte) 0x81;
        // The latch is released when the cycle starts its 300 ms read of diagnosis byte 0, so the
        // direct-parameter read below runs while that event is being handled.
        device.eventRead.await();
        assertEquals((byte) 0x99, cycling.read(0, 0)[0]);
    }

    /** Opens a device with three octets of process input and none of output, and starts the process data cycle. */
    private void openWithProcessData() throws Exception {
        // 0x82 gives three octets of process input; with parameter 6 left at 0 there is no process
        // output.
        device.parameters[5] = (byte) 0x82;
        device.processIn = new byte[] { 1, 2, 3 };
        device.isdu.put(0x12, "WTB4".getBytes());
        cycling = IoLinkConnectionFactory.createConnection(
                new ConnectionId(ConnectionType.SILINK_BOX, "FT1234"), "1.0", null);
        cycling.setListener(new IIoLinkConnectionListener() {
            public void onConnectionLost() {
            }

            public void onProcessData(byte[] pd, int pdLength) {
                processData.add(Arrays.copyOf(pd, pdLength));
            }

            public void onEvent(EventInfo info) {
            }
        });
        cycling.open();
        // The poll delay is set before the cycle is enabled.
        cycling.setProcessDataPollDelay(1);
        cycling.setProcessDataEnabled(true);
    }

    /** Waits up to two seconds for two process data reports more than {@code seen} and returns the last. */
    private byte[] awaitProcessData(int seen) throws InterruptedException {
        // Up to 200 sleeps of 10 ms; the loop ends when size exceeds seen + 1, e.g. with seen = 5
        // once 7 reports have arrived.
        for (int i = 0; i < 200 && processData.size() <= seen + 1; i++) {
            Thread.sleep(10);
        }
        assertTrue("process data exchange stopped", processData.size() > seen + 1);
        return processData.get(processData.size() - 1);
    }

    /** Hands out {@link #device} as the SiLink box's driver; a test may put another device in its place. */
    static final class FakeDriverFactory extends DriverFactory {
        FakeDevice device = new FakeDevice();

        static DriverFactory install(DriverFactory factory) {
            // Keeps what setFactory returns, so the tests can reinstall the previous factory
            // afterwards.
            return setFactory(factory);
        }

        @Override
        public IDriver getD2xxDriver(D2xxIdentifier identifier) {
            // Ignores the identifier: every lookup gets the current device, so replacing the field
            // swaps the device for later connections.
            return device;
        }
    }

    /**
     * An IO-Link device behind the box, of frame type 0 until the connection has read its direct parameters and of
     * the type that parameters 5 and 6 select from then on: request byte 0 holds read (bit 7), channel (bits 6..5)
     * and address or flow control, byte 1 the frame type (bits 7..6); a written octet follows the process data out
     * in frame type 2. The last response byte is the status, bit 7 set while diagnosis byte 0 is pending, with the
     * checksum in bits 5..0 (wrong once after {@link #corruptChecksum} is set). Frame type 1 requests and answers
     * carry two octets where the others carry one; while {@link #busy} is set, SPDU polls are answered busy; once
     * {@link #slowEvent} is set, the next read of diagnosis byte 0 takes 300 ms; idle requests are counted.
     */
    static final class FakeDevice implements IDriver {
        /**
         * Direct parameter page, indexed by the address in request byte 0.
         */
        final byte[] parameters = new byte[32];
        final byte[] diagnosis = new byte[16];
        final Map<Integer, byte[]> isdu = new HashMap<Integer, byte[]>();
        byte[] processIn = new byte[0];
        boolean open;
        boolean corruptChecksum;
        /**
         * Set by the test thread while the cycle thread reads it.
         */
        volatile boolean busy;
        volatile boolean slowEvent;
        /**
         * Counts SPDU reads of address 0x11; another test polls it from its own thread.
         */
        volatile int idleRequests;
        /**
         * Released once, when the slow event read begins.
         */
        final CountDownLatch eventRead = new CountDownLatch(1);
        /**
         * SPDU octets written so far; writing address 0x10 starts a new request.
         */
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * The answer to the current SPDU, built when address 0x10 is read; replyPos is its read
         * position.
         */
        private byte[] reply;
        private int replyPos;

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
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
            // A copy, so the connection cannot change the device's parameters through it.
            return parameters.clone();
        }

        public void ioLinkTransaction(int port, byte[] in, byte[] out) throws InterruptedException {
            // Bit 7 selects read; bits 4..0 hold the address.
            final boolean read = (in[0] & 0x80) != 0;
            final int address = in[0] & 0x1F;
            // Frame-type bits 01 (frame type 1) move two octets per transaction.
            final boolean twoOctets = (in[1] & 0xC0) == 0x40;
            // In frame type 2 the written octet follows the process output: parameter 6 of 8 puts
            // it at index 3, 16 at index 4, and 0 at index 2 as in the other types.
            final int octet = (in[1] & 0xC0) == 0x80 ? 2 + parameters[6] / 8 : 2;
            // Channel bits 6..5: 0x00 process data, 0x20 parameter page, 0x40 diagnosis, 0x60
            // SPDU.
            switch (in[0] & 0x60) {
            case 0x00:
                if (read) {
                    // The address is the offset into the process input; a second octet is added
                    // while one remains.
                    out[0] = processIn[address];
                    if (address + 1 < processIn.length) {
                        out[1] = processIn[address + 1];
                    }
                }
                break;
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
                    if (address == 0 && slowEvent) {
                        slowEvent = false;
                        eventRead.countDown();
                        Thread.sleep(300);
                    }
                } else if (address == 0) {
                    // Writing diagnosis address 0 acknowledges the event and clears the pending
                    // flag.
                    diagnosis[0] = 0;
                }
                break;
            case 0x60:
                if (!read) {
                    if (address == 0x10) {
                        request.reset();
                    }
                    // Appends one octet, or two in frame type 1, from the position worked out
                    // above.
                    request.write(in, octet, twoOctets ? 2 : 1);
                } else if (address == 0x11) {
                    idleRequests++;
                } else {
                    if (address == 0x10) {
                        // The answer is built once, at the read of address 0x10; later reads at
                        // other addresses continue through it.
                        reply = busy ? new byte[] { 1, 0 } : answer(new ServicePDU(request.toByteArray()));
                        replyPos = 0;
                    }
                    out[0] = reply[replyPos++];
                    if (twoOctets && replyPos < reply.length) {
                        out[1] = reply[replyPos++];
                    }
                }
                break;
            }
            // The status byte is written last; bit 7 reports a pending event while diagnosis byte
            // 0 is non-zero.
            out[out.length - 1] = (byte) (diagnosis[0] != 0 ? 0x80 : 0);
            // The checksum bits are still 0 when the checksum is computed over the response; XOR
            // with 1 flips its lowest bit.
            out[out.length - 1] |= checksum(out) ^ (corruptChecksum ? 1 : 0);
            // One-shot: only one response is corrupted.
            corruptChecksum = false;
        }

        /** The IO-Link checksum of a response: its bytes XORed onto 0x52, folded into 6 bits. */
        private static int checksum(byte[] out) {
            // Example: a response of only zero bytes leaves c = 0x52.
            int c = 0x52;
            for (byte b : out) {
                c ^= b & 0xFF;
            }
            int folded = 0;
            for (int bit = 0; bit < 4; bit++) {
                // Bit i is the parity of bits 2i and 2i+1 of c; for 0x52 the pairs 10, 00, 01, 01
                // give 0b1101.
                folded |= ((c >> (2 * bit) ^ c >> (2 * bit + 1)) & 1) << bit;
            }
            // Bit 4 is the parity of c's even bits and bit 5 of its odd bits; for 0x52 these are
            // 0x50 (even, 0) and 0x02 (odd, 1), so the result is 0x2D.
            return folded | (Integer.bitCount(c & 0x55) & 1) << 4 | (Integer.bitCount(c & 0xAA) & 1) << 5;
        }

        /**
         * Writes store the data and answer WRITE_OK without data; every other service is handled
         * as a read, answered READ_FAILED with 0x80 0x11 for an unknown index and READ_OK with the
         * stored bytes otherwise.
         */
        private byte[] answer(ServicePDU request) {
            final int index = request.getIndex();
            if (request.getService() == ServicePDU.WRITE_INDEX) {
                isdu.put(index, request.getDataBytes());
                return new ServicePDU(ServicePDU.WRITE_OK, 0, 0).getFrameBytes();
            }
            if (!isdu.containsKey(index)) {
                return new ServicePDU(ServicePDU.READ_FAILED, 0, 0, new byte[] { (byte) 0x80, 0x11 }).getFrameBytes();
            }
            return new ServicePDU(ServicePDU.READ_OK, 0, 0, isdu.get(index)).getFrameBytes();
        }
    }
}
