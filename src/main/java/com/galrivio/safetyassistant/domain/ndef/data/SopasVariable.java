/*
 * Declares each known tag variable as an enum constant that pairs a fixed index with a SOPAS type
 * tree built by the private helpers below. SopasDatasetParser finds a constant through fromIndex
 * and hands getType to the serializer, so the type decides how many bytes are read and how they
 * turn into JSON. The indexes 1 to 30 are each used once.
 */
package com.galrivio.safetyassistant.domain.ndef.data;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * The SOPAS variables a device writes into the datasets of its NFC tag: each under its index, with
 * its SOPAS type (CoLa-B on the tag). The names are those the scan keeps them under (ScanData);
 * an enumeration's value is kept as the label of its choice.
 */
public enum SopasVariable {
    /**
     * The constant name is the key the parser stores the value under in ScanData, so renaming a
     * constant changes the stored key. The label order of choices fixes the raw values, here
     * detec4 = 0, detem = 1, scangrid = 2.
     */
    DeviceType(1, choices("detec4", "detem", "scangrid")),
    SerialNumber(2, string()),
    /**
     * Struct elements are listed in the order their fields follow each other in the value, and
     * their names become the JSON keys of each list entry. Level is built by hand rather than with
     * choices(), because choices() gives an unnamed element and this struct member needs the name
     * Level.
     */
    Errors(3, list(new StructType.Builder()
            .element(basic("Code", new UDIntType.Builder().build()))
            .element(basic("Level", new Enum8Type.Builder().choice(choice("error", 0)).choice(choice("warning", 1)).build()))
            .element(basic("PowerUpCounter", new UDIntType.Builder().build()))
            .element(basic("Days", new UIntType.Builder().build()))
            .element(basic("Milliseconds", new UDIntType.Builder().build()))
            .element(basic("Info1", new UDIntType.Builder().build()))
            .element(basic("Info2", new UDIntType.Builder().build()))
            .element(basic("Info3", new UDIntType.Builder().build()))
            .element(basic("Info4", new UDIntType.Builder().build()))
            .build())),
    SupplyVoltage(4, basic(null, new RealType.Builder().build())),
    Temperature(5, basic(null, new RealType.Builder().build())),
    OssdActive(6, basic(null, new BooleanType.Builder().build())),
    TopIndicator(7, choices("green", "yellow", "red", "grey")),
    TopIndicatorMode(8, choices("on", "flashing")),
    ReceiverType(9, choices("classic", "extended")),
    Resolution(10, basic(null, new UIntType.Builder().build())),
    EffectiveResolution(11, basic(null, new BooleanType.Builder().build())),
    Length(12, basic(null, new UIntType.Builder().build())),
    BeamSeparation(13, basic(null, new UIntType.Builder().build())),
    NumberOfBeams(14, basic(null, new USIntType.Builder().build())),
    DeviceVariant(15, choices("standard", "core", "lt_muting")),
    MutingArms(16, choices("none", "left", "right", "both")),
    /**
     * A list of Enum8 states; each entry turns into its label, so a raw 2 becomes interrupted.
     */
    BeamStates(17, list(choices("free", "weak", "interrupted"))),
    TypeKey(18, string()),
    ProtectiveField(19, list(basic(null, new UIntType.Builder().build()))),
    WarningField(20, list(basic(null, new UIntType.Builder().build()))),
    BeamLengths(21, list(basic(null, new UIntType.Builder().build()))),
    SafetyChecksum(22, basic(null, new UDIntType.Builder().build())),
    ApplicationState(23, choices("stopped", "running", "debug_mode")),
    SwitchOffEvents(24, list(new StructType.Builder()
            .element(basic("Index", new UIntType.Builder().build()))
            .element(basic("Code", new UDIntType.Builder().build()))
            .element(basic("PowerUpCounter", new UDIntType.Builder().build()))
            .element(basic("Days", new UIntType.Builder().build()))
            .element(basic("Milliseconds", new UDIntType.Builder().build()))
            .element(basic("Info1", new UDIntType.Builder().build()))
            .element(basic("Info2", new UDIntType.Builder().build()))
            .element(basic("Info3", new UDIntType.Builder().build()))
            .element(basic("Info4", new UDIntType.Builder().build()))
            .build())),
    CurrentFieldSet(25, basic(null, new SIntType.Builder().build())),
    ProtectiveFieldFree(26, basic(null, new BooleanType.Builder().build())),
    WarningFieldFree(27, basic(null, new BooleanType.Builder().build())),
    WarningOutputActive(28, basic(null, new BooleanType.Builder().build())),
    InputPins(29, list(basic(null, new BooleanType.Builder().build()))),
    /**
     * Each field set is a struct of two named lists, which is what the two-argument list() is for.
     */
    FieldSets(30, list(new StructType.Builder()
            .element(list("ProtectiveField", basic(null, new UIntType.Builder().build())))
            .element(list("WarningField", basic(null, new UIntType.Builder().build())))
            .build()));

    /**
     * Largest element count of a list and largest length of a string.
     */
    private static final int MAX_LENGTH = 1024;

    private final int index;
    private final ITypeElement type;

    SopasVariable(int index, ITypeElement type) {
        this.index = index;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public ITypeElement getType() {
        return type;
    }

    /**
     * The variable with the given index, or null when the app does not know it.
     */
    public static SopasVariable fromIndex(int index) {
        // Linear scan over all constants. An index outside 1 to 30, such as 0, gives null, which
        // the parser reports as an unknown variable.
        for (SopasVariable variable : values()) {
            if (variable.index == index) {
                return variable;
            }
        }
        return null;
    }

    /**
     * Names a basic type: null for whole variables and list elements, a name for struct members.
     */
    private static ITypeElement basic(String name, IBasicTypeElement type) {
        return new BasicTypeType.Builder(type).name(name).build();
    }

    private static ChoiceType choice(String label, int value) {
        return new ChoiceType.Builder(label, value).build();
    }

    /**
     * An Enum8 whose values count up from 0 in the given order.
     */
    private static ITypeElement choices(String... labels) {
        Enum8Type.Builder builder = new Enum8Type.Builder();
        // The position of a label is its value, so a label added anywhere but at the end shifts
        // the meaning of stored raw values; for TopIndicator, grey is 3.
        for (int i = 0; i < labels.length; i++) {
            builder.choice(choice(labels[i], i));
        }
        return basic(null, builder.build());
    }

    private static ITypeElement string() {
        // Variable length up to MAX_LENGTH characters, with a 16-bit length field in front.
        return basic(null, new StringType.Builder(MAX_LENGTH).fixedLength(false).lengthBits(IArrayType.LengthBits._16).build());
    }

    private static ITypeElement list(ITypeElement element) {
        return list(null, element);
    }

    private static ITypeElement list(String name, ITypeElement element) {
        // Same shape as string(): variable length up to MAX_LENGTH elements, counted by a 16-bit
        // length field.
        return new ArrayType.Builder(MAX_LENGTH, element).fixedLength(false).lengthBits(IArrayType.LengthBits._16).name(name).build();
    }
}
