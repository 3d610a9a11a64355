/*
 * Checks JaxbDescriptionParser and the description it builds from the TestDevice.xml CID resource.
 * That file gives one description per device variant. Variables can be looked up under another
 * name, and vector elements have hex-suffixed names. Structs, methods and events are resolved, and
 * variable defaults produce the expected nodes through NodeFactory. A resource that is not a CID
 * is rejected, and so is a reference to a user type that was never defined.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CIDDescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.defvalue.StandardDefaultValueProvider;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReference;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JaxbDescriptionParserTest {

    private static final URL CID = JaxbDescriptionParserTest.class.getResource("/sopas/TestDevice.xml");

    @Test
    public void parsesOneDescriptionPerVariant() throws Exception {
        // The descriptions come back in variant order, so index 0 is TestSensor and index 1 is
        // TestSensorPro.
        List<IDeviceDescription> descriptions = new JaxbDescriptionParser().parseFromCID(CID, false);
        assertEquals(2, descriptions.size());
        assertEquals("TestSensor", descriptions.get(0).getDeviceIdent().getName());
        assertEquals("TestSensorPro", descriptions.get(1).getDeviceIdent().getName());
        // ProOnly exists only in the second variant, where its index is 30.
        assertNull(descriptions.get(0).getVariable("ProOnly"));
        assertEquals(30, descriptions.get(1).getVariable("ProOnly").getVariableIndex());
        // The cast exposes the parsed JAXB tree behind the description.
        assertTrue(((IJaxbDeviceDescription) descriptions.get(0)).getJaxbDevice().getIFD().getCID() != null);
    }

    @Test
    public void looksUpVariablesMethodsAndTypes() throws Exception {
        IDeviceDescription description = new CIDDescriptionProvider(CID, false).getDescription(null, null);

        // The lookup key "cnt" finds the variable whose getName is "Counter"; getFullName also
        // gives the path above it.
        IVariableType counter = description.getVariable("cnt");
        assertEquals("Counter", counter.getName());
        assertEquals("Config.General.Counter", counter.getFullName());
        // The conditional gives the maximum value only when the basic type is an INumberType and
        // null otherwise, so a type of another kind fails the assertion.
        assertEquals(1000L, counter.getType().toBasicType().getType() instanceof de.galrivio.sopas.typesystem.definition.INumberType
                ? ((de.galrivio.sopas.typesystem.definition.INumberType) counter.getType().toBasicType().getType()).getMaxValue() : null);

        // vector elements are named with a hex index, the vector itself has no adapter
        assertNull(description.getVariable("Channel"));
        IVariableType element = description.getVariable("Channel_000A");
        // Channel_000A and Channel_000B resolve to VectorVariableAdapter instances, and
        // Channel_000C does not exist.
        assertTrue(element instanceof VectorVariableAdapter);
        assertEquals(26, element.getVariableIndex());
        assertNull(description.getVariable("Channel_000C"));
        assertTrue(description.listVariables().contains("Channel_000B"));

        assertTrue(description.getVariable("Origin").getType() instanceof StructType);
        IMethodInType reset = description.getMethod("Reset");
        assertEquals("level", reset.getParameter().getStruct().getElements().get(0).getName());
        assertEquals("ok", reset.getReturnValue().getStruct().getElements().get(0).getName());
        assertTrue(description.getEvent("Alarm").hasParameter());
        // A variable name does not resolve as a method.
        assertNull(description.getMethod("Counter"));
    }

    @Test
    public void buildsDefaultValues() throws Exception {
        IDeviceDescription description = new JaxbDescriptionParser().parseFromCID(CID, false).get(0);
        NodeFactory factory = new NodeFactory(new StandardDefaultValueProvider());

        // Each value comes from the variable's default text when it has one, through the node
        // helper.
        assertEquals(7L, node(factory, description, "Counter").getNumber());
        assertEquals("hi", node(factory, description, "Label").getString());
        assertEquals(5, node(factory, description, "Mode").getChoice().getValue());
        assertEquals((short) -3, node(factory, description, "Origin").getChild("x").getNumber());
        IDANode samples = node(factory, description, "Samples");
        assertEquals(2, samples.getArrayLength());
        // Child "1" is the second element of the two-element array.
        assertEquals((short) 2, samples.getChild("1").getNumber());
        assertEquals(1.5f, node(factory, description, "Gain").getNumber());
        assertTrue(node(factory, description, "Enabled").getBoolean());
    }

    /**
     * Builds a node from the variable's default value when it has one, and otherwise from the
     * type's defaults alone.
     */
    private static IDANode node(NodeFactory factory, IDeviceDescription description, String name) throws Exception {
        IVariableType variable = description.getVariable(name);
        return variable.hasDefaultValue() ? factory.createNode(variable.getType(), variable.getDefaultValue())
                : factory.createNode(variable.getType());
    }

    @Test
    public void rejectsWhatIsNoDeviceDescription() {
        try {
            // A properties file is not a CID, so parsing must throw IOException.
            new JaxbDescriptionParser().parseFromCID(JaxbDescriptionParserTest.class.getResource("/robolectric.properties"), false);
            fail();
        } catch (IOException expected) {
        }
        TUserTypeReference unknown = new TUserTypeReference();
        unknown.setTypeName("Nowhere");
        try {
            // The factory gets an empty list of user types, so the reference to "Nowhere" cannot
            // resolve, and the message names the missing type.
            new TypeElementFactory(Collections.emptyList()).createTypeElement(unknown);
            fail();
        } catch (Exception expected) {
            assertEquals("Nowhere is an undefined UserType.", expected.getMessage());
        }
    }
}
