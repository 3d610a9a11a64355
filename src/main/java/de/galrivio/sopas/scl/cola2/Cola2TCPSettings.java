/*
 * Holds the settings for a TCP/IP connection: address, port, connect timeout and an SSL flag, on
 * top of the fields kept by the base settings class. Instances come either from the nested
 * Builder, which writes straight into a fresh product obtained through the base builder's
 * getProduct(), or from XML through JAXB in create(). verify() checks the required values,
 * equals/hashCode compare them, and main() writes an XSD for the XML form.
 */
package de.galrivio.sopas.scl.cola2;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import de.galrivio.sopas.scl.InetAddressXmlAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Concrete implementation class for TCP/IP connection settings. 
 */
@XmlRootElement(name = "Cola2TCPSettings")
public final class Cola2TCPSettings
  extends Cola2Settings {
  
  /**
   * Used whenever the XML omits connectTimeout or the builder never calls connectTimeout().
   */
  private static final int DEFAULT_CONNECT_TIMEOUT = 500;

  /**
   * Required in the XML; the adapter turns the attribute text into an InetAddress and back.
   */
  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
  private InetAddress m_ipAddress;

  @XmlAttribute(name = "port", required = true)
  private int m_port;
  
  /**
   * Defaults to false when the XML omits sslEnabled or the builder never calls sslEnabled().
   */
  @XmlAttribute(name = "sslEnabled", required = false)
  public boolean m_sslEnabled = false;

  @XmlAttribute(name = "connectTimeout", required = false)
  private int m_connectTimeout = DEFAULT_CONNECT_TIMEOUT;

  /**
   * Private, so instances come only from Builder or from JAXB, which can call a private
   * no-argument constructor.
   */
  private Cola2TCPSettings() {
    /* Intentionally left blank */
  }

  public InetAddress getIpAddress() {
    return m_ipAddress;
  }

  public int getPort() {
    return m_port;
  }

  public int getConnectTimeout() {
    return m_connectTimeout;
  }
  
  public boolean isSSLEnabled() {
    return m_sslEnabled;
  }

  /**
   * Runs the base checks first, then rejects a null address, a port of zero or less, and a connect
   * timeout of zero or less; for example port 0 throws "Invalid port: 0".
   */
  @Override
  public void verify() {
    super.verify();
    if (m_ipAddress == null) {
      throw new IllegalArgumentException("IP Address not specified.");
    }
    if (m_port <= 0) {
      throw new IllegalArgumentException("Invalid port: " + m_port);
    }
    if (m_connectTimeout <= 0) {
      throw new IllegalArgumentException("Invalid connect timeout: " + m_connectTimeout);
    }
  }

  @Override
  public int hashCode() {
    // Folds the base hash with the address, port and connect timeout. With base 1, address hash 2,
    // port 2112 and timeout 500 this gives 19*1+2=21, then 31*21+2112=2763, then
    // 47*2763+500=130361.
    int result = super.hashCode();
    result = 19 * result + m_ipAddress.hashCode();
    result = 31 * result + m_port;
    result = 47 * result + m_connectTimeout;
    return result;
  }

  @Override
  public boolean equals(Object other) {
    // A differing hash code rejects the object early, before any field is compared.
    if (other == this) {
      return true;
    } else if (other == null
      || !(other instanceof Cola2TCPSettings)
      || hashCode() != other.hashCode()) {
      return false;
    }

    return super.equals(other)
      && m_ipAddress.equals(((Cola2TCPSettings) other).m_ipAddress)
      && m_port == ((Cola2TCPSettings) other).m_port
      && m_connectTimeout == ((Cola2TCPSettings) other).m_connectTimeout
      && m_sslEnabled == ((Cola2TCPSettings) other).m_sslEnabled;
  }

  /**
   * Built lazily on first use by create() or createSchema(), then reused by both.
   */
  private static JAXBContext ms_context;

  private static JAXBContext getContext()
    throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(Cola2TCPSettings.class);
    }
    return ms_context;
  }

  public static Cola2TCPSettings create(InputStream stream)
    throws JAXBException {
    // Each call gets its own unmarshaller; the adapter instance is registered on it explicitly.
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    unmarshaller.setAdapter(new InetAddressXmlAdapter());
    // The cast throws ClassCastException if the XML root maps to a different bound type.
    return (Cola2TCPSettings) unmarshaller.unmarshal(stream);
  }

  private static void createSchema()
    throws IOException, JAXBException {
    // Writes to Cola2TCPSettings.xsd in the working directory and ignores the suggested file name.
    getContext().generateSchema(new SchemaOutputResolver() {

      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName)
        throws IOException {
        return new StreamResult(new File(".", "Cola2TCPSettings.xsd"));
      }
    });
  }

  // in order to create schema...
  public static void main(String[] args)
    throws IOException, JAXBException {
    // Command-line entry point used only to write the schema file.
    createSchema();
  }

  @Override
  public String toString() {
    // Lists this class's fields as "Key=value; " pairs, then appends the base class's text.
    StringBuilder sb = new StringBuilder();
    sb.append("IPAddress=");
    sb.append(m_ipAddress);
    sb.append("; ");
    sb.append("Port=");
    sb.append(m_port);
    sb.append("; ");
    sb.append("ConnectTimeout=");
    sb.append(m_connectTimeout);
    sb.append("; ");
    sb.append("SSLEnabled=");
    sb.append(m_sslEnabled);
    sb.append("; ");
    sb.append(super.toString());
    return sb.toString();
  }

  /**
   * Builder for SOPAS TCP settings
   */
  public static final class Builder
    extends Cola2Settings.Builder<Cola2TCPSettings.Builder, Cola2TCPSettings> {

    /**
     * Sets only the two required values; the connect timeout and SSL flag keep their defaults
     * until set.
     */
    public Builder(InetAddress ipAddress, int port) {
      super(new Cola2TCPSettings());
      getProduct().m_ipAddress = ipAddress;
      getProduct().m_port = port;
    }

    /**
     * Copies each value from the prototype into a new product, including the base fields read
     * through the prototype's getters.
     */
    public Builder(Cola2TCPSettings prototype) {
      super(new Cola2TCPSettings());
      getProduct().m_ipAddress = prototype.getIpAddress();
      getProduct().m_port = prototype.getPort();
      getProduct().m_timeout = prototype.getTimeout();
      getProduct().m_connectTimeout = prototype.getConnectTimeout();
      getProduct().m_colaAddressingMode = prototype.getColaAddressingMode();
      getProduct().m_clientID = prototype.getClientID();
      getProduct().m_byteOrder = prototype.getByteOrder();
      getProduct().m_sslEnabled = prototype.isSSLEnabled();
    }

    /**
     * Returns the builder so calls can be chained.
     */
    public Cola2TCPSettings.Builder connectTimeout(int connectTimeout) {
      getProduct().m_connectTimeout = connectTimeout;
      return this;
    }
    
    public Cola2TCPSettings.Builder sslEnabled(boolean sslEnabled) {
      getProduct().m_sslEnabled = sslEnabled;
      return this;
    }
  }

  /**
   * Marks this as the TCP variant; toCola2TCPVariant() returns the same instance rather than a
   * copy.
   */
  @Override
  public boolean isCola2TCPVariant() {
    return true;
  }

  @Override
  public Cola2TCPSettings toCola2TCPVariant() {
    return this;
  }
}
