/*
 * Describes one device as an XML element named DeviceInfo, with a UID attribute and Data, Ident
 * and LocationName children, and converts it to and from XML through JAXB. createDeviceInfoStream
 * marshals an instance into an in-memory stream and create unmarshals one back. main writes the
 * matching XML schema. All three use one lazily built JAXBContext. The getters serve the
 * ISpcDeviceInfo interface, and device name and version are taken from the nested SpcIdent.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "DeviceInfo")
public class DeviceInfo implements ISpcDeviceInfo {

	/**
	 * Created on the first call to getContext and kept for all later calls.
	 */
	private static JAXBContext ms_context;

	@XmlElement(name = "Data", required = true)
	private String m_data;

	@XmlElement(name = "Ident", required = true)
	private SpcIdent m_ident;

	@XmlElement(name = "LocationName", required = true)
	private String m_locationName;

	@XmlAttribute(name = "UID", required = true)
	private long m_uid;

	/**
	 * Needed by JAXB, which creates the instance through it and then fills the annotated fields.
	 */
	public DeviceInfo() {
	}

	/**
	 * uid is unboxed into the primitive field, so a null uid throws NullPointerException.
	 */
	public DeviceInfo(final String data, final SpcIdent ident, final String locationName, final Long uid) {
		m_data = data;
		m_ident = ident;
		m_locationName = locationName;
		m_uid = uid;
	}

	private static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(DeviceInfo.class);
		}
		return ms_context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getDeviceName()
	 */
	@Override
	public String getDeviceName() {
		// Requires the Ident element to be present; a null m_ident throws NullPointerException
		// here and in getDeviceVersion.
		return m_ident.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getDeviceVersion()
	 */
	@Override
	public String getDeviceVersion() {
		return m_ident.getVersion();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getLocationName()
	 */
	@Override
	public String getLocationName() {
		return m_locationName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo#getUID()
	 */
	@Override
	public Long getUID() {
		return m_uid;
	}

	public String getData() {
		return m_data;
	}

	/**
	 * Marshals the whole object with indented output into a byte array and returns a stream over
	 * those bytes, so the caller reads finished XML with no open resource behind it.
	 */
	public static InputStream createDeviceInfoStream(final DeviceInfo deviceInfo) throws JAXBException {
		Marshaller marshaller = getContext().createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		marshaller.marshal(deviceInfo, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.xml.bind.SchemaOutputResolver#createOutput(java.lang. String, java.lang.String)
			 */
			@Override
			public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
				// Ignores the suggested name and always writes DeviceInfo.xsd into the current
				// working directory.
				return new StreamResult(new File(".", "DeviceInfo.xsd"));
			}
		});
	}

	/**
	 * Reads XML with a DeviceInfo root element from input; the cast relies on the context being
	 * built from DeviceInfo alone.
	 */
	public static DeviceInfo create(final InputStream input) throws JAXBException {
		return (DeviceInfo) getContext().createUnmarshaller().unmarshal(input);
	}

	public static void main(final String[] args) throws IOException, JAXBException {
		createSchema();
	}
}
