package de.galrivio.sopas.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 
 * Utility class with DOM versions of conversion functions like nodeToString().
 * 
 */
public class XmlUtil {

    private static final int PRETTYPRINT_INDENTATION = 2;

    private static final Logger LOG = Logger.getLogger(XmlUtil.class.getName());

    /**
     * Form a DOM for a given character string
     * 
     * @param string
     * @param charSet
     * @return resulting DOM
     * @throws UnsupportedEncodingException
     * @throws TransformerException
     */
    public static Document createDocument(String string, String charSet)
            throws UnsupportedEncodingException, TransformerException {

        // The string is encoded with charSet and the parser then reads those bytes. Any encoding
        // named in an XML declaration should therefore match charSet.
        return createDocument(string.getBytes(charSet));
    }

    /**
     * Creates a DOM from the XML-formatted bytes given as input
     * 
     * @param byteSource
     * @return resulting DOM
     * @throws TransformerException
     */
    public static Document createDocument(byte[] byteSource)
            throws TransformerException {

        InputStream inputStream = new ByteArrayInputStream(byteSource);

        try {

            return readDocument(inputStream);

        }
        finally {

            // readDocument() does not close the stream, so it is closed here. A close failure is
            // only logged and the parsed document is still returned.
            try {

                inputStream.close();

            }
            catch (final IOException e) {

                LOG.log(Level.WARNING,
                        "Close operation on temporary ByteArrayInputStream failed.",
                        e);
            }
        }
    }

    /**
     * Form a character string from an XML DOM tree, using the default charset
     * 
     * <p>
     * Functionality similar to {@link #nodeToString(Node, String, boolean)} but then using the default
     * charset.
     * </p>
     * 
     * @param node
     * @param indent
     * 
     * @return character string
     * @throws TransformerException 
     */
    public static String nodeToString(Node node, boolean indent)
            throws TransformerException {
        try {
            return nodeToString(node, Charset.defaultCharset().name(), indent);
        } catch (final UnsupportedEncodingException cannotHappen) {
            // The exception is replaced by one without a message or cause.
            throw new RuntimeException(); // this can't happen - default
                                          // character set isn't unsupported !!
        }
    }

    /**
     * Form a character string from an XML DOM tree
     * 
     * @param node
     * @param charSet
     * @param indent
     * 
     * @return character string
     * @throws TransformerException
     *             during string creation
     * @throws UnsupportedEncodingException
     *             if a character-encoding could not be found.
     */
    public static String nodeToString(Node node, String charSet, boolean indent)
            throws TransformerException, UnsupportedEncodingException {

        // Use a transformer to write it to a character writer and return the collected string
        StringWriter writer = new StringWriter();
        writeNode(node, writer, indent);
        return writer.toString();
    }

    /**
     * Shared by every call. Each call creates its own Transformer from it.
     */
    private static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

    static {
        // Disallow loading of external DTDs and stylesheets while parsing
        try {
            TRANSFORMER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            TRANSFORMER_FACTORY.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        }
        catch (final IllegalArgumentException e) {
            LOG.log(Level.WARNING, "Restricting external access of TransformerFactory failed.", e);
        }
    }

    /**
     * Reads a DOM-document from a given XML-Source.
     * 
     * @param source
     * 
     * @return document
     * @throws TransformerException
     */
    private static Document readDocument(Source source)
            throws TransformerException {

        // TODO Optimize using a nicer solution - perhaps it is possible to replace the following
        // temporary solution - creating a DOMResult and retrieve the document:

        try {
            final DOMResult result = new DOMResult();
            // With no stylesheet this is an identity copy. The DOMResult has no node of its own,
            // so the transformer creates a new Document for it.
            final Transformer plainTransformer = TRANSFORMER_FACTORY.newTransformer();
            plainTransformer.transform(source, result);

            Node node = result.getNode();
            Assert.evalAssertion(node instanceof Document);

            return (Document) node;
        }
        catch (final TransformerConfigurationException cannotHappen) {

            LOG.log(Level.SEVERE, "Error creating Transformer", cannotHappen);

            throw new RuntimeException(cannotHappen); // shouldn't happen
        }
    }

    /**
     * Form a DOM from setting of an {@link java.io.InputStream}
     * 
     * @param istream
     * @return resulting DOM
     * @throws TransformerException
     */
    public static Document readDocument(InputStream istream)
            throws TransformerException {
        return readDocument(new StreamSource(istream));
    }

    /**
     * Form a DOM from setting of an {@link java.io.Reader}
     * 
     * @param reader
     * @return resulting DOM
     * @throws TransformerException
     */
    public static Document readDocument(Reader reader)
            throws TransformerException {
        return readDocument(new StreamSource(reader));
    }

    /**
     * Form a DOM from setting of an {@link java.io.File}
     * 
     * @param systemId
     * @return resulting DOM
     * @throws TransformerException
     */
    public static Document readDocument(File systemId)
            throws TransformerException {
        return readDocument(new StreamSource(systemId));
    }

    /**
     * Create character string from given XML Node
     * 
     * @param node
     * @param result
     * @param indent
     * @throws TransformerException
     */
    private static void writeNode(Node node, Result result, boolean indent)
            throws TransformerException {

        try {
            final DOMSource source = new DOMSource(node);
            final Transformer plainTransformer = TRANSFORMER_FACTORY.newTransformer();
            if (indent) {
                plainTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // This output property has a namespace, so transformers that do not know it ignore
                // it instead of throwing. Indentation width then depends on the implementation.
                plainTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                        String.valueOf(PRETTYPRINT_INDENTATION));
            }
            plainTransformer.transform(source, result);
        }
        catch (final TransformerConfigurationException cannotHappen) {

            LOG.log(Level.SEVERE, "Error creating Transformer", cannotHappen);

            throw new RuntimeException(cannotHappen); // shouldn't happen
        }
    }

    /**
     * Write given DOM as a character string to an {@link java.io.OutputStream}
     * 
     * @param node
     * @param ostream
     * @throws TransformerException
     */
    public static void writeDocument(Document node, OutputStream ostream,
            boolean indent) throws TransformerException {
        // Document is a Node, so this goes to the public OutputStream overload of writeNode. The
        // Writer and File variants below work the same way.
        writeNode(node, ostream, indent);
    }

    /**
     * Write given DOM as a character string to an {@link java.io.Writer}
     * 
     * @param node
     * @param writer
     * @throws TransformerException
     */
    public static void writeDocument(Document node, Writer writer,
            boolean indent) throws TransformerException {
        writeNode(node, writer, indent);
    }

    /**
     * Write given DOM as a character string to an {@link java.io.File}
     * 
     * @param node
     * @param file
     * @throws TransformerException
     */
    public static void writeDocument(Document node, File file, boolean indent)
            throws TransformerException {
        writeNode(node, file, indent);
    }

    /**
     * Write given XML-Node as a character string to an {@link java.io.OutputStream}
     * 
     * @param node
     * @param ostream
     * @param indent
     * @throws TransformerException
     */
    public static void writeNode(Node node, OutputStream ostream, boolean indent)
            throws TransformerException {
        writeNode(node, new StreamResult(ostream), indent);
    }

    /**
     * Write given XML-Node as a character string to an {@link java.io.Writer}
     * 
     * @param node
     * @param writer
     * @param indent
     * @throws TransformerException
     */
    public static void writeNode(Node node, Writer writer, boolean indent)
            throws TransformerException {
        writeNode(node, new StreamResult(writer), indent);
    }

    /**
     * Write given XML-Node as a character string to an {@link java.io.File}
     * 
     * @param node
     * @param file
     * @param indent
     * @throws TransformerException
     */
    public static void writeNode(Node node, File file, boolean indent)
            throws TransformerException {
        // For a File target the transformer itself opens and writes the file.
        writeNode(node, new StreamResult(file), indent);
    }

}
