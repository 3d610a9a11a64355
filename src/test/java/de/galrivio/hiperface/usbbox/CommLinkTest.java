/*
 * Tests CommLink against an in-memory Device whose write queues an echo of the telegram followed
 * by a canned encoder reply, and whose read hands those bytes back in chunks. One link is opened
 * at 9600 baud and then runs a status reply, an error reply and a reply without echo. After close,
 * execute must fail with ConnectionProblemException. Each reply is set before the execute that
 * consumes it.
 */
package de.galrivio.hiperface.usbbox;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.DeviceType;

import de.galrivio.hiperface.usbbox.common.ConnectionProblemException;
import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.connection.telegrams.Command;
import de.galrivio.hiperface.usbbox.connection.telegrams.Response;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Hiperface telegrams through the comm link of the USB box: the box echoes what it sends to the encoder ahead of
 * the encoder's reply.
 */
public class CommLinkTest {

    /** The line to an encoder that answers each telegram with {@link #reply}, after the echo if {@link #echo}. */
    private static final class Encoder extends Device {
        /**
         * Must be set before each execute, since write reads its length.
         */
        byte[] reply;
        boolean echo = true;
        /**
         * Bytes still to be read; each write replaces them rather than appending, so unread bytes
         * of an earlier telegram are dropped.
         */
        private byte[] received = new byte[0];

        Encoder() {
            // Empty descriptor strings; no hardware is opened.
            super(DeviceType.FT_DEVICE_2232C, new DeviceDescriptor("", "", ""));
        }

        @Override
        public void write(byte[] data, int offset, int length) {
            // The echo copies exactly the written range, e.g. the 3 bytes of READ_ERROR plus a
            // 4-byte reply leave 7 bytes pending.
            final byte[] sent = echo ? Arrays.copyOfRange(data, offset, offset + length) : new byte[0];
            received = Arrays.copyOf(sent, sent.length + reply.length);
            System.arraycopy(reply, 0, received, sent.length, reply.length);
        }

        @Override
        public int read(byte[] data, int offset, int length) {
            // Returns fewer bytes than asked for when fewer are pending, and 0 once all are
            // consumed.
            final int count = Math.min(length, received.length);
            System.arraycopy(received, 0, data, offset, count);
            // Keeps the remainder for the next read call.
            received = Arrays.copyOfRange(received, count, received.length);
            return count;
        }
    }

    @Test
    public void decodesTheEncoderReplyAfterTheEcho() throws Exception {
        final Encoder encoder = new Encoder();
        final CommLink link = new CommLink(encoder);
        link.open(UsbBaudRate._9600);
        assertEquals(UsbBaudRate._9600, link.getBaudRate());

        assertEquals("ff 50 af", hex(Command.READ_ERROR));
        // Checksum is the XOR of the other bytes: ff ^ 50 = af (as in the command), af ^ 2f = 80,
        // with 0x2f as the status.
        encoder.reply = new byte[] { (byte) 0xff, 0x50, 0x2f, (byte) 0x80 };
        Response response = link.execute(Command.READ_ERROR);
        assertTrue(response.hadEcho());
        assertTrue(response.isChecksumValid());
        assertTrue(response.isStatusResponseFor(Command.READ_ERROR));
        assertEquals(0x2f, response.getStatusCodeFor(Command.READ_ERROR));

        // an error reply to a command that carries the error bit
        encoder.reply = new byte[] { (byte) 0xff, (byte) 0xc2, 0x3d };
        // 0xc2 is READ_POS's command byte 0x42 (see the reply below) with bit 7 set, and ff ^ c2 =
        // 3d; isSameCommand still matches despite the error bit, but this is not a status
        // response.
        response = link.execute(Command.READ_POS);
        assertTrue(response.isErrorBitSet());
        assertTrue(Command.READ_POS.isSameCommand(response));
        assertFalse(response.isStatusResponseFor(Command.READ_POS));

        encoder.echo = false;
        // ff ^ 42 = bd, and bd ^ 01 = bc, so the checksum holds over the four position bytes.
        encoder.reply = new byte[] { (byte) 0xff, 0x42, 0, 0, 0, 1, (byte) 0xbc };
        assertFalse(link.execute(Command.READ_POS).hadEcho());

        link.close();
        assertFalse(link.isOpen());
        // execute on a closed link must throw; returning normally reaches the AssertionError.
        try {
            link.execute(Command.READ_POS);
            throw new AssertionError();
        } catch (ConnectionProblemException expected) {
        }
    }

    private static String hex(Command command) {
        final StringBuilder s = new StringBuilder();
        for (int i = 0; i < command.getSize(); i++) {
            // Masking with 0xff prints negative bytes as two digits (ff, not ffffffff), and only
            // the first getSize bytes are printed.
            s.append(s.length() > 0 ? " " : "").append(String.format("%02x", command.getData()[i] & 0xff));
        }
        return s.toString();
    }
}
