/*
 * Builds a new struct type named JoinNetworkDescription on every call. The struct holds a UInt
 * portIDHighword that defaults to 0, followed by scanID, an array of length 128 that is not
 * fixed-length, whose USInt elements are named Entry and default to 0. The public name constants
 * let callers find these children by the same strings used to build them.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * description for join network parameter
 * 
 */
public class JoinNetworkDescription
{
    public static final String PORT_ID_HIGHWORD = "portIDHighword";
    public static final String SCAN_ID = "scanID";
    public static final String ENTRY = "Entry";

    public static StructType getDescription()
    {
        final BasicTypeType portIdHighwordType =
            new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0)
                                                            .build())
                                                            .name(PORT_ID_HIGHWORD).build();

        final BasicTypeType entryType =
            new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short)0).build())
                                                             .name(ENTRY).build();

        final ArrayType scanIdArray =
            new ArrayType.Builder(128, entryType).fixedLength(false).name(SCAN_ID).build();

        // Elements are added in order, so portIDHighword comes before scanID in the struct.
        return new StructType.Builder().element(portIdHighwordType).element(scanIdArray)
                                       .name("JoinNetworkDescription").build();
    }
}
