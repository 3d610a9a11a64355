/*
 * Checks that SopasHexFormat pads hexadecimal output with leading zeros up to the number of 0
 * characters in its pattern, while # positions add no padding.
 */
package de.galrivio.sopas.utils.numberformats;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SopasHexFormatTest {

    @Test
    public void padsToTheFixedZeroCount() {
        assertEquals("00", new SopasHexFormat("##00").format(0));
        assertEquals("0A", new SopasHexFormat("##00").format(10));
        assertEquals("5", new SopasHexFormat("###0").format(5));
        assertEquals("0000", new SopasHexFormat("0000").format(0));
    }
}
