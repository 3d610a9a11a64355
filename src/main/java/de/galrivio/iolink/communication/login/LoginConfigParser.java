/*
 * Reads the login XML with a StAX event reader into a LoginConfig: init builds the reader,
 * parseConfig expects a Config root with an optional Version, and parseLevels turns each Level
 * element into a LevelInfo keyed by client level. All traversal goes through next(), which keeps
 * the current start or end element in m_event for the name checks. Version 1 entries carry
 * separate client and device levels; other versions use one Value for both. Invalid or incomplete
 * Level elements are logged and skipped instead of failing the whole parse.
 */
package de.galrivio.iolink.communication.login;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

class LoginConfigParser {

    private static final String NODE_LEVELS = "Levels";
    private static final String NODE_LEVEL = "Level";
    private static final String NODE_CONFIG = "Config";
    private static final String ATTR_PASSWORD = "Password";
    private static final String ATTR_HASH = "Hash";
    private static final String ATTR_DEVICELEVEL = "DeviceLevel";
    private static final String ATTR_ETLEVEL = "ETLevel";
    private static final String ATTR_VALUE = "Value";
    private static final String ATTR_VERSION = "Version";

    private static final Logger LOG = Logger.getLogger(LoginConfigParser.class.getName());

    /**
     * The reader is consumed by parseConfig, so calling it a second time on the same parser finds
     * no elements and returns null.
     */
    public static LoginConfigParser init(String configText) throws XMLStreamException, FactoryConfigurationError {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // no DTDs or external entities in the login configuration
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLEventReader reader = factory.createXMLEventReader(new StringReader(configText));
        return new LoginConfigParser(reader);
    }

    private XMLEventReader m_reader;
    /**
     * Current start or end element; meaningful only after next() has returned true.
     */
    private XMLEvent m_event;

    public LoginConfigParser(XMLEventReader reader) {
        m_reader = reader;
    }

    /**
     * Skips text, comments and other event kinds, so whitespace between elements never reaches the
     * name checks; returns false at end of input.
     */
    private boolean next() throws XMLStreamException {
        while (m_reader.hasNext()) {
            m_event = m_reader.nextEvent();
            if (m_event.isStartElement() || m_event.isEndElement()) {
                return true;
            }
        }
        return false;

    }

    private boolean isStartElement(String nodeName) {
        // Compares local names only, so a namespace prefix does not affect matching.
        return m_event.isStartElement() && m_event.asStartElement().getName().getLocalPart().equals(nodeName);
    }

    private boolean isEndElement(String nodeName) {
        return m_event.isEndElement() && m_event.asEndElement().getName().getLocalPart().equals(nodeName);
    }

    public LoginConfig parseConfig() throws XMLStreamException {
        LoginConfig loginConfig = null;
        boolean started = next();
        // Empty input yields null, which configure stores as m_config.
        if (!started) {
            return loginConfig;
        }
        Map<Byte, LevelInfo> levelInfoMap = null;
        // A root element other than Config also yields null.
        if (isStartElement(NODE_CONFIG)) {
            int version = 0;
            Attribute attr = m_event.asStartElement().getAttributeByName(new QName(ATTR_VERSION));
            if (attr != null) {
                // A non-numeric Version throws NumberFormatException out of parseConfig, which
                // configure catches and logs.
                version = Integer.parseInt(attr.getValue());
            }
            while (next()) {
                if (isStartElement(NODE_LEVELS)) {
                    // Each Levels element replaces the config, so only the last one counts;
                    // without any, the result is null.
                    levelInfoMap = parseLevels(version);
                    loginConfig = new LoginConfig(levelInfoMap, version);
                }
                if (isEndElement(NODE_CONFIG)) {
                    break;
                }
            }
        }

        return loginConfig;
    }

    private Map<Byte, LevelInfo> parseLevels(int version) throws XMLStreamException {
        Map<Byte, LevelInfo> levelInfos = new HashMap<Byte, LevelInfo>();
        LevelInfo levelInfo = null;
        if (isStartElement(NODE_LEVELS)) {
            while (next()) {
                if (isStartElement(NODE_LEVEL)) {
                    // Version 1 reads ETLevel and DeviceLevel; version 0, 2 and every other value
                    // read Value.
                    if (version != 1) {
                        levelInfo = parseLevel();
                    } else {
                        levelInfo = parseLevelV1();
                    }
                    if (levelInfo != null) {
                        // A later Level with the same client level replaces the earlier entry.
                        levelInfos.put(levelInfo.getAccessModeET(), levelInfo);
                    }
                }
                if (isEndElement(NODE_LEVELS)) {
                    break;
                }
            }
        }
        return levelInfos;
    }

    private LevelInfo parseLevelV1() {

        if (isStartElement(NODE_LEVEL)) {
            StartElement startElement = m_event.asStartElement();
            byte deviceAccessMode;
            byte accessModeET;
            String password;
            long hash;
            long mask = 0xFFFFFFFFL;
            try {
                // A missing attribute makes getAttributeByName return null, and the resulting
                // NullPointerException is caught below; values outside -128..127 fail
                // Byte.parseByte.
                accessModeET = Byte.parseByte(startElement.getAttributeByName(new QName(ATTR_ETLEVEL)).getValue());
                hash = Long.parseLong(startElement.getAttributeByName(new QName(ATTR_HASH)).getValue());
                deviceAccessMode = Byte.parseByte(startElement.getAttributeByName(new QName(ATTR_DEVICELEVEL)).getValue());
                password = startElement.getAttributeByName(new QName(ATTR_PASSWORD)).getValue();
                // Keeps only the low 32 bits; e.g. 4294967301 becomes 5.
                hash = (hash & mask);

                if (!isValidETLevel(accessModeET) || !isValidDeviceLevel(deviceAccessMode)) {
                    LOG.log(Level.SEVERE, accessModeET + " or " + deviceAccessMode + " is not a valid user level.");
                    return null;
                }

                return new LevelInfo(accessModeET, hash, deviceAccessMode, password);

            } catch (NumberFormatException | NullPointerException e) {
                LOG.log(Level.SEVERE, "Error parsing configuration.", e);
            }
        }
        return null;

    }

    private LevelInfo parseLevel() {

        if (isStartElement(NODE_LEVEL)) {
            StartElement startElement = m_event.asStartElement();
            byte accessModeET, accessModeDevice;
            long hash;
            String password;
            try {
                accessModeET = Byte.parseByte(startElement.getAttributeByName(new QName(ATTR_VALUE)).getValue());
                hash = Long.parseLong(startElement.getAttributeByName(new QName(ATTR_HASH)).getValue());
                password = startElement.getAttributeByName(new QName(ATTR_PASSWORD)).getValue();
                if (!isValidETLevel(accessModeET)) {
                    LOG.log(Level.SEVERE, accessModeET + " is not a valid user level.");
                    return null;
                }
                // With no separate attribute the device level equals the client level, and the
                // hash is stored unmasked.
                accessModeDevice = accessModeET;
                return new LevelInfo(accessModeET, hash, accessModeDevice, password);

            } catch (NumberFormatException | NullPointerException e) {
                LOG.log(Level.SEVERE, "Error parsing configuration.", e);
            }
        }
        return null;

    }

    private boolean isValidDeviceLevel(byte level) {
        // Device level 0 is accepted, and setAccessMode then writes no password for it.
        return (level >= 0) && (level <= 7);

    }

    private boolean isValidETLevel(byte level) {
        // Client levels start at 1, so a Value or ETLevel of 0 is rejected.
        return (level >= 1) && (level <= 7);

    }
}
