/*
 * Decodes a reduced device-information block into plain fields. The static StructType fixes the
 * field order (slave address, function, UDI node, MTU size, polling interval, then four baud-rate
 * flags); the constructor deserializes a buffer against it with a Cola2 transformer and copies
 * each child out by name, and no method changes the fields afterwards. equals and hashCode cover
 * all nine fields, and isBaudrateSupported maps a baud-rate constant onto the four flags.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.SContType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.utils.ByteBuffer;

public final class ReducedDeviceInformation
{
    private static final String BAUDRATE_115K_NAME = "_115k";
    private static final String BAUDRATE_57K_NAME = "_57k";
    private static final String BAUDRATE_38K_NAME = "_38k";
    private static final String BAUDRATE_19K_NAME = "_19k";
    private static final String SUPPORTED_BAUD_RATES_NAME = "SupportedBaudRates";
    private static final String POLLING_INTERVALL_NAME = "PollingIntervall";
    private static final String MTU_SIZE_NAME = "MTUSize";
    private static final String FUNCTION_NAME = "Function";
    private static final String SLAVE_ADDRESS_NAME = "SlaveAddress";
    /**
     * The names given to these types are the keys the constructor later passes to getChild, which
     * is why both sides use the same constants.
     */
    private static final BasicTypeType SLAVE_ADDRESS = new BasicTypeType.Builder(
			new USIntType.Builder().build()).name(SLAVE_ADDRESS_NAME).build();
    private static final BasicTypeType FUNCTION = new BasicTypeType.Builder(
			new SIntType.Builder().build()).name(FUNCTION_NAME).build();
    private static final BasicTypeType MTU_SIZE = new BasicTypeType.Builder(
			new UIntType.Builder().build()).name(MTU_SIZE_NAME).build();
    /**
     * Package-private, unlike its neighbours, so other classes in this package can reuse the
     * polling-interval type.
     */
    static final BasicTypeType POLLING_INTERVALL_TYPE = new BasicTypeType.Builder(
			new UIntType.Builder().build()).name(POLLING_INTERVALL_NAME).build();
    /**
     * Four named boolean children inside one container; the constructor reads them back by these
     * names.
     */
    private static final BasicTypeType SUPPORTED_BAUD_RATES = new BasicTypeType.Builder(
    		new SContType.Builder()
			.element(new BoolXType.Builder(BAUDRATE_115K_NAME).build())
			.element(new BoolXType.Builder(BAUDRATE_57K_NAME).build())
			.element(new BoolXType.Builder(BAUDRATE_38K_NAME).build())
			.element(new BoolXType.Builder(BAUDRATE_19K_NAME).build())
    		.build()).name(SUPPORTED_BAUD_RATES_NAME).build(); 
    /**
     * The element order here is the field order of the structure; the UDI part reuses the node
     * type defined on CSBUDI.
     */
    private final static StructType COMPLETE_NODE = new StructType.Builder()
				.element(SLAVE_ADDRESS)
				.element(FUNCTION)
				.element(CSBUDI.COMPLETE_NODE_TYPE)
				.element(MTU_SIZE)
				.element(POLLING_INTERVALL_TYPE)
				.element(SUPPORTED_BAUD_RATES)
				.name("ReducedDeviceInfo").build();
    
    /**
     * Shared across instances; the constructor only asks it for a node to decode into on each
     * call.
     */
    private static final NodeFactory NODE_FACTORY = new NodeFactory();
    /**
     * Every field keeps its Java default (false, 0, null) wherever decoding fails, since the
     * constructor only prints errors.
     */
    private boolean m_is115kBaudSupported = false;
    private boolean m_is57kBaudSupported = false;
    private boolean m_is38kBaudSupported = false;
    private boolean m_is19kBaudSupported = false;
    private CSBUDI m_udi;
    private int m_slaveAddress;
    /**
     * Held as a char, so the signed byte read from the node is stored as an unsigned 16-bit value;
     * see the constructor for an example.
     */
    private char m_function;
    private int m_mtuSize;
    private int m_pollIntervall;
    
    /**
     * Never throws for bad input: every decoding exception is printed and swallowed, so callers
     * can only tell a failed decode by the fields, for example getUdi() returning null when the
     * failure came before the UDI was read.
     */
    public ReducedDeviceInformation(ByteBuffer data, boolean verifyLength){
    	try {  		
			final IDANode node = NODE_FACTORY.createNode(COMPLETE_NODE);
			final ByteBuffer cleanBuffer = new ByteBuffer();
			// Example: for a 40-byte input with verifyLength true, only the first 38 bytes are
			// decoded; with false all 40 are.
			if(verifyLength) {
				// the last two bytes are not part of the structure
				final int limit = data.getSize() - 2;
				cleanBuffer.append(data, 0, limit);
			} else {
				cleanBuffer.append(data);
			}

			final IByteArrayTransformer transformer = new TransformerFactory()
					.createCola2Transformer();
			final Serializer serializer = new Serializer(transformer);

			// Reset before the attempt so a failure anywhere before the UDI is built leaves it
			// null.
			m_udi = null;
			try {
				serializer.deserialize(cleanBuffer, node, COMPLETE_NODE);
				
				m_slaveAddress = node.getChild(SLAVE_ADDRESS_NAME).getNumber().intValue();
				// byteValue keeps only the low 8 bits as a signed byte and the cast to char
				// sign-extends it: a stored 5 gives char value 5, but -1 (or 255 cut to a byte)
				// gives char value 65535.
				m_function = (char)node.getChild(FUNCTION_NAME).getNumber().byteValue();
				
				// UDI fields are read by their own child names inside the UDI node; if any lookup
				// here throws, m_udi stays null and MTU size, polling interval and all baud flags
				// keep their defaults as well.
				final IDANode udiNode = node.getChild("UDINode");
				m_udi = new CSBUDI(
						udiNode.getChild("VendorID").getNumber().intValue(), 
						udiNode.getChild("DeviceName").getString(),
						udiNode.getChild("SerialNumber").getString());
				
				m_mtuSize = node.getChild(MTU_SIZE_NAME).getNumber().intValue();
				m_pollIntervall = node.getChild(POLLING_INTERVALL_NAME).getNumber().intValue();
				
				final IDANode supportedBaudRatesNode = node.getChild(SUPPORTED_BAUD_RATES_NAME);
				m_is115kBaudSupported = supportedBaudRatesNode.getChild(BAUDRATE_115K_NAME).getBoolean();
				m_is57kBaudSupported = supportedBaudRatesNode.getChild(BAUDRATE_57K_NAME).getBoolean();
				m_is38kBaudSupported = supportedBaudRatesNode.getChild(BAUDRATE_38K_NAME).getBoolean();
				m_is19kBaudSupported = supportedBaudRatesNode.getChild(BAUDRATE_19K_NAME).getBoolean();
			}
			catch (SerializerException e) {
				e.printStackTrace();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} catch (DAException e) {
			e.printStackTrace();
		}
    }
    
	public int getSlaveAddress() {
		return m_slaveAddress;
	}

	public char getFunction() {
		return m_function;
	}

	public int getMtuSize() {
		return m_mtuSize;
	}
	
	public int getPollIntervall() {
		return m_pollIntervall;
	}

	public CSBUDI getUdi() {
		return m_udi;
	}

	
	public boolean is115200BaudSupported()
	{
		return m_is115kBaudSupported;
	}

	public boolean is57600BaudSupported()
	{
		return m_is57kBaudSupported;
	}
	public boolean is38400BaudSupported()
	{
		return m_is38kBaudSupported;
	}
	public boolean is19200BaudSupported()
	{
		return m_is19kBaudSupported;
	}
	
	/**
	 * Mixes the same nine fields that equals compares, using the usual 31 multiplier; booleans add
	 * 1231 or 1237 as Boolean.hashCode does, and a null UDI adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + m_function;
		result = prime * result + ( m_is115kBaudSupported ? 1231 : 1237 );
		result = prime * result + ( m_is19kBaudSupported ? 1231 : 1237 );
		result = prime * result + ( m_is38kBaudSupported ? 1231 : 1237 );
		result = prime * result + ( m_is57kBaudSupported ? 1231 : 1237 );
		result = prime * result + m_mtuSize;
		result = prime * result + m_pollIntervall;
		result = prime * result + m_slaveAddress;
		result = prime * result + ( ( m_udi == null ) ? 0 : m_udi.hashCode() );
		return result;
	}

	/**
	 * The class must match exactly, then every field is compared; the UDI uses its own equals, and
	 * two instances whose UDI is null count as equal on that field.
	 */
	@Override
	public boolean equals( Object obj ) {
		if( this == obj ) {
			return true;
		}
		if( obj == null ) {
			return false;
		}
		if( getClass() != obj.getClass() ) {
			return false;
		}
		final ReducedDeviceInformation other = (ReducedDeviceInformation)obj;
		if( m_function != other.m_function ) {
			return false;
		}
		if( m_is115kBaudSupported != other.m_is115kBaudSupported ) {
			return false;
		}
		if( m_is19kBaudSupported != other.m_is19kBaudSupported ) {
			return false;
		}
		if( m_is38kBaudSupported != other.m_is38kBaudSupported ) {
			return false;
		}
		if( m_is57kBaudSupported != other.m_is57kBaudSupported ) {
			return false;
		}
		if( m_mtuSize != other.m_mtuSize ) {
			return false;
		}
		if( m_pollIntervall != other.m_pollIntervall ) {
			return false;
		}
		if( m_slaveAddress != other.m_slaveAddress ) {
			return false;
		}
		if( m_udi == null ) {
			if( other.m_udi != null ) {
				return false;
			}
		}
		else if( !m_udi.equals( other.m_udi ) ) {
			return false;
		}
		return true;
	}

	/**
	 * Switching on a null baudrate throws NullPointerException; any constant other than the four
	 * listed falls to default and reports false. Example: _38k4 returns the 38400 flag.
	 */
	public boolean isBaudrateSupported( CSBSetBaudrateDescription.CSBBaudrate baudrate )
	{
		boolean supported = false;
		
		switch( baudrate ) {
		case _115k2:
			supported = is115200BaudSupported();
			break;
		case _19k2:
			supported = is19200BaudSupported();
			break;
		case _38k4:
			supported = is38400BaudSupported();
			break;
		case _57k6:
			supported = is57600BaudSupported();
			break;
		default:
			break;
		}
		
		return supported;
	}
	
	/**
	 * Expects a decoded UDI, because the device name, serial number and vendor lines call methods
	 * on getUdi() directly.
	 */
	@Override
	public String toString() 
	{
		final StringBuilder buffer = new StringBuilder();
		
		final String slaveAddress = "\tSlave Address:\t" + getSlaveAddress() + "\n";
		final String mtuSize = "\tMTU Size:\t" + getMtuSize() + "\n";
		final String function = "\tFunction:\t" + getFunction() + "\n";
		final String pollIntervall = "\tPoll Intervall:\t" + getPollIntervall() + "\n";
		
		final String deviceName = "\tDevice Name:\t" + getUdi().getDeviceName() + "\n";
		final String serialNumber = "\tSerial Number:\t" + getUdi().getSerialNumber() + "\n";
		final String vendorId = "\tVendor:\t\t" + getUdi().getVendorID() + "\n";
		
		final String baudrate115 = "\t115200 Baud supported:\t" + is115200BaudSupported() + "\n";
		final String baudrate57 = "\t57600 Baud supported:\t" + is57600BaudSupported() + "\n";
		final String baudrate38 = "\t38400 Baud supported:\t" + is38400BaudSupported() + "\n";
		final String baudrate19 = "\t19200 Baud supported:\t" + is19200BaudSupported() + "\n";
		
		String separator = "---------------------------------------------------------------------------------------\n";
		
		buffer.append(separator);
		buffer.append("General Information:\n");
		
		buffer.append(slaveAddress);
		buffer.append(mtuSize);
		buffer.append(function);
		buffer.append(pollIntervall);
		
		buffer.append("UDI: \n");
		buffer.append(deviceName);
		buffer.append(serialNumber);
		buffer.append(vendorId);
		
		buffer.append("Baudrates: \n");
		buffer.append(baudrate115);
		buffer.append(baudrate57);
		buffer.append(baudrate38);
		buffer.append(baudrate19);
		
		buffer.append(separator);
		
		return buffer.toString();
	}

	
}
