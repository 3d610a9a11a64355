/*
 * Builds in code a fixed device description with two variables, SystemIdent and slotConfig,
 * instead of parsing an SDD file. getDescription ignores both arguments and returns one
 * description held in a static field, created on first use and then shared by every instance. The
 * public name constants let other code address the same variables and members; for example
 * IDENT_NAME_CHILD gives the path ident/name inside a slot entry.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;

import java.io.IOException;

/**
 * Provides the description of the system-block (system ident and slot configuration)
 * statically, without reading an SDD file.
 */
public class SystemBlockDescriptionProvider extends DescriptionProvider {

    /**
     * Top-level variable holding the system's Name and Version strings.
     */
    public static final String SYSTEMIDENT_VARIABLE = "SystemIdent";
    public static final String SYSTEMIDENT_NAME_VARIABLE = "Name";
    public static final String SYSTEMIDENT_VERSION_VARIABLE = "Version";
    public static final String SLOT_CONFIG_VARIABLE = "slotConfig";
    public static final String IDENT_VARIABLE = "ident";
    public static final String IDENT_NAME_VARIABLE = "name";
    public static final String IDENT_VERSION_VARIABLE = "version";
    /**
     * Composed paths: ident and name give "ident/name", and IDENT_VERSION_CHILD likewise gives
     * "ident/version".
     */
    public static final String IDENT_NAME_CHILD = IDENT_VARIABLE + "/" + IDENT_NAME_VARIABLE;
    public static final String IDENT_VERSION_CHILD = IDENT_VARIABLE + "/" + IDENT_VERSION_VARIABLE;
    public static final String SERIALNUMBER_VARIABLE = "serialnumber";
    public static final String ASSIGNED_VARIABLE = "assigned";
    public static final String SETTINGS_XML_VARIABLE = "settingsXml";
    public static final String SLOT_ID_VARIALBE = "slotId";

    /**
     * Size given to the slotConfig ArrayType, which is built with fixedLength(false).
     */
    private static final int MAXLENGTH_SLOTCONFIG = 64;
    /**
     * Size of the settingsXml string in each slot entry, larger than the 32 used for the other
     * slot strings.
     */
    private static final int MAXLENGTH_SETTINGSXML = 1024;

    /**
     * Static, so once built the description is shared by all provider instances.
     */
    private static IDeviceDescription ms_systemBlockDescription;


    public SystemBlockDescriptionProvider() {
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sdd) throws IOException {
        // Built on the first call only; later calls return the same object.
        if (ms_systemBlockDescription == null) {
            ms_systemBlockDescription = createDeviceDescription();
        }
        return ms_systemBlockDescription;
    }

    /**
     * Pure construction without I/O, so it declares no checked exception. SystemIdent is a struct
     * of two non-fixed-length strings, Name sized 14 and Version sized 20. slotConfig is a
     * non-fixed-length array of structs, each holding slotId, a boolean assigned defaulting to
     * false, serialnumber, a nested ident struct of name and version, all strings sized 32, plus
     * settingsXml sized by MAXLENGTH_SETTINGSXML. Every string member defaults to the empty
     * string.
     */
    private static IDeviceDescription createDeviceDescription() {
        // create SystemIdent variable
        VariableType systemIdentType = new VariableType.Builder(
                        SYSTEMIDENT_VARIABLE,
                        -1,
                        new StructType.Builder()
                        .element(new BasicTypeType.Builder(new StringType.Builder(14).defaultValue("").fixedLength(false).build()).name(SYSTEMIDENT_NAME_VARIABLE).build())
                        .element(new BasicTypeType.Builder(new StringType.Builder(20).defaultValue("").fixedLength(false).build()).name(SYSTEMIDENT_VERSION_VARIABLE).build())
                        .build())
                .build();

        // create SlotConfigVariable
        VariableType slotConfigType = new VariableType.Builder(
                        SLOT_CONFIG_VARIABLE,
                        -1,
                        new ArrayType.Builder(
                            MAXLENGTH_SLOTCONFIG,
                            new StructType.Builder()
                                .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(SLOT_ID_VARIALBE).build())
                                .element(new BasicTypeType.Builder(new BooleanType.Builder().defaultValue(false).build()).name(ASSIGNED_VARIABLE).build())
                                .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(SERIALNUMBER_VARIABLE).build())
                                .element(new StructType.Builder()
                                            .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(IDENT_NAME_VARIABLE).build())
                                            .element(new BasicTypeType.Builder(new StringType.Builder(32).defaultValue("").fixedLength(false).build()).name(IDENT_VERSION_VARIABLE).build())
                                            .name(IDENT_VARIABLE)
                                            .build())
                                .element(new BasicTypeType.Builder(new StringType.Builder(MAXLENGTH_SETTINGSXML).defaultValue("").fixedLength(false).build()).name(SETTINGS_XML_VARIABLE).build())
                                .build())
                            .fixedLength(false)
                            .build())
                   .defaultValue("")
                   .build();


        // The description carries a fixed ident with version 1.0 and registers SystemIdent and
        // then slotConfig.
        return new DeviceDescription.Builder(new DeviceIdent("SOPASSystemsBlock", "1.0"))
            .variable(systemIdentType)
            .variable(slotConfigType)
            .build();
    }

}
