/*
 * Holds an XML DOM and moves it to and from byte streams, optionally through Crypt, with a CRC32
 * checksum embedded as decimal digits in the XML text. Writing serializes the DOM with one shared
 * Transformer into a growable in-memory buffer and patches the checksum into that buffer in place.
 * It then emits the bytes plainly or encrypted. Loading reads the whole stream, uses it as plain
 * XML when it starts with a UTF-8 XML declaration and decrypts it otherwise, then verifies the
 * checksum. It then parses the bytes, retrying through a character filter on failure, and finally
 * checks the root's version attribute against the version a subclass set.
 */
package de.galrivio.sopas.zero.apiimpl;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.fileformat.standard.core.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Subclasses are expected to call setRequiredVersion, since checkVersion runs at the end of both
 * load methods and compares the file's VersionFile attribute against that value.
 */
public abstract class CryptedDocument  {
	/**
	 * Chunk size, in bytes, for feeding a large serialized document to the crypting output stream.
	 */
	private static final int BLOCKSIZE = 4096;
	/**
	 * Byte threshold above which writeToStream encrypts through a stream in BLOCKSIZE chunks
	 * instead of encrypting one copied array; at exactly 2000000 bytes the array path is still
	 * taken.
	 */
	private static final int MIN_SIZE_FOR_STREAM_BASED_WRITING = 2000000;
	private static final Logger LOG = Logger.getLogger( CryptedDocument.class.getName());
	/**
	 * One Transformer shared by all instances and created lazily by the first constructor. It is
	 * only used while holding the CryptedDocument class lock, because a Transformer instance must
	 * not be used by several threads at once.
	 */
	private static Transformer ms_transformer = null;
	/**
	 * Version string handed to VersionInfo.isVersionValid in checkVersion; it stays null until a
	 * subclass sets it.
	 */
	private String m_requiredVersion;
	/**
	 * When false, writeToStream emits the XML bytes unencrypted; loading does not consult it,
	 * since it detects plain XML by its header.
	 */
	private boolean m_encrypted = true;
	/**
	 * Controls checksum verification in loadFromStream and getDecryptedStream; nothing in this
	 * class changes it from true.
	 */
	private boolean m_checkChecksum = true;

	/**
	 * Schema location passed to every DocumentBuilder this instance creates, so a loaded document
	 * is validated the same way as the initial empty one.
	 */
	private final String m_schema;
	/**
	 * Replaced wholesale on each successful load, so references obtained earlier from getDOM keep
	 * pointing at the old tree.
	 */
	protected Document m_doc;

	public CryptedDocument() {
		this( null);
	}
	
	/**
	 * Constructs a CryptedDocument instance with an empty DOM.
	 * @param schema Location of the XML schema for this document, or null to disable validation.
	 */
	public CryptedDocument( final String schema) {
		m_schema  = schema;
		// Checking and creating the shared Transformer under the class lock avoids double
		// creation; a configuration failure aborts construction with an unchecked exception.
		synchronized( CryptedDocument.class) {
			if (ms_transformer == null) {
				final TransformerFactory factory = TransformerFactory.newInstance();
				try {
					ms_transformer = factory.newTransformer();
				} catch (final TransformerConfigurationException e) {
					LOG.log( Level.SEVERE, "Cannot configure Transformer");
					throw new RuntimeException();
				}
			}
		}
		m_doc = createDocumentBuilder( schema).newDocument();
	}

	private final DocumentBuilder createDocumentBuilder( final String schema) {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		if( schema != null) {
			try {
				factory.setAttribute( "http://apache.org/xml/properties/schema/external-schemaLocation", "http://www.galrivio.de " + schema);
				factory.setNamespaceAware(true);
				factory.setValidating( true);
			}
			catch( final IllegalArgumentException e) {
				LOG.log( Level.WARNING, "Schema validation is disabled");
			}
		}
		else {
			LOG.log( Level.WARNING, "Schema validation is disabled");
		}
		// do not resolve external entities of loaded documents
		try {
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch( final ParserConfigurationException e) {
			// This failure is not fatal: the builder is still created, only with the factory's
			// default entity handling.
			LOG.log( Level.WARNING, "Cannot disable external entities");
		}
		try {
			return factory.newDocumentBuilder();
		}
		catch( final ParserConfigurationException e) {
			throw new RuntimeException( "Cannot create xml DocumentBuilder");
		}
	}
	
	public Document getDOM() {
		return m_doc;
	}

	public boolean isEncrypted(){
		return m_encrypted;
	}

	public void setEncrypted( final boolean encrypted){
		m_encrypted = encrypted;
	}

	/**
	 * Requires a root element, so it is meant to run after a load, as both load methods do. A root
	 * without a VersionFile attribute yields an empty string from getAttribute, and that string is
	 * passed on to VersionInfo as is.
	 */
	public void checkVersion() throws DocumentFormatException {
		final Element eleRoot 		= this.m_doc.getDocumentElement();
		final String  strVersionFile	= eleRoot.getAttribute("VersionFile");

		if (!VersionInfo.isVersionValid( this.getRequiredVersion(), strVersionFile)) {
			throw new DocumentFormatException("DOCUMENT_WRONG_VERSION_2");
		}
	}

	/**
	 * The DOM is serialized into memory first, because the checksum can only be computed over the
	 * complete bytes and must be written back into them before anything reaches os.
	 */
	public void writeToStream(final OutputStream os) throws IOException, CryptException {
		final MyByteArrayOutputStream bos = new MyByteArrayOutputStream();
		final DOMSource          source      = new DOMSource( m_doc);
		final StreamResult       result      = new StreamResult( bos);
		try {
			synchronized( CryptedDocument.class) {
				ms_transformer.transform( source, result);
			}
		} catch (final TransformerException e) {
			throw new IOException( "Cannot transform DOM to XML.");
		}

		// The internal array is taken without copying so setCheckSum can patch the digits in
		// place; the array may be longer than the data, hence the separate length.
		final byte[] buffer     		= bos.getInternalBytes(); 
		final int    bufferSize         = bos.getActualLength();

		// If the XML contains no CheckSum marker, the result is false and the bytes are written
		// unchanged, without a checksum.
		setCheckSum( buffer, bufferSize);

		if( m_encrypted) {
			// write large buffers block by block through a crypting stream
			if( bufferSize > MIN_SIZE_FOR_STREAM_BASED_WRITING) {
				final OutputStream cos = Crypt.createCryptingOutputStream( os);
				
				// Example: 2500000 bytes give 610 full 4096-byte writes and a final write of 1440
				// bytes; Math.min trims that last chunk.
				for ( int i = 0; i < bufferSize; i += BLOCKSIZE) {
					cos.write( buffer, i, Math.min( BLOCKSIZE, bufferSize - i));
				}

				cos.flush();
				cos.close();
			}
			else {
				// toByteArray copies exactly the used bytes, including the checksum digits patched
				// into the internal array above.
				os.write( Crypt.encrypt( bos.toByteArray()));
			}
		}
		else {
			os.write( bos.toByteArray());
		}
	}

	/**
	 * Reads the whole stream into memory and closes it, so callers must not reuse is afterwards.
	 */
	public void loadFromStream( final InputStream is) throws IOException, CryptException, DocumentFormatException {
		final byte[]          comparebuffer    = ByteStreams.toByteArray( is);
		is.close();
		// Fewer than 40 bytes cannot fill the 40-byte header window examined next, so such input
		// is rejected.
		if (comparebuffer.length < 40) {
			throw new DocumentFormatException( "FILE_TOO_SHORT");
		}
		// The first 40 bytes, decoded with the default charset, decide the format. If they start
		// with the 36-character UTF-8 XML declaration, the data is used as plain XML; otherwise
		// the whole array goes through Crypt.decrypt.
		final byte[]		  decryptedBuffer = ( new String(comparebuffer, 0, 40).startsWith( "<?xml version=\"1.0\" encoding=\"UTF-8\"" )) ? comparebuffer : Crypt.decrypt( comparebuffer);
			
		if( m_checkChecksum){
			// The checksum is checked on the decrypted bytes, matching writeToStream, which
			// computes it before encryption.
			if (!verifyChecksum( decryptedBuffer)) {
				throw new DocumentFormatException( "TXT.FILE_CHECKSUM_ERROR");
			}
		}
	
		final DocumentBuilder docBuilder = createDocumentBuilder( m_schema);
		// Errors and warnings reported to this handler, such as schema-validation failures, are
		// only logged, so a well-formed but invalid document still loads; only a thrown
		// SAXException reaches the retry below.
		docBuilder.setErrorHandler( new ErrorHandler(){
			@Override
			public void error(final SAXParseException e){
				LOG.log( Level.WARNING, "Parse-Error: {0}", e);
			}
			@Override
			public void warning(final SAXParseException e){
				LOG.log( Level.WARNING, "Parse-Warning: {0}", e);
			}
			@Override
			public void fatalError(final SAXParseException e){
				LOG.log( Level.WARNING, "Parse-FatalError: {0}", e);
			}
		});
		try {
			m_doc = docBuilder.parse( new ByteArrayInputStream( decryptedBuffer));
		}
		catch( final SAXException e) {
			// The first attempt reads raw bytes so the parser honours the declared encoding. The
			// retry decodes the bytes as UTF-8 and drops characters that XML 1.0 forbids, for
			// example a stray 0x01 control character.
			LOG.log( Level.WARNING, "Can't parse Document.\nPossible reason: Document might contain invalid XML characters.");
			try {
				final XMLFilterReader xmlFilterReader = new XMLFilterReader(new InputStreamReader(new ByteArrayInputStream(decryptedBuffer), Charset.forName("UTF8")));
				m_doc = docBuilder.parse( new InputSource(xmlFilterReader));
			}
			catch( final SAXException e2) {
				// If the filtered parse also fails, the reported cause is the first parse's
				// exception, not the second.
				throw new IOException( "Error parsing XML: ", e);
			}
		}
		// Runs only after m_doc has been replaced, so a version mismatch throws but leaves the
		// newly loaded tree in place.
		checkVersion();
	}

	// parse the Document from a given decrypted xml stream
	public void loadFromDecryptedStream( final InputStream is) throws IOException, DocumentFormatException {
		// Unlike loadFromStream, this neither closes is, detects encryption nor verifies a
		// checksum; it expects plain XML bytes, for instance those returned by getDecryptedStream.
		final DocumentBuilder docBuilder = createDocumentBuilder( m_schema);
		docBuilder.setErrorHandler( new ErrorHandler() {
			@Override
			public void error( final SAXParseException e)  {
				LOG.log( Level.WARNING, "Parse-Error: {0}", e);
			}
			@Override
			public void warning( final SAXParseException e){
				LOG.log( Level.WARNING, "Parse-Warning: {0}", e);
			}
			@Override
			public void fatalError( final SAXParseException e) {
				LOG.log( Level.WARNING, "Parse-FatalError: {0}", e);
			}
		});
		// The stream is buffered fully because a failed parse is retried from the same bytes
		// through the filter.
		final byte[] data = ByteStreams.toByteArray( is);
		try {
			m_doc = docBuilder.parse( new ByteArrayInputStream( data));
		}
		catch( final SAXException e) {
			LOG.log( Level.WARNING, "Can't parse Document.\nPossible reason: Document might contain invalid XML characters.");
			try {
				final XMLFilterReader xmlFilterReader = new XMLFilterReader( new InputStreamReader( new ByteArrayInputStream( data), Charset.forName( "UTF8")));
				m_doc = docBuilder.parse( new InputSource( xmlFilterReader));
			}
			catch( final SAXException e2) {
				throw new IOException( "Error parsing XML: ", e);
			}
		}
		checkVersion();
	}

	// return a decrypted inputstream from a possibly encrypted xml stream
	public InputStream getDecryptedStream( final InputStream is) throws IOException, CryptException, DocumentFormatException {
		// The stream is consumed and closed; the returned stream is a fresh in-memory view of the
		// decrypted bytes.
		final byte[] comparebuffer    = ByteStreams.toByteArray( is);
		is.close();
		if( comparebuffer.length < 40) {
			throw new DocumentFormatException( "TXT.FILE_TOO_SHORT");
		}
		final byte[] decryptedBuffer = ( new String( comparebuffer, 0, 40).startsWith( "<?xml version=\"1.0\" encoding=\"UTF-8\"" )) ? comparebuffer : Crypt.decrypt( comparebuffer);
		if( m_checkChecksum) {
			if (!verifyChecksum( decryptedBuffer)) {
				throw new DocumentFormatException( "TXT.FILE_CHECKSUM_ERROR");
			}
		}
		return new ByteArrayInputStream( decryptedBuffer);
	}

	/**
	 * Finds the first CheckSum marker, reads the 19 characters from 10 to 28 bytes past its start
	 * as a decimal number, zeroes that field, computes CRC32 over the whole array and compares the
	 * two values. Returns false when the marker is missing or the field is not a number.
	 */
	private boolean verifyChecksum( final byte[] buf) {
		final CRC32	crc32      		= new CRC32();
		final int    posCheckSum	= findSequence( buf, "CheckSum".getBytes());
		
		if (posCheckSum == -1) {
			return false;
		}
		
		// Example: a marker at index 100 gives field bytes 110 through 128, which is 19 digits and
		// enough for any CRC32 value up to 4294967295.
		final int    posCheckSumX	= posCheckSum + 10;
		final int    posCheckSumY	= posCheckSum + 29;
		// ISO-8859-1 maps each byte to exactly one char, so charAt(i) later restores the original
		// bytes one for one.
		final String ch				= new String( buf, posCheckSumX, posCheckSumY - posCheckSumX, Charset.forName( "ISO-8859-1"));
		final long   checkSumFile;
		try {
			checkSumFile = Long.parseLong( ch);
		}
		catch( final NumberFormatException ex){
			return false;
		}
		// Zeroing reproduces the state in which setCheckSum computed the value, so the writer and
		// the reader hash the same bytes.
		for (int i=posCheckSumX; i<posCheckSumY; i++) {
			buf[i] = (byte) '0';
		}
		// The CRC covers the entire array, so it matches only if buf holds exactly the bytes that
		// were written.
		crc32.update( buf);
		final long computedCheckSum = crc32.getValue();

		// The original digits are put back because the caller parses this same array afterwards.
		for (int i = 0; i < 19; i++) {
			buf[posCheckSumX+i] = (byte) ch.charAt( i);
		}
		return ( checkSumFile == computedCheckSum);
	}
	
	/**
	 * Writes the CRC32 of the first length bytes, computed with the field zeroed, into the field
	 * as right-aligned decimal digits, leaving leading positions as '0'. Example: a CRC of 123456
	 * fills positions 23 to 28 past the marker, giving 0000000000000123456.
	 */
	private boolean setCheckSum( final byte[] buffer, final int length) {
		final CRC32	crc32      		= new CRC32();
		final int    posCheckSum	= findSequence( buffer, "CheckSum".getBytes());
		
		if( posCheckSum == -1)
			return false;

		for( int i = posCheckSum + 10; i < posCheckSum + 29; ++i)
			buffer[ i] = (byte) '0';
		
		crc32.update( buffer, 0, length);
		final long cs = crc32.getValue();
		final String ch = String.valueOf( cs);
		
		for( int i = ch.length(); i >  0; --i)
			buffer[ posCheckSum + 29 - i] = (byte) ch.charAt( ch.length()-i);

		return true;
	}

	/**
	 * Byte-by-byte search returning the index of the first occurrence of sequence in buffer, or -1
	 * if there is none; the marker bytes come from the platform default charset.
	 */
	private final int findSequence( final byte[] buffer, final byte[] sequence) {
		for( int i = 0; i < buffer.length - sequence.length; ++i) {
			int j = 0;
			while( j < sequence.length && buffer[ i + j] == sequence[ j])
				++j;
			
			if( j == sequence.length)
				return i;
		}

		return -1;
	}

	/**
	 * The version must be set before loading, since both load methods finish with checkVersion.
	 */
	protected void setRequiredVersion( final String v){
		m_requiredVersion = v;
	}

	protected String getRequiredVersion(){
		return m_requiredVersion;
	}

	/**
	 * Reader used only on the parse retry. It removes characters outside the XML 1.0 Char range
	 * but passes surrogate halves through, because a Reader delivers characters above 0xFFFF as
	 * two UTF-16 surrogates, which the range check alone would reject.
	 */
	final static class XMLFilterReader extends FilterReader{

		protected XMLFilterReader(final Reader in) {
			super(in);
		}

		@Override
		public int read() throws IOException{
			// Skips invalid characters one at a time until a valid one or the end of the stream
			// (-1) is reached.
			int	c;
			do
				c = super.read();
			while(( c != -1) && !isValidXMLCharacter( c) && !Character.isSurrogate( (char) c));
			return c;
		}

		@Override
		public int read( final char[] cbuf, final int off, final int len) throws IOException{
			int j = 0;
			// Reads into a temporary array and compacts the accepted characters into cbuf starting
			// at off, so the return value counts the characters kept, which can be fewer than
			// those read.
			final char[] tmpArray = new char[len];
			final int num = super.read(tmpArray, 0, len);
			if( num == -1){
				return -1;
			}

			for( int i = 0; i < num; ++i){
				if ( isValidXMLCharacter(tmpArray[i]) || Character.isSurrogate(tmpArray[i])){
					cbuf[j+off] = tmpArray[i]; 
					++j;
				}
			}
			return j;
		}

		/**
		 * Matches the XML 1.0 Char production; the surrogate range 0xD800 to 0xDFFF is excluded
		 * here and handled by the callers.
		 */
		private boolean isValidXMLCharacter( final int c){
			return ((c == 0x9) || (c == 0xA) || (c == 0xD) ||
					(c >= 0x20   && c <= 0xD7FF)  ||
					(c >= 0xE000 && c <= 0xFFFD)  ||
					(c >= 0x10000 && c <= 0x10FFFF));
		}

	}

	/**
	 * ByteArrayOutputStream that exposes its backing array and count without copying, and grows by
	 * at least 1024000 bytes at a time instead of following the parent's growth policy.
	 */
	private static class MyByteArrayOutputStream extends ByteArrayOutputStream {
		public byte[] getInternalBytes(){ return buf;}
		public int getActualLength(){ return count;}
		
		@Override
		public synchronized void write( final int b) {
			final int newcount = count +1;
			if ( newcount > buf.length){
				// Example: a full 32-byte buffer grows to 1024032 bytes on the next write, while a
				// single write larger than that grows the buffer straight to the needed size via
				// Math.max.
				buf = Arrays.copyOf( buf, Math.max(buf.length + 1024000, newcount));
			}
			buf[count] = (byte)b;
			count = newcount;
		}

		@Override
		public synchronized void write( final byte b[], final int off, final int len) {
			// Same bounds checks as the parent; the last term catches int overflow of off + len.
			if(( off < 0) || ( off > b.length) || ( len < 0) ||
					(( off + len) > b.length) || (( off + len) < 0)) {
				throw new IndexOutOfBoundsException();
	        } else if (len == 0) {
	            return;
	        }

	        final int newcount = count + len;
	        if (newcount > buf.length) {
	            buf = Arrays.copyOf( buf, Math.max(buf.length + 1024000, newcount));
	        }
	        System.arraycopy( b, off, buf, count, len);
	        count = newcount;
	    }
	}
}
