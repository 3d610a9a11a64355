package de.galrivio.sopas.scl.cola2;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * The settings class for the Cola 2 protocol variant <b>Serial</b> (connection via serial cable).<br>
 * <br>
 * To create an object of this type use the nested static builder class.
 */
@XmlRootElement(name = "Cola2SerialSettings")
public final class Cola2SerialSettings extends Cola2Settings {
  /**
   * The baud rate.
   */
  @XmlAttribute(name = "baudrate", required = true)
  private Baudrate    m_baudrate;
  /**
   * The data bits.
   */
  @XmlAttribute(name = "databits", required = true)
  private Databits    m_databits;
  /**
   * The parity.
   */
  @XmlAttribute(name = "parity", required = true)
  private Parity      m_parity;
  /**
   * The stop bits.
   */
  @XmlAttribute(name = "stopbits", required = true)
  private Stopbits    m_stopbits;
  /**
   * The connect timeout.
   */
  @XmlAttribute(name = "connectTimeout", required = false)
  private int         m_connectTimeout           = DEFAULT_CONNECT_TIMEOUT;
  /**
   * The name of the serial port.
   */
  @XmlAttribute(name = "portName", required = true)
  private String      m_portName;
  /**
   * Baud rate, data bits, parity and stop bits combined into one string.
   */
  @XmlAttribute(name = "serialSettings", required = true)
  private String      m_serialSettings;
  /**
   * Whether the SiLink wakeup is enabled.
   */
  @XmlAttribute(name = "siLinkWakeupEnabled", required = false)
  private boolean     m_siLinkWakeupEnabled      = DEFAULT_SILINK_WAKEUP_ENABLED;
  
  /**
   * verify() rejects any connect timeout of zero or less, so a default must stay positive.
   */
  private static final int     DEFAULT_CONNECT_TIMEOUT    = 500;
  private static final boolean DEFAULT_SILINK_WAKEUP_ENABLED = false;
  
  /**
   * Created on the first call to getContext() and reused afterwards.
   */
  private static JAXBContext   ms_context;
  
  /**
   * Instances come only from the Builder or from JAXB unmarshalling.
   */
  private Cola2SerialSettings() {
  }
  
  /**
   * @return The serial port the communication is established over.
   */
  public String getPortName() {
    return m_portName;
  }
  
  /**
   * @return The baudrate used for the communication
   */
  public Baudrate getBaudrate() {
    return m_baudrate;
  }
  
  /**
   * @return The data bits that are used
   */
  public Databits getDatabits() {
    return m_databits;
  }
  
  /**
   * @return The parity used for communication
   */
  public Parity getParity() {
    return m_parity;
  }
  
  /**
   * @return The stop bits that are used
   */
  public Stopbits getStopbits() {
    return m_stopbits;
  }
  
  /**
   * @return The timeout for the serial port connection of the communication layer.
   */
  public int getConnectTimeout() {
    return m_connectTimeout;
  }
  
  /**
   * @return Whether the SiLink wakeup is enabled
   */
  public boolean isSILinkWakeupEnabled() {
    return m_siLinkWakeupEnabled;
  }
  
  /**
   * Baudrate, data bits, parity and stop bits enter only through m_serialSettings. m_portName and
   * m_serialSettings must not be null here.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 17 * result + m_portName.hashCode();
    result = 27 * result + m_serialSettings.hashCode();
    result = 19 * result + (m_siLinkWakeupEnabled ? 1 : 0);
    result = 43 * result + m_connectTimeout;
    return result;
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other == null) || !(other instanceof Cola2SerialSettings)) {
      return false;
    }
    
    // Quick reject. Equal objects always have equal hashes as long as hashCode reads no field that
    // equals ignores.
    if (this.hashCode() != other.hashCode()) {
      return false;
    }
    
    if (!super.equals(other)) {
      return false;
    }
    
    if (!m_portName.equals(((Cola2SerialSettings) other).m_portName)) {
      return false;
    }
    if (!m_serialSettings.equals(((Cola2SerialSettings) other).m_serialSettings)) {
      return false;
    }
    if (m_siLinkWakeupEnabled != ((Cola2SerialSettings) other).m_siLinkWakeupEnabled) {
      return false;
    }
    if (m_connectTimeout != ((Cola2SerialSettings) other).m_connectTimeout) {
      return false;
    }
    
    return true;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "Port=" + m_portName + "; SerialSettings=" + m_serialSettings + "; SILinkWakeupEnabled=" + m_siLinkWakeupEnabled + "; ConnectTimeout="
        + m_connectTimeout + "; " + super.toString();
  }
  
  /**
   * Only checks that values exist and that the connect timeout is positive. m_serialSettings is
   * not checked.
   */
  @Override
  public void verify() {
    super.verify();
    
    if (m_portName == null) {
      throw new IllegalArgumentException("Invalid port name: " + m_portName);
    }
    if (m_baudrate == null) {
      throw new IllegalArgumentException("Invalid baud rate: " + m_baudrate);
    }
    if (m_databits == null) {
      throw new IllegalArgumentException("Invalid data bits: " + m_databits);
    }
    if (m_parity == null) {
      throw new IllegalArgumentException("Invalid parity: " + m_parity);
    }
    if (m_stopbits == null) {
      throw new IllegalArgumentException("Invalid stop bits: " + m_stopbits);
    }
    if (m_connectTimeout <= 0) {
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
    }
  }
  
  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Cola2SerialSettings.class);
    }
    return ms_context;
  }
  
  /**
   * The root element must be Cola2SerialSettings or the cast fails. The result is returned without
   * calling verify().
   */
  public static Cola2SerialSettings create(InputStream settingsData) throws JAXBException {
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    return (Cola2SerialSettings) unmarshaller.unmarshal(settingsData);
  }
  
  private static void createSchema() throws IOException, JAXBException {
    getContext().generateSchema(new SchemaOutputResolver() {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
        // The suggested file name is ignored. The schema always goes to Cola2SerialSettings.xsd in
        // the working directory.
        return new StreamResult(new File(".", "Cola2SerialSettings.xsd"));
      }
    });
  }
  
  /**
   * Writes the XML schema to Cola2SerialSettings.xsd in the working directory.
   */
  public static void main(String[] args) throws IOException, JAXBException {
    createSchema();
  }
  
  public static final class Builder extends Cola2Settings.Builder<Cola2SerialSettings.Builder, Cola2SerialSettings> {
    
    public Builder(String portName, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits) {
      super(new Cola2SerialSettings());
      getProduct().m_portName = portName;
      getProduct().m_baudrate = baudrate;
      getProduct().m_databits = databits;
      getProduct().m_parity = parity;
      getProduct().m_stopbits = stopbits;
      // Joins the baudrate string without its first character, the second character of the data
      // bits, the first character of the parity and the second character of the stop bits. For
      // example, a baudrate string "_19200" gives "19200". A null argument throws
      // NullPointerException.
      getProduct().m_serialSettings = baudrate.toString().substring(1) + databits.toString().charAt(1) + parity.toString().charAt(0)
          + stopbits.toString().charAt(1);
    }
    
    /**
     * Clones the given settings to the resulting {@link Cola2SerialSettings} instance.
     * 
     * @param other
     *          The settings object to clone.
     */
    public Builder(Cola2SerialSettings other) {
      // Copies every field of this class and of Cola2Settings. A new field in either class must be
      // added here as well.
      super(new Cola2SerialSettings());
      getProduct().m_baudrate = other.getBaudrate();
      getProduct().m_byteOrder = other.getByteOrder();
      getProduct().m_clientID = other.getClientID();
      getProduct().m_colaAddressingMode = other.getColaAddressingMode();
      getProduct().m_connectTimeout = other.getConnectTimeout();
      getProduct().m_databits = other.getDatabits();
      getProduct().m_parity = other.getParity();
      getProduct().m_portName = other.getPortName();
      getProduct().m_siLinkWakeupEnabled = other.isSILinkWakeupEnabled();
      getProduct().m_stopbits = other.getStopbits();
      getProduct().m_timeout = other.getTimeout();
      // Copied as it is rather than rebuilt from the four serial values.
      getProduct().m_serialSettings = other.m_serialSettings;
    }
    
    /**
     * Sets the connect timeout for the serial port.
     * 
     * @param connectTimeout
     *          The connect timeout.
     */
    public Builder connectTimeout(int connectTimeout) {
      // Not checked here. verify() rejects values of zero or less.
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }
    
    /**
     * Enables or disables the SiLink wakeup.
     * 
     * @param siLinkWakeupEnabled
     *          <code>true</code> enables the SiLink wakeup.
     */
    public Builder siLinkWakeupEnabled(boolean siLinkWakeupEnabled) {
      getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
      return this;
    }
  }
  
  @Override
  public boolean isCola2SerialVariant() {
    return true;
  }
  
  @Override
  public Cola2SerialSettings toCola2SerialVariant() {
    return this;
  }
  
}
