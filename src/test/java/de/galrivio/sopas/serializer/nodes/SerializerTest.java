/*
 * Tests Serializer with each transformer that TransformerFactory offers. The main path builds
 * RECORD, a struct with one field of each kind, fills it in sample, and sends it through
 * roundTrip. That serializes the sample, deserializes it into a fresh node, compares the two, and
 * serializes again to check that the bytes are identical. The per-format tests then pin the exact
 * output. Further tests cover XByte bit fields, array length limits, a boolean followed by another
 * field with IO-Link, a non-ASCII string with OD, and how string bytes are encoded.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.defvalue.StandardDefaultValueProvider;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.XByteType;
import de.galrivio.sopas.utils.ByteBuffer;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SerializerTest {

    /**
     * Wraps a basic type into a named type element; array element types pass a null name.
     */
    private static ITypeElement basic(String name, de.galrivio.sopas.typesystem.definition.IBasicTypeElement type) {
        return new BasicTypeType.Builder(type).name(name).build();
    }

    /**
     * The element order here is the order of the fields on the wire, and the pinned byte arrays
     * follow it. label is a flexible string of up to 10 characters, bytes is a fixed array of 3,
     * and list is a flexible array of up to 4 with a 16-bit length. The value 5 for AUTO leaves a
     * gap after 1.
     */
    private static final ITypeElement RECORD = new StructType.Builder()
            .element(basic("count", new UDIntType.Builder().build()))
            .element(basic("offset", new IntType.Builder().build()))
            .element(basic("gain", new RealType.Builder().build()))
            .element(basic("label", new StringType.Builder(10).fixedLength(false).build()))
            .element(new ArrayType.Builder(3, basic(null, new USIntType.Builder().build())).fixedLength(true).name("bytes").build())
            .element(basic("mode", new Enum8Type.Builder().choice(new ChoiceType.Builder("OFF", 0).build())
                    .choice(new ChoiceType.Builder("ON", 1).build()).choice(new ChoiceType.Builder("AUTO", 5).build()).build()))
            .element(basic("enabled", new BooleanType.Builder().build()))
            .element(new ArrayType.Builder(4, basic(null, new DIntType.Builder().build())).fixedLength(false)
                    .lengthBits(IArrayType.LengthBits._16).name("list").build())
            .build();

    /**
     * Fields that sample does not set keep the values that StandardDefaultValueProvider gives.
     */
    private final NodeFactory m_factory = new NodeFactory(new StandardDefaultValueProvider());

    /**
     * The boxed argument types follow the field types: Long for UDInt, Short for Int, Float for
     * Real, Integer for DInt. "bytes/2" addresses the third element. The length of list is set to
     * 2 before "list/1" is written, so that element exists; list/0 keeps its default.
     */
    private IDANode sample() throws Exception {
        IDANode node = m_factory.createNode(RECORD);
        node.getChild("count").setNumber(42L);
        node.getChild("offset").setNumber((short) -5);
        node.getChild("gain").setNumber(1.5f);
        node.getChild("label").setString("abc");
        node.getChild("bytes/2").setNumber((short) 200);
        // A choice is set by object, so it is looked up by label through the field's own enum.
        node.getChild("mode").setChoice(node.getChild("mode").getChoiceAttributes().getEnum().getChoice("AUTO"));
        node.getChild("enabled").setBoolean(true);
        node.getChild("list").setArrayLength(2);
        node.getChild("list/1").setNumber(-7);
        return node;
    }

    private byte[] roundTrip(IByteArrayTransformer transformer) throws Exception {
        Serializer serializer = new Serializer(transformer);
        IDANode value = sample();
        ByteBuffer buffer = new ByteBuffer();
        serializer.serialize(value, buffer, RECORD);
        // The bytes are copied out before the same buffer is handed to deserialize.
        byte[] bytes = new byte[buffer.getSize()];
        buffer.copyInto(bytes, 0, 0, bytes.length);

        IDANode read = m_factory.createNode(RECORD);
        serializer.deserialize(buffer, read, RECORD);
        // equals alone could miss a loss that both nodes share, so the choice label and the list
        // length are checked as well, and a second serialization must give the same bytes.
        assertEquals(value, read);
        assertEquals("AUTO", read.getChild("mode").getChoice().getLabel());
        assertEquals(2, read.getChild("list").getArrayLength());
        ByteBuffer again = new ByteBuffer();
        serializer.serialize(read, again, RECORD);
        byte[] againBytes = new byte[again.getSize()];
        again.copyInto(againBytes, 0, 0, againBytes.length);
        assertArrayEquals(bytes, againBytes);
        return bytes;
    }

    @Test
    public void roundTripsColaB() throws Exception {
        // The exact CoLa B bytes are pinned, so any change in the field encoding shows up as a
        // mismatch.
        byte[] bytes = roundTrip(new TransformerFactory().createColaBTransformer());
        assertArrayEquals(new byte[] {0, 0, 0, 42, -1, -5, 0x3f, (byte) 0xc0, 0, 0, 0, 3, 'a', 'b', 'c', 0, 0, (byte) 200,
                5, 1, 0, 2, 0, 0, 0, 0, -1, -1, -1, -7}, bytes);
    }

    @Test
    public void roundTripsColaA() throws Exception {
        byte[] bytes = roundTrip(new TransformerFactory().createColaATransformer());
        // CoLa A writes text with fields separated by spaces, for example count 42 as "2A" and
        // bytes/2 200 as "C8". ISO-8859-1 maps each byte to one character.
        assertEquals(" 2A -5 3FC00000 3 abc 0 0 C8 5 1 2 +0 -7", new String(bytes, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void roundTripsProfibus() throws Exception {
        byte[] bytes = roundTrip(new TransformerFactory().createProfibusTransformer());
        // The Profibus bytes are pinned in the same way and share the struct layout with CoLa B.
        assertArrayEquals(new byte[] {0, 0, 0, 42, -1, -5, 0x3f, (byte) 0xc0, 0, 0, 0, 3, 'a', 'b', 'c', 0, 0, (byte) 200,
                5, -1, 0, 2, 0, 0, 0, 0, -1, -1, -1, -7}, bytes);
    }

    @Test
    public void roundTripsAnXByteWithSerialLinkAndProfibus() throws Exception {
        // An XByte with three packed fields of 4, 6 and 6 bits: an enum, a signed field and an
        // unsigned field. The value -3 checks that the sign comes back from a 6-bit field.
        ITypeElement type = basic("flags", new XByteType.Builder()
                .element(new EnumXType.Builder("mode", 4).choice(new ChoiceType.Builder("OFF", 0).build())
                        .choice(new ChoiceType.Builder("AUTO", 5).build()).build())
                .element(new IntXType.Builder("offset", 6).build())
                .element(new UIntXType.Builder("level", 6).build()).build());
        IDANode value = m_factory.createNode(type);
        value.getChild("mode").setChoice(value.getChild("mode").getChoiceAttributes().getEnum().getChoice("AUTO"));
        value.getChild("offset").setNumber(-3);
        value.getChild("level").setNumber(40);
        TransformerFactory factory = new TransformerFactory();
        // Each transformer gets a fresh serializer, buffer and target node, so nothing carries
        // over from one to the next.
        for (IByteArrayTransformer transformer : new IByteArrayTransformer[] {
                factory.createSerialLinkTransformer(), factory.createProfibusTransformer()}) {
            Serializer serializer = new Serializer(transformer);
            ByteBuffer buffer = new ByteBuffer();
            serializer.serialize(value, buffer, type);
            IDANode read = m_factory.createNode(type);
            serializer.deserialize(buffer, read, type);
            assertEquals("AUTO", read.getChild("mode").getChoice().getLabel());
            // longValue() keeps the check free of the boxed type that the X fields return.
            assertEquals(-3L, read.getChild("offset").getNumber().longValue());
            assertEquals(40L, read.getChild("level").getNumber().longValue());
        }
    }

    @Test
    public void refusesABasicArrayLengthOutsideItsRange() throws Exception {
        // sample leaves list at length 2. The value 5 is above the maximum of 4, and -1 is
        // negative. Both throw DAInvalidValueException, and the length must still be 2 afterwards.
        IDANode list = sample().getChild("list");
        for (int length : new int[] {5, -1}) {
            try {
                list.setArrayLength(length);
                fail(Integer.toString(length));
            } catch (DAInvalidValueException expected) {
            }
        }
        assertEquals(2, list.getArrayLength());
    }

    @Test
    public void readsTheFieldAfterABooleanWithIoLink() throws Exception {
        ITypeElement type = new StructType.Builder()
                .element(basic("enabled", new BooleanType.Builder().build()))
                .element(basic("count", new UDIntType.Builder().build()))
                .build();
        IDANode read = m_factory.createNode(type);
        new Serializer(new TransformerFactory().createIOLinkTransformer())
                .deserialize(new ByteBuffer().append(new byte[] {(byte) 0xFF, 0, 0, 0, 42}), read, type);
        assertEquals(true, read.getChild("enabled").getBoolean());
        assertEquals(42L, read.getChild("count").getNumber());
    }

    @Test
    public void roundTripsAnEnumFirstXByteAndAnUmlautWithOd() throws Exception {
        // Here the enum is the first field of the XByte, followed by a 4-bit unsigned field, and
        // the label holds "grün" to carry a non-ASCII character through OD.
        ITypeElement type = new StructType.Builder()
                .element(basic("flags", new XByteType.Builder()
                        .element(new EnumXType.Builder("mode", 4).choice(new ChoiceType.Builder("OFF", 0).build())
                                .choice(new ChoiceType.Builder("AUTO", 5).build()).build())
                        .element(new UIntXType.Builder("level", 4).build()).build()))
                .element(basic("label", new StringType.Builder(10).fixedLength(false).build()))
                .build();
        IDANode value = m_factory.createNode(type);
        value.getChild("flags/mode").setChoice(value.getChild("flags/mode").getChoiceAttributes().getEnum().getChoice("AUTO"));
        value.getChild("flags/level").setNumber(3);
        value.getChild("label").setString("gr\u00fcn");
        Serializer serializer = new Serializer(new TransformerFactory().createODTransformer());
        ByteBuffer buffer = new ByteBuffer();
        serializer.serialize(value, buffer, type);

        IDANode read = m_factory.createNode(type);
        serializer.deserialize(buffer, read, type);
        assertEquals("AUTO", read.getChild("flags/mode").getChoice().getLabel());
        // The expected value is an Integer, so getNumber must return that box for the UIntX field.
        assertEquals(3, read.getChild("flags/level").getNumber());
        assertEquals("gr\u00fcn", read.getChild("label").getString());
    }

    @Test
    public void givesTheStringBytesInTheTypesEncoding() throws Exception {
        ITypeElement type = new StructType.Builder()
                .element(basic("label", new StringType.Builder(10).fixedLength(false).build()))
                .build();
        IDANode read = m_factory.createNode(type);
        new Serializer(new TransformerFactory().createColaBTransformer())
                .deserialize(new ByteBuffer().append(new byte[] {0, 1, (byte) 0xE4}), read, type);
        assertEquals("\u00e4", read.getChild("label").getString());
        assertArrayEquals(new byte[] {(byte) 0xE4}, read.getChild("label").getStringAsBytes());
        // setString must also encode "ö" back to the one byte 0xF6, not to a multi-byte form.
        read.getChild("label").setString("\u00f6");
        assertArrayEquals(new byte[] {(byte) 0xF6}, read.getChild("label").getStringAsBytes());
    }
}
