package de.galrivio.sopas.scl.seriallink;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.InetAddressXmlAdapter;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.Stopbits;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * The settings POJO for the SerialLink connection establishment.
 */
@XmlRootElement(name = "SerialLinkSettings")
public class SerialLinkSettings extends ColaSettings
{
  /**
   * The default setting for if the activation is enabled. The default is <code>false</code>.
   */
  public final static boolean DEFAULT_ACTIVATION_ENABLED = false;

  /**
   * The default baudrate to be set for the activation.
   */
  public final static Baudrate DEFAULT_ACTIVATION_BAUDRATE = Baudrate._19200;

  /**
   * The default databits to be set for the activation.
   */
  public final static Databits DEFAULT_ACTIVATION_DATABITS = Databits._8;

  /**
   * The default parity to be set for the activation.
   */
  public final static Parity DEFAULT_ACTIVATION_PARITY = Parity.NONE;

  /**
   * The default stopbits to be set for the activation.
   */
  public final static Stopbits DEFAULT_ACTIVATION_STOPBITS = Stopbits._1;

  /**
   * The default activation timeout in milliseconds.
   * The default is 30000.
   */
  public final static int DEFAULT_ACTIVATION_TIMEOUT = 30000;

  /**
   * Initial value of m_connectTimeout, so XML without a connectTimeout attribute and every
   * Builder-made instance keep 500 ms. The Builder has no setter for it.
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 500;

  /**
   * The generated XSD marks the five serial attributes as required. create() unmarshals without a
   * schema, so it does not enforce this by itself.
   */
  @XmlAttribute(name = "portName", required = true)
  private String m_portName;

  @XmlAttribute(name = "baudrate", required = true)
  private Baudrate m_baudrate;

  @XmlAttribute(name = "databits", required = true)
  private Databits m_databits;

  @XmlAttribute(name = "parity", required = true)
  private Parity m_parity;

  @XmlAttribute(name = "stopbits", required = true)
  private Stopbits m_stopbits;

  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  /**
   * The activation fields are written only through the Builder in this class. Until set there,
   * each keeps its DEFAULT_ACTIVATION_* value.
   */
  private boolean m_activationEnabled = DEFAULT_ACTIVATION_ENABLED;

  private int m_activationTimeout = DEFAULT_ACTIVATION_TIMEOUT;

  private Parity m_activationParity = DEFAULT_ACTIVATION_PARITY;

  private Stopbits m_activationStopbits = DEFAULT_ACTIVATION_STOPBITS;

  private Databits m_activationDatabits = DEFAULT_ACTIVATION_DATABITS;

  private Baudrate m_activationBaudrate = DEFAULT_ACTIVATION_BAUDRATE;


  /**
   * The builder for a new {@link SerialLinkSettings} variant. Use this builder to construct your variant step by step. 
   * Finally {@link #build()} the settings.
   */
  public final static class Builder extends Settings.Builder<Builder, SerialLinkSettings>
  {
    /**
     * Takes the mandatory serial parameters. Activation values start at the DEFAULT_ACTIVATION_*
     * constants and can be overridden by the chained setters below.
     */
    public Builder(String portName, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits)
    {
      // The product is created before any field is written, so every assignment below goes into
      // the instance this Builder fills.
      super(new SerialLinkSettings());

      getProduct().m_portName = portName;
      getProduct().m_baudrate = baudrate;
      getProduct().m_databits = databits;
      getProduct().m_parity = parity;
      getProduct().m_stopbits = stopbits;
    }

    /**
     * Stored as given, in milliseconds like DEFAULT_ACTIVATION_TIMEOUT. No range check is done, so
     * zero or negative values are kept.
     */
    public Builder activationTimeout(int timeout)
    {
      getProduct().m_activationTimeout = timeout;
      return this;
    }

    public Builder activationBaudrate(Baudrate baudrate)
    {
      getProduct().m_activationBaudrate = baudrate;
      return this;
    }

    public Builder activationDataBits(Databits databits)
    {
      getProduct().m_activationDatabits = databits;
      return this;
    }

    public Builder activationStopBits(Stopbits stopbits)
    {
      getProduct().m_activationStopbits = stopbits;
      return this;
    }

    public Builder activationParity(Parity parity)
    {
      getProduct().m_activationParity = parity;
      return this;
    }

    /**
     * The other activation values are stored whatever this flag says. The flag is only reported
     * back through getActivationEnabled().
     */
    public Builder activationEnabled(boolean enabled)
    {
      getProduct().m_activationEnabled = enabled;
      return this;
    }
  }


  /**
   * Creates a new {@link SerialLinkSettings} objects. Used by JAXB.
   * Use the {@link Builder} for a normal construction.
   */
  protected SerialLinkSettings()
  {
    // intentionally left empty
  }

  /**
   * @return the COM port name.
   */
  public String getPortName()
  {
    return m_portName;
  }

  /**
   * @return the baudrate. See {@link Baudrate} for valid values.
   */
  public Baudrate getBaudrate()
  {
    return m_baudrate;
  }

  /**
   * @return the dataBits. See {@link Databits} for valid values.
   */
  public Databits getDatabits()
  {
    return m_databits;
  }

  /**
   * @return the parity. See {@link Parity} for valid values.
   */
  public Parity getParity()
  {
    return m_parity;
  }

  /**
   * @return the stopBits. See {@link Stopbits} for valid values.
   */
  public Stopbits getStopbits()
  {
    return m_stopbits;
  }

  /**
   * @return Maximum duration in milliseconds to establish the connection. Default = 500ms.
   */
  public int getConnectTimeout()
  {
    return m_connectTimeout;
  }

  /**
   * @return the baudrate which will be set when the connection is established (in the activation phase). See {@link Baudrate}.
   * {@link #DEFAULT_ACTIVATION_BAUDRATE} is the default.
   */
  public Baudrate getActivationBaudrate()
  {
    return m_activationBaudrate;
  }

  /**
   * @return the number of data bits which will be set when the connection is established (in the activation phase). See {@link Databits}.
   * {@link #DEFAULT_ACTIVATION_DATABITS} is the default.
   */
  public Databits getActivationDatabits()
  {
    return m_activationDatabits;
  }

  /**
   * @return the used parity. See {@link Parity} for possible values.
   * {@link #DEFAULT_ACTIVATION_PARITY} is the default.
   */
  public Parity getActivationParity()
  {
    return m_activationParity;
  }

  /**
   * @return the number of stopbits which will be set when the connection is established (in the activation phase). See {@link Stopbits}.
   * {@link #DEFAULT_ACTIVATION_STOPBITS} is the default.
   */
  public Stopbits getActivationStopbits()
  {
    return m_activationStopbits;
  }

  /**
   * @return the timeout for the activation phase. {@link #DEFAULT_ACTIVATION_TIMEOUT} is the default.
   */
  public int getActivationTimeout()
  {
    return m_activationTimeout;
  }

  /**
   * @return <code>true</code>, if the activation phase is enabled. {@link #DEFAULT_ACTIVATION_ENABLED} is the default.
   */
  public boolean getActivationEnabled()
  {
    return m_activationEnabled;
  }

  /**
   * Built on first use by getContext() and then shared by create() and createSchema().
   */
  private static JAXBContext ms_context;

  /**
   * The context is bound to SerialLinkSettings only. Once created, the same instance is returned
   * on every later call.
   */
  private static JAXBContext getContext() throws JAXBException
  {
    if (ms_context == null)
    {
      ms_context = JAXBContext.newInstance(SerialLinkSettings.class);
    }

    return ms_context;
  }

  /**
   * Create a new {@link SerialLinkSettings} variant from the given {@link InputStream}.
   *
   * @param inputStream
   *    contains all settings in a named XML construction.
   * @return a new created {@link SerialLinkSettings}.
   * @throws JAXBException
   *     In case of invalid XML input
   */
  public static SerialLinkSettings create(InputStream inputStream) throws JAXBException
  {
    Unmarshaller um = getContext().createUnmarshaller();
    // An adapter instance registered here is used for every binding of its type that the
    // unmarshaller meets.
    um.setAdapter(new InetAddressXmlAdapter());

    // unmarshalling without validation
    return (SerialLinkSettings) um.unmarshal(inputStream);
  }

  /**
   * Create a new XSD.
   *
   * @throws IOException
   *     When the XSD couldn't be written to current path
   * @throws JAXBException
   *     When the XSD couldn't be created
   */
  private static void createSchema() throws IOException, JAXBException
  {
    // Always writes to SerialLinkSettings.xsd in the working directory. The namespace and
    // suggested name are ignored, so every namespace targets that one file.
    getContext().generateSchema(new SchemaOutputResolver()
    {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
      {
        return new StreamResult(new File(".", "SerialLinkSettings.xsd"));
      }
    });
  }

  /**
   * Running this class only regenerates the XSD. The arguments are not read.
   */
  public static void main(String[] args) throws IOException, JAXBException
  {
    // create the XSD when executed
    createSchema();
  }

  @Override
  public String toString()
  {
    // Only the port name and connect timeout are shown, e.g. "ComPort=COM1; ConnectTimeout=500; ".
    return "ComPort=" + m_portName + "; " + "ConnectTimeout=" + m_connectTimeout + "; ";
  }

  @Override
  public boolean isSerialLinkVariant()
  {
    return true;
  }

  @Override
  public SerialLinkSettings toSerialLinkVariant()
  {
      // Returns this same instance, not a copy.
      return this;
  }

  /**
   * No checks are made, so null serial fields or negative timeouts pass verification.
   */
  @Override
  public void verify()
  {
    // nothing
  }
}
