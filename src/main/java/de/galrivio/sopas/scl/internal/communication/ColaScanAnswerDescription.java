/*
 * Describes the answer to the device info command as a typed tree and wraps it in a device
 * description with a single method. getAnswerDescription builds the tree from the bottom up: leaf
 * types first, then the structs and arrays that hold them, and finally the top-level DeviceInfo
 * struct. Each call builds a new tree from new builder objects. createInstance takes one such tree
 * and makes it the return value of a method named "GetDeviceInfo", with communication name "dDI",
 * under a device identity. getInstance caches that description in the static ms_instance field, so
 * only the first call builds it.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.ContType;
import de.galrivio.sopas.typesystem.staticimpl.Enum8Type;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * Description for the answer structure of the SICK Cola2 binary device info command.
 * 
 */
public final class ColaScanAnswerDescription {

	//
	// member constants
	//

	/** Node name: Flag indicating the endianness of the platform */
	public static final String LITTLE_ENDIAN_FLAG = "LittleEndian";
	/** Node name: Com by index flag */
	public static final String COM_BY_INDEX_FLAG = "ComByIndex";
	/** Node name: Com by name flag */
	public static final String COM_BY_NAME_FLAG = "ComByName";
	/** Node name: Flag indicating the availability of a device description to the platform */
	public static final String SDD_AVAILABLE_FLAG = "SDDAvailable";
	/** Node name: Interface name */
	public static final String INTERFACE_NAME = "InterfaceName";
	/** Node name: Protocol */
	public static final String PROTOCOL = "Protocol";

	/** Node name: Device info version */
	public static final String DEVICE_INFO_VERSION = "DeviceInfoVersion";
	/** Node name: Device info */
	public static final String DEVICE_INFO = "DeviceInfo";
	/** Node name: Device name */
	public static final String DEVICE_NAME = "DeviceName";
	/** Node name: Cid name */
	public static final String CID_NAME = "CidName";
	/** Node name: Application specific name */
	public static final String APPLICATION_SPECIFIC_NAME = "ApplicationSpecificName";
	/** Node name: Project name */
	public static final String PROJECT_NAME = "ProjectName";
	/** Node name: Cid version */
	public static final String CID_VERSION = "CidVersion";
	/** Node name: Serial number */
	public static final String SERIAL_NUMBER = "SerialNumber";
	/** Node name: Type code */
	public static final String TYPE_CODE = "TypeCode";
	/** Node name: Major version */
	public static final String MAJOR_VERSION = "MajVersion";
	/** Node name: Minor version */
	public static final String MINOR_VERSION = "MinVersion";
	/** Node name: Patch version */
	public static final String PATCH_VERSION = "MicroVersion";
	/** Node name: Build number */
	public static final String BUILD_NUMBER = "BuildNumber";
	/** Node name: Firmware version */
	public static final String FIRMWARE_VERSION = "FirmwareVersion";
	/** Node name: Order number */
	public static final String ORDER_NUMBER = "OrderNumber";
	/** Node name: Version classifier */
	public static final String VERSION_CLASSIFIER = "VersionClassifier";
	/** Node name: Flags */
	public static final String FLAGS = "Flags";
	/** Node name: SddSize */
	public static final String SDD_SIZE = "SddSize";
	/** Node name: TelegramBufferSize */
	public static final String TELEGRAM_BUFFER_SIZE = "TelegramBufferSize";
	/** Node name: General com settings */
	public static final String GENERAL_COM_SETTINGS = "GeneralComSettings";
	/** Node name: Endpoints */
	public static final String ENDPOINTS = "Endpoints";
	/** Node name: Endpoints array */
	public static final String ENDPOINTS_ARRAY = "EndpointsArray";
	/** Node name: Endpoints struct */
	public static final String ENDPOINTS_STRUCT = "EndpointsStruct";
	/** Node name: Endpoint settings */
	public static final String ENDPOINT_SETTINGS = "EndpointSettings";
	/** Node name: Aux entries */
	public static final String AUX_ENTRIES = "auxEntries";
	/** Node name: Aux entries usertype struct */
	public static final String AUX_ENTRIES_USERTYPE_STRUCT = "auxEntriesUsertypeStruct";
	/** Node name: Key */
	public static final String KEY = "key";
	/** Node name: Value */
	public static final String VALUE = "value";
	/** Node name: Value entry */
	public static final String VALUE_ENTRY = "valueEntry";
	/** Node name: Interfaces struct */
	public static final String INTERFACES_STRUCT = "InterfacesStruct";
	/** Node name: Interface number */
	public static final String INTERFACE_NUMBER = "InterfaceNumber";
	/** Node name: Scan interface */
	public static final String SCAN_IF = "ScanIF";
	/** Node name: General com settings entries */
	public static final String GEN_COM_SETTINGS_ENTRIES = "genComSettingsEntries";
	/** Node name: Device status */
	public static final String DEVICE_STATUS = "DeviceStatus";
	/** Node name: Confirm configuration flag */
	public static final String CONFIRM_CONFIGURATION_FLAG = "ConfirmConfigurationFlag";
	/** Node name: Check configuration */
	public static final String CHECK_CONFIGURATION_FLAG = "CheckConfiguration";
	/** Node name: Check environment */
	public static final String CHECK_ENVIRONMENT_FLAG = "CheckEnvironment";
	/** Node name: Check application interfaces */
	public static final String CHECK_APPLICATION_INTERFACES_FLAG = "CheckApplicationInterfaces";
	/** Node name: Check device */
	public static final String CHECK_DEVICE_FLAG = "CheckDevice";
	/** Node name: Run setup procedure flag */
	public static final String RUN_SETUP_PROCEDURE_FLAG = "RunSetupProcedureFlag";
	/** Node name: Check firmware flag */
	public static final String CHECK_FIRMWARE_FLAG = "CheckFirmwareFlag";
	/** Node name: Wait flag */
	public static final String WAIT_FLAG = "WaitFlag";
	/** Node name: Required user action reserved flag */
	public static final String REQUIRED_USER_ACTION_RESERVED_FLAG = "RequiredUserActionReservedFlag";
	/** Node name: Required user action */
	public static final String REQUIRED_USER_ACTION = "RequiredUserAction";

	/** The singleton instance (lazy-loaded) */
	private static IDeviceDescription ms_instance;

	/**
	 * @return the device description of the Cola2 device info command
	 */
	public static IDeviceDescription getInstance() {

		// The null check is the only guard: the first call builds the description through
		// createInstance and stores it, and every later call returns that same object without
		// building a new tree.
		if (ms_instance == null) {
			// createInstance calls getAnswerDescription once, so the cached description holds a
			// single answer tree. Code that calls getAnswerDescription directly gets a separate,
			// newly built tree.
			ms_instance = createInstance();
		}
		// After the first call this is never null, because createInstance always returns a newly
		// built DeviceDescription.
		return ms_instance;
	}

	/**
	 * @return the answer description of the Cola2 device info command
	 */
	public static IStructType getAnswerDescription() {
		// @formatter:off
		BasicTypeType deviceInfoVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(DEVICE_INFO_VERSION).build();
		// The builder gets 32 and fixedLength(false), so CidName is described as a variable-length
		// string, not a fixed-size field.
		BasicTypeType cidName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(CID_NAME).build();
		// MajVersion, MinVersion and MicroVersion have the same shape: an unsigned UInt leaf with
		// default 0, wrapped in a BasicTypeType that gives the node its name.
		BasicTypeType majVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(MAJOR_VERSION).build();
		BasicTypeType minVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(MINOR_VERSION).build();
		BasicTypeType microVersion = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(PATCH_VERSION).build();
		// BuildNumber uses UDInt, the IEC 61131-3 unsigned 32-bit type, and its default is the
		// long literal 0L. Values above Integer.MAX_VALUE can occur in that range.
		BasicTypeType buildNumber = new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).name(BUILD_NUMBER).build();
		// Each ChoiceType pairs a label with a numeric value. The label "R" appears twice, for
		// values 0 and 3, so only the number tells them apart: a decoded 3 yields "R", and a
		// decoded 4 yields "S".
		ChoiceType versionClassifierR = new ChoiceType.Builder("R",0).build();
		ChoiceType versionClassifierA = new ChoiceType.Builder("A",1).build();
		ChoiceType versionClassifierB = new ChoiceType.Builder("B",2).build();
		ChoiceType versionClassifierR2 = new ChoiceType.Builder("R",3).build();
		ChoiceType versionClassifierS = new ChoiceType.Builder("S",4).build();
		// The five choices form an Enum8 leaf named VersionClassifier. Its stored value selects
		// one of the choices above.
		BasicTypeType versionClassifier = new BasicTypeType.Builder(new Enum8Type.Builder()
				.choice(versionClassifierR)
				.choice(versionClassifierA)
				.choice(versionClassifierB)
				.choice(versionClassifierR2)
				.choice(versionClassifierS)
				.build())
				.name(VERSION_CLASSIFIER).build();
		// The elements are added in order: major, minor, micro, build number, classifier. That
		// order is the field sequence of the CidVersion struct, so moving an element changes the
		// layout it describes.
		StructType cidVersion = new StructType.Builder()
			.element(majVersion)
			.element(minVersion)
			.element(microVersion)
			.element(buildNumber)
			.element(versionClassifier)
			.name(CID_VERSION)
			.build();
		// The device status choices use the values 0 through 8, each assigned once. For example, a
		// value of 3 maps to DS_NormalOperation and 8 to DS_FatalError.
		ChoiceType dsUnknownState = new ChoiceType.Builder("DS_UnknownState",0).build();
		ChoiceType dsStartup = new ChoiceType.Builder("DS_Startup",1).build();
		ChoiceType dsServiceMode = new ChoiceType.Builder("DS_ServiceMode",2).build();
		ChoiceType dsNormalOperation = new ChoiceType.Builder("DS_NormalOperation",3).build();
		ChoiceType dsSuspendedOperation = new ChoiceType.Builder("DS_SuspendedOperation",4).build();
		ChoiceType dsServiceRecommended = new ChoiceType.Builder("DS_ServiceRecommended",5).build();
		ChoiceType dsServiceRequired = new ChoiceType.Builder("DS_ServiceRequired",6).build();
		ChoiceType dsRecoverableError = new ChoiceType.Builder("DS_RecoverableError",7).build();
		ChoiceType dsFatalError = new ChoiceType.Builder("DS_FatalError",8).build();
		
		// The nine status choices are gathered into one Enum8 leaf named DeviceStatus. It sits in
		// the top-level struct directly after CidVersion.
		BasicTypeType deviceStatus = new BasicTypeType.Builder(new Enum8Type.Builder()
			.choice(dsUnknownState)
			.choice(dsStartup)
			.choice(dsServiceMode)
			.choice(dsNormalOperation)
			.choice(dsSuspendedOperation)
			.choice(dsServiceRecommended)
			.choice(dsServiceRequired)
			.choice(dsRecoverableError)
			.choice(dsFatalError)
			.build())
			.name(DEVICE_STATUS).build();
		// Each BoolXType is built from its node name alone and becomes one element of the
		// RequiredUserAction container below.
		BoolXType confirmConfigurationFlag = new BoolXType.Builder(CONFIRM_CONFIGURATION_FLAG).build();
		BoolXType checkConfiguration = new BoolXType.Builder(CHECK_CONFIGURATION_FLAG).build();
		BoolXType checkEnvironment = new BoolXType.Builder(CHECK_ENVIRONMENT_FLAG).build();
		BoolXType checkApplicationInterfaces = new BoolXType.Builder(CHECK_APPLICATION_INTERFACES_FLAG).build();
		BoolXType checkDevice = new BoolXType.Builder(CHECK_DEVICE_FLAG).build();
		BoolXType runSetupProcedureFlag = new BoolXType.Builder(RUN_SETUP_PROCEDURE_FLAG).build();
		BoolXType checkFirmwareFlag = new BoolXType.Builder(CHECK_FIRMWARE_FLAG).build();
		BoolXType waitFlag = new BoolXType.Builder(WAIT_FLAG).build();
		// Unlike the eight BoolX flags, this element is a UIntXType. Its builder takes the node
		// name and the argument 8.
		UIntXType requiredUserActionReservedFlag = new UIntXType.Builder(REQUIRED_USER_ACTION_RESERVED_FLAG,8).build();
		
		// The ContType holds the eight BoolX flags and then the reserved UIntX element, in that
		// order. The BasicTypeType wrapper names the whole container RequiredUserAction.
		BasicTypeType requiredUserAction = new BasicTypeType.Builder(new ContType.Builder()
			.element(confirmConfigurationFlag)
			.element(checkConfiguration)
			.element(checkEnvironment)
			.element(checkApplicationInterfaces)
			.element(checkDevice)
			.element(runSetupProcedureFlag)
			.element(checkFirmwareFlag)
			.element(waitFlag)
			.element(requiredUserActionReservedFlag)
			.build())
			.name(REQUIRED_USER_ACTION).build();
		// DeviceName and the six strings that follow use the same builder call as CidName: length
		// argument 32 with fixedLength(false). They differ only in node name.
		BasicTypeType deviceName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(DEVICE_NAME).build();
		BasicTypeType applicationSpecificName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(APPLICATION_SPECIFIC_NAME).build();
		BasicTypeType projectName = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(PROJECT_NAME).build();
		BasicTypeType serialnumber = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(SERIAL_NUMBER).build();
		BasicTypeType typeCode = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(TYPE_CODE).build();
		BasicTypeType firmwareVersion = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(FIRMWARE_VERSION).build();
		BasicTypeType orderNumber = new BasicTypeType.Builder(new StringType.Builder(32).fixedLength(false).build()).name(ORDER_NUMBER).build();
		// These four BoolX flags go into an SContType, not the ContType used for
		// RequiredUserAction. Together they form the Flags node.
		BoolXType littleEndian = new BoolXType.Builder(LITTLE_ENDIAN_FLAG).build();
		BoolXType comByIndex = new BoolXType.Builder(COM_BY_INDEX_FLAG).build();
		BoolXType comByName = new BoolXType.Builder(COM_BY_NAME_FLAG).build();
		BoolXType sddAvailable = new BoolXType.Builder(SDD_AVAILABLE_FLAG).build();
		// The flags are added in the order LittleEndian, ComByIndex, ComByName, SDDAvailable. That
		// order is their sequence inside the Flags container.
		BasicTypeType flags = new BasicTypeType.Builder(new SContType.Builder()
			.element(littleEndian)
			.element(comByIndex)
			.element(comByName)
			.element(sddAvailable)
			.build())
			.name(FLAGS).build();
		
		// An aux entry is a key/value pair. The key is a string built with length 4 and
		// fixedLength(true). The value is a variable-length array built with size 32, whose USInt
		// entries default to 0.
		BasicTypeType auxKey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(true).build()).name(KEY).build();
		BasicTypeType auxValueEntry = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short)0).build()).name(VALUE_ENTRY).build();
		ArrayType auxValue = new ArrayType.Builder(32, auxValueEntry).fixedLength(false).name(VALUE).build();
		// The struct element order is key first, then value. The same pair shape is used again for
		// the general com settings and the endpoint settings.
		StructType auxEntriesUsertypeStruct = new StructType.Builder()
			.element(auxKey)
			.element(auxValue)
			.name(AUX_ENTRIES_USERTYPE_STRUCT)
			.build();
		// AuxEntries is a variable-length array built with size 128 over the key/value struct.
		ArrayType auxEntries = new ArrayType.Builder(128, auxEntriesUsertypeStruct).fixedLength(false).name(AUX_ENTRIES).build();
		
		// Each scan interface entry pairs a UInt number (default 0) with a name string. That
		// string is built with length 64, twice the 32 used by the device strings.
		BasicTypeType interfaceNumber = new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).name(INTERFACE_NUMBER).build();
		BasicTypeType interfaceName = new BasicTypeType.Builder(new StringType.Builder(64).fixedLength(false).build()).name(INTERFACE_NAME).build();
		StructType interfacesStruct = new StructType.Builder()
			.element(interfaceNumber)
			.element(interfaceName)
			.name(INTERFACES_STRUCT)
			.build();
		// ScanIF is a variable-length array built with size 32 over the interface struct. Here
		// name is called before fixedLength, unlike the other arrays.
		ArrayType scanIf = new ArrayType.Builder(32, interfacesStruct).name(SCAN_IF).fixedLength(false).build();
		
		// This repeats the aux entry layout: a fixed 4-length key and a value array of USInt with
		// size 32. It is built from its own instances, so it shares no node objects with the aux
		// entry subtree.
		BasicTypeType genComSettingskey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(true).build()).name(KEY).build();
		BasicTypeType genComSettingsValueEntry = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short)0).build()).name(VALUE_ENTRY).build();
		ArrayType genComSettingsValue = new ArrayType.Builder(32, genComSettingsValueEntry).fixedLength(false).name(VALUE).build();
		StructType genComSettingsEntries = new StructType.Builder()
			.element(genComSettingskey)
			.element(genComSettingsValue)
			.name(GEN_COM_SETTINGS_ENTRIES)
			.build();
		// GeneralComSettings is a variable-length array built with size 64 over the key/value
		// struct, compared with 128 for AuxEntries.
		ArrayType generalComSettings = new ArrayType.Builder(64, genComSettingsEntries).fixedLength(false).name(GENERAL_COM_SETTINGS).build();
		// The protocol choice labels come from ColaProtocol.getLabel(), so the enum labels follow
		// whatever that enum returns. The values are fixed here: CoLaB=0, CoLa2_0=1, CoLa2_1=2,
		// CoLaA=3.
		ChoiceType endPointCoLaB = new ChoiceType.Builder(ColaProtocol.CoLaB.getLabel(),0).build();
		ChoiceType endPointCoLa2_0 = new ChoiceType.Builder(ColaProtocol.CoLa2_0.getLabel(),1).build();
		ChoiceType endPointcoLa2_1 = new ChoiceType.Builder(ColaProtocol.CoLa2_1.getLabel(),2).build();
		ChoiceType endPointcoLaA = new ChoiceType.Builder(ColaProtocol.CoLaA.getLabel(),3).build();
		// The four protocol choices form an Enum8 leaf named Protocol. It becomes the first
		// element of each endpoint struct.
		BasicTypeType protocol = new BasicTypeType.Builder(new Enum8Type.Builder()
			.choice(endPointCoLaB)
			.choice(endPointCoLa2_0)
			.choice(endPointcoLa2_1)
			.choice(endPointcoLaA)
			.build())
			.name(PROTOCOL).build();
		// Endpoint settings use the same key/value pair shape again: a 4-length fixed key and a
		// value array of USInt with size 32. The node objects are new ones.
		BasicTypeType endpointSettingsKey = new BasicTypeType.Builder(new StringType.Builder(4).fixedLength(true).build()).name(KEY).build();
		BasicTypeType endpointSettingsValueEntry = new BasicTypeType.Builder(new USIntType.Builder().defaultValue((short)0).build()).name(VALUE_ENTRY).build();
		ArrayType endpointSettingsValue = new ArrayType.Builder(32, endpointSettingsValueEntry).fixedLength(false).name(VALUE).build();
		// The EndpointSettings struct is reused as the element type of the settings array below.
		StructType endpointSettings = new StructType.Builder()
			.element(endpointSettingsKey)
			.element(endpointSettingsValue)
			.name(ENDPOINT_SETTINGS)
			.build();
		// Each endpoint carries a variable-length array of settings built with size 128.
		ArrayType endpointsArray = new ArrayType.Builder(128, endpointSettings).fixedLength(false).name(ENDPOINTS_ARRAY).build();
		// An endpoint struct pairs one Protocol value with its settings array, in that order.
		StructType endpointsStruct = new StructType.Builder()
			.element(protocol)
			.element(endpointsArray)
			.name(ENDPOINTS_STRUCT)
			.build();
		// Endpoints is a variable-length array built with size 64 over the endpoint struct. It is
		// the last element of the top-level answer.
		ArrayType endpoints = new ArrayType.Builder(64,endpointsStruct).fixedLength(false).name(ENDPOINTS).build();
		
		// The DeviceInfo struct has seventeen elements, added in this order. The order is the
		// field sequence of the answer, running from DeviceInfoVersion through Endpoints, so
		// adding, removing or reordering an element changes the layout that GetDeviceInfo's return
		// value describes.
		StructType deviceInfoAnswer = new StructType.Builder()
			.element(deviceInfoVersion)
			.element(cidName)
			.element(cidVersion)
			.element(deviceStatus)
			.element(requiredUserAction)
			.element(deviceName)
			.element(applicationSpecificName)
			.element(projectName)
			.element(serialnumber)
			.element(typeCode)
			.element(firmwareVersion)
			.element(orderNumber)
			.element(flags)
			.element(auxEntries)
			.element(scanIf)
			.element(generalComSettings)
			.element(endpoints)
			.name(DEVICE_INFO).build();
		//@formatter:on

		return deviceInfoAnswer;
	}

	/**
	 * @return the device description of the Cola2 device info command
	 */
	private static IDeviceDescription createInstance() {
		// @formatter:off
		MethodInType getDeviceInfo = new MethodInType.Builder("GetDeviceInfo", 0)
			.communicationName("dDI")
			.returnValue(new ReturnValueType.Builder(getAnswerDescription()).build())
			.build();
		// @formatter:on

		DeviceIdent ident = new DeviceIdent("Cola2DeviceInfo", "1.1");
		// @formatter:off
		return new DeviceDescription.Builder(ident)
		.method(getDeviceInfo)
			.build();
		// @formatter:on
	}
}
