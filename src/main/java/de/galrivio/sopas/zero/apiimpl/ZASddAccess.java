/*
 * Reads an SDD archive through a URL class loader: the constructor parses Package.xml, stores its
 * JarDescription Version and the list of Device elements, and can require that a named variant
 * exists. Each per-device query (properties, resources, UDD stream) first picks a variant, either
 * the one given to the constructor or the first device ident, and then finds that variant's Device
 * element by name. Device idents, properties and the resource driver are built on first use and
 * cached in fields, and later calls reuse them. The UDD entry name comes from the "sUDD.xml"
 * property, and openEncryptedUdd wraps that stream in a decrypting stream.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class ZASddAccess implements IZASddAccess {

	private final static Logger LOG = Logger.getLogger( ZASddAccess.class.getName() );
	/**
	 * All archive entries are found with findResource on this loader, which searches only the
	 * loader's own URLs and not its parent.
	 */
	private final URLClassLoader m_loader;
	
	private final Document m_packageXml;
	/**
	 * Built by getDeviceIdents in Device element order, so index 0 is the first Device in
	 * Package.xml.
	 */
	private List<IDeviceIdent> m_deviceIdents;
	
	/**
	 * Null when built without a variant; getVariant then falls back to the first device ident.
	 */
	private final IDeviceIdent m_variant;
	private final String m_packageXmlVersion;
	/**
	 * Filled on the first internalGetProperties call and returned unchanged by later calls.
	 */
	private Map<String,String> m_properties;
	/**
	 * Device elements directly under the root, in document order; getDeviceIdents and
	 * internalGetDevice both walk this list.
	 */
	private final NodeList m_devices;
	/**
	 * Built on first use and set back to null if building throws a RuntimeException, so the next
	 * call builds it again.
	 */
	private ZAResourceDriver m_resources;

	
	/**************************
	 * Constructors
	 *************************/
	public ZASddAccess( URL file ) throws ZAException {
		// Wraps the single archive URL in its own loader and then runs the one-argument loader
		// constructor.
		this( new URLClassLoader( new URL[]{ file } ) );
	}
	
	public ZASddAccess( URLClassLoader loader ) throws ZAException {
		m_loader  = loader;
		m_variant = null;
		try {
			m_packageXml        = readPackageXml();
			XPath xPath         = XPathFactory.newInstance().newXPath();
			// Takes the Version attribute of the first JarDescription root; a missing root or
			// attribute throws NullPointerException, which the catch turns into a ZAException.
			m_packageXmlVersion = ( (NodeList)xPath.evaluate( "/JarDescription", m_packageXml, XPathConstants.NODESET ) ).item(0).getAttributes().getNamedItem( "Version" ).getNodeValue();
			m_devices           = (NodeList)xPath.evaluate( "/JarDescription/Device", m_packageXml, XPathConstants.NODESET );
		} catch ( Exception ex ) {
			throw new ZAException( "Error reading SDD.", ex );
		}
	}
	
	public ZASddAccess( URLClassLoader loader, IDeviceIdent variant ) throws ZAException {
		m_loader  = loader;
		m_variant = variant;
		Node device;
		try {
			m_packageXml        = readPackageXml();
			XPath xPath         = XPathFactory.newInstance().newXPath();
			m_packageXmlVersion = ( (NodeList)xPath.evaluate( "/JarDescription", m_packageXml, XPathConstants.NODESET ) ).item(0).getAttributes().getNamedItem( "Version" ).getNodeValue();
			m_devices           = (NodeList)xPath.evaluate( "/JarDescription/Device", m_packageXml, XPathConstants.NODESET );
			// Looked up inside the try so XPath failures are wrapped, while a null result (no
			// Device with that name) is reported separately just below.
			device              = internalGetDevice( variant );
		} catch ( Exception ex ) {
			throw new ZAException( "Error reading SDD.", ex );
		}
		if ( device == null )
			throw new ZAException( "Variant is not avaliable." );
	}

	/**************************
	 * Inner logic
	 *************************/
	private Document readPackageXml() throws SAXException, IOException, ParserConfigurationException, ZAException{
		// Package.xml must sit at the root of the loader's URLs; the finally closes the stream
		// whether parsing succeeds or fails.
		InputStream is = openFile( "Package.xml" );
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are not resolved
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			return factory.newDocumentBuilder().parse( is );
		} finally {
			Safely.close( is );
		}
	}
	
	/**
	 * Matches only the Name attribute of each Device's Ident/DeviceInfo, ignores the version,
	 * returns the first match and returns null when none matches.
	 */
	private Node internalGetDevice( IDeviceIdent variant ) throws XPathExpressionException {
		XPath xPath = XPathFactory.newInstance().newXPath();
		for ( int i = 0; i < m_devices.getLength(); i++ ) {
			String name = ( (Element)xPath.evaluate( "Ident/DeviceInfo", m_devices.item(i), XPathConstants.NODE ) ).getAttribute("Name");
			if ( name.equals( variant.getName() ) ) {
				return m_devices.item(i);
			}
		}
		return null;
	}
	

	/**************************
	 * Public Methods
	 *************************/
	@Override
	public String getPackageVersion() {
		return m_packageXmlVersion;
	}

	@Override
	public IDeviceIdent getVariant() throws ZAException {
		// With no explicit variant and no Device elements, get(0) throws IndexOutOfBoundsException
		// rather than a ZAException.
		return m_variant != null ? m_variant : getDeviceIdents().get( 0 );
	}
	
	@Override
	public InputStream openEncryptedUdd() throws ZAException {
		return openEncryptedUdd( getVariant() );
	}

	private InputStream openEncryptedUdd( IDeviceIdent variant ) throws ZAException {
		// The raw UDD stream is opened first; if building the decrypting wrapper fails, it is
		// closed here because the caller never receives it.
		InputStream is = openUdd( variant );
		try {
			return Crypt.createDecryptingInputStream( is );
		} catch ( Exception ex ) {
			Safely.close( is );
			throw new ZAException ( "Error opening UDD.", ex );
		}
	}
	
	@Override
	public InputStream openUdd() throws ZAException {
		return openUdd( getVariant() );
	}

	private InputStream openUdd( IDeviceIdent variant ) throws ZAException {
		try {
			// The entry name is the Value of the Prop whose Ident is "sUDD.xml"; any failure,
			// XPath errors included, becomes a ZAException.
			return openFile( internalGetProperties( variant ).get( "sUDD.xml" ) );
		} catch ( Exception ex ) {
			throw new ZAException( "Error opening UDD.", ex );
		}
		
	}
	
	@Override
	public InputStream openFile( String name ) throws ZAException {
		URL url = getURL( name );
		try {
			return url.openStream();
		} catch ( IOException ex ) {
			throw new ZAException( "Error opening file " + name, ex );
		}
	}
	
	@Override
	public URL getURL( String name ) throws ZAException {
		URL res = m_loader.findResource( name );
		if ( res == null )
			throw new ZAException( "The requested resources doesn't exist " + name );
		return res;
	}
	
	private IZAResourceDriver internalGetResources( IDeviceIdent variant ) throws XPathExpressionException {
		// Only the first call reads the Device element; later calls return the cached driver
		// whatever variant they pass.
		if ( m_resources == null ) {
			Node node = internalGetDevice( variant );
			m_resources = new ZAResourceDriver( m_loader );
			try {
			// getElementsByTagName searches every descendant of the Device, not only its direct
			// children.
			NodeList list = ((Element)node).getElementsByTagName("Resources");
			for ( int i = 0; i < list.getLength(); i++ ) {
				Element element = (Element)list.item(i);
				NamedNodeMap attributes = element.getAttributes();
				String packageName = attributes.getNamedItem("PackageName").getNodeValue();
				// Walks all child nodes, text nodes included; those match none of the names below,
				// so their null attribute maps are never read.
				for ( Node resourceElement = element.getFirstChild(); resourceElement != null; resourceElement = resourceElement.getNextSibling() ) {
					attributes = resourceElement.getAttributes();
					if ( "TextResource".equals( resourceElement.getNodeName() ) ) {
						String bundleName = attributes.getNamedItem("BundleName").getNodeValue();
						m_resources.addTextBundle( packageName, bundleName );
					} else if ( "PropertyBeanResource".equals( resourceElement.getNodeName() ) ) {
						String bundleName = attributes.getNamedItem("BundleName").getNodeValue();
						m_resources.addBeanResourcesBundle( packageName, bundleName );
						// AliasBundle is optional; an alias bundle is registered only when the
						// attribute is present.
						Node aliasBundle = attributes.getNamedItem("AliasBundle");
						String aliasBundleName = aliasBundle != null ? aliasBundle.getNodeValue() : null;
						if ( aliasBundleName != null )
							m_resources.addBeanAliasBundle( packageName, aliasBundleName );
					} else if ( "ImageResource".equals( resourceElement.getNodeName() ) ) {
						String bundleName = attributes.getNamedItem("BundleName").getNodeValue();
						String imagePath = attributes.getNamedItem("ImagePath").getNodeValue();
						m_resources.addImageBundle( packageName, bundleName, imagePath );
					} else if ( "XmlArgumentsResource".equals( resourceElement.getNodeName() ) ) {
				        // Both the XML entry and the arguments-map class are resolved relative to
				        // the package name, e.g. package "p" with XML "a.xml" opens "p/a.xml".
				        InputStream is = null;
				        try {
				            is = openFile( packageName + '/' + attributes.getNamedItem("XML" ).getNodeValue() );
				            Map<String, Object> argumentsMap = createGeneratedArgumentsMap( packageName + '/' + attributes.getNamedItem( "Class" ).getNodeValue() );
				            BeanManager beanManager = new BeanManager( m_resources, m_loader, argumentsMap );
					        m_resources.initBeanManager( beanManager, is );
					        is.close();
			            } catch ( Exception erx ) {
			            	LOG.log( Level.SEVERE, "Failed to create bean resources", erx );
			            } finally {
			            	Safely.close( is );
			            }
					}
				}		
			}
			} catch ( RuntimeException ex ) {
				// Drops the partly filled driver so that no incomplete cache is kept.
				m_resources = null;
				throw ex;
			}
		}
		return m_resources;
	}
	
	@Override
	public IZAResourceDriver getResources() throws ZAException {
		return getResources( getVariant() );
	}
	
	private IZAResourceDriver getResources( IDeviceIdent variant ) throws ZAException {
		try {
			return internalGetResources( variant );
		} catch ( Exception ex ) {
			throw new ZAException( "Error reading resources.", ex );
		}
	}
	
	@Override
	public List<IDeviceIdent> getDeviceIdents() throws ZAException {
		// Built once and cached; each Device adds one ident from its Ident/DeviceInfo Name and
		// Version attributes.
		if ( m_deviceIdents == null ) {
			m_deviceIdents = new ArrayList<>();
			XPath xPath  = XPathFactory.newInstance().newXPath();
			for ( int i = 0; i < m_devices.getLength(); i++ ) {
				try {
					Element deviceInfo = (Element)xPath.evaluate( "Ident/DeviceInfo", m_devices.item(i), XPathConstants.NODE );
					// getAttribute returns an empty string for a missing attribute, so a Device
					// without a Version still gets an ident.
					DeviceIdent ident = new DeviceIdent( deviceInfo.getAttribute("Name"), deviceInfo.getAttribute("Version") );
					m_deviceIdents.add( ident );
				} catch ( XPathExpressionException ex ) {
					throw new ZAException( "Error reading device ident(s).", ex );
				}
			}
		}
		return m_deviceIdents;
	}

	@Override
	public Map<String, String> getProperties() throws ZAException {
		return getProperties( getVariant() );
	}

	private Map<String, String> getProperties( IDeviceIdent variant ) throws ZAException {
		try {
			return internalGetProperties( variant );
		} catch ( XPathExpressionException ex ) {
			throw new ZAException( "Error reading properties.", ex );
		}
	}
	
	private Map<String, String> internalGetProperties( IDeviceIdent variant ) throws XPathExpressionException {
		// The device lookup runs on every call, but its result is used only while the cache is
		// still empty.
		Node device = internalGetDevice( variant );
		if ( m_properties == null ) {
			Map<String, String> properties = new HashMap<>();
			XPath xPath = XPathFactory.newInstance().newXPath();
			// Only Prop elements directly inside a Properties child of the Device are read.
			NodeList list = (NodeList)xPath.evaluate( "Properties/Prop", device, XPathConstants.NODESET );
			for ( int i = 0; i < list.getLength(); i++ ) {
				NamedNodeMap attributes = list.item(i).getAttributes();
				// A Prop missing Ident or Value throws NullPointerException; a repeated Ident
				// overwrites the earlier value.
				properties.put( attributes.getNamedItem("Ident").getNodeValue(), attributes.getNamedItem("Value").getNodeValue() );
			}
			m_properties = properties;
		}
		return m_properties;
	}

	@Override
	public ClassLoader getClassLoader() {
		return m_loader;
	}
	
    /**
     * A null file name and a class that cannot be found both give a null map after logging; any
     * other failure becomes a MissingResourceException, which internalGetResources catches and
     * logs.
     */
    private Map<String,Object> createGeneratedArgumentsMap( String argumentsMapFile ) {
        Map<String,Object> argumentsMap = null; 
        
    	if ( argumentsMapFile == null ) {
    		LOG.log( Level.SEVERE, "No class to load." );
    	
    	} else {
	    	try {
	    		//The value of the 'Class' attribute is actually a file name in the jar; convert it into a fully Java-qualified class name
	    		String className = argumentsMapFile.replace( '/', '.' );
	            Class<?> clazz = m_loader.loadClass( className );
	            // newInstance needs an accessible no-argument constructor; a class that is not a
	            // Map fails the cast, and that failure becomes a MissingResourceException.
	            argumentsMap = (Map<String,Object>)clazz.newInstance();
	        } catch ( ClassNotFoundException ex ) {
	        	LOG.log( Level.INFO, "No ArgumentsMap class found." );
	        } catch ( Exception ex ) {
	        	LOG.log( Level.SEVERE, "Error loading class:", ex );
	            throw new MissingResourceException( ex.getMessage(), argumentsMapFile, null );
	        }
	    }
        
        return argumentsMap;
    }
}
