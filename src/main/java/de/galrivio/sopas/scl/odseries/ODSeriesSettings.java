package de.galrivio.sopas.scl.odseries;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Settings for OD series devices.
 */
@XmlRootElement(name = "ODSeriesSettings")
public class ODSeriesSettings extends Settings {
  /** JAXB context */
  private static JAXBContext ms_context;

  /** Port name */
  @XmlAttribute(name = "portName", required = true)
  private String m_portName;

  /** Baudrate */
  @XmlAttribute(name = "baudrate", required = true)
  private Baudrate m_baudrate;

  /** Databits */
  @XmlAttribute(name = "databits", required = true)
  private Databits m_databits;

  /** Parity */
  @XmlAttribute(name = "parity", required = true)
  private Parity m_parity;

  /** Stopbits */
  @XmlAttribute(name = "stopbits", required = true)
  private Stopbits m_stopbits;

  /** Serial settings */
  @XmlAttribute(name = "serialSettings", required = true)
  private String m_serialSettings;

  /**
   * Create hashCode.
   * 
   * @return hashCode
   */
  @Override
  public int hashCode() {
    int prime = 31;
    // The superclass hash comes first, so it stays consistent with equals, which also checks the
    // superclass first.
    int result = super.hashCode();
    result = prime * result + (m_baudrate == null ? 0 : m_baudrate.hashCode());
    result = prime * result + (m_databits == null ? 0 : m_databits.hashCode());
    result = prime * result + (m_parity == null ? 0 : m_parity.hashCode());
    result = prime * result + (m_portName == null ? 0 : m_portName.hashCode());
    result = prime * result + (m_serialSettings == null ? 0 : m_serialSettings.hashCode());
    result = prime * result + (m_stopbits == null ? 0 : m_stopbits.hashCode());
    return result;
  }

  /**
   * Check equals.
   * 
   * @param obj
   *          object
   * @return <code>true</code> if object equals this, otherwise <code>false</code>
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    // This check rejects subclasses, so equals stays symmetric. obj.getClass() assumes
    // super.equals has already returned false for null.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ODSeriesSettings other = (ODSeriesSettings) obj;
    // The enum-typed fields are compared by reference, so they are equal only when both hold the
    // same constant or both are null.
    if (m_baudrate != other.m_baudrate) {
      return false;
    }
    if (m_databits != other.m_databits) {
      return false;
    }
    if (m_parity != other.m_parity) {
      return false;
    }
    if (m_portName == null) {
      if (other.m_portName != null) {
        return false;
      }
    } else if (!m_portName.equals(other.m_portName)) {
      return false;
    }
    if (m_serialSettings == null) {
      if (other.m_serialSettings != null) {
        return false;
      }
    } else if (!m_serialSettings.equals(other.m_serialSettings)) {
      return false;
    }
    if (m_stopbits != other.m_stopbits) {
      return false;
    }
    return true;
  }

  /**
   * Constructor not to be used for instantiation.
   */
  protected ODSeriesSettings() {
  }

  /**
   * Verify the settings.
   * 
   * @throws IllegalArgumentException
   *           throws an exception on error
   */
  @Override
  public void verify() {
    // m_serialSettings is not checked here, because the Builder always derives it. Settings read
    // from XML may still lack it.
    if (m_parity == null) {
      throw new IllegalArgumentException("Parity not specified.");
    }
    if (m_stopbits == null) {
      throw new IllegalArgumentException("Stopbits not specified.");
    }
    if (m_databits == null) {
      throw new IllegalArgumentException("Databits not specified.");
    }
    if (m_portName == null) {
      throw new IllegalArgumentException("Portname not specified.");
    }
    if (m_baudrate == null) {
      throw new IllegalArgumentException("Baudrate not specified.");
    }
  }

  /**
   * Returns the port name.
   * 
   * @return the port name
   */
  public String getPortName() {
    return m_portName;
  }

  /**
   * Returns the baudrate.
   * 
   * @return the baudrate
   */
  public Baudrate getBaudrate() {
    return m_baudrate;
  }

  /**
   * Returns the databits.
   * 
   * @return the databits
   */
  public Databits getDatabits() {
    return m_databits;
  }

  /**
   * Returns the parity.
   * 
   * @return the parity
   */
  public Parity getParity() {
    return m_parity;
  }

  /**
   * Returns the stop bits.
   * 
   * @return the stop bits
   */
  public Stopbits getStopbits() {
    return m_stopbits;
  }

  /**
   * Get JAXBContext for XML.
   * 
   * @return JAXBContext
   * @throws JAXBException
   *           JAXB error
   */
  private static JAXBContext getContext() throws JAXBException {
    // The context is created on first use and then reused for all later unmarshalling and schema
    // generation.
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(ODSeriesSettings.class);
    }
    return ms_context;
  }

  /**
   * Creates configuration by input stream.
   * 
   * @param stream
   *          InputStream with configuration data
   * @return created configuration
   * @throws JAXBException
   *           JAXB error
   */
  public static ODSeriesSettings create(InputStream stream) throws JAXBException {
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    // The result is returned without calling verify(). The unmarshaller checks no schema by
    // default, so a missing required attribute only shows up as a null field until verify() runs.
    ODSeriesSettings settings = (ODSeriesSettings) unmarshaller.unmarshal(stream);
    return settings;
  }

  /**
   * Create XML schema.
   * 
   * @throws IOException
   *           IO error while generating schema
   * @throws JAXBException
   *           JAXB error
   */
  private static void createSchema() throws IOException, JAXBException {
    getContext().generateSchema(new SchemaOutputResolver() {
      @Override
      public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
        // The requested namespace and name are ignored, so every schema is written to the same file
        // in the working directory.
        return new StreamResult(new File(".", "ODSeriesSettings.xsd"));
      }
    });
  }

  /**
   * Entry method.
   * 
   * @param args
   *          arguments
   * @throws JAXBException
   *           throws exception in case of error
   * @throws IOException
   *           throws exception in case of error
   */
  public static void main(final String[] args) throws IOException, JAXBException {
    createSchema();
  }

  /**
   * Returns string representation.
   * 
   * @return string representation
   */
  @Override
  public String toString() {
    // Only the port and the derived serial code are shown. The individual enum fields are left
    // out.
    return "Port=" + m_portName + "; ODSeriesSettings=" + m_serialSettings + "; " + super.toString();
  }

  /**
   * Checks if the settings are used for the OD series.
   * 
   * @return returns always <code>true</code>
   */
  @Override
  public boolean isODSeriesVariant() {
    return true;
  }

  /**
   * Casts these settings to OD series settings.
   * 
   * @return OD series settings
   */
  @Override
  public ODSeriesSettings toODSeriesVariant() {
    return this;
  }

  /**
   * Builder for easy creation of ODSeriesSettings.
   */
  public static final class Builder extends Settings.Builder<Builder, ODSeriesSettings> {
    /**
     * Constructor.
     * 
     * @param portName
     *          port name
     * @param baudrate
     *          baudrate
     * @param databits
     *          databits
     * @param parity
     *          parity
     * @param stopbits
     *          stopbits
     */
    public Builder(final String portName, final Baudrate baudrate, final Databits databits, final Parity parity,
        final Stopbits stopbits) {
      // The Builder sets the private fields of the product directly. This bypasses verify(), so
      // all five arguments must be non-null.
      super(new ODSeriesSettings());
      getProduct().m_portName = portName;
      getProduct().m_baudrate = baudrate;
      getProduct().m_databits = databits;
      getProduct().m_parity = parity;
      getProduct().m_stopbits = stopbits;

      // The serial code is built from the enum names: baudrate without its first character, then
      // the second character of databits, the first of parity and the second of stopbits. A null
      // argument throws NullPointerException here, and a name that is too short throws
      // StringIndexOutOfBoundsException.
      getProduct().m_serialSettings = baudrate.toString().substring(1) + databits.toString().charAt(1)
          + parity.toString().charAt(0) + stopbits.toString().charAt(1);
    }
  }
}
