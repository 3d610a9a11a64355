package de.galrivio.sopas.scl.hiperface;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.sopas.scl.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Configuration for a hiperface device. This settings contains all parameters that must be provided to get a
 * connection to a device. The recommended way to setup settings is to use the {@link #create(InputStream)} method
 * <h2>XSD</h2>
 * To generate the xsd file run the main method. The xsd file will be written to the current working directory.
 */
@XmlRootElement(name = "HiperfaceSettings")
public class HiperfaceSettings extends Settings
{

	/** Context associated with {@link HiperfaceSettings}. */
	private static JAXBContext ms_context;

	/** The baud rate. */
	@XmlAttribute(name = "baudRate", required = false)
	public UsbBaudRate m_baudRate = UsbBaudRate.NONE;

	/**
	 * Create settings with default values.
	 */
	protected HiperfaceSettings()
	{}

	/**
	 * @return the baud rate
	 */
	public UsbBaudRate getBaudRate()
	{
		// Stays NONE when the XML omits the optional baudRate attribute or the builder never sets
		// it.
		return m_baudRate;
	}

	/**
	 * @return A context for the {@link HiperfaceSettings} class.
	 * @throws JAXBException If the context cannot be loaded
	 */
	private static JAXBContext getContext() throws JAXBException
	{
		// Built on first use and then reused for every later parse and schema run.
		if (ms_context == null)
		{
			ms_context = JAXBContext.newInstance(HiperfaceSettings.class);
		}
		return ms_context;
	}

	/**
	 * Create settings for a hiperface device.
	 * @param xml Stream that can be parsed into a {@link HiperfaceSettings} instance
	 * @return A settings object
	 * @throws JAXBException If the stream cannot be parsed
	 */
	public static HiperfaceSettings create(final InputStream xml) throws JAXBException
	{
		// The cast relies on the context being built for HiperfaceSettings alone. Unreadable or
		// non-matching XML ends in a JAXBException.
		return (HiperfaceSettings)getContext().createUnmarshaller().unmarshal(xml);
	}

	/**
	 * Write a {@link HiperfaceSettings} xsd.
	 * @throws IOException If the xsd file cannot be written
	 * @throws JAXBException If errors in the context occur
	 */
	private static void createSchema() throws IOException, JAXBException
	{
		getContext().generateSchema(new SchemaOutputResolver()
		{

			@Override
			public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException
			{
				// Both resolver arguments are ignored, so the schema always goes to
				// HiperfaceSettings.xsd in the working directory, replacing any earlier file.
				return new StreamResult(new File(".", "HiperfaceSettings.xsd"));
			}
		});
	}

	/**
	 * Start the {@link HiperfaceSettings} xsd writer.
	 * @param args No arguments are currently supported
	 * @throws IOException If the xsd file cannot be written
	 * @throws JAXBException If errors in the context occur
	 */
	public static void main(final String[] args) throws IOException, JAXBException
	{
		createSchema();
	}

	@Override
	public boolean isHiperfaceVariant()
	{
		return true;
	}

	@Override
	public HiperfaceSettings toHiperfaceVariant()
	{
		// This is already the Hiperface variant, so the same instance is returned, not a copy.
		return this;
	}

	public static final class Builder extends Settings.Builder<Builder, HiperfaceSettings>
	{

		public Builder()
		{
			super(new HiperfaceSettings());
		}

		public Builder baudRate(final UsbBaudRate baudRate)
		{
			getProduct().m_baudRate = baudRate;
			return this;
		}
	}

}
