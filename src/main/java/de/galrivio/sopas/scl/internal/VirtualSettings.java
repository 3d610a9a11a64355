package de.galrivio.sopas.scl.internal;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.sopas.scl.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Class {@code VirtualSettings} provides a class to partly parse the XML-Definition of the virtual device settings.
 */
@XmlRootElement(name = "VirtualSettings")
public class VirtualSettings extends Settings {
    
    /** The context to be used for marshalling or unmarshalling. */
    private static JAXBContext ms_context;

    /**
     * Gets the JAXB-compatible context for XML (un)marshalling. The object will be created on first-call and further calls will simply return a
     * reference to the already created instance.
     * 
     * @return The JAXB context
     * @throws JAXBException
     *             The JAXB context could not be instanciated.
     */
    private static JAXBContext getContext() throws JAXBException {
        // The context is created once on first use and reused by every later create, generateXml
        // and schema call.
        if (null == ms_context) {
            ms_context = JAXBContext.newInstance(VirtualSettings.class);
        }
        return ms_context;
    }

    /**
     * Reads an XML description from an {@link InputStream} and returns the generated {@code VirtualSettings}.
     * 
     * @param is
     *            Input data
     * @return The generated {@code VirtualSettings} representing the read XML data
     * @throws JAXBException
     *             The stream could not be correctly unmarshalled.
     */
    public static VirtualSettings create(final InputStream is) throws JAXBException {
        // The cast fails when the XML root is not a VirtualSettings element.
        return (VirtualSettings) getContext().createUnmarshaller().unmarshal(is);
    }

    /**
     * Creates an XML representation of the settings from a {@code VirtualSettings} object.
     * 
     * @param instance
     *            The instance to render
     * @return The file storing the XML data of the instance
     * @throws JAXBException
     *             The marshalling of the instance could not be performed correctly.
     */
    public static File generateXml(final VirtualSettings instance) throws JAXBException {
        final Marshaller marshaller = getContext().createMarshaller();
        // Always writes to the same relative file in the working directory, replacing any earlier
        // output.
        final File res = new File("marshalled_virtualController.xml");
        marshaller.marshal(instance, res);
        return res;
    }

    /**
     * Creates an schema file from the data model. The file will be given the name "VirtualSettings.xsd" and stored in the current working
     * directory. Useful for development reasons.
     * 
     * @throws IOException
     *             The file could not be written
     * @throws JAXBException
     *             The JAXB context could not be instantiated.
     */
    private static void createSchema() throws IOException, JAXBException {
        final JAXBContext jaxbContext = getContext();
        jaxbContext.generateSchema(new SchemaOutputResolver() {
            @Override
            public Result createOutput(final String namespaceUri, final String suggestedFileName) throws IOException {
                // Ignores the namespace and the suggested name, so every schema part is written to
                // this single file.
                return new StreamResult(new File(".", "VirtualSettings.xsd"));
            }
        });
    }

    /**
     * The main method when executing this class as an application. This will create an XSD for the data model and store this in the current working
     * directory for developing reasons.
     * 
     * @param args
     *            Arguments to the main method - not used
     * @throws IOException
     *             The file could not be written
     * @throws JAXBException
     *             The JAXB context could not be created.
     */
    public static void main(final String[] args) throws IOException, JAXBException {
        createSchema();
    }

    @Override
    public String toString() {
        // Returns a fixed label without any field values.
        return "VirtualSettings"; //$NON-NLS-1$
    }

}
