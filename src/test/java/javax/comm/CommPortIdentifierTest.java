/*
 * Checks that with no serial ports present the identifier enumeration is empty, and that a lookup
 * of COM1 then throws the NoSuchPortException the test expects.
 */
package javax.comm;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class CommPortIdentifierTest {

    @Test(expected = NoSuchPortException.class)
    public void listsNoPortWithoutSerialPorts() throws Exception {
        assertFalse(CommPortIdentifier.getPortIdentifiers().hasMoreElements());
        CommPortIdentifier.getPortIdentifier("COM1");
    }
}
