/*
 * Builds, on demand, the fixed description of a device's standard block as a DeviceDescription
 * that lists typed variables and callable methods, each with a name and a numeric index, laying
 * out structs, arrays, packed words and enums through the type-system builders. getInstance and
 * getODSeriesInstance each call createInstance the first time they find their own static field
 * null, store the result there, and return that stored object afterward. The two descriptions
 * differ only in the SopasInfo variable, which createInstance takes from getSopasInfoVariable or
 * getODSopasInfoVariable according to the private Type value. Every other variable and method, and
 * the DeviceIdent, are built the same way for both. The eProtocol enum used inside the sub-device
 * words is one static final field, filled during class initialization before either getter can
 * run.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.VariableType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;

/**
 * All members are static and instances hold no state; callers use the two static getters.
 */
public final class StandardBlockDescription
{
  /**
   * Returns the standard variant: on the first call it builds the description with Type.STANDARD
   * and stores it in ms_instance, and later calls return that stored object without rebuilding.
   */
  public static IDeviceDescription getInstance()
  {
    // A null field means nothing has been built yet; no code in this class sets it back to null
    // afterward.
    if (ms_instance == null)
    {
      // Type.STANDARD makes createInstance take getSopasInfoVariable, whose SopasInfo word ends
      // with the isSystemCapable flag.
      ms_instance = createInstance(Type.STANDARD);
    }
    return ms_instance;
  }

  /**
   * Builds every variable and method as a separate local, then registers them all in one builder
   * chain at the end. The type argument changes only the SopasInfo layout, so adding a variable or
   * method here affects both variants.
   */
  private static IDeviceDescription createInstance(Type type)
  {
    // DeviceIdent takes index 0 and is a struct of two non-fixed-length strings of size 64, Name
    // then Version, each defaulting to empty.
    VariableType deviceIdent = new VariableType.Builder("DeviceIdent", 0,
        new StructType.Builder().element(
            new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).build()).name
                ("Name").build()).element(
            new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).build()).name
                ("Version").build()).build()).build();

    // SOPASVersion takes index 1 and is a struct of Version and Release as USInt fields followed
    // by Build as a UInt, in the order of the element calls.
    VariableType sopasVersion = new VariableType.Builder("SOPASVersion", 1,
        new StructType.Builder().element(
            new BasicTypeType.Builder(new USIntType.Builder().build()).name("Version").build()).element
            (new BasicTypeType.Builder(new USIntType.Builder().build()).name("Release").build()).element(
            new BasicTypeType.Builder(new UIntType.Builder().build()).name("Build").build()).build()).build();

    // SerialNumber takes index 3 and is a bare string of size 32 with default 12345678.
    // LocationName, built later, takes index 2, so indices do not follow construction order and
    // each must be checked by hand when adding a variable.
    final VariableType serialNumber = new VariableType.Builder("SerialNumber", 3,
        new BasicTypeType.Builder(
            new StringType.Builder(32).defaultValue("12345678").fixedLength(false).build()).build()).build();

    // FirmwareVersion takes index 4 and is a bare non-fixed-length string of size 64 with an empty
    // default.
    VariableType firmwareVersion = new VariableType.Builder("FirmwareVersion", 4,
        new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).build()).build())
        .build();

    // This is the only place the Type argument is read. ODSERIES selects the layout without
    // isSystemCapable, and any other value selects the standard one. Both layouts register under
    // the name SopasInfo with index 6.
    VariableType sopasInfoVariable = (type == Type.ODSERIES) ? getODSopasInfoVariable() : getSopasInfoVariable();

    // LocationName takes index 2 and is the longest string here, size 256. SopasInfo carries a
    // LocationNameExists flag alongside it.
    VariableType locationName = new VariableType.Builder("LocationName", 2,
        new BasicTypeType.Builder(new StringType.Builder(256).defaultValue("").fixedLength(false).build()).build())
        .build();

    // SubDevices, SubDevicesMax and SubDevicesExt all take index 7, as three different layouts
    // whose names match the subDevicesWithDetails, subDevicesWithMaxAddr and subDevicesExtended
    // choices of hubFunctionality in SopasInfo. This one is a non-fixed-length array built with
    // 256, where each entry is a word holding uiAddress, bEnabled, bVisible and the shared
    // E_PROTOCOL enum.
    VariableType subDevices = new VariableType.Builder("SubDevices", 7,
        new ArrayType.Builder(256, new BasicTypeType.Builder(new WordType.Builder().element(
            new UIntXType.Builder("uiAddress", 6).build()).element(
            new BoolXType.Builder("bEnabled").build()
            ).element(
            new BoolXType.Builder("bVisible").build()
            ).element(E_PROTOCOL).build()).build()).fixedLength(false).build()).build();

    // Also index 7, but a single word instead of an array. It holds usiMaxAddress, bVisible and
    // E_PROTOCOL and has no bEnabled flag.
    VariableType subDevicesMax = new VariableType.Builder("SubDevicesMax", 7,
        new BasicTypeType.Builder(new WordType.Builder().element(
            new UIntXType.Builder("usiMaxAddress", 6).build()).element(
            new BoolXType.Builder("bVisible").build()
        ).element(E_PROTOCOL).build()).build()).build();

    // The third index-7 layout is a struct. Its Addresses member is a non-fixed-length array built
    // with 256 whose entries are structs of a USInt usiSubAddress and an xProperties word of
    // bVisible and E_PROTOCOL. A reserved array of four UInt values follows it.
    VariableType subDevicesExt = new VariableType.Builder("SubDevicesExt", 7,
        new StructType.Builder().element(
            new ArrayType.Builder(256,
                new StructType.Builder()
                    .element(new BasicTypeType.Builder(new USIntType.Builder().build()).name("usiSubAddress").build())
                    .element(new BasicTypeType.Builder(new WordType.Builder().element(
                        new BoolXType.Builder("bVisible")
                            .build()).element(E_PROTOCOL).build()).name(
                        "xProperties").build()
                    ).build()
            ).fixedLength(false).name("Addresses").build()
        ).element(new ArrayType.Builder(4, new BasicTypeType.Builder(new UIntType.Builder().build()).build()).name(
            "reserved").build()
        ).build()).build();
    // FirmwareDownloadAlgorithm takes index 8 and repeats the DeviceIdent shape: Name then
    // Version, both non-fixed-length strings of size 64 with empty defaults. SopasInfo carries a
    // matching hasFirmwareDownloadAlgorithm flag.
    VariableType firmwareDownloadAlgorithm = new VariableType.Builder("FirmwareDownloadAlgorithm", 8,
        new StructType.Builder().element(
            new BasicTypeType.Builder(
                new StringType.Builder(64)
                    .defaultValue("")
                    .fixedLength(
                        false
                    ).build()
            ).name("Name").build()
        ).element(new BasicTypeType.Builder(new StringType.Builder(64).defaultValue("").fixedLength(false).build())
                      .name("Version").build()).build()).build();
    // AdditionalTimeout takes index 10 and is one UDInt, paired with the HasAdditionalTimeout flag
    // in SopasInfo. Among the variables, indices 5 and 9 are not assigned.
    VariableType additionalTimeout = new VariableType.Builder("AdditionalTimeout", 10,
        new BasicTypeType.Builder(new UDIntType.Builder().build()).build()).build();

    // methods
    MethodInType getDescription = new MethodInType.Builder("GetDescription", 4).parameter(
        new ParameterType.Builder(new StructType.Builder().element(new BasicTypeType.Builder(
            new Enum8Type.Builder().choice(
                new ChoiceType.Builder("CID", 1).build()).choice(
                new ChoiceType.Builder("ShortUDD", 2).build()).choice(
                new ChoiceType.Builder("UDD", 3).build()).choice(
                new ChoiceType.Builder("JAR", 4).build()).defaultValue(1).build()).name("eType").build()).element(
            new BasicTypeType.Builder(new UIntType.Builder().build()).name("uiSegmentNumber").build()).build())
            .build()).returnValue(
        new ReturnValueType.Builder(new StructType.Builder().element(new BasicTypeType.Builder(
            new Enum8Type.Builder().choice(
                new ChoiceType.Builder("TypeNotSupported", 0).build()).choice(
                new ChoiceType.Builder("SegmentOutOfRange", 1).build()).choice(
                new ChoiceType.Builder("FirstSegment", 2).build()).choice(
                new ChoiceType.Builder(
                    "NormalSegment", 3).build()).choice(
                new ChoiceType.Builder("LastSegment", 4).build()).build()).name("eState").build()
        ).element(
            new BasicTypeType.Builder(new UIntType.Builder().build()).name("uiSegmentNumber").build()).element(
            new ArrayType.Builder(16384, new BasicTypeType.Builder(new SIntType.Builder().build()).build())
                .fixedLength(false).name("aByteStream").build()).build()).build()).build();
    // GetDescription, built just above at method index 4, takes an eType enum defaulting to 1,
    // which is CID, plus a uiSegmentNumber. It returns an eState enum from TypeNotSupported at 0
    // to LastSegment at 4, the segment number, and a non-fixed-length SInt array built with 16384.
    // SetAccessMode takes index 0 with a struct of NewMode as SInt and Password as UDInt, and
    // returns a boolean success.
    MethodInType setAccessMode = new MethodInType.Builder("SetAccessMode", 0).parameter(
        new ParameterType.Builder(new StructType.Builder().element(
            new BasicTypeType.Builder(new SIntType.Builder().build()).name("NewMode").build())
                                      .element(
                                          new BasicTypeType.Builder(
                                              new UDIntType.Builder().build()
                                          ).name("Password").build()
                                      ).build()
        ).build()).returnValue(
        new ReturnValueType.Builder(new StructType.Builder().element(
            new BasicTypeType.Builder(new BooleanType.Builder().build()).name("success").build()).build()).build())
        .build();
    // GetAccessMode takes index 1 and has no parameter. It returns opmode as an SInt, the same
    // type that SetAccessMode takes for NewMode.
    MethodInType getAccessMode = new MethodInType.Builder("GetAccessMode", 1).returnValue(
        new ReturnValueType.Builder(
            new StructType.Builder().element(
                new BasicTypeType.Builder(new SIntType.Builder().build()).name("opmode").build()).build()
        ).build()).build();
    // Run takes index 2, has no parameter, and returns a boolean success. Method index 3 is not
    // assigned.
    MethodInType run = new MethodInType.Builder("Run", 2).returnValue(
        new ReturnValueType.Builder(
            new StructType.Builder().element(
                new BasicTypeType.Builder(new BooleanType.Builder().build()).name("success").build()).build()).build())
        .build();
    // CheckPassword takes index 5. Its parameters have the same SInt and UDInt shapes as
    // SetAccessMode, named siUserLevel and udiPassword, and it returns bSuccess. SopasInfo carries
    // a CheckPasswordProvided flag for it.
    MethodInType checkPassword = new MethodInType.Builder("CheckPassword", 5).parameter(
        new ParameterType.Builder(new StructType.Builder().element(
            new BasicTypeType.Builder(new SIntType.Builder().build()).name("siUserLevel").build()).element(
            new BasicTypeType.Builder(new UDIntType.Builder().build()).name("udiPassword").build()).build()).build())
        .returnValue(
            new ReturnValueType.Builder(new StructType.Builder().element(
                new BasicTypeType.Builder(new BooleanType.Builder().build()).name("bSuccess").build()).build()
            ).build()).build();

    // Both variants are built under the same DeviceIdent, StandardBlock at 1.0, so the ident alone
    // does not tell them apart. Entries are added in this chain's order, not in index order, and
    // all three index-7 variables are registered together.
    return new DeviceDescription.Builder(new DeviceIdent("StandardBlock", "1.0"))
        .variable(deviceIdent)
        .variable(sopasVersion)
        .variable(serialNumber)
        .variable(firmwareVersion)
        .variable(sopasInfoVariable)
        .variable(locationName)
        .variable(subDevices)
        .variable(subDevicesMax)
        .variable(subDevicesExt)
        .variable(firmwareDownloadAlgorithm)
        .variable(additionalTimeout)
        .method(getDescription)
        .method(setAccessMode)
        .method(getAccessMode)
        .method(run)
        .method(checkPassword)
        .build();
  }

  /**
   * Builds the standard SopasInfo as one DWord of flags and two enums. It matches
   * getODSopasInfoVariable field for field, with the same order and defaults, except for the
   * trailing isSystemCapable flag. A change to any shared field has to be repeated in both
   * methods.
   */
  private static VariableType getSopasInfoVariable()
  {

    // SegmentSize defaults to 3, which is SegSize64. Its largest choice, SegSize16384 at 7, equals
    // the 16384 that GetDescription's aByteStream array is built with. hubFunctionality defaults
    // to 0, noSubDevices, and its four choices, 0 to 3, line up with the three index-7 sub-device
    // layouts plus the case of having none.
    VariableType sopasInfo = new VariableType.Builder("SopasInfo", 6,
                                                      new BasicTypeType.Builder(new DWordType.Builder().element(
                                                          new BoolXType.Builder("CIDUploadSupported").build()).element(
                                                          new BoolXType.Builder("ShortUDDUploadSupported")
                                                              .build()).element(
                                                          new BoolXType.Builder("PMDUploadSupported").build()).element(
                                                          new BoolXType.Builder("LocationNameExists").build()).element(
                                                          new EnumXType.Builder("SegmentSize", 4).choice(
                                                              new ChoiceType.Builder("SegSize4", 0).build()).choice(
                                                              new ChoiceType.Builder("SegSize8", 1).build()).choice(
                                                              new ChoiceType.Builder("SegSize16", 2).build()).choice(
                                                              new ChoiceType.Builder("SegSize64", 3).build()).choice(
                                                              new ChoiceType.Builder("SegSize256", 4).build()).choice(
                                                              new ChoiceType.Builder("SegSize1024", 5).build()).choice(
                                                              new ChoiceType.Builder("SegSize4096", 6).build()).choice(
                                                              new ChoiceType.Builder("SegSize16384", 7).build()
                                                          ).defaultValue(3).build()).element(
                                                          new BoolXType.Builder("SupportsEventPolling").build()
                                                      ).element(new BoolXType.Builder("hasProcIndex").build()).element(
                                                          new BoolXType.Builder("CIDChecksumProvided").build()).element(
                                                          new BoolXType.Builder("CheckPasswordProvided").build()
                                                      ).element(
                                                          new EnumXType.Builder("hubFunctionality", 2).choice(
                                                              new ChoiceType.Builder("noSubDevices", 0).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesWithDetails", 1).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesWithMaxAddr", 2).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesExtended", 3).build()
                                                          ).defaultValue(0).build()
                                                      ).element(
                                                          new BoolXType.Builder("JarUploadSupported").build()
                                                      ).element(
                                                          new BoolXType.Builder("hasFirmwareDownloadAlgorithm").build()
                                                      ).element(
                                                          new BoolXType.Builder("SimultaneousMethodsSupport").build()
                                                      ).element(
                                                          new BoolXType.Builder("HashValueSupport").build()
                                                      ).element(new BoolXType.Builder("HasAdditionalTimeout").build()
                                                      ).element(
                                                          new BoolXType.Builder("BulkTransferSupported").build()
                                                      ).element(
                                                          new BoolXType.Builder("isSystemCapable").build()
                                                      ).build()
                                                      )
                                                          .build()
    ).build();
    // A new VariableType is built on every call, but createInstance calls this only when
    // getInstance finds its field empty.
    return sopasInfo;
  }

  /**
   * OD-series counterpart of getInstance, with its own field ms_odSeriesInstance. Requesting one
   * variant never builds or replaces the other.
   */
  public static IDeviceDescription getODSeriesInstance()
  {
    if (ms_odSeriesInstance == null)
    {
      ms_odSeriesInstance = createInstance(Type.ODSERIES);
    }
    return ms_odSeriesInstance;
  }

  /**
   * Builds the OD-series SopasInfo: the same DWord sequence as getSopasInfoVariable from
   * CIDUploadSupported through BulkTransferSupported, with the same enum choices and defaults, but
   * ending without isSystemCapable.
   */
  private static VariableType getODSopasInfoVariable()
  {
    VariableType sopasInfo = new VariableType.Builder("SopasInfo", 6,
                                                      new BasicTypeType.Builder(new DWordType.Builder().element(
                                                          new BoolXType.Builder("CIDUploadSupported").build()).element(
                                                          new BoolXType.Builder("ShortUDDUploadSupported")
                                                              .build()).element(
                                                          new BoolXType.Builder("PMDUploadSupported").build()).element(
                                                          new BoolXType.Builder("LocationNameExists").build()).element(
                                                          new EnumXType.Builder("SegmentSize", 4).choice(
                                                              new ChoiceType.Builder("SegSize4", 0).build()).choice(
                                                              new ChoiceType.Builder("SegSize8", 1).build()).choice(
                                                              new ChoiceType.Builder("SegSize16", 2).build()).choice(
                                                              new ChoiceType.Builder("SegSize64", 3).build()).choice(
                                                              new ChoiceType.Builder("SegSize256", 4).build()).choice(
                                                              new ChoiceType.Builder("SegSize1024", 5).build()).choice(
                                                              new ChoiceType.Builder("SegSize4096", 6).build()).choice(
                                                              new ChoiceType.Builder("SegSize16384", 7).build()
                                                          ).defaultValue(3).build()).element(
                                                          new BoolXType.Builder("SupportsEventPolling").build()
                                                      ).element(new BoolXType.Builder("hasProcIndex").build()).element(
                                                          new BoolXType.Builder("CIDChecksumProvided").build()).element(
                                                          new BoolXType.Builder("CheckPasswordProvided").build()
                                                      ).element(
                                                          new EnumXType.Builder("hubFunctionality", 2).choice(
                                                              new ChoiceType.Builder("noSubDevices", 0).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesWithDetails", 1).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesWithMaxAddr", 2).build()
                                                          ).choice(
                                                              new ChoiceType.Builder("subDevicesExtended", 3).build()
                                                          ).defaultValue(0).build()
                                                      ).element(
                                                          new BoolXType.Builder("JarUploadSupported").build()
                                                      ).element(
                                                          new BoolXType.Builder("hasFirmwareDownloadAlgorithm").build()
                                                      ).element(
                                                          new BoolXType.Builder("SimultaneousMethodsSupport").build()
                                                      ).element(
                                                          new BoolXType.Builder("HashValueSupport").build()
                                                      ).element(new BoolXType.Builder("HasAdditionalTimeout").build()
                                                      ).element(
                                                          new BoolXType.Builder("BulkTransferSupported").build()
                                                      ).build()
                                                      )
                                                          .build()
    ).build();
    return sopasInfo;
  }

  /**
   * One eProtocol enum instance is reused in the words of all three index-7 variables. Its choices
   * run from 1 to 3 with no value 0, and the default 1 is eProtCoLaA. As a static final field it
   * is set during class initialization, before either getter can reach createInstance.
   */
  private static final EnumXType E_PROTOCOL = new EnumXType.Builder("eProtocol", 4).choice(
      new ChoiceType.Builder("eProtCoLaA", 1).build()).choice(
      new ChoiceType.Builder("eProtCoLaB", 2).build()).choice(
      new ChoiceType.Builder("eProtSerialLink", 3).build()).defaultValue(1).build();

  /**
   * Stored standard description for getInstance; it is null until the first call.
   */
  private static IDeviceDescription ms_instance = null;
  /**
   * Stored OD-series description for getODSeriesInstance, kept apart from ms_instance so the two
   * variants never overwrite each other.
   */
  private static IDeviceDescription ms_odSeriesInstance = null;

  /**
   * Selects the SopasInfo layout in createInstance; no other code here reads it.
   */
  private enum Type {STANDARD, ODSERIES}
}
