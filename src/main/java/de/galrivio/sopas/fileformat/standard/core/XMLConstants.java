package de.galrivio.sopas.fileformat.standard.core;

/**
 * Element and attribute names used in .sopas documents. Changing a value means files written with
 * the old text no longer match.
 */
@SuppressWarnings("javadoc")
public class XMLConstants {

	// the node names for a device
	public static final String XML_NODE_PARAMSROOT = "Parameters";
	/**
	 * The users root differs by document type: project documents use "ProjectUsers" and device
	 * documents use "Users".
	 */
	public static final String XML_NODE_USERSROOT_PRJ = "ProjectUsers";
	public static final String XML_NODE_USERSROOT_DEV = "Users";
	public static final String XML_NODE_INACTIVEBANKSROOT = "InactiveBanks";
	public static final String XML_NODE_DEVICEROOT = "Devices";
	public static final String XML_NODE_DEVICE = "Device";
	public static final String XML_NODE_PRJSETTINGS = "ProjectSettings";

	public static final String XML_NODE_DEVICEINFO = "DeviceInfo";
	public static final String XML_NODE_DEVICEDEFINITION = "DeviceDefinition";
	public static final String XML_NODE_LOGGERCONFIGURATION = "LoggerConfiguration";
	/**
	 * Same text as XML_NODE_CIDUPLOAD, so both constants name one element. Changing only one of
	 * them makes them name different elements.
	 */
	public static final String XML_NODE_CID = "CID";
	public static final String XML_NODE_BANK = "Bank";
	
	//root nodes for the different types of file
	/** The root node of a device document */
	public static final String XML_NODE_ROOT_DEV = "DeviceDocument";
	/** The root node of a project document */
	public static final String XML_NODE_ROOT_PRJ = "SOPASProjectDocument";

	// the node names
	public static final String XML_NODE_BUILDINFO = "BuildInfo";

	public static final String XML_NODE_CHANNEL_INFO = "ChannelInfo";
	public static final String XML_NODE_LAYOUT = "Layout";
	public static final String XML_NODE_MAPPING = "MappingInfo";
	public static final String XML_NODE_DEVICEDEFINITIONS = "DeviceDefinitions";
	public static final String XML_NODE_PHYSICALMAPPING = "PhysicalMapping";
	public static final String XML_NODE_PARAMETER = "Parameter";

	public static final String XML_NODE_BLOCK = "Block";
	public static final String XML_NODE_IDENT = "Ident";


	/** The identification of the CID in a document for downloading the CID. */
	public static final String XML_NODE_CIDUPLOAD = "CID";
	
	/** The identification of the CID in a document for switching the CID. */ 
	public static final String XML_NODE_CIDSWITCH = "CIDIdent";

	/** Alternative identification of the CID in a document. */
	public static final String XML_NODE_CIDUPLOAD2 = "CIDUpload";

	/**
	 * Same text as XML_ATTR_BUILDVERSION. One is used as an element name and the other as an
	 * attribute name, so either can change alone.
	 */
	public static final String XML_NODE_BUILDVERSION = "BuildVersion";

    /** Build Version of the connected device */
    public static final String XML_ATTR_BUILDVERSION = "BuildVersion";
    /** Build Number of the connected device */
    public static final String XML_ATTR_BUILDNUMBER = "BuildNumber";
    /** Build Date of the connected device */
    public static final String XML_ATTR_BUILDTIME = "BuildTime";
	
	/** The key identifying whether the option 'CS connected with Soft-Sensor'
	 * is active during runtime */
	public static final String XML_NODE_IS_CONNECTED_TO_SOFTSENSOR = "IsConnectedToSoftSensor";
	
	// the attribute names
	public static final String XML_ATTR_DEVICELABEL = "DeviceLabel";
	/** Version of the file interface */
	public static final String XML_ATTR_FILEVERSION = "VersionFile";
	/** Id of the file interface */
	public static final String XML_ATTR_INTERFACEVERSION = "Version"; 
	
	/** Version of PC-Tool */
	public static final String XML_ATTR_TOOLVERSION = "VersionSOPASET";

	public static final String XML_ATTR_SAVEONLINE = "OnlineWhileSaving";

	public static final String XML_ATTR_CSSETTINGS = "CSSettings";
	public static final String XML_ATTR_SERIAL = "SN";
	public static final String XML_ATTR_GUID = "GUID";
	public static final String XML_ATTR_UID = "UID";

	public static final String XML_ATTR_LICENSEINFO = "LicenseInfoSOPASET";
	public static final String XML_ATTR_UPLOADMODE = "UploadMode";
	public static final String XML_ATTR_DOWNLOADMODE = "DownloadMode";

	public static final String XML_ATTR_CSCLASS = "ClassNameCS";
	public static final String XML_ATTR_UPDATE = "LastUpdate";


	public static final String XML_ATTR_CHECKSUM = "CheckSum";
	/**
	 * Same text, "Version", as XML_ATTR_INTERFACEVERSION. The two differ in meaning only, not in
	 * the attribute name written.
	 */
	public static final String XML_ATTR_DEVICEVERSION = "Version";
	public static final String XML_ATTR_DEVICENAME = "Name";

	/** Password to secure layout file */
	public static final String XML_ATTR_PASSWORD = "Password";


	public static final String XML_ATTR_VARIANT_VERSION = "VariantVersion";
	public static final String XML_ATTR_VARIANT_NAME = "VariantName";
	public static final String XML_ATTR_DDNAME = "InstanceName";

	/**
	 * These attribute names are lower-case, unlike the capitalised ones above. XML names are
	 * case-sensitive, so the exact case must be kept.
	 */
	public static final String XML_ATTR_NAME = "name";
	public static final String XML_ATTR_LABEL = "label";
	public static final String XML_ATTR_VALUE = "value";
	public static final String XML_ATTR_HASHCODE = "hashCode"; 
	//referencing access groups
	public static final String XML_ATTR_WRITEACCESSREF = "WriteAccessRef"; 
	public static final String XML_ATTR_VIEWACCESSREF = "ViewAccessRef";

	public static final String XML_QUICKSTART_LABEL = "QuickStart";
}
