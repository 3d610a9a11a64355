/*
 * Holds the settings for a serial CoLa connection: port name, baud rate, data bits, parity, stop
 * bits, connect timeout, two SI-Link flags and transparent-mode parameters. Instances come from
 * the nested Builder, which fills a private instance field by field, or from create, which
 * unmarshals XML through a lazily built JAXB context. Besides the four serial enums, the object
 * keeps a compact string built from their names, and that string is what equals, hashCode and
 * toString use. verify checks the required values after construction. main only writes the XML
 * schema for this root element.
 */
package de.galrivio.sopas.scl;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * The root element name is what create expects at the top of the XML stream.
 */
@XmlRootElement(name = "ColaSerialSettings")
public final class ColaSerialSettings extends ColaSettings
{
  /**
   * Required values come in through a constructor and optional ones through chained setters that
   * return this; each one writes straight into the product held by the base builder.
   */
  public final static class Builder extends ColaSettings.Builder<Builder, ColaSerialSettings>
  {
    /**
     * The arguments are stored without checks, but the baudrate, databits, parity and stopbits
     * values must be non-null. Their names are read to build the compact string, so a null throws
     * NullPointerException before verify can report it.
     */
    public Builder(String portName, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits, ColaDialect colaDialect) {
      super(new ColaSerialSettings(), colaDialect);

      getProduct().m_portName = portName;
      getProduct().m_baudrate = baudrate;
      getProduct().m_databits = databits;
      getProduct().m_parity = parity;
      getProduct().m_stopbits = stopbits;
      // The string drops the first character of the baud rate name, then adds the second character
      // of the data-bits name, the first of the parity name and the second of the stop-bits name.
      // For instance, the names "_9600", "_8", "NONE" and "_1" would give "96008N1".
      getProduct().m_serialSettings = baudrate.toString().substring(1) + databits.toString().charAt(1) + parity.toString().charAt(0) + stopbits.toString().charAt(1);
    }

    /**
     * Copies every field of the template, including the base-class fields. The compact string is
     * rebuilt from the template's four enums, so a string that came from XML and disagrees with
     * them is replaced.
     */
    public Builder(ColaSerialSettings template) {
      super(new ColaSerialSettings(), template.getColaDialect());

      getProduct().m_portName = template.getPortName();
      getProduct().m_baudrate = template.getBaudrate();
      getProduct().m_databits = template.getDatabits();
      getProduct().m_parity = template.getParity();
      getProduct().m_stopbits = template.getStopbits();
      getProduct().m_byteOrder = template.getByteOrder();
      getProduct().m_colaAddressingMode = template.getColaAddressingMode();
      getProduct().m_connectTimeout = template.getConnectTimeout();
      getProduct().m_duplexMode = template.getDuplexMode();
      getProduct().m_siLinkWakeupEnabled = template.isSILinkWakeupEnabled();
      getProduct().m_siLink2TransparentModeEnabled = template.isSILink2TransparentModeEnabled();
      getProduct().m_transparentModeBaudrate = template.getTransparentModeBaudrate();
      getProduct().m_transparentModeDatabits = template.getTranparentModeDatabits();
      getProduct().m_transparentModeParity = template.getTransparentModeParity();
      getProduct().m_transparentModeReturnPattern = template.getTransparentModeReturnPattern();
      getProduct().m_serialSettings = template.getBaudrate().toString().substring(1)
                                                         + template.getDatabits().toString().charAt(1)
                                                         + template.getParity().toString().charAt(0)
                                                         + template.getStopbits().toString().charAt(1);
    }

    /**
     * The value is not checked here; zero or a negative value is rejected later by verify.
     */
    public Builder connectTimeout(int connectTimeout) {
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }
    
    public Builder siLinkWakeupEnabled(boolean siLinkWakeupEnabled) {
      getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
      return this;
    }

    public Builder siLink2TransparentModeEnabled(boolean siLink2TransparentModeEnabled) {
      getProduct().m_siLink2TransparentModeEnabled = siLink2TransparentModeEnabled;
      return this;
    }

    public Builder transparentModeBaudrate(TransparentModeBaudrates transparentModeBaudrate) {
      getProduct().m_transparentModeBaudrate = transparentModeBaudrate;
      return this;
    }

    public Builder transparentModeDatabits(TransparentModeDatabits transparentModeDatabits) {
      getProduct().m_transparentModeDatabits = transparentModeDatabits;
      return this;
    }

    public Builder transparentModeParity(TransparentModeParity transparentModeParity) {
      getProduct().m_transparentModeParity = transparentModeParity;
      return this;
    }

    /**
     * The pattern is stored as given; verify does not check it, so null is accepted.
     */
    public Builder transparentModeReturnPattern(String transparentModeReturnPattern) {
      getProduct().m_transparentModeReturnPattern = transparentModeReturnPattern;
      return this;
    }
  }

  /**
   * These defaults go through the field initializers, which run for Builder products and for
   * JAXB-created objects alike, so they apply whenever the XML omits the attribute.
   */
  private final static int DEFAULT_CONNECT_TIMEOUT = 500;
  private final static boolean DEFAULT_SILINK_WAKEUP_ENABLED = false;
  private final static boolean DEFAULT_SILINK2_TRANSPARENT_MODE_ENABLED = false;

  /**
   * Shared by create and createSchema; getContext builds it on first use and then reuses it.
   */
  private static JAXBContext ms_context;

  @XmlAttribute(name = "portName", required = true)
  private String m_portName;

  /**
   * When this value is read from XML, it is taken as written and not derived from the four enum
   * attributes.
   */
  @XmlAttribute (name = "serialSettings", required = true)
  private String m_serialSettings;

  @XmlAttribute (name = "baudrate", required = true)
  private Baudrate m_baudrate;

  @XmlAttribute (name = "databits", required = true)
  private Databits m_databits;

  @XmlAttribute (name = "parity", required = true)
  private Parity m_parity;

  @XmlAttribute (name = "stopbits", required = true)
  private Stopbits m_stopbits;

  /**
   * The transparent-mode fields are optional in XML and start from these defaults when absent.
   */
  @XmlAttribute (name = "transparentModeBaudrate", required = false)
  private TransparentModeBaudrates m_transparentModeBaudrate = TransparentModeParameters.getDefaultBaudrate();

  @XmlAttribute (name = "transparentModeDatabits", required = false)
  private TransparentModeDatabits m_transparentModeDatabits = TransparentModeDatabits._8;

  @XmlAttribute (name = "transparentModeParity", required = false)
  private TransparentModeParity m_transparentModeParity = TransparentModeParity.NONE;

  @XmlAttribute (name = "transparentModeReturnPattern", required = false)
  private String m_transparentModeReturnPattern = new String(TransparentModeParameters.getDefaultReturnPattern());

  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  @XmlAttribute(name = "siLinkWakeupEnabled", required = false)
  private boolean m_siLinkWakeupEnabled = DEFAULT_SILINK_WAKEUP_ENABLED;

  @XmlAttribute(name = "siLink2TransparentModeEnabled", required = false)
  private boolean m_siLink2TransparentModeEnabled = DEFAULT_SILINK2_TRANSPARENT_MODE_ENABLED;

  /**
   * Private, so instances come only from the Builder or from JAXB, which calls this no-argument
   * constructor when it unmarshals.
   */
  private ColaSerialSettings()
  {
    /* utilizes Builder pattern */
  }

  public String getPortName()
  {
    return m_portName;
  }

  public Baudrate getBaudrate()
  {
    return m_baudrate;
  }

  public Databits getDatabits()
  {
    return m_databits;
  }

  public Parity getParity()
  {
    return m_parity;
  }

  public Stopbits getStopbits()
  {
    return m_stopbits;
  }

  public int getConnectTimeout()
  {
    return m_connectTimeout;
  }

  public TransparentModeBaudrates getTransparentModeBaudrate() {
    return m_transparentModeBaudrate;
  }

  public TransparentModeDatabits getTranparentModeDatabits() {
    return m_transparentModeDatabits;
  }

  public TransparentModeParity getTransparentModeParity() {
    return m_transparentModeParity;
  }

  public String getTransparentModeReturnPattern() {
    return m_transparentModeReturnPattern;
  }

  public boolean isSILinkWakeupEnabled()
  {
    return m_siLinkWakeupEnabled;
  }

  public boolean isSILink2TransparentModeEnabled()
  {
    return m_siLink2TransparentModeEnabled;
  }
  @Override
  public int hashCode()
  {
    // Combines the base hash with the port name, the compact serial string, both SI-Link flags and
    // the timeout. It needs the port name and the compact string to be non-null. It uses the same
    // fields as equals, so equal objects hash alike.
    return ((((((super.hashCode() * 17 + m_portName.hashCode()) * 27 + m_serialSettings.hashCode()) * 19 + (m_siLinkWakeupEnabled ? 1 : 0)) * 43 +
            (m_siLink2TransparentModeEnabled ? 1 : 0)) * 47) + m_connectTimeout);
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
      return true;

    // The hash comparison is a cheap early rejection; it holds because objects that are equal
    // under the check below always produce equal hashes.
    if (other == null ||
        !(other instanceof ColaSerialSettings) ||
        hashCode() != other.hashCode())
      return false;

    // super.equals compares the base fields and requires the exact same class; then the
    // serial-specific fields are compared.
    return super.equals(other) &&
           m_portName.equals(((ColaSerialSettings)other).m_portName) &&
           m_serialSettings.equals(((ColaSerialSettings)other).m_serialSettings) &&
           m_siLinkWakeupEnabled == ((ColaSerialSettings)other).m_siLinkWakeupEnabled &&
           m_siLink2TransparentModeEnabled == ((ColaSerialSettings)other).m_siLink2TransparentModeEnabled &&
           m_connectTimeout == ((ColaSerialSettings)other).m_connectTimeout;
  }

  @Override
  public String toString()
  {
    return "Port=" + m_portName + "; " +
           "SerialSettings=" + m_serialSettings + "; " +
           "SILinkWakeupEnabled=" + m_siLinkWakeupEnabled +
           "SILink2TransparentModeEnabled=" + m_siLink2TransparentModeEnabled +
           "; ConnectTimeout=" + m_connectTimeout + "; " +
           super.toString();
  }

  /**
   * The base checks run first, and the first failure throws IllegalArgumentException. The compact
   * string and the transparent-mode fields are not checked.
   */
  @Override
  public void verify() 
  {
    super.verify();

    if (m_portName == null)
      throw new IllegalArgumentException("Invalid port name: " + m_portName);

    if (m_baudrate == null)
      throw new IllegalArgumentException("Invalid baud rate: " + m_baudrate);

    if (m_databits == null)
      throw new IllegalArgumentException("Invalid data bits: " + m_databits);

    if (m_parity == null)
      throw new IllegalArgumentException("Invalid parity: " + m_parity);

    if (m_stopbits == null)
      throw new IllegalArgumentException("Invalid stop bits: " + m_stopbits);

    if (m_connectTimeout <= 0)
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
  }

  /**
   * Creating a JAXBContext is costly, so one instance is kept in the static field.
   */
  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(ColaSerialSettings.class);
    }
    
    return ms_context;
  }

  /**
   * The unmarshalled object is returned without calling verify, so callers that need those checks
   * must run verify themselves.
   */
  public static ColaSerialSettings create(InputStream config) throws JAXBException
  {
    return (ColaSerialSettings)getContext().createUnmarshaller().unmarshal(config);
  }

  private static void createSchema() throws IOException, JAXBException {
    // The resolver ignores the suggested name and always writes ColaSerialSettings.xsd in the
    // current working directory.
    getContext().generateSchema(new SchemaOutputResolver() {

      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
        return new StreamResult(new File(".", "ColaSerialSettings.xsd"));
      }
    });
  }

  public static void main(String[] args) throws IOException, JAXBException {
    createSchema();
  }

  /**
   * Overrides the base default of false and null, so callers can narrow a ColaSettings without
   * instanceof.
   */
  @Override
  public boolean isColaSerialVariant()
  {
    return true;
  }

  @Override
  public ColaSerialSettings toColaSerialVariant()
  {
    return this;
  }
}
