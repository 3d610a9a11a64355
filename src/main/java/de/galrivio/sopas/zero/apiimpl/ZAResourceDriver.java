/*
 * Resolves resources for a plugin through one ClassLoader: localized texts and formatted messages,
 * image URLs, bean class names and aliases, classpath URLs, parsed XML documents, and beans
 * created by a BeanManager. The package-private add methods load ResourceBundles for the default
 * locale and append them to one FallbackResourceBundle chain per kind, in which the bundle
 * appended first wins on a key. Beans are only available after initBeanManager supplies the
 * manager; before that the bean getters return null. Lookup failures are reported as
 * MissingResourceException.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZABeanConfiguration;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ZAResourceDriver implements IZAResourceDriver {

	private static final Logger LOG = Logger.getLogger(ZAResourceDriver.class.getName());

	
	/**
	 * Null until initBeanManager is called; getBean and getBeanConfiguration check it.
	 */
	private BeanManager m_bm;
	/**
	 * Used both to load bundles and to resolve resource paths into URLs.
	 */
	private final ClassLoader m_loader;
	private final FallbackResourceBundle m_textResources;
	private final FallbackResourceBundle m_imageResources;
	private final FallbackResourceBundle m_beanResources;
	private final FallbackResourceBundle m_aliasResources;
	/**
	 * getDocument consults this chain only to choose the file name used in its error messages.
	 */
	private final FallbackResourceBundle m_fileResources;	
	
	public ZAResourceDriver( final ClassLoader loader) {
		m_loader = loader;
		m_textResources = new FallbackResourceBundle();
		m_imageResources = new FallbackResourceBundle();
		m_beanResources = new FallbackResourceBundle();
		m_aliasResources = new FallbackResourceBundle();
		m_fileResources = new FallbackResourceBundle();
	}
	
	/**
	 * Turns the dotted package into a path and appends the bundle name: "com.x" and "texts" give
	 * "com/x/texts", while an empty package gives just "texts". A missing bundle is only logged at
	 * FINEST, so later lookups of its keys simply fail.
	 */
	void addTextBundle( final String basePackageName, final String textBundleName){
		final String pkg = basePackageName.length()==0?"":basePackageName+".";
		final String name = pkg.replace('.', '/') + textBundleName;
		try{
			m_textResources.append( ResourceBundle.getBundle( name, Locale.getDefault(), m_loader));
			LOG.log( Level.FINEST, "Added a text resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}catch( final MissingResourceException e){
			LOG.log( Level.FINEST, "Failed to add a text resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}
	}

	
	/**
	 * Same path rule and silent failure as addTextBundle; appended bundles map bean ids to the
	 * class names that getBeanClassName returns.
	 */
	void addBeanResourcesBundle( final String basePackageName, final String beanResBundleName){
		final String pkg = basePackageName.length()==0?"":basePackageName+".";
		final String name = pkg.replace('.', '/') + beanResBundleName;
		try{
			m_beanResources.append( ResourceBundle.getBundle( name, Locale.getDefault(), m_loader));
			LOG.log( Level.FINEST, "Added a bean resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}catch( final MissingResourceException e){
			LOG.log( Level.FINEST, "Failed to add a bean resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}
	}

	/**
	 * Same path rule and silent failure as addTextBundle; appended bundles map bean ids to the
	 * aliases that getBeanAlias returns.
	 */
	void addBeanAliasBundle( final String basePackageName, final String aliasBundleName){
		final String pkg = basePackageName.length()==0?"":basePackageName+".";
		final String name = pkg.replace('.', '/') + aliasBundleName;
		try{
			m_aliasResources.append( ResourceBundle.getBundle( name, Locale.getDefault(), m_loader));
			LOG.log( Level.FINEST, "Added a bean alias resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}catch( final MissingResourceException e){
			LOG.log( Level.FINEST, "Failed to add a bean alias resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}
	}

	/**
	 * The bundle's values are wrapped so each string gains the image base path under the package
	 * directory; for example, package "com.x", base "img" and value "ok.png" become
	 * "com/x/img/ok.png".
	 */
	void addImageBundle( final String basePackageName, final String imageResBundleName, final String imageBasePath){
		final String pkg = basePackageName.length()==0?"":basePackageName+".";
		final String packagePath = pkg.replace('.', '/');
		final String name = packagePath + imageResBundleName;
		try{
			final ResourceBundle b = ResourceBundle.getBundle( name, Locale.getDefault(), m_loader);
			m_imageResources.append( new FileAccessResourceBundle( b, packagePath + imageBasePath));
			LOG.log( Level.FINEST, "Added an image resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}catch( final MissingResourceException e){
			LOG.log( Level.FINEST, "Failed to add an image resource bundle for the bundle path: " + name + " and locale " + Locale.getDefault());
		}
	}
	

	/**
	 * Must run before beans can be created; the plugin configuration stream is handed to the
	 * manager to build its argument list, and JAXB or ZA errors from that step propagate.
	 */
	void initBeanManager( final BeanManager bm, final InputStream pluginConfigStream) throws ZAException, JAXBException{
		m_bm = bm;
		m_bm.initializeArgumentList( pluginConfigStream);
	}
	
	String getBeanClassName( final String Id) {
		if( m_beanResources == null) {
			LOG.log( Level.FINE, "No bean resources found for key " + Id);
			throw new MissingResourceException( "No bean resources found.", "", Id);
		}
		// The first appended bean bundle that contains Id wins; if none does,
		// ResourceBundle.getString throws MissingResourceException.
		return m_beanResources.getString( Id);
	}

	String getBeanAlias( final String Id) {
		if( m_aliasResources == null) {
			LOG.log( Level.FINE, "No bean alias resources found for key " + Id);
			throw new MissingResourceException( "No bean alias resources found.", "", Id);
		}
		return m_aliasResources.getString( Id);
	}

	//#############################################################
	// implement IZAResourceDriver methods
	//#############################################################
	
	@Override
	public String getString( final String key) {
		if( m_textResources == null) {
			LOG.log( Level.FINE, "No text resources found for key " + key);
			throw new MissingResourceException( "No text resources found.", "", key);
		}
		// Keys are searched in the order the text bundles were added.
		return m_textResources.getString(key);
	}

	@Override
	public IZABean getBean(final String Id) {
		if( m_bm == null) {
			return null;
		}
		return m_bm.createBean( Id);
	}

	@Override
	public IZABeanConfiguration getBeanConfiguration( final String Id) {
		if( m_bm == null) {
			return null;
		}
		return m_bm.createBeanConfiguration( Id);
	}

	@Override
	public String getMessage(final String key, final Object ... obj){
		// MessageFormat fills {n} placeholders from the arguments; for example, "{0} of {1}" with
		// 3 and 7 gives "3 of 7".
		String	str = getString( key);
		if( str == null) {
			LOG.log( Level.FINE, "No text resources found for key " + key);
			throw new MissingResourceException( "Missing message string resource.", "", key);
		}
		MessageFormat mf	= new MessageFormat( str);
		return mf.format( obj);
	}

	@Override
	public String getMessage(final String key, final Object obj){
		// An Object[] passed as the single argument is spread into separate format arguments
		// rather than treated as one value, matching the varargs overload.
		Object[] ary = ( obj instanceof Object[]) ? ( Object[])obj : new Object[]{obj}; 
		String	str = getString( key);
		if( str == null) {
			LOG.log( Level.FINE, "No text resources found for key " + key);
			throw new MissingResourceException( "Missing message string resource.", "", key);
		}
		MessageFormat mf	= new MessageFormat( str);
		return mf.format( ary);
	}

	@Override
	public char getChar(final String key){
		// Only the first character of the text resource is returned, and an empty string is
		// rejected.
		String	str = getString( key);
		if( str == null || str.length() == 0) {
			LOG.log( Level.FINE, "No text resources found for key " + key);
			throw new MissingResourceException( "Empty or missing character resource.", "", key);
		}
		return str.charAt(0);
	}

	@Override
	public URL getImage( final String key) {
		if( m_imageResources == null) {
			throw new MissingResourceException( "No image resources found.", "", key);
		}
		// First tries each image bundle in order and takes the first whose prefixed path the
		// loader can resolve; bundles lacking the key are skipped.
		URL retVal = m_imageResources.getURL( m_loader, key);

		if( retVal == null) { // fallback: look up the key named by the last path segment of the image entry
			final String imageString= m_imageResources.getString( key);
			// Example: a prefixed value "com/x/img/ok" yields the key "ok", whose own prefixed
			// value is then loaded; getString throws MissingResourceException if either key is
			// absent.
			final String imageKey = imageString.substring( imageString.lastIndexOf( "/") +1);
			final String resource = m_imageResources.getString( imageKey);
			retVal = m_loader.getResource( resource);
		}
		if( retVal == null) {
			LOG.log( Level.FINE, "No image file found for key " + key);
			throw new MissingResourceException( "Image not found.", "", key);
		}
		return retVal;
	}
	
	@Override
	public URL getURL(final String resourcePath){
		// Paths are class-loader resource names, relative to the classpath root and without a
		// leading slash.
		final URL url = m_loader.getResource(resourcePath);
		if( url == null) {
			LOG.log( Level.FINE, "No url found for key " + resourcePath);
			throw new MissingResourceException( "File <" + resourcePath + "> not found.", "", resourcePath);
		}
		return url;
	}

	@Override
	public Document getDocument( final String key) {
		// Resolves key as a classpath resource, so an absent resource already fails inside getURL;
		// m_fileResources only supplies a friendlier name for the messages below.
		URL url = getURL( key);
		final String fileName = m_fileResources.containsKey(key) ? m_fileResources.getString(key) : key;
		final URLConnection connection;
		final InputStream fileStream;
		try {
			connection = url.openConnection();
			connection.connect();
			fileStream = connection.getInputStream();
		} catch (final IOException e) {
			LOG.log( Level.FINE, "Could not create InputStream for file <"+fileName+">");
			throw (MissingResourceException) new MissingResourceException( "Could not create InputStream for file <" + fileName + ">.", "", key).initCause( e);
		}

		if( fileStream == null) {
			LOG.log( Level.FINE, "Could not create InputStream for file <"+fileName+">");
			throw new MissingResourceException( "Could not create InputStream for file <" + fileName + ">.", "", key);
		}
		Document document = null;

		try {
			// A default factory parses the stream, without the schema validation or entity
			// settings used in CryptedDocument; every parser or I/O failure is converted to
			// MissingResourceException.
			final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder documentBuilder               = documentBuilderFactory.newDocumentBuilder();
			document                                            = documentBuilder.parse( fileStream);
		} catch( final IOException exceptionIOError) {
			throw new MissingResourceException( "Could not read XML file <" + fileName + ">.", "", key);
		} catch( final ParserConfigurationException exceptionParserConfiguration) {
			throw new MissingResourceException( "Error creating XML parser for document <" + fileName + ">.", "", key);
		} catch( final SAXException exceptionSax) {
			throw new MissingResourceException( "Error while parsing XML document <" + fileName + ">.", "", key);
		} finally {
			try {
				// The stream is closed in every case, and a close failure is only logged, so it
				// never hides the parse result or exception.
				fileStream.close();
			} catch( IOException e) {
				LOG.log( Level.WARNING, "Could not close input stream");
			}
		}

		if( document == null) {
			throw new MissingResourceException( "XML document could not be created from <" + fileName + ">.", "", key);
		}
		return document;
	}

	/**
	 *	Wraps a bundle and prefixes its string values with a base path.
	 */
	private static final class FileAccessResourceBundle extends ResourceBundle{
		private final String m_strPath;
		private final ResourceBundle m_bundle;
		
		FileAccessResourceBundle( ResourceBundle b, String path){
			m_strPath = path;
			m_bundle = b;
		}
		

		@Override
		protected Object handleGetObject( String key){
			// getObject on the wrapped bundle throws MissingResourceException for an unknown key,
			// and that exception propagates to the caller.
			final Object retVal = this.m_bundle.getObject( key);
			return retVal instanceof String ? m_strPath + "/" + retVal : retVal;
		}
		
		@Override
		public Enumeration<String> getKeys(){
			// Exposes the wrapped bundle's keys unchanged, so the key sets match while the values
			// are prefixed.
			return this.m_bundle.getKeys();
		}
	}

	/**
	 * Chains bundles in append order: a key resolves from the first bundle that contains it, so
	 * earlier bundles override later ones.
	 */
	private static final class FallbackResourceBundle extends ResourceBundle{
		private final List<ResourceBundle> m_bundles = new ArrayList<>();

		public void append( final ResourceBundle b){
			m_bundles.add( b);
		}
		
		/**
		 * Unlike handleGetObject, this skips a bundle whose value cannot be resolved to a resource
		 * and tries the next, so a later bundle can supply the file when an earlier one names a
		 * missing path.
		 */
		URL getURL( final ClassLoader loader, final String key){
			for( final ResourceBundle resource : m_bundles){
				try{
					// A missing key throws MissingResourceException and a non-string value throws
					// ClassCastException; the catch below swallows both.
					final URL url = loader.getResource( ( String)resource.getObject( key));
					if(url != null){
						return url;
					}
				}catch(final Exception e){} // fall through to next resource
			}
			return null;
		}


		@Override
		protected Object handleGetObject( String key){
			for( ResourceBundle res: m_bundles){
				if( res.containsKey(key)) return res.getObject( key);
			}
			// Returning null makes ResourceBundle report the key as missing.
			return null;
		}
		
		@Override
		public Enumeration<String> getKeys(){
			// Keys are the concatenation of every bundle's keys in append order, so a key present
			// in several bundles is enumerated more than once.
			final ArrayList<Enumeration<String>> l_enumerations = new ArrayList<>();
			for( ResourceBundle res : m_bundles){
				l_enumerations.add( res.getKeys());
			}

			return new Enumeration<String>(){
				int m_idx;

				@Override
				public boolean hasMoreElements(){
					// m_idx only advances past exhausted enumerations, so both methods share one
					// cursor and hasMoreElements can be called any number of times.
					while( m_idx < l_enumerations.size()){
						if( l_enumerations.get( m_idx).hasMoreElements()) return true;
						++m_idx;
					}
					return false;
				}

				@Override
				public String nextElement(){
					while( m_idx < l_enumerations.size()){
						if( l_enumerations.get( m_idx).hasMoreElements()) return l_enumerations.get( m_idx).nextElement();
						++m_idx;
					}
					return null;
				}
			};
		}
	}


}
