/*
 * Holds Cola2 settings for a serial bus link, built in code through the nested Builder or read
 * from XML through JAXB in create. The required serial parameters and bus address come from the
 * Builder constructor or from XML attributes. The optional timeouts, poll interval, MTU and wakeup
 * flag start at the class defaults and can be changed by Builder methods or attributes. verify
 * must be called separately to require non-null serial parameters and positive timeouts and MTU.
 * The main method writes this class's JAXB schema to a file.
 */
package de.galrivio.sopas.scl.cola2;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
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

@XmlRootElement( name = "Cola2SerialSettings" )
public final class Cola2CSBSettings extends Cola2Settings
{

	private static final boolean	  DEFAULT_SILINK_WAKEUP_ENABLED	= false;

	/**
	 * These defaults apply when a Builder setter is not called or an XML attribute is absent,
	 * because JAXB creates instances through the no-arg constructor, so the field initializers
	 * run.
	 */
	private static final int		  DEFAULT_CONNECT_TIMEOUT		= 500;
	private static final int		  DEFAULT_POLL_INTERVALL		= 500;
	private static final int		  DEFAULT_INTER_BYTE_TIMEOUT	= 50;
	private static final int		  DEFAULT_MTU					= 64;




	@XmlAttribute( name = "portName", required = true )
	private String			          m_portName;

	@XmlAttribute( name = "baudrate", required = true )
	private Baudrate		          m_baudrate;

	@XmlAttribute( name = "databits", required = true )
	private Databits		          m_databits;

	@XmlAttribute( name = "parity", required = true )
	private Parity			          m_parity;

	@XmlAttribute( name = "stopbits", required = true )
	private Stopbits		          m_stopbits;

	/**
	 * Compact form of the four serial parameters. The Builder derives it, while XML supplies it as
	 * a separate attribute that is not checked against the other four.
	 */
	@XmlAttribute( name = "serialSettings", required = true )
	private String			          m_serialSettings;

	/**
	 * Stored as a signed byte, so an address above 127 reads back negative from getBusAddress.
	 */
	@XmlAttribute( name = "busAddress", required = true )
	private byte			          m_busAddress;

	@XmlAttribute( name = "connectTimeout", required = false )
	private int				          m_connectTimeout		        = DEFAULT_CONNECT_TIMEOUT;

	@XmlAttribute( name = "pollIntervall", required = false )
	private int				          m_pollIntervall		        = DEFAULT_POLL_INTERVALL;

	@XmlAttribute( name = "interByteTimeout", required = false )
	private int				          m_interByteTimeout	        = DEFAULT_INTER_BYTE_TIMEOUT;

	/**
	 * The XML attribute mtu maps to this field, which getMTU returns and payloadSize sets.
	 */
	@XmlAttribute( name = "mtu", required = false )
	private int				          m_payloadSize			        = DEFAULT_MTU;

	@XmlAttribute( name = "siLinkWakeupEnabled", required = false )
	private boolean			          m_siLinkWakeupEnabled	        = DEFAULT_SILINK_WAKEUP_ENABLED;


	private Cola2CSBSettings()
	{
		super();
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


	public boolean isSILinkWakeupEnabled()
	{
		return m_siLinkWakeupEnabled;
	}


	public int getPollIntervall()
	{
		return m_pollIntervall;
	}


	public int getInterByteTimeout()
	{
		return m_interByteTimeout;
	}


	public byte getBusAddress()
	{
		return m_busAddress;
	}


	public int getMTU()
	{
		return m_payloadSize;
	}


	@Override
	public int hashCode()
	{
		// Baudrate, databits, parity and stopbits enter only through m_serialSettings. Poll
		// interval and MTU are compared in equals but do not enter hashCode.
		// Null port name or serial settings throw here.
		return ( ( ( super.hashCode() * 17 + m_portName.hashCode() ) * 27 + m_serialSettings.hashCode() ) * 19
				+ ( m_siLinkWakeupEnabled ? 1 : 0 ) ) * 43 + m_connectTimeout;
	}


	@Override
	public boolean equals( Object f_other )
	{
		if ( f_other == this )
		{
			return true;
		}
		// Bus address and inter-byte timeout also stay out of hashCode, so they are compared only
		// in the chain below.
		if ( ( f_other == null ) || ! ( f_other instanceof Cola2CSBSettings ) || ( hashCode() != f_other.hashCode() ) )
		{
			return false;
		}

		return super.equals( f_other ) && m_portName.equals( ( (Cola2CSBSettings) f_other ).m_portName )
				&& m_serialSettings.equals( ( (Cola2CSBSettings) f_other ).m_serialSettings )
				&& ( m_siLinkWakeupEnabled == ( (Cola2CSBSettings) f_other ).m_siLinkWakeupEnabled )
				&& ( m_connectTimeout == ( (Cola2CSBSettings) f_other ).m_connectTimeout )
				&& ( m_busAddress == ( (Cola2CSBSettings) f_other ).m_busAddress )
				&& ( m_interByteTimeout == ( (Cola2CSBSettings) f_other ).m_interByteTimeout )
				&& ( m_pollIntervall == ( (Cola2CSBSettings) f_other ).m_pollIntervall )
				&& ( m_payloadSize == ( (Cola2CSBSettings) f_other ).m_payloadSize );
	}


	@Override
	public String toString()
	{
		// Poll interval and MTU do not appear in this text.
		return "Port=" + m_portName + "; SerialSettings=" + m_serialSettings + "; SILinkWakeupEnabled=" + m_siLinkWakeupEnabled
				+ "; ConnectTimeout=" + m_connectTimeout + "; InteByteTimeout=" + m_interByteTimeout + "; BusAddress=" + m_busAddress
				+ "; " + super.toString();
	}


	/**
	 * Check constraints. Raises IllegalArgumentException.
	 */
	@Override
	public void verify() throws IllegalArgumentException
	{
		// The null checks run before the numeric ones, and neither poll interval nor bus address
		// is checked here.
		super.verify();

		// check port name
		if ( m_portName == null )
		{
			throw new IllegalArgumentException( "Invalid port name: " + m_portName );
		}

		// check baudrate
		if ( m_baudrate == null )
		{
			throw new IllegalArgumentException( "Invalid baud rate: " + m_baudrate );
		}

		// check data bits
		if ( m_databits == null )
		{
			throw new IllegalArgumentException( "Invalid data bits: " + m_databits );
		}

		// check parity
		if ( m_parity == null )
		{
			throw new IllegalArgumentException( "Invalid parity: " + m_parity );
		}

		// check stop bits
		if ( m_stopbits == null )
		{
			throw new IllegalArgumentException( "Invalid stop bits: " + m_stopbits );
		}

		// check connect timeout
		if ( m_connectTimeout <= 0 )
		{
			throw new IllegalArgumentException( "Invalid connect timeout: " + m_connectTimeout );
		}

		// check inter byte timeout
		if ( m_interByteTimeout <= 0 )
		{
			throw new IllegalArgumentException( "Invalid inter byte timeout: " + m_interByteTimeout );
		}

		// check mtu
		if ( m_payloadSize <= 0 )
		{
			throw new IllegalArgumentException( "Invalid MTU: " + m_payloadSize );
		}
	}


	/**
	 * Creates instance of {@code Cola2CSBSettings} from an XML stream.
	 *
	 * @return instance
	 * @throws JAXBException
	 */
	public static Cola2CSBSettings create( InputStream p_stream ) throws JAXBException
	{
		// verify is not called on the unmarshalled object.
		return (Cola2CSBSettings) getContext().createUnmarshaller().unmarshal( p_stream );
	}


	private static JAXBContext	m_context;


	/**
	 * Gets JAXB context.
	 *
	 * @return context
	 * @throws JAXBException
	 */
	private static JAXBContext getContext() throws JAXBException
	{
		// Built on first use and reused for every later create and schema call.
		if ( m_context == null )
		{
			m_context = JAXBContext.newInstance( Cola2CSBSettings.class );
		}

		return m_context;
	}


	private static void createSchema() throws IOException, JAXBException
	{

		getContext().generateSchema( new SchemaOutputResolver()
		{

			@Override
			public Result createOutput( final String namespace, final String file ) throws IOException
			{
				// Ignores the suggested namespace and file name and always writes
				// Cola2CSBSettings.xsd to the working directory.
				return new StreamResult( new File( ".", "Cola2CSBSettings.xsd" ) );
			}
		} );
	}


	public static void main( final String[] args ) throws IOException, JAXBException
	{
		createSchema();
	}


	@Override
	public boolean isCola2SerialVariant()
	{
		return true;
	}


	@Override
	public Cola2CSBSettings toCola2CSBVariant()
	{
		return this;
	}

	public static final class Builder extends Cola2Settings.Builder<Builder, Cola2CSBSettings>
	{

		/**
		 * The serial parameters must be non-null here, because the serial settings string is
		 * derived from them immediately.
		 */
		public Builder( final String f_portName, final Baudrate f_baudrate, final Databits f_databits, final Parity f_parity,
				final Stopbits f_stopbits, final int f_busAddress )

		{
			super( new Cola2CSBSettings() );

			getProduct().m_portName = f_portName;
			getProduct().m_baudrate = f_baudrate;
			getProduct().m_databits = f_databits;
			getProduct().m_parity = f_parity;
			getProduct().m_stopbits = f_stopbits;
			// The int is narrowed to a byte and keeps its low 8 bits, so 300 becomes 44 and 200
			// becomes -56.
			getProduct().m_busAddress = (byte) f_busAddress;

			// Builds the compact string from the printed forms: the baud rate without its first
			// character, then the second character of data bits, the first of parity and the
			// second of stop bits. If the values print as their constant names, _9600, _8, NONE
			// and _1 give 96008N1.
			getProduct().m_serialSettings = f_baudrate.toString().substring( 1 ) + f_databits.toString().charAt( 1 )
					+ f_parity.toString().charAt( 0 ) + f_stopbits.toString().charAt( 1 );
		}


		/**
		 * Each setter returns the builder for chaining and does no range check. verify later
		 * rejects a non-positive connect timeout, inter-byte timeout or MTU.
		 */
		public Builder connectTimeout( final int p_connectTimeout )
		{
			getProduct().m_connectTimeout = p_connectTimeout;
			return this;
		}


		public Builder pollIntervall( final int p_pollIntervall )
		{
			getProduct().m_pollIntervall = p_pollIntervall;
			return this;
		}


		public Builder interByteTimeout( final int p_interByteTimeout )
		{
			getProduct().m_interByteTimeout = p_interByteTimeout;
			return this;
		}


		public Builder payloadSize( final int p_payloadSize )
		{
			getProduct().m_payloadSize = p_payloadSize;
			return this;
		}


		public Builder siLinkWakeupEnabled( final boolean p_siLinkWakeupEnabled )
		{
			getProduct().m_siLinkWakeupEnabled = p_siLinkWakeupEnabled;
			return this;
		}
	}
}
