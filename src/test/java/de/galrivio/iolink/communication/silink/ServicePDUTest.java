/*
 * Checks that ServicePDU frames for subindex reads and writes, in both the plain and the 16-bit
 * index forms, keep their index, subindex and data. It also checks that index and subindex values
 * of 0x80 and above survive a round trip through the frame's own bytes.
 */
package de.galrivio.iolink.communication.silink;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServicePDUTest {

    @Test
    public void buildsSubindexFramesWithTheirSubindexAndAllData() {
        final ServicePDU write = new ServicePDU(ServicePDU.WRITE_SUBINDEX, 0x40, 3, new byte[] { 1, 2 });
        assertTrue(write.isValid());
        assertEquals(3, write.getSubIndex());
        assertArrayEquals(new byte[] { 1, 2 }, write.getDataBytes());

        final ServicePDU write16 = new ServicePDU(ServicePDU.WRITE_SUBINDEX16, 0x1234, 3, new byte[] { 1, 2 });
        assertTrue(write16.isValid());
        assertEquals(0x1234, write16.getIndex());
        assertEquals(3, write16.getSubIndex());
        assertArrayEquals(new byte[] { 1, 2 }, write16.getDataBytes());

        assertEquals(3, new ServicePDU(ServicePDU.READ_SUBINDEX, 0x40, 3).getSubIndex());
    }

    @Test
    public void readsIndexesAndSubindexesOf0x80AndAboveFromReceivedBytes() {
        // Each frame is rebuilt with the byte-array constructor from getFrameBytes, so these
        // checks cover parsing received bytes. The values 0x90, 0x80FF and 0xC8 all have the top
        // bit of a byte set, which a signed Java byte would turn negative.
        assertEquals(0x90, new ServicePDU(new ServicePDU(ServicePDU.READ_INDEX, 0x90, 0).getFrameBytes()).getIndex());
        final ServicePDU read16 = new ServicePDU(new ServicePDU(ServicePDU.READ_SUBINDEX16, 0x80FF, 0xC8).getFrameBytes());
        assertEquals(0x80FF, read16.getIndex());
        assertEquals(0xC8, read16.getSubIndex());
    }
}
