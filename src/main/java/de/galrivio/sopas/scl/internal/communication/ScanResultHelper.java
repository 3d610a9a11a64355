/*
 * Reads a device's discovery scan result, held as a tree of dictionary-access nodes, and turns its
 * named children into typed values such as names, versions, flags, ports, network addresses and
 * USB pipe settings. Many getters read a child of the root node on their first call and keep the
 * value in a field, so later calls skip the tree; a field left null by a failed read is read again
 * next time. Keyed sub-tables (endpoints, general com settings, aux entries) are copied into maps
 * by the two protected read helpers the first time a getter needs them, and the getter then calls
 * itself once to answer from the map. Read errors are printed and replaced by a fallback result
 * (null, false, -1 or a default) instead of being thrown. The Ethernet and USB settings maps are
 * separate caches filled from the same GeneralComSettings node, and the highest CoLa 2 version and
 * challenge-response support are derived from endpoint port lookups.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.RemotePath;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A helper class to evaluate the discovery protocol scan result which is
 * returned as dictionary access (DA) node.
 * 
 */
public class ScanResultHelper {

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // member

   /** scan result */
   private IDANode                     m_scanResultNode;

   /** project name */
   private String                      m_projectName;

   /** device name */
   private String                      m_deviceName;

   /** current state of device as indicated by the sticky labels */
   private ICola2DeviceInfo.DeviceStatus m_deviceState;

   /** type code of device */
   private String                      m_typeCode;

   /** internal cid name of device (GDS name of device) */
   private String                      m_cidName;

   /** firmware version of device */
   private CidVersion                  m_version;

   /**
    * application specific name (user friendly name)
    */
   private String                      m_applicationSpecificName;

   /** unique device serial number */
   private String                      m_serialNumber;

   /** order number of device */
   private String                      m_orderNumber;

   /** addressing mode (by name or by index) */
   private AddressingMode              m_addressingMode;

   /** endianess of CoLa 2 byte stream */
   private ByteOrder                   m_endianess;

   /** all endpoints */
   private Map<IDAChoice, Map<String, IDANode>> m_endpoints;

   /** general com settings of device */
   private Map<String, IDANode>        m_generalComSettingsEthernet;

   /** general com settings of device */
   private Map<String, IDANode>        m_generalComSettingsUSB;

   /** auxiliary entries of device */
   private Map<String, IDANode>        m_auxEntries;

   /** device info version */
   private Short                       m_deviceInfoVersion;

   /** network scan interfaces */
   private Map<Integer, String>        m_scanInterfaces;

   /** remote communication path */
   @SuppressWarnings("unused")
   private List<RemotePath>            m_remotePath;

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // methods

   /**
    * Constructor.
    * 
    * @param scanResult
    *           de.galrivio.sopas.device.api.IDANode node
    */
   public ScanResultHelper(IDANode scanResult) {
      // Only the root node is stored here and nothing is read yet, so an incomplete scan result
      // shows up only when a getter first touches the missing child.
      m_scanResultNode = scanResult;
   }

   /**
    * Retrieve device info entry type.
    * 
    * @param key
    *           the key of the entry
    * @param entries
    *           entries that were read from device info gen entry type (device
    *           info structure); used as a cache for other parameters that are
    *           retrieved differently
    * @throws DAInvalidPathException
    * @throws DAInvalidTypeException
    */
   protected void readDevInfoGenericEntryType(String key, Map<String, IDANode> entries) throws DAInvalidPathException, DAInvalidTypeException {

      // If this lookup throws, the exception reaches the caller before any entry has been added to
      // the map.
      IDANode genEntry = m_scanResultNode.getChild(key);

      // The node is an array whose elements are addressed by their decimal index used as a child
      // name, "0", "1" and so on, and each element holds a key string and a value node. An empty
      // array adds nothing to the map.
      for (int currIdx = 0; currIdx < genEntry.getArrayLength(); currIdx++) {
         IDANode child = genEntry.getChild(Integer.valueOf(currIdx).toString());
         // The value node is stored as it is, not converted, so each getter decides how to decode
         // it. A later element with the same key replaces an earlier one, and if a read fails
         // partway through, the entries already put stay in the map.
         entries.put(child.getChild("key").getString(), child.getChild("value"));
      }
   }

   /**
    * Copies the endpoint offering into entries, one inner map per protocol. Each array element
    * carries a Protocol choice and an EndpointsArray of key/value pairs, and the inner map maps
    * each key string to its value node; getPortNumber reads DPNo and getFraming reads DFra from
    * it. Exceptions propagate, so a failure leaves the protocols already read in entries.
    */
   protected void readEndpointsType(String key, Map<IDAChoice, Map<String, IDANode>> entries) throws DAInvalidPathException,
         DAInvalidTypeException {

      IDANode genEntry = m_scanResultNode.getChild(key);

      for (int currIdx = 0; currIdx < genEntry.getArrayLength(); currIdx++) {
         IDANode child = genEntry.getChild(Integer.valueOf(currIdx).toString());
         // The choice object itself becomes the outer key; getFraming and getPortNumber later find
         // it by comparing its label ignoring case, not by a map lookup.
         IDAChoice cola2Mode = child.getChild("Protocol").getChoice();
         // This walks the child list directly, whereas the generic reader indexes the array by
         // position.
         List<IDANode> children = child.getChild("EndpointsArray").getChildren();
         Map<String, IDANode> value = new HashMap<String, IDANode>();
         for (IDANode n : children) {
            value.put(n.getChild("key").getString(), n.getChild("value"));
         }
         entries.put(cola2Mode, value);
      }

   }

   /**
    * Convenience method to fetch required user action flags from device info
    * node.
    * 
    * @param key
    *           key to required user action flag
    * 
    * @return required user action flag
    */
   private boolean getRequiredUserActionFlag(String key) {
      try {
         // A missing RequiredUserAction node or a flag that is not a boolean is printed and
         // reported as false, so callers cannot tell an unset flag from an unreadable one. Nothing
         // is cached, and each call walks the tree again.
         return m_scanResultNode.getChild("RequiredUserAction").getChild(key).getBoolean();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }
      return false;
   }

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // public section

   /**
    * Return framing as indicated by the endpoint offering.
    * 
    * @param protocolClass
    *           determine the framing of the endpoint of the given CoLa2
    *           protocol class
    * 
    * @return framing
    */
   public ByteOrder getFraming(String protocolClass) {

      // A null map means the endpoints have not been loaded; the else branch loads them and then
      // re-enters this method, which takes this branch the second time.
      if (m_endpoints != null) {

         // get the framing
         try {

            Map<String, IDANode> endpoint = null;

            // The loop does not stop at the first match, so if two protocol labels match the one
            // visited last wins, and HashMap iteration order is unspecified.
            Iterator<IDAChoice> it = m_endpoints.keySet().iterator();
            IDAChoice testChoice;
            while (it.hasNext()) {
               testChoice = it.next();
               if (testChoice.getLabel().toLowerCase().equals(protocolClass.toLowerCase())) {
                  endpoint = m_endpoints.get(testChoice);
               }
            }

            // An unknown protocol class gives null, as does a missing DFra entry or an
            // unrecognised code.
            if (endpoint == null) {
               return null;
            }

            IDANode genEntry = endpoint.get("DFra");
            if (genEntry != null) {
               // The framing code sits in element "0" of DFra: 98 maps to BIG_ENDIAN and 108 to
               // LITTLE_ENDIAN.
               int framing = genEntry.getChild("0").getNumber().intValue();
               if (framing == 98) {
                  return ByteOrder.BIG_ENDIAN;
               } else if (framing == 108) {
                  return ByteOrder.LITTLE_ENDIAN;
               } else {
                  return null;
               }
            } else {
               return null;
            }

         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }

         return null;
      } else {

         // need to read first
         try {
            // The map is assigned before reading so the recursive call below finds it non-null
            // even if the read throws; without this the method would keep recursing. A failed load
            // therefore leaves an empty or partial map cached, and later calls answer from it
            // without retrying.
            m_endpoints = new HashMap<IDAChoice, Map<String, IDANode>>();
            readEndpointsType("Endpoints", m_endpoints);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }
         // Recurses exactly one level, because the map is now non-null.
         return getFraming(protocolClass);
      }
   }

   /**
    * Return port number as indicated by the endpoint offering.
    * 
    * @param protocolClass
    *           determine the port number of the endpoint of the given CoLa2
    *           protocol class
    * 
    * @return port number
    */
   public long getPortNumber(String protocolClass) {

      // Shares m_endpoints with getFraming, so whichever of the two runs first loads it for the
      // other.
      if (m_endpoints != null) {

         // get the port number
         try {

            Map<String, IDANode> endpoint = null;

            Iterator<IDAChoice> it = m_endpoints.keySet().iterator();
            IDAChoice testChoice;
            while (it.hasNext()) {
               testChoice = it.next();
               // Same case-insensitive label scan as getFraming; if several labels match, the last
               // one visited wins.
               if (testChoice.getLabel().toLowerCase().equals(protocolClass.toLowerCase())) {
                  endpoint = m_endpoints.get(testChoice);
               }
            }

            if (endpoint == null) {
               // -1 means the protocol is not offered; getHighestCola2Version relies on this value
               // to decide whether a protocol is offered.
               return -1;
            }

            // DPNo stores the port as two byte-sized elements, most significant first.
            IDANode genEntry = endpoint.get("DPNo");
            if (genEntry != null) {

               byte byte0 = genEntry.getChild("0").getNumber().byteValue();
               byte byte1 = genEntry.getChild("1").getNumber().byteValue();
               // Each byte is masked with 0xFF before shifting so that values above 127 are not
               // sign-extended. Example: elements 0x08 and 0x90 give byte0 = 8 and byte1 = -112;
               // (8 & 0xFF) << 8 = 2048 and -112 & 0xFF = 144, so port = 2192. A decoded port
               // always lies in 0..65535 and can never equal the -1 failure value.
               long port = (long) (byte0 & 0xFF) << 8;
               port |= (byte1 & 0xFF);
               return port;

            } else {
               return -1;
            }

         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }

         return -1;

      } else {

         // need to read first
         try {
            // Same assign-then-recurse pattern as getFraming: the map is assigned before reading,
            // so the single recursive call answers from whatever was loaded.
            m_endpoints = new HashMap<IDAChoice, Map<String, IDANode>>();
            readEndpointsType("Endpoints", m_endpoints);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getPortNumber(protocolClass);
      }

   }

   /**
    * @return the orderNumber
    */
   public String getOrderNumber() {

      // read order number
      try {
         // There is no check of the cached value first, so every call reads the node again; on
         // failure the value from the last successful read, or null, is returned.
         m_orderNumber = m_scanResultNode.getChild("OrderNumber").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_orderNumber;
   }

   /**
    * @return the projectName
    */
   public String getProjectName() {

      // A null field means the name was never read or the last read failed, so a failed read is
      // tried again on the next call.
      if (m_projectName != null) {
         return m_projectName;
      }

      // read project name
      try {
         m_projectName = m_scanResultNode.getChild("ProjectName").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_projectName;
   }

   /**
    * @return the deviceState
    */
   public ICola2DeviceInfo.DeviceStatus getDeviceStatus() {

      if (m_deviceState != null) {
         return m_deviceState;
      }

      // read state
      try {
         // The choice label must match a DeviceStatus constant name exactly, because Enum.valueOf
         // is case-sensitive; an unmatched label raises IllegalArgumentException, which these
         // catch clauses do not handle.
         m_deviceState = ICola2DeviceInfo.DeviceStatus.valueOf(m_scanResultNode.getChild("DeviceStatus").getChoice().getLabel());
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_deviceState;
   }

   /**
    * @return required user action flag
    */
   public boolean isConfirmConfigurationFlag() {
      // Each flag getter passes the child name of its flag under RequiredUserAction. Some names
      // end in Flag and some do not, so a rename must match the node name exactly.
      return getRequiredUserActionFlag("ConfirmConfigurationFlag");
   }

   /**
    * @return required user action flag
    */
   public boolean isCheckConfigurationFlag() {
      return getRequiredUserActionFlag("CheckConfiguration");
   }

   /**
    * @return required user action flag
    */
   public boolean isCheckEnvironmentFlag() {
      return getRequiredUserActionFlag("CheckEnvironment");
   }

   /**
    * @return required user action flag
    */
   public boolean isCheckApplicationInterfacesFlag() {
      return getRequiredUserActionFlag("CheckApplicationInterfaces");
   }

   /**
    * @return required user action flag
    */
   public boolean isCheckDeviceFlag() {
      return getRequiredUserActionFlag("CheckDevice");
   }

   /**
    * @return required user action flag
    */
   public boolean isRunSetupProcedureFlag() {
      return getRequiredUserActionFlag("RunSetupProcedureFlag");
   }

   /**
    * @return required user action flag
    */
   public boolean isCheckFirmwareFlag() {
      return getRequiredUserActionFlag("CheckFirmwareFlag");
   }

   /**
    * @return required user action flag
    */
   public boolean isWaitFlag() {
      return getRequiredUserActionFlag("WaitFlag");
   }

   /**
    * @return the deviceName
    */
   public String getDeviceName() {

      if (m_deviceName != null) {
         return m_deviceName;
      }

      // read device name
      try {
         m_deviceName = m_scanResultNode.getChild("DeviceName").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_deviceName;
   }

   public IDeviceIdent getDeviceIdent() {
      // Both parts come from their lazily cached getters, so the first call reads CidName and
      // CidVersion; a new DeviceIdent is built on every call.
      return new DeviceIdent(getCidName(), getVersion().toString());
   }

   /**
    * @return the firmwareVersion
    */
   public CidVersion getVersion() {

      // The version is cached only after all five sub-fields have been read; if any one fails the
      // field stays null and the whole read is repeated on the next call.
      if (m_version != null) {
         return m_version;
      }

      // read firmware version
      try {

         IDANode cidVersion = m_scanResultNode.getChild("CidVersion");

         // The three version parts are read as int, the build number as long, and the classifier
         // as the label of a choice node, not as a number.
         int major = cidVersion.getChild("MajVersion").getNumber().intValue();
         int minor = cidVersion.getChild("MinVersion").getNumber().intValue();
         int service = cidVersion.getChild("MicroVersion").getNumber().intValue();
         long build = cidVersion.getChild("BuildNumber").getNumber().longValue();
         String classifier = cidVersion.getChild("VersionClassifier").getChoice().getLabel();

         m_version = new CidVersion(major, minor, service, build, classifier);

      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_version;
   }

   /**
    * @return the application specific name (= location name)
    */
   public String getLocationName() {

      if (m_applicationSpecificName != null) {
         return m_applicationSpecificName;
      }

      // read application specific name
      try {
         // ApplicationSpecificName is the node this getter exposes as the location name.
         m_applicationSpecificName = m_scanResultNode.getChild("ApplicationSpecificName").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_applicationSpecificName;
   }

   /**
    * @return the serialNumber
    */
   public String getSerialNumber() {

      if (m_serialNumber != null) {
         return m_serialNumber;
      }

      // read serial number
      try {
         // Same read-once pattern: null is returned, and the read is retried later, when
         // SerialNumber is missing or not a string.
         m_serialNumber = m_scanResultNode.getChild("SerialNumber").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_serialNumber;
   }

   public String getFirmwareVersion() {
      // Formats the cached CidVersion on each call, so the read happens only once while the text
      // is rebuilt every time.
      return getVersion().toString();
   }

   /**
    * @return flag indicating SDD upload support
    */
   public boolean hasSDDUploadSupport() {
      // check flags
      try {
         // Read fresh on each call; a missing Flags node or SDDAvailable child gives false.
         return m_scanResultNode.getChild("Flags").getChild("SDDAvailable").getBoolean();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * @return flag indicating challenge response support
    */
   public boolean hasChallengeResponseSupport() {
      // True only when getHighestCola2Version picks CoLa2_1, meaning a CoLa2_1 endpoint with a
      // DPNo entry exists; a null result from that method is not equal, so it gives false.
      if (ColaProtocol.CoLa2_1.equals(getHighestCola2Version())) {
         return true;
      }
      return false;
   }

   /**
    * Returns the MAC bytes from the EMAC entry of the Ethernet settings cache, loading that cache
    * on first use with the same assign-then-recurse pattern as the endpoint getters. Null means
    * there is no EMAC entry or a read failed.
    */
   public byte[] getMacAddress() {

      if (m_generalComSettingsEthernet != null) {
         try {
            IDANode macAddress = m_generalComSettingsEthernet.get("EMAC");
            if (macAddress != null) {
               // The buffer is fixed at six bytes and filled from EMAC element i; a shorter array
               // leaves the remaining bytes zero.
               byte buffer[] = new byte[6];
               for (int i = 0; i < macAddress.getArrayLength(); i++) {
                  buffer[i] = macAddress.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }
               return buffer;
            }
            return null;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return null;
      } else {

         // need to read first
         try {
            // The IP address, netmask, gateway, DHCP, IP config duration and zeroconf getters
            // share this map; whichever runs first fills it, and a failed load still caches an
            // empty or partial map.
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getMacAddress();
      }

   }

   /**
    * @return the cidName
    */
   public String getCidName() {

      if (m_cidName != null) {
         return m_cidName;
      }

      // read cid name
      try {
         // getDeviceIdent also uses this value, so a failed read here is retried through either
         // path.
         m_cidName = m_scanResultNode.getChild("CidName").getString();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      }

      return m_cidName;
   }

   /**
    * @return the typeCode
    */
   public String getTypeCode() {

      if (m_typeCode != null) {
         return m_typeCode;
      }

      // read type code
      try {
         // Same read-once pattern; TypeCode must be a string node.
         m_typeCode = m_scanResultNode.getChild("TypeCode").getString();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_typeCode;
   }

   /**
    * @return the addressingMode
    */
   public AddressingMode getAddressingMode() {

      if (m_addressingMode != null) {
         return m_addressingMode;
      }

      // check flags
      try {
         IDANode flags = m_scanResultNode.getChild("Flags");
         boolean byName = flags.getChild("ComByName").getBoolean();
         boolean byIndex = flags.getChild("ComByIndex").getBoolean();
         // The decision table: only ComByName gives BY_NAME, only ComByIndex gives BY_INDEX, and
         // both give BY_NAME. With neither set the field stays null, so the flags are read again
         // on every call and null is returned.
         if (byName && !byIndex) {
            m_addressingMode = AddressingMode.BY_NAME;
         } else if (byIndex && !byName) {
            m_addressingMode = AddressingMode.BY_INDEX;
         } else if (byIndex && byName) {
            // both is supported,
            // but address by name is preferable ...
            m_addressingMode = AddressingMode.BY_NAME;
         }
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_addressingMode;
   }

   /**
    * @return the endianess
    */
   public ByteOrder getEndianess() {

      if (m_endianess != null) {
         return m_endianess;
      }

      // check flags
      try {
         IDANode flags = m_scanResultNode.getChild("Flags");
         // A false LittleEndian flag yields BIG_ENDIAN; only a read failure leaves the field null
         // for a retry. This device-wide flag is separate from the per-endpoint framing that
         // getFraming decodes from DFra.
         boolean littleEndian = flags.getChild("LittleEndian").getBoolean();
         if (littleEndian) {
            m_endianess = ByteOrder.LITTLE_ENDIAN;
         } else {
            m_endianess = ByteOrder.BIG_ENDIAN;
         }
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      }

      return m_endianess;
   }

   /**
    * @return Returns the default web server web server port number.
    */
   public Integer getWebServerPortNumber() {

      if (m_auxEntries != null) {
         try {
            Integer port = null;
            // WPNo is read as a single number from its element "0", unlike DPNo which is two
            // bytes; the result is null when the aux table has no WPNo.
            IDANode genEntry = m_auxEntries.get("WPNo");
            if (genEntry != null) {
               port = genEntry.getChild("0").getNumber().intValue();
            }
            return port;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return null;
      } else {

         // need to read first
         try {
            // The aux table is loaded from the auxEntries node, whose name starts in lower case
            // unlike the other node names, and it is cached even if the load fails, so the
            // recursive call returns from the branch above.
            m_auxEntries = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("auxEntries", m_auxEntries);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getWebServerPortNumber();
      }

   }

   /**
    * Return network scan interfaces.
    * 
    * @return network scan interfaces
    */
   public Map<Integer, String> getScanInterfaces() {

      if (m_scanInterfaces != null) {
         return m_scanInterfaces;
      }

      // read scan interfaces
      try {

         // The map is created before reading, so if a read fails partway the interfaces read so
         // far are cached, returned and never re-read. Callers get this same map instance, not a
         // copy.
         m_scanInterfaces = new HashMap<Integer, String>();

         IDANode scanInterfaces = m_scanResultNode.getChild("ScanIF");
         for (int i = 0; i < scanInterfaces.getArrayLength(); i++) {

            // Each element is looked up by its decimal index twice, once per field. Two elements
            // with the same InterfaceNumber keep the name of the later one.
            Integer number = scanInterfaces.getChild(Integer.valueOf(i).toString()).getChild("InterfaceNumber").getNumber().intValue();
            String name = scanInterfaces.getChild(Integer.valueOf(i).toString()).getChild("InterfaceName").getString();
            m_scanInterfaces.put(number, name);
         }
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_scanInterfaces;
   }

   /**
    * @return Returns the IP address
    */
   public InetAddress getIPAddress() {

      if (m_generalComSettingsEthernet != null) {
         try {
            // EIPa holds the address as one byte per element, in network order.
            IDANode ipAddress = m_generalComSettingsEthernet.get("EIPa");
            if (ipAddress != null) {
               // Four bytes are allocated whatever the array length, so getByAddress always gets a
               // valid IPv4 length and a shorter array leaves trailing zeros. byteValue keeps the
               // low 8 bits, so octets from 128 to 255 become negative bytes, which getByAddress
               // still reads as unsigned octets.
               byte buffer[] = new byte[4];
               for (int i = 0; i < ipAddress.getArrayLength(); i++) {
                  buffer[i] = ipAddress.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }
               return Inet4Address.getByAddress(buffer);
            }
            return null;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (UnknownHostException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return null;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getIPAddress();
      }

   }

   /**
    * @return Returns the netmask
    */
   public InetAddress getNetmask() {

      if (m_generalComSettingsEthernet != null) {
         try {
            // Decoded exactly like the IP address, from the ENMa entry.
            IDANode netmask = m_generalComSettingsEthernet.get("ENMa");
            if (netmask != null) {
               byte buffer[] = new byte[4];
               for (int i = 0; i < netmask.getArrayLength(); i++) {
                  buffer[i] = netmask.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }
               return Inet4Address.getByAddress(buffer);
            }
            return null;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (UnknownHostException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return null;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getNetmask();
      }

   }

   /**
    * @return Returns the default gateway
    */
   public InetAddress getDefaultGateway() {

      if (m_generalComSettingsEthernet != null) {
         try {
            // Decoded exactly like the IP address, from the EDGa entry.
            IDANode gateway = m_generalComSettingsEthernet.get("EDGa");
            if (gateway != null) {
               byte buffer[] = new byte[4];
               for (int i = 0; i < gateway.getArrayLength(); i++) {
                  buffer[i] = gateway.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }
               return Inet4Address.getByAddress(buffer);
            }
            return null;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (UnknownHostException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return null;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getDefaultGateway();
      }

   }

   /**
    * @return Returns true if DHCP is used
    */
   public Boolean isUsingDHCP() {

      if (m_generalComSettingsEthernet != null) {

         try {
            // The return type is a boxed Boolean so that null can mean the EDhc entry is absent or
            // unreadable, as distinct from false.
            IDANode ipDHCPActivated = m_generalComSettingsEthernet.get("EDhc");
            if (ipDHCPActivated != null) {
               short dhcpOn = ipDHCPActivated.getChild("0").getNumber().shortValue();
               // Only the exact value 1 counts as on; 0, 2 or any other value gives false.
               if (dhcpOn == 1) {
                  return true;
               } else {
                  return false;
               }
            }
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }

         return null;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return isUsingDHCP();
      }

   }

   /**
    * POLL version / duration for automatic IP address assignment.
    * 
    * @return POLL version / duration
    */
   public short getIPConfigDuration() {

      if (m_generalComSettingsEthernet != null) {

         try {
            // ECDu element "0" is returned as a short; -1 means it is absent or unreadable, which
            // a caller cannot tell apart from a stored value of -1.
            IDANode ipConfigDuration = m_generalComSettingsEthernet.get("ECDu");
            if (ipConfigDuration != null) {
               short duration = ipConfigDuration.getChild("0").getNumber().shortValue();
               return duration;
            }
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }

         return -1;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getIPConfigDuration();
      }

   }

   /**
    * Return information if the device support zeroconf.
    * 
    * @return information if the device support zeroconf
    */
   public boolean isZeroconfSupported() {

      if (m_generalComSettingsEthernet != null) {

         try {
            // Only 1 gives true; an absent or unreadable EZeC gives false, the same as an explicit
            // 0.
            IDANode zeroconfSupported = m_generalComSettingsEthernet.get("EZeC");
            if (zeroconfSupported != null) {
               short isSupported = zeroconfSupported.getChild("0").getNumber().shortValue();
               if (isSupported == 1) {
                  return true;
               } else {
                  return false;
               }
            }
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }

         return false;
      } else {

         // need to read first
         try {
            m_generalComSettingsEthernet = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsEthernet);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return isZeroconfSupported();
      }

   }

   /**
    * Returns a boolean value indicating whether or not short packets received
    * by USB will be terminated.
    * 
    * @return true if short packets received are terminated
    */
   public boolean isInputPipeShortPacketTerminateEnabled() {

      // The USB settings have their own cache, filled from the same GeneralComSettings node as the
      // Ethernet cache, so that node is parsed once for each cache.
      if (m_generalComSettingsUSB != null) {
         try {
            IDANode packetTerm = m_generalComSettingsUSB.get("UISP");
            if (packetTerm != null) {
               short enabled = packetTerm.getChild("0").getNumber().shortValue();
               // Any positive value enables termination; 0 or a negative value, a missing UISP
               // entry and read errors all give false.
               return enabled > 0;
            }
            return false;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return false;
      } else {
         // need to read first
         try {
            // Assigned before reading so the recursive call cannot loop; the other three USB
            // getters share this map.
            m_generalComSettingsUSB = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return isInputPipeShortPacketTerminateEnabled();
      }

   }

   /**
    * Returns a boolean value indicating whether or not short packets sent by
    * USB will be terminated.
    * 
    * @return true if short packets sent are terminated
    */
   public boolean isOutputPipeShortPacketTerminateEnabled() {

      if (m_generalComSettingsUSB != null) {
         try {
            IDANode packetTerm = m_generalComSettingsUSB.get("UOSP");
            if (packetTerm != null) {
               // Same rule as the input pipe, read from UOSP: any positive value means enabled.
               short enabled = packetTerm.getChild("0").getNumber().shortValue();
               return enabled > 0;
            }
            return false;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return false;
      } else {
         // need to read first
         try {
            m_generalComSettingsUSB = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return isOutputPipeShortPacketTerminateEnabled();
      }

   }

   /**
    * @return the transfer timeout (ms) for USB data received
    */
   public long getInputPipeTransferTimeout() {

      if (m_generalComSettingsUSB != null) {
         try {
            IDANode transferTimeout = m_generalComSettingsUSB.get("UIPT");
            if (transferTimeout != null) {
               // UIPT holds a 32-bit value as four byte-sized elements, most significant first.
               byte buffer[] = new byte[4];
               for (int i = 0; i < transferTimeout.getArrayLength(); i++) {
                  buffer[i] = transferTimeout.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }

               long result = 0;
               // Each byte is widened to long with sign extension, shifted, then masked to its
               // 8-bit slot. The top mask needs the L suffix, because as an int 0xFF000000 is
               // negative and would widen to 0xFFFFFFFFFF000000, letting the sign bits through;
               // the lower masks are positive ints and widen unchanged. Example: bytes 0x00, 0x00,
               // 0x27, 0x10 give 0x2710 = 10000, and bytes 0xFF, 0, 0, 0 give 4278190080 rather
               // than a negative value.
               result |= (((long) buffer[0]) << 24) & 0xFF000000L;
               result |= (((long) buffer[1]) << 16) & 0x00FF0000;
               result |= (((long) buffer[2]) << 8) & 0x0000FF00;
               result |= (((long) buffer[3])) & 0x000000FF;

               return result;
            }
            // -1 means there is no UIPT entry or a read failed; a decoded value is never negative,
            // so the two cannot collide.
            return -1;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return -1;
      } else {
         // need to read first
         try {
            m_generalComSettingsUSB = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getInputPipeTransferTimeout();
      }

   }

   /**
    * @return the transfer timeout (ms) for USB data sent
    */
   public long getOutputPipeTransferTimeout() {

      // This fallback is returned when UOPT is absent or unreadable, so this getter gives a
      // positive timeout where the input-pipe getter would give -1.
      final long DEFAULT_TIMEOUT = 10000;
      if (m_generalComSettingsUSB != null) {
         try {
            IDANode transferTimeout = m_generalComSettingsUSB.get("UOPT");
            if (transferTimeout != null) {
               byte buffer[] = new byte[4];
               for (int i = 0; i < transferTimeout.getArrayLength(); i++) {
                  buffer[i] = transferTimeout.getChild(Integer.valueOf(i).toString()).getNumber().byteValue();
               }

               long result = 0;
               // Same big-endian four-byte decoding as getInputPipeTransferTimeout, applied to
               // UOPT.
               result |= (((long) buffer[0]) << 24) & 0xFF000000L;
               result |= (((long) buffer[1]) << 16) & 0x00FF0000;
               result |= (((long) buffer[2]) << 8) & 0x0000FF00;
               result |= (((long) buffer[3])) & 0x000000FF;

               return result;
            }
            return DEFAULT_TIMEOUT;
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         }
         return DEFAULT_TIMEOUT;
      } else {
         // need to read first
         try {
            m_generalComSettingsUSB = new HashMap<String, IDANode>();
            readDevInfoGenericEntryType("GeneralComSettings", m_generalComSettingsUSB);
         } catch (DAInvalidPathException e) {
            e.printStackTrace();
         } catch (DAInvalidTypeException e) {
            e.printStackTrace();
         }

         return getOutputPipeTransferTimeout();
      }

   }

   /**
    * @return the deviceInfoVersion
    */
   public short getDeviceInfoVersion() {

      // The field is a boxed Short so that null can mark a value that has not been read yet.
      if (m_deviceInfoVersion != null) {
         return m_deviceInfoVersion;
      }

      try {
         // read device info version
         m_deviceInfoVersion = m_scanResultNode.getChild("DeviceInfoVersion").getNumber().shortValue();
      } catch (DAInvalidPathException e) {
         e.printStackTrace();
      } catch (DAInvalidTypeException e) {
         e.printStackTrace();
      }

      return m_deviceInfoVersion;
   }

   /**
    * The call inside also loads the endpoint cache as a side effect, so later port and framing
    * lookups answer from memory.
    */
   public boolean isSSLCapable() {

      // the CoLa 2 version is evaluated, but SSL is always reported as unsupported
      getHighestCola2Version();

      return false;
   }

   /**
    * Picks the newest CoLa 2 protocol that the endpoint offering lists with a DPNo port. CoLa2_1
    * is tried first, then CoLa2_0, and null is returned when neither yields a port. The first call
    * loads m_endpoints through getPortNumber, and each enum constant's label is compared with the
    * endpoint labels ignoring case.
    */
   public ColaProtocol getHighestCola2Version() {

      ColaProtocol cola2Version = null;

      if (getPortNumber(ColaProtocol.CoLa2_1.getLabel()) != -1) {
         cola2Version = ColaProtocol.CoLa2_1;
      } else if (getPortNumber(ColaProtocol.CoLa2_0.getLabel()) != -1) {
         cola2Version = ColaProtocol.CoLa2_0;
      }

      return cola2Version;

   }

}
