/*
 * Describes the settings for a UDP connection: a required IP address plus a port and a fragment
 * size. An instance is either read from an XML root element through JAXB or assembled with the
 * nested Builder. Both paths start from the private constructor, so an omitted optional attribute
 * or builder call leaves the default in place. verify adds checks on these three fields to the
 * base class checks, and hashCode, equals and toString extend the base results with them. The
 * static context is created on first use and shared by create and the schema generator.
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

@XmlRootElement(name = "ColaUDPSettings")
public final class ColaUDPSettings extends ColaSettings
{

  /**
   * Assigned by the constructor, so a document or builder that leaves out the port ends up with
   * this value.
   */
  private static final int DEFAULT_PORT = 2213;

  private static final int DEFAULT_FRAG_SIZE = 1450;

  /**
   * Built lazily by getContext and then reused for every unmarshaller and for the schema output.
   */
  private static JAXBContext ms_context;

  /**
   * Required in the XML, but the builder constructors accept null here; verify rejects a missing
   * address.
   */
  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
  private InetAddress m_ipAddress;

  @XmlAttribute(name = "port", required = false)
  private int m_port;

  @XmlAttribute(name = "fragmentSize", required = false)
  private int m_fragmentSize;

  /**
   * JAXB creates the instance through this no-arg constructor and then sets only the attributes
   * that are present, which is why the defaults are assigned here.
   */
  private ColaUDPSettings()
  {
    super();
    m_port = DEFAULT_PORT;
    m_fragmentSize = DEFAULT_FRAG_SIZE;
  }

  public InetAddress getIpAddress()
  {
    return m_ipAddress;
  }

  public int getPort()
  {
    return m_port;
  }

  public int getFragmentSize()
  {
    return m_fragmentSize;
  }

  @Override
  public void verify()
  {
    super.verify();
    if (m_ipAddress == null)
    {
      throw new IllegalArgumentException("IP Address not specified.");
    }
    // Zero and negative values fail, and there is no upper bound check.
    if (m_port <= 0)
    {
      throw new IllegalArgumentException("Invalid port: " + m_port);
    }
    if (m_fragmentSize <= 0)
    {
      throw new IllegalArgumentException("Invalid fragment size: " + m_fragmentSize);
    }
  }

  @Override
  public int hashCode()
  {
    // Folds each field into the base hash with its own multiplier. With a base hash of 1, an
    // address hash of 10 and the defaults: 1*19+10=29, then 29*31+2213=3112, then
    // 3112*47+1450=147714. Arithmetic wraps on overflow, and a null address throws here, so call
    // this only once verify has passed.
    int hc = super.hashCode();

    hc = hc * 19 + m_ipAddress.hashCode();
    hc = hc * 31 + m_port;
    hc = hc * 47 + m_fragmentSize;

    return hc;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    // Comparing hash codes first rejects most unequal objects before the field-by-field
    // comparison.
    if ((obj == null) || !(obj instanceof ColaUDPSettings) || hashCode() != obj.hashCode())
    {
      return false;
    }

    return super.equals(obj) && m_ipAddress.equals(((ColaUDPSettings) obj).m_ipAddress)
        && m_port == ((ColaUDPSettings) obj).m_port
        && m_fragmentSize == ((ColaUDPSettings) obj).m_fragmentSize;

  }

  @Override
  public String toString()
  {
    StringBuilder sbRet = new StringBuilder();

    sbRet.append("IPAddress=").append(m_ipAddress).append("; ").append("Port=").append(m_port)
        .append("; ").append("FragmentSize=").append(m_fragmentSize).append("; ")
        .append(super.toString());

    return sbRet.toString();
  }

  private static JAXBContext getContext() throws JAXBException
  {
    if (ms_context == null)
    {
      ms_context = JAXBContext.newInstance(ColaUDPSettings.class);
    }
    return ms_context;
  }

  public static ColaUDPSettings create(final InputStream input) throws JAXBException
  {
    Unmarshaller unmarshaller = getContext().createUnmarshaller();
    unmarshaller.setAdapter(new InetAddressXmlAdapter());

    // The cast holds because the context binds this class as its only root.
    return (ColaUDPSettings) unmarshaller.unmarshal(input);
  }

  private static void createSchema() throws IOException, JAXBException
  {
    getContext().generateSchema(new SchemaOutputResolver()
    {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException
      {
        // Always writes to this fixed file in the working directory; the namespace and suggested
        // name are ignored.
        return new StreamResult(new File(".", "ColaUDPSettings.xsd"));
      }
    });
  }

  public static void main(String[] args) throws IOException, JAXBException
  {
    createSchema();
  }

  @Override
  public boolean isColaUDPVariant()
  {
    return true;
  }

  @Override
  public ColaUDPSettings toColaUDPVariant()
  {
    return this;
  }

  public static final class Builder extends ColaSettings.Builder<Builder, ColaUDPSettings>
  {
    public Builder(InetAddress ipAddress, ColaDialect dialect)
    {
      super(new ColaUDPSettings(), dialect);

      // Product fields are set directly because the class has no setters.
      getProduct().m_ipAddress = ipAddress;
    }

    /**
     * The dialect goes through the base constructor. The address, port, fragment size, byte order,
     * addressing mode and duplex mode are copied into a fresh product, so later builder calls do
     * not change src.
     */
    public Builder(ColaUDPSettings src)
    {
      super(new ColaUDPSettings(), src.getColaDialect());

      getProduct().m_ipAddress = src.getIpAddress();
      getProduct().m_byteOrder = src.getByteOrder();
      getProduct().m_colaAddressingMode = src.getColaAddressingMode();
      getProduct().m_duplexMode = src.getDuplexMode();
      getProduct().m_fragmentSize = src.getFragmentSize();
      getProduct().m_port = src.getPort();
    }

    /**
     * No range check happens here; a zero or negative port is caught only when verify runs.
     */
    public Builder port(int port)
    {
      getProduct().m_port = port;
      return this;
    }

    public Builder fragmentSize(int fragmentSize)
    {
      getProduct().m_fragmentSize = fragmentSize;
      return this;
    }
  }
}
