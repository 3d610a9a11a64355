package de.galrivio.sopas.scl.iolink;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.sopas.scl.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Settings class for the IOLinkSCL. 
 * 
 * <br>
 */
@XmlRootElement(name="IOLinkSettings")
public class IOLinkSettings extends Settings{

    /**
     * Applies when the pollDelay attribute is missing. Unmarshalling uses the default constructor,
     * so the field keeps its initialiser value.
     */
    private static final int DEFAULT_POLL_DELAY = 200;
    /**
     * Created on first use by getContext, then reused for every parse and for schema generation.
     */
    private static JAXBContext ms_context = null;

    @XmlAttribute(name="pollDelay", required=false)
    private int m_pollDelay = DEFAULT_POLL_DELAY;

    @XmlAttribute(name="connectionString", required=true)
    private String m_connectionString;

    @XmlAttribute(name="connectionType", required=true)
    private ConnectionType m_connectionType;
    /**
     * Has no XML annotation and is not read from the document. After unmarshalling it stays null
     * until getConnectionID derives it.
     */
    private ConnectionId m_connectionID;

    /**
     * Default constructor, used when unmarshalling
     */
    public IOLinkSettings(){
    }

    /**
     * Create settings for the given connection string and connection type
     */
    protected IOLinkSettings(String p_connectionString, ConnectionType p_connectionType){
        m_connectionString = p_connectionString;
        m_connectionType = p_connectionType;
        // Derived here so that objects made by the Builder already hold an ID when they are
        // compared or hashed.
        m_connectionID = new ConnectionId(m_connectionType,m_connectionString);
    }

    
    @Override
    public void verify(){
        // Only the two required attributes are checked. Any pollDelay passes, including zero or a
        // negative value.
        if(m_connectionType == null){
            throw new IllegalArgumentException("ConnectionType cannot be null");
        }
        if(m_connectionString == null){
            throw new IllegalArgumentException("ConnectionString cannot be null");
        }
    }

    /**
     * Get the pollDelay currently configured. The pollDelay represents the time, which is planned
     * in between two cycles of process data exchange between this SCL and the SICK IO-Link application.
     * 
     * @return  The currently configured poll delay in milliseconds
     */
    public int getPollDelay(){
        return m_pollDelay;
    }

    /**
     * Return the ConnectionID which describes the serial port of the SICK IO-Link communication unit.
     * Usually, it will be looking like "COM 1" or "/dev/usbtty0" for Windows or Unix systems respectively.
     * 
     * @return The ConnectionID of the target SICK IO-Link communication unit
     */
    public ConnectionId getConnectionID(){
        // Needed for unmarshalled instances, because the constructor that sets the ID never runs
        // for them.
        if(m_connectionID == null){
            m_connectionID = new ConnectionId(m_connectionType,m_connectionString);
        }
        return m_connectionID;
    }

    @Override
    public int hashCode(){
        final int prime = 31;
        int result = super.hashCode();
        // The connection ID is derived from connection string and type, so it is left out; the
        // hash then does not depend on whether the ID has been derived yet.
        result = prime * result + ((m_connectionString == null) ? 0 : m_connectionString.hashCode());
        result = prime * result + ((m_connectionType == null) ? 0 : m_connectionType.hashCode());
        result = prime * result + m_pollDelay;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // obj.getClass() below is reached only after super.equals returned true, so a null obj has
        // to be rejected there.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass())
            return false;
        IOLinkSettings other = (IOLinkSettings) obj;
        // The connection ID is derived from the two fields below, so unmarshalled copies compare
        // the same whether or not the ID has been derived yet.
        if (m_connectionString == null) {
            if (other.m_connectionString != null)
                return false;
        } else if (!m_connectionString.equals(other.m_connectionString))
            return false;
        if (m_connectionType != other.m_connectionType)
            return false;
        if (m_pollDelay != other.m_pollDelay)
            return false;
        return true;
    }

    private static JAXBContext getContext() throws JAXBException{
        if(ms_context == null){
            ms_context = JAXBContext.newInstance(IOLinkSettings.class);
        }
        return ms_context;
    }

    /**
     * create an IOLinkSettings object by parsing a given input stream. A simple Example having a valid line like:<br>
     * <br>
     * {@code<tt>&lt;IOLinkSettings pollDelay="200" connectionString="/dev/COM1" connectionType="DOSTMGCOMPORT"/&gt;</tt>}<br>
     * <br>
     * will result in settings for a serial communication on port COM1 with a poll delay of 200ms.
     * <br>
     * 
     * @param p_is  The InputStream to read from
     * @return  The IOLinkSettings object holding all valid data for extracted parameters.
     * @throws JAXBException Thrown if the InputStream does not contain a valid XML for associated schema, or if the schema
     * has not been found.
     */
    public static IOLinkSettings create(InputStream p_is) throws JAXBException{
        // The cast holds because the context is built for IOLinkSettings alone. Unparseable input
        // surfaces as JAXBException.
        return (IOLinkSettings) getContext().createUnmarshaller().unmarshal(p_is);
    }

    private static void createSchema() throws IOException, JAXBException {
        getContext().generateSchema(new  SchemaOutputResolver() {
            public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
                // Both arguments are ignored, so the schema always goes to IOLinkSettings.xsd in
                // the current working directory.
                return new StreamResult(new File(".","IOLinkSettings.xsd"));
            }
        });
    }

    /**
     * Static entry. Just to print the schema to a file. Should not be required by user.
     * @param args
     * @throws IOException
     * @throws JAXBException
     */
    public static void main(String args[]) throws IOException, JAXBException{
        createSchema();
    }

    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("IOLinkSettings [m_connectionID=");
        // Prints the cached field, so it shows null for unmarshalled settings until
        // getConnectionID has run.
        builder.append(m_connectionID);
        builder.append(", m_connectionString=");
        builder.append(m_connectionString);
        builder.append(", m_connectionType=");
        builder.append(m_connectionType);
        builder.append(", m_pollDelay=");
        builder.append(m_pollDelay);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public boolean isIOLinkVariant() {
        return true;
    }

    @Override
    public IOLinkSettings toIOLinkVariant() {
        // Returns this same instance, not a copy.
        return this;
    }
    
    public static final class Builder extends Settings.Builder<Builder, IOLinkSettings> {

        public Builder(ConnectionType type, String connectionString) {
            super(new IOLinkSettings(connectionString, type));
        }

        public Builder pollDelay(int pollDelay){
            // Builder may write the private field because it is nested in IOLinkSettings. Any int
            // is stored without a range check.
            getProduct().m_pollDelay = pollDelay;
            return this;
        }
        
    }

}
