/*
 * Holds the settings for a CoLa connection over TCP: IP address, port and connect timeout, plus
 * the base CoLa fields. Instances come from the nested Builder or from create, which unmarshals
 * XML through a lazily built JAXB context and registers an adapter for the address. verify checks
 * that the address is set and that the port and timeout are positive. main only writes the XML
 * schema.
 */
package de.galrivio.sopas.scl;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "ColaTCPSettings")
public final class ColaTCPSettings extends ColaSettings
{
  public final static class Builder extends ColaSettings.Builder<Builder, ColaTCPSettings>
  {
    /**
     * The values are stored without checks; verify rejects a null address or a port that is not
     * positive.
     */
    public Builder(InetAddress ipAddress, int port, ColaDialect colaDialect) {
      super(new ColaTCPSettings(), colaDialect);

      getProduct().m_ipAddress = ipAddress;
      getProduct().m_port = port;
    }

    /**
     * Copies every field of the template, including the base-class fields, into a fresh product.
     */
    public Builder(ColaTCPSettings template) {
      super(new ColaTCPSettings(), template.getColaDialect());

      getProduct().m_ipAddress = template.getIpAddress();
      getProduct().m_port = template.getPort();      
      getProduct().m_byteOrder = template.getByteOrder();
      getProduct().m_colaAddressingMode = template.getColaAddressingMode();
      getProduct().m_connectTimeout = template.getConnectTimeout();
      getProduct().m_duplexMode = template.getDuplexMode();
    }

    /**
     * Runs the copying constructor first, then overwrites only the address. The result keeps the
     * template's port and timeout for a different host.
     */
    public Builder(InetAddress ipAddress, ColaTCPSettings template) {
      this(template);

      getProduct().m_ipAddress = ipAddress;
    }

    public Builder connectTimeout(int connectTimeout) {
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }
  }

  private final static int DEFAULT_CONNECT_TIMEOUT = 500;

  private static JAXBContext ms_context;

  /**
   * The address is written and read as an XML attribute through InetAddressXmlAdapter, because
   * JAXB cannot bind InetAddress directly.
   */
  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
  private InetAddress m_ipAddress;

  @XmlAttribute(name = "port", required = true)
  private int m_port;

  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  private ColaTCPSettings()
  {
    /* Utilises Builder pattern */
  }

  public InetAddress getIpAddress()
  {
    return m_ipAddress;
  }

  public int getPort()
  {
    return m_port;
  }

  public int getConnectTimeout()
  {
    return m_connectTimeout;
  }

  @Override
  public void verify()
  {
    super.verify();

    if (m_ipAddress == null)
      throw new IllegalArgumentException("IP Address not specified.");

    // Only the lower bound is checked here, so values above 65535 pass verify.
    if (m_port <= 0)
      throw new IllegalArgumentException("Invalid port: " + m_port);

    if (m_connectTimeout <= 0)
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
  }

   @Override
  public int hashCode()
  {
    // Folds in the address, port and timeout, the same fields that equals compares. It needs a
    // non-null address, or it throws NullPointerException.
    return ((((super.hashCode() * 19 + m_ipAddress.hashCode()) * 31 +  m_port) * 47 + m_connectTimeout));
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == this)
      return true;

    // The hash comparison gives an early rejection; it is consistent because equal objects hash
    // alike.
    if (other == null ||
        !(other instanceof ColaTCPSettings) ||
        hashCode() != other.hashCode())
      return false;

    return super.equals(other) &&
           m_ipAddress.equals(((ColaTCPSettings)other).m_ipAddress) &&
           m_port == ((ColaTCPSettings)other).m_port &&
           m_connectTimeout == ((ColaTCPSettings)other).m_connectTimeout;
  }

  private static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(ColaTCPSettings.class);
    }
    
    return ms_context;
  }

  /**
   * Creator method for reading (i.e., parsing) a {@link ColaTCPSettings} instance
   * from an XML file input stream.
   */
  public static ColaTCPSettings create(InputStream configFileStream) throws JAXBException
  {
    // A fresh Unmarshaller is created per call from the shared context.
    final Unmarshaller unmarshaller = getContext().createUnmarshaller();
    // Registers an adapter instance for JAXB to use with the address field. The result is not
    // verified before it is returned.
    unmarshaller.setAdapter(new InetAddressXmlAdapter());
    return (ColaTCPSettings)unmarshaller.unmarshal(configFileStream);
  }

  private static void createSchema() throws IOException, JAXBException
  {
    // Always writes ColaTCPSettings.xsd in the current working directory, whatever name JAXB
    // suggests.
    getContext().generateSchema(new SchemaOutputResolver() {

      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
        return new StreamResult(new File(".", "ColaTCPSettings.xsd"));
      }
    });
  }

  public static void main(String[] args) throws IOException, JAXBException {
    createSchema();
  }

  @Override
  public String toString()
  {
    return "IPAddress=" + m_ipAddress + "; " +
           "Port=" + m_port + "; " +
           "ConnectTimeout=" + m_connectTimeout + "; " +
           super.toString();
  }

  /**
   * Overrides the base default so callers can detect and narrow the TCP variant without
   * instanceof.
   */
  @Override
  public boolean isColaTCPVariant()
  {
    return true;
  }

  @Override
  public ColaTCPSettings toColaTCPVariant()
  {
    return this;
  }
}
