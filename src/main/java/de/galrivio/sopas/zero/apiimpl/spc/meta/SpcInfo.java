/*
 * Records a ZeroVersion and a last-update time as an XML element named SpcInfo, and converts it to
 * and from XML through JAXB. The constructor that takes a version stamps the current time.
 * createSpcInfoStream marshals to an in-memory stream and create unmarshals back. Both use one
 * lazily built JAXBContext, which getContext also exposes publicly. LastUpdate passes through
 * DateAdapter, so only whole seconds survive a round trip.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "SpcInfo")
public class SpcInfo {

  private static JAXBContext ms_context;

  @XmlElement(name = "ZeroVersion", required = true)
  private ZeroVersion m_version;

  /**
   * Written as text through DateAdapter rather than in the default JAXB date form.
   */
  @XmlElement(name = "LastUpdate", required = true)
  @XmlJavaTypeAdapter(DateAdapter.class)
  private Date m_lastUpdate;

  public SpcInfo() {
    // default constructor for JAXB
  }

  public SpcInfo(final ZeroVersion version) {
    m_version = version;
    // The timestamp is the moment of construction, not of marshalling.
    m_lastUpdate = new Date();
  }

  public ZeroVersion getVersion() {
    return m_version;
  }

  public Date getLastUpdate() {
    return m_lastUpdate;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Prints the version as major.minor.revision and the date in Date.toString form. m_version
    // must be non-null, while a null date prints as null.
    StringBuffer result = new StringBuffer("{SpcInfo");
    result.append("\n");
    result.append("     ZeroVersion='");
    result.append(m_version.toString());
    result.append("'");
    result.append("\n");
    result.append("     LastUpdate='");
    result.append(m_lastUpdate);
    result.append("'");
    result.append("\n");
    result.append("}");
    return result.toString();
  }

  /**
   * Built on the first call and reused by all later calls, including marshalling and
   * unmarshalling.
   */
  public static JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(SpcInfo.class);
    }
    return ms_context;
  }

  /**
   * Marshals with indented output into memory and returns a stream over the finished bytes.
   */
  public static InputStream createSpcInfoStream(final SpcInfo info) throws JAXBException {
    Marshaller marshaller = getContext().createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    marshaller.marshal(info, out);
    return new ByteArrayInputStream(out.toByteArray());
  }

  private static void createSchema() throws IOException, JAXBException {
    getContext().generateSchema(new SchemaOutputResolver() {
      @Override
      public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
        // Writes SpcInfo.xsd into the current working directory, ignoring the suggested name.
        return new StreamResult(new File(".", "SpcInfo.xsd"));
      }
    });
  }

  public static SpcInfo create(final InputStream input) throws JAXBException {
    return (SpcInfo) getContext().createUnmarshaller().unmarshal(input);
  }

  public static void main(String[] args) throws IOException, JAXBException {
    createSchema();
  }
}
