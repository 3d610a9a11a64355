/*
 * Converts between Settings objects and the string-keyed channel maps SOPAS ET keeps for a
 * connection. createSettings picks a connection variant from COMMSERVER_VARIANT, or from the
 * internal CS name when that entry is blank, and passes the matching string entries to one builder
 * per variant. createChannelInfo writes the reverse map under the same keys.
 * createLegacyChannelInfo writes the legacy form: it adds the channel id, internal name, display
 * text, fixed timeouts and an optional hub address, and translates dialect, addressing and duplex
 * values to the names of the communication.cola types through the private helpers. The constants
 * at the end hold the keys and internal names shared by reading and writing.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.utils.HubAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read and write Settings to/from SOPAS ET channel.
 */
public class SettingsFactory
{
    //--------------------------------------------------------------------------
    // public
    //--------------------------------------------------------------------------

    /**
     * Read settings from SOPAS ET channel.
     * 
     * @param channelInfo access to SOPAS ET channel meta data
     * @return settings to communicate with sensor
     */
    public static Settings createSettings(Map<String, ?> channelInfo)
    {
        // Copied into a map of Object values so each entry can be cast to String; the caller's map
        // is not changed here. Every value cast to String below must be a String, otherwise the
        // cast throws ClassCastException.
        Map<String, Object> map = new HashMap<>(channelInfo);
        // A missing or empty variant is accepted only for IO-Link and Hiperface channels, which
        // are then recognised by their internal CS name instead.
        String config = (String)map.get("COMMSERVER_VARIANT");

        if (config == null || config.isEmpty())
        {
            // In this fallback the internal name entry must be present, because equals is called
            // on it. "CS-IO-Link" selects IOLINK and "CS-Hiperface" selects PGT08S, the same names
            // createLegacyChannelInfo writes for those variants.
            if (map.get(INTERNAL_NAME).equals(CS_IO_LINK))
            {
                config = "IOLINK";
            }
            else
            {
                if (map.get(INTERNAL_NAME).equals(CS_HIPERFACE))
                {
                    config = "PGT08S";
                }
                else
                {
                    // Any other internal name leaves no variant to build, so the call fails
                    // instead of picking a transport.
                    throw new IllegalArgumentException("Connection variant missing.");
                }
            }
        }

        // Only UnknownHostException is caught here. ClassCastException, NumberFormatException
        // (Integer.parseInt also throws it for a null entry) and the not-implemented case all
        // propagate to the caller.
        try
        {
            Settings settings;

            // The variant is matched case-insensitively, so "tcp" and "TCP" both select this
            // branch.
            if (config.equalsIgnoreCase("TCP"))
            {
                // TCP needs IP_ADDRESS, TCP_PORT and CONNECT_TIMEOUT. InetAddress.getByName
                // accepts a host name or a literal address and throws UnknownHostException when it
                // cannot resolve it. Both dialect entries go together to Util.extractColaDialect,
                // which yields the single dialect the builder takes.
                settings = new ColaTCPSettings.Builder(
                        InetAddress.getByName((String)map.get("IP_ADDRESS")),
                        Integer.parseInt((String)map.get("TCP_PORT")),
                        Util.extractColaDialect(
                                (String)map.get("FRAMING_DIALECT"),
                                (String)map.get("SERIALIZATION_DIALECT")))
                        .connectTimeout(Integer.parseInt((String) map.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)map.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)map.get("BYTE_ORDER")))
                        .build();

            }
            else if (config.equalsIgnoreCase("RS232"))
            {
                // The serial line parameters are passed as raw strings to the Util resolvers.
                // CONNECT_TIMEOUT must parse as an int, just as it must for TCP.
                settings = new ColaSerialSettings.Builder(
                        (String)map.get("PORTNAME"),
                        Util.resolveBaudrate((String)map.get("BAUDRATE")),
                        Util.resolveDatabits((String)map.get("DATABITS")),
                        Util.resolveParity((String)map.get("PARITY")),
                        Util.resolveStopbits((String)map.get("STOPBITS")),
                        Util.extractColaDialect(
                                (String)map.get("FRAMING_DIALECT"),
                                (String)map.get("SERIALIZATION_DIALECT")))
                        .connectTimeout(Integer.parseInt((String) map.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)map.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)map.get("BYTE_ORDER")))
                        .build();

            }
            else if (config.equalsIgnoreCase("UDP"))
            {
                // Port and fragment size are optional builder calls, but both entries are parsed
                // unconditionally, so each must be present and numeric. No CONNECT_TIMEOUT is read
                // for UDP.
                settings = new ColaUDPSettings.Builder(
                        InetAddress.getByName((String)map.get("IP_ADDRESS")),
                        Util.extractColaDialect(
                                (String)map.get("FRAMING_DIALECT"),
                                (String)map.get("SERIALIZATION_DIALECT")))
                        .port(Integer.parseInt((String)map.get("UDP_PEERPORT")))
                        .fragmentSize(Integer.parseInt((String)map.get("FRAGMENT_SIZE")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)map.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)map.get("BYTE_ORDER")))
                        .build();

            }
            else if (config.equalsIgnoreCase("USB"))
            {
                // Unlike the other variants, every USB-specific entry is optional. A null value is
                // replaced by a default string, which is then parsed exactly like a stored one.
                String usbDevicePath = (String)map.get("USB_DEVICEPATH");
                if (usbDevicePath == null) {
                    usbDevicePath = "";
                }
                
                String usbInputPipeTransferTimeout = (String)map.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT");
                if (usbInputPipeTransferTimeout == null) {
                    // Without a stored value the input pipe timeout becomes -1. The output pipe
                    // timeout below defaults to 10000.
                    usbInputPipeTransferTimeout = "-1";
                }
                
                String usbOutputPipeTransferTimeout = (String)map.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT");
                if (usbOutputPipeTransferTimeout == null) {
                    usbOutputPipeTransferTimeout = "10000";
                }
                
                String usbInputPipeShortPacketTerminate = (String)map.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE");
                if (usbInputPipeShortPacketTerminate == null) {
                    // Boolean.valueOf returns true only for "true" in any letter case, so the
                    // default "FALSE" and any other text both give false.
                    usbInputPipeShortPacketTerminate = "FALSE";
                }

                String usbOutputPipeShortPacketTerminate = (String)map.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE");
                if (usbOutputPipeShortPacketTerminate == null) {
                    usbOutputPipeShortPacketTerminate = "FALSE";
                }
                
                // Long.valueOf throws NumberFormatException for a non-numeric timeout string,
                // whether it was stored or defaulted.
                settings = new ColaUSBSettings.Builder(
                        Util.extractColaDialect(
                                (String)map.get("FRAMING_DIALECT"),
                                (String)map.get("SERIALIZATION_DIALECT")))
                        .usbDevicePath(usbDevicePath)
                        .usbInputPipeTransferTimeout(Long.valueOf(usbInputPipeTransferTimeout))
                        .usbOutputPipeTransferTimeout(Long.valueOf(usbOutputPipeTransferTimeout))
                        .usbInputPipeShortPacketTerminate(Boolean.valueOf(usbInputPipeShortPacketTerminate))
                        .usbOutputPipeShortPacketTerminate(Boolean.valueOf(usbOutputPipeShortPacketTerminate))
                        .connectTimeout(Integer.parseInt((String) map.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)map.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)map.get("BYTE_ORDER")))
                        .build();

            }
            else if (config.equalsIgnoreCase("IOLINK"))
            {
                
                // ConnectionId parses the box id entry into a connection type and a connection
                // string. Those two values are all the IO-Link builder takes.
                ConnectionId connectionID = ConnectionId.fromChannelIdString((String) map.get("CHNLINFO_IOLINK_BOX_ID"));
                settings = new IOLinkSettings.Builder(connectionID.getConnectionType(),
                        connectionID.getConnectionString()).build();
            }
            else if (config.equalsIgnoreCase("PGT08S"))
            {
              // The baud rate comes from the "!BaudRate" entry as a decimal integer, given either
              // as a number or as a string. This is the same key createLegacyChannelInfo writes
              // for the Hiperface variant.
              UsbBaudRate baudRate = UsbBaudRate.fromBaudRate(Integer.parseInt(String.valueOf(map.get("!BaudRate"))));
              // The baud rate is the only setting a Hiperface channel carries.
              settings = new HiperfaceSettings.Builder().baudRate(baudRate).build();
            }
            else
            {
                // Reached for any variant string no branch accepts. It escapes the try block
                // because only UnknownHostException is caught.
                throw new IllegalArgumentException("Connection variant '" + config + "': Not implemented yet.");
            }

            return settings;
        }
        catch (UnknownHostException e)
        {
            // A host resolution failure in the TCP or UDP branch is logged and becomes the null
            // result below instead of an exception.
            LOG.log(Level.SEVERE, e.toString());
        }

        // Callers must expect null here whenever host resolution failed.
        return null;
    }

    /**
     * Write Settings to SOPAS ET channel.
     * 
     * @param settings settings to be stored in the channel
     * 
     * @return SOPAS ET channel meta data
     */
    public static Map<String, ?> createChannelInfo(Settings settings)
    {
        // Values are written through asString or String.valueOf, under the same keys
        // createSettings reads for the RS232, TCP and USB variants.
        Map<String, Object> channelInfo = new HashMap<>();

        if (settings.isColaVariant())
        {
            ColaSettings colaSettings = settings.toColaVariant();

            if (colaSettings.isColaSerialVariant())
            {
                ColaSerialSettings cs = colaSettings.toColaSerialVariant();
                channelInfo.put("COMMSERVER_VARIANT", "RS232");
                channelInfo.put("PORTNAME", cs.getPortName());
                channelInfo.put("BAUDRATE", cs.getBaudrate().asString());
                channelInfo.put("DATABITS", cs.getDatabits().asString());
                channelInfo.put("PARITY", cs.getParity().asString());
                channelInfo.put("STOPBITS", cs.getStopbits().asString());
                // Both dialect keys receive the same single dialect string. The legacy writer
                // instead may split a mixed dialect across the two keys.
                channelInfo.put("FRAMING_DIALECT", cs.getColaDialect().asString());
                channelInfo.put("SERIALIZATION_DIALECT", cs.getColaDialect().asString());
                channelInfo.put("ADDRESSING_MODE", cs.getColaAddressingMode().asString());
                channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
                channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
            }
            else if (colaSettings.isColaTCPVariant())
            {
                ColaTCPSettings cs = colaSettings.toColaTCPVariant();
                channelInfo.put("COMMSERVER_VARIANT", "TCP");
                // getHostAddress stores the literal address rather than a host name, so
                // InetAddress.getByName can read it back without a name lookup.
                channelInfo.put("IP_ADDRESS", cs.getIpAddress().getHostAddress());
                channelInfo.put("TCP_PORT", String.valueOf(cs.getPort()));
                channelInfo.put("FRAMING_DIALECT", cs.getColaDialect().asString());
                channelInfo.put("SERIALIZATION_DIALECT", cs.getColaDialect().asString());
                channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
                channelInfo.put("ADDRESSING_MODE", cs.getColaAddressingMode().asString());
                channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
            }
            else if (colaSettings.isColaUSBVariant())
            {
            	ColaUSBSettings cs = colaSettings.toColaUSBVariant();
               channelInfo.put("COMMSERVER_VARIANT", "USB");
               channelInfo.put("USB_DEVICEPATH", cs.getUSBDevicePath());
               // Timeouts and flags are stored as String.valueOf of the numbers and booleans,
               // which are the forms Long.valueOf and Boolean.valueOf parse in createSettings.
               channelInfo.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT", String.valueOf(cs.getUSBInputPipeTransferTimeout()));
               channelInfo.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT", String.valueOf(cs.getUSBOutputPipeTransferTimeout()));
               channelInfo.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(cs.isUSBInputPipeShortPacketTerminate()));
               channelInfo.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(cs.isUSBOutputPipeShortPacketTerminate()));
               channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
               channelInfo.put("ADDRESSING_MODE", cs.getColaAddressingMode().asString());
               channelInfo.put("FRAMING_DIALECT", cs.getColaDialect().asString());
               channelInfo.put("SERIALIZATION_DIALECT", cs.getColaDialect().asString());
               channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
            }
            else if (colaSettings.isColaByteVariant())
            {
                // Byte settings cannot be written, so the caller gets an exception rather than an
                // incomplete map.
                throw new IllegalArgumentException("Byte variant not supported. Please implement if needed");
            }
            else
            {
                // A Cola variant that matches none of the checks returns null, not an empty map.
                return null;
            }
        }
        else if (settings.isHiperfaceVariant())
        {
          HiperfaceSettings cs = settings.toHiperfaceVariant();
          // The baud rate is stored as its enum constant name, not as a number.
          channelInfo.put("HIPERFACE_BAUD_RATE", cs.getBaudRate().name());
        }
        else if (settings.isIOLinkVariant())
        {
            IOLinkSettings cs = settings.toIOLinkVariant();
            // Only the connection string of the IO-Link id is stored here, without the connection
            // type.
            channelInfo.put("CHNLINFO_IOLINK_BOX_ID",cs.getConnectionID().getConnectionString());
        }
        else if (settings.isODSeriesVariant())
        {
            // ODSeries and SerialLink settings are rejected with an exception. Any other
            // unrecognised variant falls through to the null return below.
            throw new IllegalArgumentException("ODSeries variant not supported. Please implement if needed");

        }
        else if (settings.isSerialLinkVariant())
        {
            throw new IllegalArgumentException("SerialLink variant not supported. Please implement if needed");
        }
        else
        {
            return null;
        }

        return channelInfo;
    }
    
    /**
     * Translates the string form of this package's ColaDialect into the name of the matching
     * communication.cola CoLaDialect constant. Only A, B and AB are covered; any other string
     * throws IllegalArgumentException with no message.
     */
    private static String extractColaDialectLegacyString(String dialect) {
        if (ColaDialect.COLA_A.asString().equals(dialect)) {
            return CoLaDialect.COLA_A.getName();
        }
        else if (ColaDialect.COLA_B.asString().equals(dialect)) {
            return CoLaDialect.COLA_B.getName();
        }
        else if (ColaDialect.COLA_AB.asString().equals(dialect)) {
            return CoLaDialect.COLA_AB.getName();
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Performs the same kind of translation for addressing mode and covers only BY_INDEX and
     * BY_NAME. Any other value throws.
     */
    private static String extractColaAddressingModeLegacyString(String addressingMode) {
        if (ColaAddressingMode.BY_INDEX.asString().equals(addressingMode)) {
            return AddressingMode.BY_INDEX.getName();
        }
        else if (ColaAddressingMode.BY_NAME.asString().equals(addressingMode)) {
            return AddressingMode.BY_NAME.getName();
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Fills both legacy dialect keys. A pure A or B dialect puts its legacy name under both keys.
     * Any other dialect is split, so COLA_AB becomes FRAMING_DIALECT set to the CoLaDialect COLA_B
     * name and SERIALIZATION_DIALECT set to the CoLaDialect COLA_A name.
     */
    private static void insertColaDialect(HashMap<String, Object> map, ColaSettings colaSettings) {
        if (colaSettings.getColaDialect() == ColaDialect.COLA_A || colaSettings.getColaDialect() == ColaDialect.COLA_B) {
            map.put("FRAMING_DIALECT",
                    extractColaDialectLegacyString(colaSettings.getColaDialect().asString()));
            map.put("SERIALIZATION_DIALECT",
                    extractColaDialectLegacyString(colaSettings.getColaDialect().asString()));
        }
        else { // mixed mode
            map.put("FRAMING_DIALECT", CoLaDialect.COLA_B.getName());
            map.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
        }
    }
    
    /**
     * Compares toString forms because callers pass cs.getDuplexMode().toString(). The unqualified
     * DuplexMode is this package's type; the qualified one is the communication.cola type whose
     * names are written. Any other value throws.
     */
    private static String extractColaDuplexModeLegacyString(String duplexMode) {
        if (DuplexMode.FULL_DUPLEX.toString().equals(duplexMode)) {
            return de.galrivio.sopas.communication.cola.DuplexMode.FULL.getName();
        }
        else if (DuplexMode.HALF_DUPLEX.toString().equals(duplexMode)) {
            return de.galrivio.sopas.communication.cola.DuplexMode.HALF.getName();
        }
        throw new IllegalArgumentException();
    }
    
    /**
     * Write settings to a channel info structure in SOPAS ET legacy format.
     * 
     * @param settings settings to be stored in the channel
     * @param hubAddress Hub address
     * @return SOPAS ET channel meta data
     */
    public static Map<String, ?> createLegacyChannelInfo(Settings settings, List<Integer> hubAddress) {
        // hubAddress may be null or empty. In that case no HubAddress entry is written and neither
        // the channel id nor DisplayInfo gets a hub suffix.
        HashMap<String, Object> channelInfo = new HashMap<>();

        if (settings.isColaVariant()) {
            ColaSettings colaSettings = settings.toColaVariant();

            if (colaSettings.isColaSerialVariant()) {
                ColaSerialSettings cs = colaSettings.toColaSerialVariant();
                channelInfo.put("COMMSERVER_VARIANT", "RS232");
                channelInfo.put("PORTNAME", cs.getPortName());
                channelInfo.put("BAUDRATE", cs.getBaudrate().asString());
                channelInfo.put("DATABITS", cs.getDatabits().asString());
                channelInfo.put("PARITY", cs.getParity().asString());
                channelInfo.put("STOPBITS", cs.getStopbits().asString());
                insertColaDialect(channelInfo, cs);
                // Addressing mode goes through the legacy translation, so an unsupported mode
                // makes the whole call throw before any map is returned.
                channelInfo.put("ADDRESSING_MODE", extractColaAddressingModeLegacyString(cs.getColaAddressingMode().asString()));
                channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
                channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
                // The channel id and DisplayInfo both come from buildChannelID. For serial that is
                // the port name alone, or the port name followed by a space and the serialized hub
                // address.
                channelInfo.put(CHANNEL_ID, buildChannelID(cs, hubAddress));
                channelInfo.put(INTERNAL_NAME, "CoLa-CommunicationServer");
                if (hubAddress != null && !hubAddress.isEmpty()) {
                    channelInfo.put("HubAddress", HubAddress.create(hubAddress).serialize());
                }
                // These are fixed legacy values: no additional timeout, no reconnect delay and a
                // busy timeout of 6000. All three Cola transports write the same values.
                channelInfo.put("ADDITIONAL_TIMEOUT", "0");
                channelInfo.put("RECONNECT_DELAY", "0");
                channelInfo.put("BUSY_TIMEOUT", "6000");
                // An unrecognised duplex mode makes the whole call throw IllegalArgumentException.
                channelInfo.put("DUPLEX_MODE", extractColaDuplexModeLegacyString(cs.getDuplexMode().toString()));
                channelInfo.put("DisplayInfo", buildChannelID(cs, hubAddress));
            }
            else if (colaSettings.isColaTCPVariant()) {
                ColaTCPSettings cs = colaSettings.toColaTCPVariant();
                channelInfo.put("COMMSERVER_VARIANT", "TCP");
                channelInfo.put("IP_ADDRESS", cs.getIpAddress().getHostAddress());
                channelInfo.put("TCP_PORT", String.valueOf(cs.getPort()));
                insertColaDialect(channelInfo, cs);
                channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
                channelInfo.put("ADDRESSING_MODE", extractColaAddressingModeLegacyString(cs.getColaAddressingMode().asString()));
                channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
                channelInfo.put("DUPLEX_MODE", extractColaDuplexModeLegacyString(cs.getDuplexMode().toString()));
                channelInfo.put("ADDITIONAL_TIMEOUT", "0");
                channelInfo.put("RECONNECT_DELAY", "0");
                channelInfo.put(CHANNEL_ID, buildChannelID(cs, hubAddress));
                channelInfo.put(INTERNAL_NAME, "CS Internet Protocol");
                channelInfo.put("BUSY_TIMEOUT", "6000");
                channelInfo.put("DisplayInfo", buildChannelID(cs, hubAddress));
                if (hubAddress != null && !hubAddress.isEmpty()) {
                    channelInfo.put("HubAddress", HubAddress.create(hubAddress).serialize());
                }
                // Protocol holds a single legacy dialect name. For COLA_AB that is the CoLaDialect
                // COLA_AB name, while the two dialect keys above hold B and A.
                channelInfo.put("Protocol", extractColaDialectLegacyString(cs.getColaDialect().asString()));
            }
            else if (colaSettings.isColaUSBVariant()) {
                ColaUSBSettings cs = colaSettings.toColaUSBVariant();
                channelInfo.put("COMMSERVER_VARIANT", "USB");
                channelInfo.put("USB_DEVICEPATH", cs.getUSBDevicePath());
                channelInfo.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT", String.valueOf(cs.getUSBInputPipeTransferTimeout()));
                channelInfo.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT", String.valueOf(cs.getUSBOutputPipeTransferTimeout()));
                channelInfo.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(cs.isUSBInputPipeShortPacketTerminate()));
                channelInfo.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(cs.isUSBOutputPipeShortPacketTerminate()));
                channelInfo.put("CONNECT_TIMEOUT", String.valueOf(cs.getConnectTimeout()));
                channelInfo.put("ADDRESSING_MODE", extractColaAddressingModeLegacyString(cs.getColaAddressingMode().asString()));
                insertColaDialect(channelInfo, cs);
                channelInfo.put("BYTE_ORDER", cs.getByteOrder().asString());
                // Each Cola transport writes its own fixed internal CS name, here the USB one.
                channelInfo.put(INTERNAL_NAME, "SOPAS USB-CommunicationServer");
                channelInfo.put(CHANNEL_ID, buildChannelID(cs, hubAddress));
                channelInfo.put("ADDITIONAL_TIMEOUT", "0");
                channelInfo.put("BUSY_TIMEOUT", "6000");
                channelInfo.put("DUPLEX_MODE", extractColaDuplexModeLegacyString(cs.getDuplexMode().toString()));
                channelInfo.put("RECONNECT_DELAY", "0");
                channelInfo.put("Protocol", extractColaDialectLegacyString(cs.getColaDialect().asString()));
                if (hubAddress != null && !hubAddress.isEmpty()) {
                    channelInfo.put("HubAddress", HubAddress.create(hubAddress).serialize());
                }
            }
            else if (colaSettings.isColaByteVariant()) {
                throw new IllegalArgumentException("Byte variant not supported. Please implement if needed");
            }
            else {
                return null;
            }
        }
        else if (settings.isHiperfaceVariant()) {
          HiperfaceSettings cs = settings.toHiperfaceVariant();
          // With COMMSERVER_VARIANT set to PGT08S, createSettings takes the Hiperface branch
          // directly without needing the internal-name fallback.
          channelInfo.put("COMMSERVER_VARIANT", "PGT08S");
          channelInfo.put("HIPERFACE_BAUD_RATE", cs.getBaudRate().name());
          channelInfo.put(INTERNAL_NAME, "CS-Hiperface");
          // The rate returned by getBaudRate, unlike HIPERFACE_BAUD_RATE above, which holds the
          // enum constant name.
          channelInfo.put("!BaudRate", cs.getBaudRate().getBaudRate());

          // static values of a Hiperface channel
          channelInfo.put(CHANNEL_ID, "*");
          channelInfo.put("!HiperfaceBoxId", "*");
          channelInfo.put("CommunicationServerName", "PGT-08-S");
          channelInfo.put("DisplayInfo", "Hiperface PGT-08-S");
          channelInfo.put("Protocol", "Hiperface-USB");
          channelInfo.put("Version", "0.1");
        }
        else if (settings.isIOLinkVariant()) {
            IOLinkSettings cs = settings.toIOLinkVariant();
            ConnectionId connId = cs.getConnectionID();
            channelInfo.put("COMMSERVER_VARIANT", "IOLINK");
            channelInfo.put("CHNLINFO_IOLINK_BOX_ID", connId.getConnectionType() + "::" + connId.getConnectionString());
            // The channel id is the legacy string form of the IO-Link connection id. DisplayInfo
            // uses its short description instead.
            channelInfo.put(CHANNEL_ID, connId.toLegacyChannelIdString());
            channelInfo.put(INTERNAL_NAME, "CS-IO-Link");
            channelInfo.put("DisplayInfo", connId.getShortDescription());
            channelInfo.put("CHNLINFO_IOLINK_BOX_ID", connId.toLegacyChannelIdString());
            channelInfo.put("ENABLED", "true");
            channelInfo.put("Version", "0.1");
        }
        else if (settings.isODSeriesVariant()) {
            throw new IllegalArgumentException("ODSeries variant not supported. Please implement if needed");

        }
        else if (settings.isSerialLinkVariant()) {
            throw new IllegalArgumentException("SerialLink variant not supported. Please implement if needed");
        }
        else {
            // Unknown settings variants return null, just as in createChannelInfo.
            return null;
        }

        return channelInfo;
    }

    /**
     * Builds the legacy channel id from the transport address: "TCP:" plus host address and port
     * for TCP, the port name for serial, and the device path for USB. A non-empty hub address is
     * appended after one space in serialized form. For host address h, port 2112 and no hub, the
     * result is "TCP:h:2112". Any other Cola variant gives null.
     */
    private static String buildChannelID(ColaSettings cs, List<Integer> hubAddress) {
        if (cs.isColaTCPVariant()) {
            if (hubAddress == null || hubAddress.isEmpty()) {
                return "TCP:" + ((ColaTCPSettings)cs).getIpAddress().getHostAddress() + ":" + ((ColaTCPSettings)cs).getPort();
            }
            else {
                return "TCP:" + ((ColaTCPSettings)cs).getIpAddress().getHostAddress() + ":" + ((ColaTCPSettings)cs).getPort() + " " + HubAddress.create(hubAddress).serialize();
            }
        }
        else if (cs.isColaSerialVariant()) {
            if (hubAddress == null || hubAddress.isEmpty()) {
                return ((ColaSerialSettings)cs).getPortName();
            }
            else {
                return ((ColaSerialSettings)cs).getPortName() + " " + HubAddress.create(hubAddress).serialize();
            }
        }
        else if (cs.isColaUSBVariant()) {
            if (hubAddress == null || hubAddress.isEmpty()) {
                return ((ColaUSBSettings)cs).getUSBDevicePath();
            }
            else {
                return ((ColaUSBSettings)cs).getUSBDevicePath() + " " + HubAddress.create(hubAddress).serialize();
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------
    // private
    //--------------------------------------------------------------------------
    private static final Logger LOG = Logger.getLogger(SettingsFactory.class.getName());
    /**
     * Key of the legacy channel id, which only createLegacyChannelInfo writes.
     */
    private static final String CHANNEL_ID = "!ChannelID";
    /**
     * Key of the internal CS name. createSettings reads it when no variant is stored, and the
     * legacy writer sets it for every variant it supports.
     */
    private static final String INTERNAL_NAME = "!InternalCSName";
    /**
     * Internal names that createSettings maps to the IOLINK and PGT08S variants. The legacy writer
     * stores these same strings for those variants.
     */
    private static final String CS_IO_LINK = "CS-IO-Link";
    private static final String CS_HIPERFACE = "CS-Hiperface";
}
