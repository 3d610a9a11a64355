/*
 * Converts connection settings between an XML text form and settings objects, and can turn such
 * XML into a live connection. Reading starts at the public file, stream or string methods and
 * funnels into parseXML, where a SAX reader feeds one XMLContentHandler. That handler ignores
 * everything outside the ConnectionSettings root and hands each recognised child element to a
 * per-transport delegate handler. Each delegate reads attributes from start tags and, on its own
 * end tag, builds a result and stores it in the content handler's fields, which parseXML copies
 * out after parsing. Writing goes the other way: settingsToString emits a General section and a
 * Settings section whose element is chosen by the runtime class of the settings, using the
 * attribute names the handlers read back.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.utils.HubAddress;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * All members are static methods or nested handler classes, so nothing is kept between calls;
 * every parse creates its own handler objects.
 */
public class XMLConfigurationProvider
{
    /**
     * Reads with the platform default character encoding, since FileReader is created without a
     * charset. The reader goes to settingsFromReader, and parseXML closes it in its finally block
     * whether parsing succeeds or fails.
     */
    public static XMLConfigurationSettings settingsFromFile(File settingsfile) throws IOException, SAXException
    {
        FileReader fileReader = new FileReader(settingsfile);

        XMLConfigurationSettings result = settingsFromReader(fileReader);

        // Reached only after a successful parse, when parseXML has already closed the reader;
        // closing a Reader a second time has no further effect.
        fileReader.close();

        return result;
    }

    /**
     * Wraps the stream with the platform default encoding. Because parseXML closes the reader, the
     * caller's stream is closed too once this returns or throws.
     */
    public static XMLConfigurationSettings settingsFromInputStream(InputStream inputStream) throws IOException, SAXException
    {
        return settingsFromReader(new InputStreamReader(inputStream));
    }

    /**
     * Parses XML text held in memory; the StringReader is closed by parseXML afterwards like every
     * other reader.
     */
    public static XMLConfigurationSettings settingsFromString(String data) throws IOException, SAXException
    {
        return settingsFromReader(new StringReader(data));
    }

    /**
     * Same flow as settingsFromFile, but the parsed result goes through connectionFromReader, so
     * the file must name a usable device description or an IOException is thrown.
     */
    public static IConnection connectionFromFile(File settingsfile) throws IOException, SAXException {
        FileReader fileReader = new FileReader(settingsfile);

        IConnection result = connectionFromReader(fileReader);

        fileReader.close();

        return result;
    }

    /**
     * Builds a connection from XML decoded with the platform default encoding; the stream is
     * closed by parseXML when parsing ends.
     */
    public static IConnection connectionFromInputStram(InputStream inputStream) throws IOException, SAXException {
        return connectionFromReader(new InputStreamReader(inputStream));
    }

    /**
     * Turns parsed XML into a connection: it needs the description provider built from the General
     * section's DeviceDescription path, gives it to a new ConnectionFactory together with the
     * connection settings, and attaches a timeout provider only when the XML had a Timeouts
     * element.
     */
    private static IConnection connectionFromReader(Reader reader) throws SAXException, IOException {
        XMLConfigurationSettings config = settingsFromReader(reader);
        // The provider is null when the XML had no DeviceDescription, when its path ended in none
        // of .xml, .sdd or .jar, or when creating the provider threw, since GeneralSettingsHandler
        // swallows that exception.
        if(config.getDescriptionProvider()==null){
            throw new IOException("No description provider specified");
        }
        // The connection settings passed here come from the Settings section and are null when no
        // recognised transport element was closed.
        IConnection result = new ConnectionFactory(config.getDescriptionProvider()).createConnection(config.getConnectionSettings());
        // Without a Timeouts element setTimeoutProvider is never called, so the connection keeps
        // the timeouts it was created with.
        if(config.getTimeoutProvider()!=null){
            result.setTimeoutProvider(config.getTimeoutProvider());
        }
        return result;
    }
    /**
     * Single path into parsing for every public read method; closing the reader is left to
     * parseXML.
     */
    private static XMLConfigurationSettings settingsFromReader(Reader reader) throws IOException, SAXException
    {
        return parseXML(reader);
    }

    /**
     * Runs one SAX pass with a fresh XMLContentHandler, then copies the three values it collected
     * into a new XMLConfigurationSettings. Any of the three may be null; for example a
     * ConnectionSettings root holding only a General element yields null connection settings.
     */
    private static XMLConfigurationSettings parseXML(Reader reader) throws IOException, SAXException
    {
        try
        {
            // SAX2 readers have namespace processing switched on by default, which is what fills
            // the localName argument that every handler in this class compares element names
            // against.
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();

            // external entities are never needed in connection settings
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // The handler is the only place parse results live; each delegate it creates writes
            // back into its fields.
            XMLContentHandler handler = new XMLContentHandler();

            xmlReader.setContentHandler(handler);
            // Runtime exceptions from the handlers, such as IllegalArgumentException from an enum
            // valueOf or NumberFormatException from Integer.parseInt on a bad attribute, are not
            // caught in this method.
            xmlReader.parse(new InputSource(reader));

            XMLConfigurationSettings settings = new XMLConfigurationSettings();
            settings.setConnectionSettings(handler.getSettings());
            settings.setDescriptionProvider(handler.getDescriptionProvider());
            settings.setTimeoutProvider(handler.getTimeoutProvider());

            return settings;
        }
        catch(IOException ex)
        {
            throw ex;
        }
        finally
        {
            try
            {
                // Closing in finally releases the file or stream even when parsing throws; a
                // failure while closing is dropped so it cannot replace the parse result or the
                // original exception.
                reader.close();
            }
            catch ( IOException ex )
            {/*ignore*/}
        }
    }

    /**
     * Encodes the text with the platform default charset, the same default settingsFromInputStream
     * uses when reading back; the stream is neither flushed nor closed here.
     */
    public static void settingsToOutputStream(XMLConfigurationSettings settings, OutputStream os) throws IOException
    {
        os.write(settingsToString(settings).getBytes());
    }

    /**
     * Only the connection settings are serialized; the description provider and timeout provider
     * held by the XMLConfigurationSettings are not written.
     */
    public static String settingsToString(XMLConfigurationSettings xmlSettings)
    {
        return settingsToString(xmlSettings.getConnectionSettings());
    }

    /**
     * Builds the document in the order the reader expects: the ConnectionSettings root, then
     * General, then Settings holding one transport element. For ColaTCPSettings the output has the
     * shape <ConnectionSettings version="1.0"><General></General><Settings><ColaTCPSettings ...
     * /></Settings></ConnectionSettings> with no whitespace between tags; the version attribute is
     * not checked by XMLContentHandler.
     */
    public static String settingsToString(Settings settings)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<ConnectionSettings version=\"1.0\">");

        // step 0: what to write
        String deviceDescriptionPath = null;
        // These stay null in this method, so writeGeneralSection emits an empty General element
        // and no transport writer adds a hubAddress attribute.
        Boolean deviceDescriptionEncrypted = null;
        HubAddress hubAddress = null;

        // step 1: write the section information
        writeGeneralSection(deviceDescriptionPath, deviceDescriptionEncrypted, sb);

        // step 2: write the settings section
        writeSettingsSection(settings, hubAddress, sb);

        sb.append("</ConnectionSettings>");

        return sb.toString();
    }

    /**
     * Writes DeviceDescription only when a path is given, and its encrypted attribute only when
     * that flag is non-null; a Boolean prints as true or false, which GeneralSettingsHandler reads
     * back with Boolean.parseBoolean.
     */
    private static void writeGeneralSection(String deviceDescriptionPath, Boolean deviceDescriptionEncrypted, StringBuilder xml)
    {
        xml.append("<General>");

        // With no path nothing is written inside General, so reading this output back creates no
        // description provider.
        if ( deviceDescriptionPath != null )
        {
            xml.append("<DeviceDescription path=\"" + deviceDescriptionPath + "\"");

            if ( deviceDescriptionEncrypted != null )
                xml.append(" encrypted=\"" + deviceDescriptionEncrypted + "\"");

            xml.append(" />");
        }

        xml.append("</General>");
    }

    /**
     * Chooses the element from the runtime class; a settings object from none of the four families
     * leaves Settings empty, which reads back as null connection settings.
     */
    private static void writeSettingsSection(Settings settings, HubAddress hubAddress, StringBuilder xml)
    {
        xml.append("<Settings>");

        if ( settings instanceof ColaSettings )
        {
            writeColaSettings((ColaSettings) settings, hubAddress, xml);
        }
        else if ( settings instanceof Cola2Settings )
        {
            writeCola2Settings((Cola2Settings) settings, hubAddress, xml);
        }
        else if ( settings instanceof IOLinkSettings )
        {
            writeIOLinkSettings((IOLinkSettings) settings, hubAddress, xml);
        }
        else if ( settings instanceof HiperfaceSettings )
        {
            writeHiperfaceSettings((HiperfaceSettings) settings, hubAddress, xml);
        }

        xml.append("</Settings>");
    }

    /**
     * Each branch writes the four attributes common to Cola settings (addressing mode, byte order,
     * dialect, duplex mode) and then the transport-specific ones; a ColaSettings subclass outside
     * these four writes nothing inside Settings. The names match those ColaSettingsHandler and its
     * subclasses read.
     */
    private static void writeColaSettings(ColaSettings settings, HubAddress hubAddress, StringBuilder xml)
    {
        if ( settings instanceof ColaSerialSettings )
        {
            xml.append("<ColaSerialSettings");
            // Enum values are written with toString and read back with valueOf, so the round trip
            // depends on toString returning the constant name.
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
            xml.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            ColaSerialSettings colaSerialSettings = (ColaSerialSettings) settings;
            xml.append(" connectionTimeout=\"" + colaSerialSettings.getConnectTimeout() + "\" ");
            xml.append(" siLinkWakeupEnabled=\"" + colaSerialSettings.isSILinkWakeupEnabled() + "\" ");
            xml.append(" portName=\"" + colaSerialSettings.getPortName() + "\" ");
            // The first character of these enum strings is dropped because the reader rebuilds the
            // constant name by prefixing "_"; for example dataBits="8" is read back as
            // Databits.valueOf("_8"). Parity keeps its full text since the reader passes it
            // straight to Parity.valueOf.
            xml.append(" dataBits=\"" + colaSerialSettings.getDatabits().toString().substring(1) + "\" ");
            xml.append(" baudRate=\"" + colaSerialSettings.getBaudrate().toString().substring(1) + "\" ");
            xml.append(" parity=\"" + colaSerialSettings.getParity().toString() + "\" ");
            xml.append(" stopBits=\"" + colaSerialSettings.getStopbits().toString().substring(1) + "\" ");

            xml.append(" />");
        }
        else if ( settings instanceof ColaTCPSettings )
        {
            xml.append("<ColaTCPSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
            xml.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            ColaTCPSettings colaTCPSettings = (ColaTCPSettings) settings;
            xml.append(" connectionTimeout=\"" + colaTCPSettings.getConnectTimeout() + "\" ");
            // getHostAddress writes the numeric address, so reading it back with
            // InetAddress.getByName needs no name lookup even if the settings were made from a
            // host name.
            xml.append(" hostName=\"" + colaTCPSettings.getIpAddress().getHostAddress() + "\" ");
            xml.append(" port=\"" + colaTCPSettings.getPort() + "\" ");

            xml.append(" />");
        }
        else if ( settings instanceof ColaUDPSettings )
        {
            xml.append("<ColaUDPSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
            xml.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            ColaUDPSettings colaUDPSettings = (ColaUDPSettings) settings;
            // No connectionTimeout is written for UDP, and ColaUDPSettingsHandler gives its
            // builder none either. Host name and port are read back by the attribute code it
            // inherits from ColaTCPSettingsHandler.
            xml.append(" hostName=\"" + colaUDPSettings.getIpAddress().getHostAddress() + "\" ");
            xml.append(" port=\"" + colaUDPSettings.getPort() + "\" ");
            xml.append(" fragmentSize=\"" + colaUDPSettings.getFragmentSize() + "\" ");

            xml.append(" />");
        }
        else if ( settings instanceof ColaUSBSettings )
        {
            xml.append("<ColaUSBSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
            xml.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            ColaUSBSettings colaUSBSettings = (ColaUSBSettings) settings;
            xml.append(" connectionTimeout=\"" + colaUSBSettings.getConnectTimeout() + "\" ");
            xml.append(" usbDevicePath=\"" + colaUSBSettings.getUSBDevicePath() + "\" ");
            xml.append(" usbInputPipeTransferTimeout=\"" + colaUSBSettings.getUSBInputPipeTransferTimeout() + "\" ");
            xml.append(" usbOutputPipeTransferTimeout=\"" + colaUSBSettings.getUSBOutputPipeTransferTimeout() + "\" ");
            xml.append(" usbInputPipeShortPacketTerminate=\"" + colaUSBSettings.isUSBInputPipeShortPacketTerminate() + "\" ");
            xml.append(" usbOutputPipeShortPacketTerminate=\"" + colaUSBSettings.isUSBOutputPipeShortPacketTerminate() + "\" ");

            xml.append(" />");
        }
    }

    /**
     * Same scheme as writeColaSettings, except that Cola2 elements carry clientID and timeout
     * instead of serializationDialect and duplexMode, matching what Cola2SettingsHandler reads.
     */
    private static void writeCola2Settings(Cola2Settings settings, HubAddress hubAddress, StringBuilder xml)
    {
        if ( settings instanceof Cola2SerialSettings )
        {
            xml.append("<Cola2SerialSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" clientID=\"" + settings.getClientID() + "\" ");
            xml.append(" timeout=\"" + settings.getTimeout() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            Cola2SerialSettings colaSerialSettings = (Cola2SerialSettings) settings;
            xml.append(" connectionTimeout=\"" + colaSerialSettings.getConnectTimeout() + "\" ");
            xml.append(" siLinkWakeupEnabled=\"" + colaSerialSettings.isSILinkWakeupEnabled() + "\" ");
            xml.append(" portName=\"" + colaSerialSettings.getPortName() + "\" ");
            xml.append(" dataBits=\"" + colaSerialSettings.getDatabits().toString().substring(1) + "\" ");
            xml.append(" baudRate=\"" + colaSerialSettings.getBaudrate().toString().substring(1) + "\" ");
            xml.append(" parity=\"" + colaSerialSettings.getParity().toString() + "\" ");
            xml.append(" stopBits=\"" + colaSerialSettings.getStopbits().toString().substring(1) + "\" ");

            xml.append("/>");
        }
        else if ( settings instanceof Cola2CSBSettings )
        {
            xml.append("<Cola2CSBSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" clientID=\"" + settings.getClientID() + "\" ");
            xml.append(" timeout=\"" + settings.getTimeout() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            Cola2CSBSettings colaCSBSettings = (Cola2CSBSettings) settings;
            xml.append(" connectionTimeout=\"" + colaCSBSettings.getConnectTimeout() + "\" ");
            xml.append(" siLinkWakeupEnabled=\"" + colaCSBSettings.isSILinkWakeupEnabled() + "\" ");
            xml.append(" portName=\"" + colaCSBSettings.getPortName() + "\" ");
            xml.append(" dataBits=\"" + colaCSBSettings.getDatabits().toString().substring(1) + "\" ");
            xml.append(" baudRate=\"" + colaCSBSettings.getBaudrate().toString().substring(1) + "\" ");
            xml.append(" parity=\"" + colaCSBSettings.getParity().toString() + "\" ");
            xml.append(" stopBits=\"" + colaCSBSettings.getStopbits().toString().substring(1) + "\" ");
            // The attribute name pollIntervall is spelled the same way in Cola2CSBSettingsHandler,
            // so both sides must change together.
            xml.append(" pollIntervall=\"" + colaCSBSettings.getPollIntervall() + "\" ");
            // The cast makes the bus address print as a decimal integer, the form Integer.parseInt
            // expects when the handler reads busAddress back.
            xml.append(" busAddress=\"" + (int) colaCSBSettings.getBusAddress() + "\" ");
            xml.append(" interByteTimeout=\"" + colaCSBSettings.getInterByteTimeout() + "\" ");
            // The MTU is written under the name payloadSize; the handler passes that value back
            // through builder.payloadSize.
            xml.append(" payloadSize=\"" + colaCSBSettings.getMTU() + "\" ");

            xml.append("/>");
        }
        else if ( settings instanceof Cola2TCPSettings )
        {
            xml.append("<Cola2TCPSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" clientID=\"" + settings.getClientID() + "\" ");
            xml.append(" timeout=\"" + settings.getTimeout() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            Cola2TCPSettings colaTCPSettings = (Cola2TCPSettings) settings;
            xml.append(" connectionTimeout=\"" + colaTCPSettings.getConnectTimeout() + "\" ");
            xml.append(" hostName=\"" + colaTCPSettings.getIpAddress().getHostAddress() + "\" ");
            xml.append(" port=\"" + colaTCPSettings.getPort() + "\" ");

            xml.append("/>");
        }
        else if ( settings instanceof Cola2USBSettings ) 
        {
            xml.append("<Cola2USBSettings");
            xml.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
            xml.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
            xml.append(" clientID=\"" + settings.getClientID() + "\" ");
            xml.append(" timeout=\"" + settings.getTimeout() + "\" ");

            if ( hubAddress != null )
                xml.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");

            Cola2USBSettings colaUSBSettings = (Cola2USBSettings) settings;
            xml.append(" connectionTimeout=\"" + colaUSBSettings.getConnectTimeout() + "\" ");
            xml.append(" usbDevicePath=\"" + colaUSBSettings.getUSBDevicePath() + "\" ");
            xml.append(" usbInputPipeTransferTimeout=\"" + colaUSBSettings.getUSBInputPipeTransferTimeout() + "\" ");
            xml.append(" usbOutputPipeTransferTimeout=\"" + colaUSBSettings.getUSBOutputPipeTransferTimeout() + "\" ");
            xml.append(" usbInputPipeShortPacketTerminate=\"" + colaUSBSettings.isUSBInputPipeShortPacketTerminate() + "\" ");
            xml.append(" usbOutputPipeShortPacketTerminate=\"" + colaUSBSettings.isUSBOutputPipeShortPacketTerminate() + "\" ");

            xml.append("/>");
        }
    }

    /**
     * The connection type is written with toString and read back with ConnectionType.valueOf;
     * connection string and poll delay are written as they are.
     */
    private static void writeIOLinkSettings(IOLinkSettings settings, HubAddress hubAddress, StringBuilder xml)
    {
        xml.append("<IOLinkSettings");
        xml.append(" connectionType=\"" + settings.getConnectionID().getConnectionType().toString() + "\" ");
        xml.append(" connectionString=\"" + settings.getConnectionID().getConnectionString() + "\" ");
        xml.append(" pollDelay=\"" + settings.getPollDelay() + "\" ");

        xml.append("/>");
    }

    /**
     * NONE is written by its full name while other rates lose their first character;
     * HiperfaceSettingsHandler reverses this by matching a value that starts with NONE directly
     * and prefixing "_" to anything else.
     */
    private static void writeHiperfaceSettings(HiperfaceSettings settings, HubAddress hubAddress, StringBuilder xml)
    {
        xml.append("<HiperfaceSettings");
        // Comparing with == is enough for enum constants, since each constant exists as a single
        // instance.
        if (settings.getBaudRate() == UsbBaudRate.NONE) {
            xml.append(" usbBaudRate=\"" + settings.getBaudRate().toString() + "\" ");
        } else {
            xml.append(" usbBaudRate=\"" + settings.getBaudRate().toString().substring(1) + "\" ");
        }
        xml.append(" />");
    }


    /**
     * Root SAX handler. It ignores everything outside a ConnectionSettings element and inside it
     * forwards events to one delegate at a time; the delegates write their results straight into
     * the protected fields below, which parseXML reads once parsing is over.
     */
    private static class XMLContentHandler extends DefaultHandler
    {
        /**
         * Current delegate; it keeps receiving events until a later recognised element replaces
         * it, or until a General element ends.
         */
        private DefaultHandler m_delegate = null;

        /**
         * True only while inside a ConnectionSettings element, so all other elements are ignored.
         */
        private boolean m_enabled = false;

        /**
         * Set by whichever settings delegate reached its end tag last; null when no recognised
         * settings element was closed.
         */
        protected Settings m_settings;
        protected DescriptionProvider m_descriptionProvider;
        protected TimeoutProvider m_timeoutProvider;

        public XMLContentHandler()
        {
            super();
        }

        /**
         * Called by the SAX reader for every start tag, in document order.
         */
        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            // The root is tested before the enabled check so that its own start tag switches
            // processing on.
            if ( "ConnectionSettings".equals(localName) )
                m_enabled = true;

            if ( !m_enabled )
                return;

            // Each name matches only one of these tests, so at most one delegate is created per
            // start tag; any other name, such as Settings, DeviceDescription or Timeouts, leaves
            // the current delegate in place. The first four tests are separate ifs, and the rest
            // form one else-if chain that begins at Cola2TCPSettings.
            if ( "ColaSerialSettings".equals(localName) )
                m_delegate = new ColaSerialSettingsHandler(this);
            if ( "Cola2SerialSettings".equals(localName) )
                m_delegate = new Cola2SerialSettingsHandler(this);
            if ( "Cola2CSBSettings".equals(localName))
                m_delegate = new Cola2CSBSettingsHandler(this);
            if ( "ColaTCPSettings".equals(localName) )
                m_delegate = new ColaTCPSettingsHandler(this);
            if ( "Cola2TCPSettings".equals(localName) )
                m_delegate = new Cola2TCPSettingsHandler(this);
            else if ( "ColaUDPSettings".equals(localName) )
                m_delegate = new ColaUDPSettingsHandler(this);
            else if ( "ColaUSBSettings".equals(localName))
                m_delegate = new ColaUSBSettingsHandler(this);
            else if ( "Cola2USBSettings".equals(localName))
                m_delegate = new Cola2USBSettingsHandler(this);
            else if ( "IOLinkSettings".equals(localName))
                m_delegate = new IOLinkSettingsHandler(this);
            else if ( "HiperfaceSettings".equals(localName))
                m_delegate = new HiperfaceSettingsHandler(this);
            else if ( "General".equals(localName ) )
                m_delegate = new GeneralSettingsHandler(this);

            // The delegate also receives the start tag that created it, which is where it reads
            // that element's attributes. A nested tag such as DeviceDescription reaches
            // GeneralSettingsHandler here because it did not replace the delegate.
            if ( m_delegate != null )
                m_delegate.startElement(nsURI, localName, qName, attributes);
        }

        /**
         * Called for every end tag; the order of the steps below decides which end tags a delegate
         * sees.
         */
        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            // Processing is switched off before the check below, so the closing root tag itself is
            // never forwarded to the delegate.
            if ( "ConnectionSettings".equals(localName) )
            {
                m_enabled = false;
            }

            if ( !m_enabled )
                return;

            // Every end tag inside the root is forwarded; each delegate acts only on its own
            // element name, so for example the closing Settings tag reaching a finished
            // ColaTCPSettingsHandler does nothing.
            if ( m_delegate != null )
                m_delegate.endElement(nsURI, localName, qName);

            // The General delegate is dropped after its end tag; settings delegates are not, so
            // they stay attached until a later recognised element replaces them.
            if ( localName.equals("General") )
                m_delegate = null;
        }

        public Settings getSettings()
        {
            return m_settings;
        }

        public DescriptionProvider getDescriptionProvider()
        {
            return m_descriptionProvider;
        }

        public TimeoutProvider getTimeoutProvider()
        {
            return m_timeoutProvider;
        }

    }

    /**
     * Collects the DeviceDescription path and optional Timeouts values inside General and, on
     * General's end tag, stores a description provider and a timeout provider in the content
     * handler.
     */
    private static class GeneralSettingsHandler extends DefaultHandler
    {
        private String m_sddPath;
        /**
         * false unless DeviceDescription carries an encrypted attribute; only
         * CIDDescriptionProvider receives this flag.
         */
        private Boolean m_encrypted = false;

        /**
         * Each timeout defaults to 2000 and keeps it unless a Timeouts element supplies a parsable
         * number for it.
         */
        private Integer m_readVariableTimeout = 2000;
        private Integer m_writeVariableTimeout = 2000;
        private Integer m_asynchronousPollingTimeout = 2000;
        private Integer m_eventStateTimeout = 2000;
        private Integer m_methodResponseTimeout = 2000;
        private Integer m_methodExecutionTimeout = 2000;
        private Integer m_terminateMethodTimeout = 2000;
        /**
         * Set by a Timeouts element and decides whether a timeout provider is created at all, so a
         * Timeouts element with no attributes still produces a provider that returns 2000 for
         * every query.
         */
        private boolean m_hasTimeout = false;
		
        private XMLContentHandler m_contentHandler = null;
		
        public GeneralSettingsHandler(XMLContentHandler handler)
        {
            super();
            m_contentHandler = handler;
        }

        /**
         * DeviceDescription and Timeouts are the only nested elements acted on; the General start
         * tag, also forwarded here, matches neither and changes nothing.
         */
        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            if ( "DeviceDescription".equals(localName) )
            {
                m_sddPath = attributes.getValue("path");
                // Boolean.parseBoolean gives true only for the text true in any letter case; a
                // missing attribute and any other text both give false.
                m_encrypted = ( attributes.getValue("encrypted") != null ) ?
                        Boolean.parseBoolean(attributes.getValue("encrypted")) :
                            false;
            }
            else if("Timeouts".equals(localName)){
                m_hasTimeout=true;
                // A missing attribute reaches parseInt as null, and Integer.parseInt(null) throws
                // NumberFormatException, so absent and malformed values both fall back to 2000;
                // writeVariableTimeout="abc" yields 2000 while writeVariableTimeout="5000" yields
                // 5000.
                m_writeVariableTimeout=parseInt(attributes.getValue("writeVariableTimeout"),2000);
                m_readVariableTimeout=parseInt(attributes.getValue("readVariableTimeout"),2000);
                m_asynchronousPollingTimeout=parseInt(attributes.getValue("asynchronousPollingTimeout"),2000);
                m_eventStateTimeout=parseInt(attributes.getValue("eventStateTimeout"),2000);
                m_methodResponseTimeout=parseInt(attributes.getValue("methodResponseTimeout"),2000);
                m_methodExecutionTimeout=parseInt(attributes.getValue("methodExecutionTimeout"),2000);
                m_terminateMethodTimeout=parseInt(attributes.getValue("terminateMethodTimeout"),2000);
            }
        }

        /**
         * End tags of nested elements also arrive here, but only General's end tag creates
         * providers, so they reflect every DeviceDescription and Timeouts element seen before it.
         */
        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            if ( "General".equals(localName) )
            {
                try
                {
                    // The provider type is chosen by the path suffix, compared case-sensitively:
                    // .xml gives a CIDDescriptionProvider with the encrypted flag, .sdd or .jar
                    // gives an SDDDescriptionProvider, and any other suffix, such as .XML, leaves
                    // the provider null.
                    if ( m_sddPath != null )
                    {
                        if ( m_sddPath.endsWith(".xml") )
                        {
                            // A relative path is resolved against the working directory when
                            // File.toURI builds the URL.
                            m_contentHandler.m_descriptionProvider = new CIDDescriptionProvider(
                                    new File(m_sddPath).toURI().toURL(),
                                    m_encrypted
                                    );
                        }
                        else if ( m_sddPath.endsWith(".sdd") || m_sddPath.endsWith(".jar") )
                        {
                            m_contentHandler.m_descriptionProvider = new SDDDescriptionProvider(
                                    new File(m_sddPath).toURI().toURL()
                                    );
                        }
                    }
                }
                catch ( Exception ex )
                {/*do nothing*/}

                // Any exception from building the provider above was swallowed, leaving the
                // description provider null; connectionFromReader later reports that as a missing
                // description provider.
                try
                {
                    if(!m_hasTimeout){
                        m_contentHandler.m_timeoutProvider=null;
                    }
                    else{
                        // The anonymous provider ignores every argument, including the timeout
                        // passed in, and returns the configured value for that kind of call. It
                        // reads the fields through GeneralSettingsHandler.this on each call, so it
                        // keeps this handler object reachable for as long as the provider is in
                        // use.
                        m_contentHandler.m_timeoutProvider= new TimeoutProvider() {
									
                            @Override
                            public int getWriteVariableTimeout(IDADevice sddDevice, String variableName, IDANode sddNode, int timeout) {
                                return GeneralSettingsHandler.this.m_writeVariableTimeout;
                            }
									
                            @Override
                            public int getTerminateMethodTimeout(IDADevice sddDevice, String methodName, int timeout) {
                                return GeneralSettingsHandler.this.m_terminateMethodTimeout;
                            }
									
                            @Override
                            public int getSetEventStateTimeout(IDADevice sddDevice,String eventName, int timeout) {
                                return GeneralSettingsHandler.this.m_eventStateTimeout;
                            }
									
                            @Override
                            public int getReadVariableTimeout(IDADevice sddDevice,String variableName, int timeout) {
                                return GeneralSettingsHandler.this.m_readVariableTimeout;
                            }
									
                            @Override
                            public int getMethodResponseTimeout(IDADevice sddDevice,String methodName, IDANode sddNode, int timeout) {
                                return GeneralSettingsHandler.this.m_methodResponseTimeout;
                            }
									
                            @Override
                            public int getMethodExecutionTimeout(IDADevice sddDevice, String methodName, IDANode sddNode, int timeout) {
                                return GeneralSettingsHandler.this.m_methodExecutionTimeout;
                            }
									
                            // Both getMethodExecutionTimeout overloads return the same configured
                            // value, whatever idle timeout is passed.
                            @Override
                            public int getMethodExecutionTimeout(IDADevice sddDevice, String methodName, IDANode sddNode, int timeout,int idleTimeout) {
                                return GeneralSettingsHandler.this.m_methodExecutionTimeout;
                            }
									
                            @Override
                            public int getAsyncPollingTimeout(IDADevice sddDevice, int timeout) {
                                return GeneralSettingsHandler.this.m_asynchronousPollingTimeout;
                            }
                        };
                    }
                }
                catch ( Exception ex )
                {/*do nothing*/}

            }
        }

        /**
         * Wraps Integer.parseInt so that null, non-numeric text or a number outside the int range
         * yields the default instead of an exception.
         */
        private Integer parseInt(String number,Integer defaultValue){
            try{
                return Integer.parseInt(number);
            }catch(NumberFormatException e){
                return defaultValue;
            }
        }
    }

    /**
     * Reads the attributes shared by all Cola transports and exposes them through getters to the
     * subclasses, which build the settings object on their own end tag. It overrides no
     * endElement, so subclass calls to super.endElement reach DefaultHandler's empty method.
     */
    private static class ColaSettingsHandler extends DefaultHandler
    {
        /**
         * Defaults used when an attribute is absent: connection timeout 1000, big-endian byte
         * order, addressing by index, dialect COLA_B, SI-link wakeup off and full duplex.
         */
        private Integer m_connectionTimeout = 1000;
        private ByteOrder m_byteOrder = ByteOrder.BIG_ENDIAN;
        private ColaAddressingMode m_addressingMode = ColaAddressingMode.BY_INDEX;
        private ColaDialect m_colaDialect = ColaDialect.COLA_B;
        private Boolean m_siLinkWakeupEnabled = Boolean.FALSE;
        private DuplexMode m_duplexMode = DuplexMode.FULL_DUPLEX;

        private XMLContentHandler m_contentHandler = null;

        public ColaSettingsHandler(XMLContentHandler handler)
        {
            super();
            m_contentHandler = handler;
        }

        public Integer getConnectionTimeout()
        {
            return m_connectionTimeout;
        }

        public ByteOrder getByteOrder()
        {
            return m_byteOrder;
        }

        public ColaAddressingMode getAddressingMode()
        {
            return m_addressingMode;
        }

        public ColaDialect getColaDialect()
        {
            return m_colaDialect;
        }

        public Boolean getSiLinkWakeupEnabled()
        {
            return m_siLinkWakeupEnabled;
        }

        public DuplexMode getDuplexMode()
        {
            return m_duplexMode;
        }

        public XMLContentHandler getXMLContentHandler()
        {
            return m_contentHandler;
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            // Attributes are read on every start tag this handler receives, so a nested element
            // carrying, say, a connectionTimeout attribute would overwrite the value taken from
            // the settings element.
            if ( attributes.getValue("connectionTimeout") != null )
                m_connectionTimeout = Integer.parseInt(attributes.getValue("connectionTimeout"));

            if ( attributes.getValue("addressingMode") != null )
                m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));

            if ( attributes.getValue("duplexMode") != null )
                m_duplexMode = DuplexMode.valueOf(attributes.getValue("duplexMode"));

            if ( attributes.getValue("byteOrder") != null )
                m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));

            if ( attributes.getValue("serializationDialect") != null )
                m_colaDialect = ColaDialect.valueOf(attributes.getValue("serializationDialect"));

            if ( attributes.getValue("siLinkWakeupEnabled" ) != null )
                m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
        }
    }

    /**
     * Adds the serial-line attributes and, on the ColaSerialSettings end tag, builds
     * ColaSerialSettings; port name, baud rate, data bits, parity and stop bits stay null when
     * their attributes are missing and reach the Builder as null.
     */
    private static class ColaSerialSettingsHandler extends ColaSettingsHandler
    {
        private String m_portName;
        private Baudrate m_baudrate;
        private Databits m_dataBits;
        private Parity m_parity;
        private Stopbits m_stopBits;

        public ColaSerialSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        /**
         * The shared Cola attributes are read by the superclass first; the serial attributes
         * follow.
         */
        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);
            

            if ( attributes.getValue("portName") != null )
                m_portName = attributes.getValue("portName");

            if ( attributes.getValue("baudRate") != null )
                m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));

            if ( attributes.getValue("dataBits") != null )
                m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));

            if ( attributes.getValue("parity") != null )
                m_parity = Parity.valueOf(attributes.getValue("parity"));

            if ( attributes.getValue("stopBits") != null )
                m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "ColaSerialSettings".equals(localName) )
            {
                // The builder is created only on the matching end tag, after the start tag's
                // attributes have all been read.
                ColaSerialSettings.Builder builder = new ColaSerialSettings.Builder(
                        m_portName,
                        m_baudrate,
                        m_dataBits,
                        m_parity,
                        m_stopBits,
                        getColaDialect()
                        );

                builder.duplexMode(getDuplexMode());

                builder.colaAddressingMode(getAddressingMode());
                builder.connectTimeout(getConnectionTimeout());

                if ( getSiLinkWakeupEnabled() != null )
                    builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());

                builder.byteOrder(getByteOrder());

                ColaSerialSettings settings = builder.build();

                // Storing into the shared content handler is how the result reaches parseXML; a
                // later settings element would overwrite it.
                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    /**
     * Same role as ColaSettingsHandler for Cola2 transports, reading clientID and timeout instead
     * of dialect and duplex mode.
     */
    private static class Cola2SettingsHandler extends DefaultHandler
    {
        /**
         * Defaults: connection timeout 1000, big-endian, addressing by index, client ID "default",
         * timeout 1 and SI-link wakeup off.
         */
        private Integer     m_connectionTimeout = 1000;
        private ByteOrder   m_byteOrder = ByteOrder.BIG_ENDIAN;
        private ColaAddressingMode m_addressingMode = ColaAddressingMode.BY_INDEX;
        private String m_clientId = "default";
        private Integer m_timeout = 1;
        private Boolean m_siLinkWakeupEnabled = Boolean.FALSE;

        private XMLContentHandler   m_contentHandler = null;

        public Cola2SettingsHandler(XMLContentHandler handler)
        {
            super();
            m_contentHandler = handler;
        }

        public Integer getConnectionTimeout()
        {
            return m_connectionTimeout;
        }

        public ByteOrder getByteOrder()
        {
            return m_byteOrder;
        }

        public ColaAddressingMode getAddressingMode()
        {
            return m_addressingMode;
        }

        public String getClientId()
        {
            return m_clientId;
        }

        public Integer getTimeout()
        {
            return m_timeout;
        }

        public Boolean getSiLinkWakeupEnabled()
        {
            return m_siLinkWakeupEnabled;
        }

        public XMLContentHandler getXMLContentHandler()
        {
            return m_contentHandler;
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {

            if ( attributes.getValue("connectionTimeout") != null )
                m_connectionTimeout = Integer.parseInt(attributes.getValue("connectionTimeout"));

            if ( attributes.getValue("addressingMode") != null )
                m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));

            if ( attributes.getValue("byteOrder") != null )
                    m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));

            if ( attributes.getValue("clientID") != null)
                m_clientId = attributes.getValue("clientID");

            if ( attributes.getValue("timeout") != null)
                m_timeout = Integer.parseInt(attributes.getValue("timeout"));

            if ( attributes.getValue("siLinkWakeupEnabled" ) != null )
                m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
        }
    }

    /**
     * Cola2 counterpart of ColaSerialSettingsHandler; it builds Cola2SerialSettings on the
     * Cola2SerialSettings end tag, applying the shared Cola2 values after the serial-line values.
     */
    private static class Cola2SerialSettingsHandler extends Cola2SettingsHandler
    {
        private String m_portName;
        private Baudrate m_baudrate;
        private Databits m_dataBits;
        private Parity m_parity;
        private Stopbits m_stopBits;

        public Cola2SerialSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);
            
            if ( attributes.getValue("portName") != null )
                m_portName = attributes.getValue("portName");

            if ( attributes.getValue("baudRate") != null )
                m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));

            if ( attributes.getValue("dataBits") != null )
                m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));

            if ( attributes.getValue("parity") != null )
                m_parity = Parity.valueOf(attributes.getValue("parity"));

            if ( attributes.getValue("stopBits") != null )
                    m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "Cola2SerialSettings".equals(localName) )
            {
                Cola2SerialSettings.Builder builder = new Cola2SerialSettings.Builder(
                        m_portName,
                        m_baudrate,
                        m_dataBits,
                        m_parity,
                        m_stopBits
                        );

                builder.colaAddressingMode(getAddressingMode());
                builder.connectTimeout(getConnectionTimeout());
                builder.clientID(getClientId());
                builder.timeout(getTimeout());

                if ( getSiLinkWakeupEnabled() != null )
                    builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());

                builder.byteOrder(getByteOrder());

                Cola2SerialSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    /**
     * Serial-line values plus CSB bus parameters; the int fields are 0 when their attributes are
     * absent, and that 0 is what the builder receives. busAddress goes into the Builder
     * constructor, while poll interval, inter-byte timeout and payload size are set afterwards.
     */
    private static class Cola2CSBSettingsHandler extends Cola2SettingsHandler
    {
        private String m_portName;
        private Baudrate m_baudrate;
        private Databits m_dataBits;
        private Parity m_parity;
        private Stopbits m_stopBits;
        private int m_pollIntervall;
        private int m_interByteTimeout;
        private int m_busAddress;
        private int m_payloadSize;

        public Cola2CSBSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("portName") != null )
                m_portName = attributes.getValue("portName");

            if ( attributes.getValue("baudRate") != null )
                m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));

            if ( attributes.getValue("dataBits") != null )
                m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));

            if ( attributes.getValue("parity") != null )
                m_parity = Parity.valueOf(attributes.getValue("parity"));

            if ( attributes.getValue("stopBits") != null )
                m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));

            if ( attributes.getValue("pollIntervall") != null )
                m_pollIntervall = Integer.parseInt(attributes.getValue("pollIntervall"));

            if ( attributes.getValue("interByteTimeout") != null )
                m_interByteTimeout = Integer.parseInt(attributes.getValue("interByteTimeout"));

            if ( attributes.getValue("busAddress") != null )
                m_busAddress = Integer.parseInt(attributes.getValue("busAddress"));

            // payloadSize carries the value writeCola2Settings takes from getMTU.
            if ( attributes.getValue("payloadSize") != null )
                m_payloadSize = Integer.parseInt(attributes.getValue("payloadSize"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "Cola2CSBSettings".equals(localName) )
            {
                Cola2CSBSettings.Builder builder = new Cola2CSBSettings.Builder(
                        m_portName,
                        m_baudrate,
                        m_dataBits,
                        m_parity,
                        m_stopBits,
                        m_busAddress
                        );

                builder.colaAddressingMode(getAddressingMode());
                builder.connectTimeout(getConnectionTimeout());
                builder.clientID(getClientId());
                builder.timeout(getTimeout());

                builder.pollIntervall(m_pollIntervall);
                builder.interByteTimeout(m_interByteTimeout);
                builder.payloadSize(m_payloadSize);

                if ( getSiLinkWakeupEnabled() != null )
                    builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());

                builder.byteOrder(getByteOrder());

                Cola2CSBSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    private static class ColaTCPSettingsHandler extends ColaSettingsHandler
    {
        private String m_hostName = "127.0.0.1";
        private Integer m_port = 2112;

        public ColaTCPSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public String getHostName()
        {
            return m_hostName;
        }

        public Integer getPort()
        {
            return m_port;
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("hostName") != null )
                m_hostName = attributes.getValue("hostName");

            if ( attributes.getValue("port") != null )
                m_port = Integer.parseInt(attributes.getValue("port"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            // super.endElement here is DefaultHandler's empty method, since ColaSettingsHandler
            // overrides no endElement.
            super.endElement(nsURI, localName, qName);

            if ( "ColaTCPSettings".equals(localName) )
            {
                ColaTCPSettings.Builder builder = null;

                try
                {
                    // InetAddress.getByName accepts a numeric address or a host name; a name can
                    // trigger a DNS lookup during parsing, and a failed lookup becomes a
                    // SAXException with the message Invalid Hostname.
                    builder = new ColaTCPSettings.Builder(
                            InetAddress.getByName(m_hostName),
                            m_port,
                            getColaDialect()
                            );
                }
                catch ( UnknownHostException ex )
                {
                    throw new SAXException("Invalid Hostname", ex);
                }

                builder.duplexMode(getDuplexMode());
                builder.byteOrder(getByteOrder());
                builder.connectTimeout(getConnectionTimeout());
                builder.colaAddressingMode(getAddressingMode());

                ColaTCPSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;


            }
        }
    }

    /**
     * Same host and port handling as ColaTCPSettingsHandler, with clientID and timeout taken from
     * Cola2SettingsHandler.
     */
    private static class Cola2TCPSettingsHandler extends Cola2SettingsHandler
    {
        private String m_hostName = "127.0.0.1";
        private Integer m_port = 2112;

        public Cola2TCPSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public String getHostName()
        {
            return m_hostName;
        }

        public Integer getPort()
        {
            return m_port;
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("hostName") != null )
                m_hostName = attributes.getValue("hostName");

            if ( attributes.getValue("port") != null )
                m_port = Integer.parseInt(attributes.getValue("port"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "Cola2TCPSettings".equals(localName) )
            {
                // As in the Cola TCP handler, an unresolvable name is reported as a SAXException
                // so it ends the parse through the SAX error path.
                Cola2TCPSettings.Builder builder = null;

                try
                {
                    builder = new Cola2TCPSettings.Builder(
                            InetAddress.getByName(m_hostName),
                            m_port
                            );
                }
                catch ( UnknownHostException ex )
                {
                    throw new SAXException("Invalid Hostname", ex);
                }

                builder.byteOrder(getByteOrder());
                builder.clientID(getClientId());
                builder.timeout(getTimeout());
                builder.connectTimeout(getConnectionTimeout());
                builder.colaAddressingMode(getAddressingMode());

                Cola2TCPSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;


            }
        }
    }

    /**
     * Extends the TCP handler to reuse its host name and port parsing and getters. Its endElement
     * first calls the TCP version, which does nothing for a ColaUDPSettings end tag because it
     * builds only on ColaTCPSettings.
     */
    private static class ColaUDPSettingsHandler extends ColaTCPSettingsHandler
    {
        /**
         * null leaves fragmentSize unset on the builder.
         */
        private Integer m_fragmentSize = null;

        public ColaUDPSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("fragmentSize") != null )
                m_fragmentSize = Integer.parseInt(attributes.getValue("fragmentSize"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "ColaUDPSettings".equals(localName) )
            {
                ColaUDPSettings.Builder builder = null;

                try
                {
                    // Port and the other values are set after construction, since this Builder
                    // constructor takes only the address and dialect.
                    builder = new ColaUDPSettings.Builder(InetAddress.getByName(getHostName()), getColaDialect());
                }
                catch ( UnknownHostException ex )
                {
                    throw new SAXException("Invalid Hostname", ex);
                }

                builder.port(getPort());
                builder.duplexMode(getDuplexMode());
                builder.byteOrder(getByteOrder());
                builder.colaAddressingMode(getAddressingMode());

                if ( m_fragmentSize != null )
                    builder.fragmentSize(m_fragmentSize);

                ColaUDPSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    /**
     * The device path defaults to the empty string; the four pipe options stay null unless given,
     * and a null option is not passed to the builder.
     */
    private static class ColaUSBSettingsHandler extends ColaSettingsHandler
    {
        private String m_usbDevicePath = "";
        private Boolean m_usbInputPipeShortPacketTerminate = null;
        private Integer m_usbInputPipeTransferTimeout = null;
        private Boolean m_usbOutputPipeShortPacketTerminate = null;
        private Integer m_usbOutputPipeTransferTimeout = null;

        public ColaUSBSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("usbDevicePath") != null )
                m_usbDevicePath = attributes.getValue("usbDevicePath");

            if ( attributes.getValue("usbInputPipeShortPacketTerminate") != null )
                m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));

            if ( attributes.getValue("usbInputPipeTransferTimeout") != null )
                m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));

            if ( attributes.getValue("usbOutputPipeShortPacketTerminate") != null )
                m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));

            if ( attributes.getValue("usbOutputPipeTransferTimeout") != null )
                m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "ColaUSBSettings".equals(localName) )
            {
                // Only the dialect goes into the constructor; the remaining values are applied one
                // by one below.
                ColaUSBSettings.Builder builder = new ColaUSBSettings.Builder(getColaDialect());

                builder.colaAddressingMode(getAddressingMode());
                builder.duplexMode(getDuplexMode());
                builder.byteOrder(getByteOrder());
                builder.connectTimeout(getConnectionTimeout());
                builder.usbDevicePath(m_usbDevicePath);

                if ( m_usbInputPipeShortPacketTerminate != null )
                    builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);

                if ( m_usbInputPipeTransferTimeout != null )
                    builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);

                if ( m_usbOutputPipeShortPacketTerminate != null )
                    builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);

                if ( m_usbOutputPipeTransferTimeout != null )
                    builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);

                ColaUSBSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    /**
     * Cola2 counterpart of ColaUSBSettingsHandler; its Builder is created without arguments and
     * receives clientID and timeout as well.
     */
    private static class Cola2USBSettingsHandler extends Cola2SettingsHandler
    {
        private String m_usbDevicePath = "";
        private Boolean m_usbInputPipeShortPacketTerminate = null;
        private Integer m_usbInputPipeTransferTimeout = null;
        private Boolean m_usbOutputPipeShortPacketTerminate = null;
        private Integer m_usbOutputPipeTransferTimeout = null;

        public Cola2USBSettingsHandler(XMLContentHandler handler)
        {
            super(handler);
        }

        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            super.startElement(nsURI, localName, qName, attributes);

            if ( attributes.getValue("usbDevicePath") != null )
                m_usbDevicePath = attributes.getValue("usbDevicePath");

            if ( attributes.getValue("usbInputPipeShortPacketTerminate") != null )
                m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));

            if ( attributes.getValue("usbInputPipeTransferTimeout") != null )
                m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));

            if ( attributes.getValue("usbOutputPipeShortPacketTerminate") != null )
                m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));

            if ( attributes.getValue("usbOutputPipeTransferTimeout") != null )
                m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            super.endElement(nsURI, localName, qName);

            if ( "Cola2USBSettings".equals(localName) )
            {
                Cola2USBSettings.Builder builder = new Cola2USBSettings.Builder();

                builder.colaAddressingMode(getAddressingMode());
                builder.clientID(getClientId());
                builder.byteOrder(getByteOrder());
                builder.timeout(getTimeout());
                builder.connectTimeout(getConnectionTimeout());
                builder.usbDevicePath(m_usbDevicePath);

                if ( m_usbInputPipeShortPacketTerminate != null )
                    builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);

                if ( m_usbInputPipeTransferTimeout != null )
                    builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);

                if ( m_usbOutputPipeShortPacketTerminate != null )
                    builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);

                if ( m_usbOutputPipeTransferTimeout != null )
                    builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);

                Cola2USBSettings settings = builder.build();

                getXMLContentHandler().m_settings = settings;
            }
        }
    }

    /**
     * Reads connection type, connection string and poll delay; unlike the Cola handlers it has no
     * defaults, so each stays null when its attribute is absent.
     */
    private static class IOLinkSettingsHandler extends DefaultHandler
    {
        private ConnectionType m_connectionType;
        private String m_connectionString;
        private Integer m_pollDelay;

        private final XMLContentHandler   m_contentHandler;

        public IOLinkSettingsHandler(XMLContentHandler handler)
        {
            super();
            m_contentHandler = handler;
        }
        /**
         * Attributes are read on every start tag this handler receives, the IOLinkSettings tag
         * included.
         */
        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            if ( attributes.getValue("connectionType") != null )
                m_connectionType = ConnectionType.valueOf(attributes.getValue("connectionType"));

            if ( attributes.getValue("connectionString") != null )
                m_connectionString = attributes.getValue("connectionString");

            if ( attributes.getValue("pollDelay") != null )
                m_pollDelay = Integer.parseInt(attributes.getValue("pollDelay"));
        }

        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            if ( "IOLinkSettings".equals(localName) )
            {
                // A missing or empty connection string is replaced by the first connection ID that
                // IoLinkConnectionFactory.findConnectionIds returns, a lookup made during parsing;
                // if it returns none, the string stays null or empty and goes to the builder
                // unchanged.
                if ((m_connectionString == null) || m_connectionString.equals("")) {
                    List<ConnectionId> connIds = IoLinkConnectionFactory.findConnectionIds();
                    if (connIds.size() > 0) {
                        m_connectionString = connIds.get(0).getConnectionString();
                    }
                }
                IOLinkSettings.Builder builder = new IOLinkSettings.Builder(m_connectionType, m_connectionString);
                builder.pollDelay(m_pollDelay);
                IOLinkSettings settings = builder.build();
                // The result replaces any settings stored by an earlier element.
                m_contentHandler.m_settings = settings;
            }
        }
    }

    /**
     * Reads only the usbBaudRate attribute and builds HiperfaceSettings on its end tag; without
     * the attribute the rate stays NONE.
     */
    private static class HiperfaceSettingsHandler  extends DefaultHandler {

        private UsbBaudRate m_usbBaudRate = UsbBaudRate.NONE;

        private final XMLContentHandler   m_contentHandler;

        public HiperfaceSettingsHandler(XMLContentHandler handler)
        {
            super();
            m_contentHandler = handler;
        }
        public void startElement(String nsURI, String localName, String qName, Attributes attributes) throws SAXException
        {
            if ( attributes.getValue("usbBaudRate") != null ) {
                String usbBaudRate = attributes.getValue("usbBaudRate");
                // startsWith means any value beginning with NONE selects NONE; every other value
                // gets "_" prefixed, so usbBaudRate="115200" is looked up as UsbBaudRate._115200
                // and unknown text makes valueOf throw IllegalArgumentException.
                if (usbBaudRate.startsWith("NONE")) {
                    m_usbBaudRate = UsbBaudRate.NONE;
                }
                else {
                    m_usbBaudRate = UsbBaudRate.valueOf("_" + attributes.getValue("usbBaudRate"));
                }
            }
        }

        /**
         * Only the HiperfaceSettings end tag builds settings; other end tags forwarded here are
         * ignored.
         */
        public void endElement(String nsURI, String localName, String qName) throws SAXException
        {
            if ( "HiperfaceSettings".equals(localName) )
            {
                HiperfaceSettings.Builder builder = new HiperfaceSettings.Builder();
                builder.baudRate(m_usbBaudRate);
                HiperfaceSettings settings = builder.build();
                m_contentHandler.m_settings = settings;
            }
        }
    }
}
