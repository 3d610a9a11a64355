/*
 * Exercises a SimpleInMemoryDevice built from the test CID. One test writes a variable twice and
 * reads it back both as a value and as raw bytes, invokes a method with one argument, and looks up
 * an unknown name. The other test writes bytes through an InMemoryFile's output stream and reads
 * them back through its input stream.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.CIDDescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class SimpleInMemoryDeviceTest {

    @Test
    public void readsWritesAndInvokesItemsOfTheCid() throws Exception {
        IDeviceDescription description = new CIDDescriptionProvider(
                getClass().getResource("/sopas/TestDevice.xml"), false).getDescription(null, null);
        SimpleInMemoryDevice device = new SimpleInMemoryDevice(description);

        IDAVariable counter = device.getVariable("Counter");
        IDANode value = counter.read();
        value.setNumber(42L);
        counter.write(value);
        // The same node is written again with 500, which is 0x000001F4; those are the four bytes
        // checked below.
        value.setNumber(500L);
        counter.write(value);
        assertEquals(500L, device.getVariable("Counter").read().getNumber());
        // the bytes of the last write only, CoLa B (big endian)
        assertArrayEquals(new byte[] {0, 0, 1, (byte) 0xF4}, counter.readAsBytes());

        IDAMethod reset = device.getMethod("Reset");
        IDANode args = reset.createArgs();
        args.getChild("level").setNumber((short) 1);
        // The argument node comes from createArgs, so its child names match the method's declared
        // parameters; the test only fills level and reads the result's ok child.
        assertFalse(reset.invoke(args).getChild("ok").getBoolean());

        // An unknown name gives null rather than an exception.
        assertNull(device.getVariable("NoSuchVariable"));
    }

    @Test
    public void readsBackFileBytesWithTheHighBitSet() throws Exception {
        InMemoryFile file = new InMemoryFile(null);
        // As a Java byte, 0xFF is -1, the value single-byte InputStream.read() reserves for end of
        // stream. All three bytes coming back therefore shows the stream does not end early at
        // that byte.
        byte[] content = {1, (byte) 0xFF, 2};
        try (OutputStream out = file.createOutputStream()) {
            out.write(content);
        }
        assertEquals(3, file.getSize());
        try (InputStream in = file.createInputStream()) {
            assertArrayEquals(content, IOUtils.toByteArray(in));
        }
    }
}
