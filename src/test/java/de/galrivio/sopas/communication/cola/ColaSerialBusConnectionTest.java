/*
 * Tests ColaSerialBusConnection's input stream against a fake serial device that reflection places
 * in the private m_port field, so no real port is opened. connect fills the ConnectInfo map, swaps
 * in the device, then connects. Each telegram written to the device is answered by one reply frame
 * queued in rx, which rxReadyCount and getData hand back. The tests check that a one-byte read
 * returns the first payload byte and keeps the others buffered, also when the first reply arrived
 * short.
 */
package de.galrivio.sopas.communication.cola;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ColaSerialBusConnectionTest {

    /**
     * Written into byte 0 of every reply and passed to the connection as its bus address.
     */
    private static final byte BUS_ADDRESS = 5;

    @Test(timeout = 20000)
    public void readReturnsThePayloadByteAndKeepsTheRest() throws Exception {
        final ColaSerialBusConnection connection = connect(0);
        try {
            final InputStream in = connection.getInputStream();
            // read returns the byte as an unsigned value, so 0xA5 compares as 165 and not as a
            // negative number.
            assertEquals(0xA5, in.read());
            final byte[] rest = new byte[8];
            // Only the two remaining payload bytes are left, though the buffer has room for eight.
            assertEquals(2, in.read(rest));
            assertArrayEquals(new byte[] { 1, 2 }, Arrays.copyOf(rest, 2));
        } finally {
            connection.disconnect();
        }
    }

    @Test(timeout = 20000)
    public void readGetsThePayloadOfAReplyCutShortAgain() throws Exception {
        // A cut of 2 drops the first reply's two CRC bytes, so the connection must send again; the
        // second reply goes out whole and carries the payload.
        final ColaSerialBusConnection connection = connect(2);
        try {
            assertEquals(0xA5, connection.getInputStream().read());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Connects to a device on an open port that acknowledges each telegram with a reply carrying the
     * payload until one reply went out whole; the first reply lacks its last {@code cut} bytes.
     */
    private static ColaSerialBusConnection connect(final int cut) throws Exception {
        final ArrayDeque<Byte> rx = new ArrayDeque<Byte>();
        // One-element arrays let the anonymous device change the payload and the cut.
        final byte[][] payload = { { (byte) 0xA5, 1, 2 } };
        final int[] missing = { cut };
        final SerialPortProxy device = new SerialPortProxy() {
            @Override
            public void open() {
            }

            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public synchronized void putData(byte[] data, int offset, int length) {
                // Reply layout: address, COLA command byte, 1, byte 3 of the request, 0, total
                // length, payload, then a CRC16 over everything before it. For the 3-byte payload
                // the reply is 11 bytes, with byte 5 set to 11 and the CRC in bytes 9 and 10.
                final byte[] reply = new byte[payload[0].length + 8];
                reply[0] = BUS_ADDRESS;
                reply[1] = CSBCommand.COLA.getByte();
                reply[2] = 1;
                reply[3] = data[offset + 3];
                reply[5] = (byte) reply.length;
                System.arraycopy(payload[0], 0, reply, 6, payload[0].length);
                System.arraycopy(CRC16.calcCRC16(Arrays.copyOf(reply, reply.length - 2)), 0, reply, reply.length - 2, 2);
                final int sent = reply.length - missing[0];
                // Only the first reply is shortened; every later one is sent in full.
                missing[0] = 0;
                if (sent == reply.length) {
                    // Once a whole reply went out, later replies carry an empty payload, so the
                    // test sees the payload only once.
                    payload[0] = new byte[0];
                }
                for (int i = 0; i < sent; i++) {
                    rx.add(reply[i]);
                }
            }

            @Override
            public synchronized int rxReadyCount() {
                return rx.size();
            }

            @Override
            public synchronized int getData(byte[] array, int offset, int length) {
                // Copies at most length queued bytes and returns how many it copied, which is zero
                // when nothing is queued.
                int count = 0;
                while (count < length && !rx.isEmpty()) {
                    array[offset + count++] = rx.poll();
                }
                return count;
            }
        };
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("PORTNAME", "COM1");
        info.put("BAUDRATE", "115200");
        info.put("DATABITS", "8");
        info.put("STOPBITS", "1");
        info.put("PARITY", "none");
        info.put("POLL_INTERVALL", 10);
        info.put("INTER_BYTE_TIMEOUT", 50);
        info.put("BUS_ADRESS", BUS_ADDRESS);
        info.put("PayloadSize", 100);
        info.put("COLA2_TIMEOUT", 10);
        final ColaSerialBusConnection connection = new ColaSerialBusConnection(new ConnectInfo(info));
        final Field port = ColaSerialBusConnection.class.getDeclaredField("m_port");
        port.setAccessible(true);
        // Set before connect, so connect uses the fake device, whose open does nothing and whose
        // isOpen reports true.
        port.set(connection, device);
        connection.connect();
        return connection;
    }
}
