/*
 * Checks the default-value text syntax through ValueReader's parse methods and
 * DefaultValueBuilder's handling of array notation. It tests the cases that are accepted and the
 * cases that must throw ParseException. It also checks the default value for TypeCode.STRING and
 * the equals method of DefaultValueKeyWithBuilder.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ValueReaderTest {

    /**
     * A maximum of 1000 makes "2000" out of range in rejectsBadDefaultText.
     */
    private static final INumberType UDINT = new UDIntType.Builder().maxValue(1000L).build();

    @Test
    public void readsTheDefaultValueSyntax() throws Exception {
        // assertEquals on objects compares boxed types too, so each parse must return the type's
        // own box: Long for UDInt (0x1F = 31), Short for Int, and Float for Real (2.5e1 = 25).
        assertEquals(31L, ValueReader.parseNumber("0x1F", UDINT));
        assertEquals((short) -5, ValueReader.parseNumber("-5", new IntType.Builder().build()));
        assertEquals(25f, ValueReader.parseNumber("2.5e1", new RealType.Builder().build()));
        // The surrounding quotes are dropped, and the escapes \t and \" become a tab and a quote.
        assertEquals("a\tb\"", ValueReader.parseString("\"a\\tb\\\"\"", new StringType.Builder(8).build()));
        // The text "on" selects the choice labelled "ON", whose value is 1.
        assertEquals(1, ValueReader.parseChoice("on", new Enum8Type.Builder()
                .choice(new ChoiceType.Builder("OFF", 0).build()).choice(new ChoiceType.Builder("ON", 1).build()).build())
                .getValue());
        // a flexible array in CID notation (length, then the elements) becomes the processed form
        ArrayType array = new ArrayType.Builder(4, new BasicTypeType.Builder(new IntType.Builder().build()).build())
                .fixedLength(false).defaultValue("{2 {5, 'A'}}").build();
        // The notation gives length 2 and then the elements 5 and 'A', and 'A' comes out as 65.
        assertEquals("{[0],5,65}", new DefaultValueBuilder(true).buildDefVal(array));
    }

    @Test
    public void rejectsBadDefaultText() {
        // Rejected for these reasons: "abc" is not a number, "2000" is above the maximum of 1000,
        // "#1" has an unaccepted prefix, and "-1" is negative for an unsigned type. fail(text)
        // names any input that got through.
        for (String text : new String[] {"abc", "2000", "#1", "-1"}) {
            try {
                ValueReader.parseNumber(text, UDINT);
                fail(text);
            } catch (ParseException expected) {
            }
        }
        ArrayType array = new ArrayType.Builder(4, new BasicTypeType.Builder(new IntType.Builder().build()).build())
                .fixedLength(false).defaultValue("{2 {5 7}").build();
        try {
            new DefaultValueBuilder(true).buildDefVal(array);
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void givesTheStringDefault() {
        assertEquals("", TypeCode.getDefaultValue(TypeCode.STRING));
    }

    @Test
    public void comparesBuilderKeysByBuilderAndInput() {
        DefaultValueBuilder plain = new DefaultValueBuilder(false);
        DefaultValueBuilder advanced = new DefaultValueBuilder(true);
        StringType text = new StringType.Builder(8).build();
        assertTrue(new DefaultValueKeyWithBuilder(null, "a", text).equals(new DefaultValueKeyWithBuilder(null, "a", text)));
        assertFalse(new DefaultValueKeyWithBuilder(null, "a", text).equals(new DefaultValueKeyWithBuilder(null, "b", text)));
        assertTrue(new DefaultValueKeyWithBuilder(plain, null, text).equals(new DefaultValueKeyWithBuilder(plain, null, text)));
        assertFalse(new DefaultValueKeyWithBuilder(plain, "1", UDINT).equals(new DefaultValueKeyWithBuilder(advanced, "1", UDINT)));
    }
}
