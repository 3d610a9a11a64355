package de.galrivio.iolink.communication;

import de.galrivio.iolink.communication.login.Login;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of class StandardBlock.
 * <p>A StandardBlock is the implementation of the standard variables and standard methods.
 */
public class StandardBlock {
	/** production indicators. */
	private static final short SOPASVERSION_VERSION = 1;
	/**
	 * These values are serialized, in this order, as the answer to variable index 1.
	 */
	private static final short SOPASVERSION_RELEASE = 126;
	private static final int SOPASVERSION_BUILD = 0;

	/** keys for standard iolink parameters. */
	private static final int M_IOLINK_PRODUCT_NAME = 18;
	/**
	 * IO-Link parameter indices that are read or written through the connection with subindex 0.
	 */
	private static final int O_IOLINK_SERIAL_NUMBER = 21;
	private static final int O_IOLINK_FIRMWARE_REVISION = 23;
	private static final int O_IOLINK_APPLICATION_SPECIFIC_NAME = 24;

	/** logger for this class. */
	private static final Logger LOG = Logger.getLogger(StandardBlock.class.getName());

	/** format string for DEVICEIDENT/VERSION. */
    private static final String DEVICEIDENT_VERSION_FORMAT = "{0,number,#}.{1,number,#}";

	/** cache of login configurations per channel. */
	private static final LoginConfigCache LOGIN_CONFIG_CACHE = new LoginConfigCache();

	// TODO extract constants (PC, demultiplexer) into a CONST definition class?
	// TODO extract complete serialization package out of communication-package? they are not really related to iolink.
	// same question for byte-buffer...

	/** fixed string types for several purposes. */
	private static final IStringType FIXED_STRING_64 = new StringType.Builder(64).fixedLength(true).build();
	private static final IStringType FLEX_STRING_1024 = new StringType.Builder(1024).fixedLength(false).build();


	/** reference to the IO-Link connection. */
	private final IIoLinkConnection m_connection;
	/** reference to the direct parameters. */
	private final DirectParameters m_directParameters;
	/** serializer for multiple purposes. */
	private final MiniSerializer m_serializer;
	/** deserializer for multiple purpoeses. */
	private final MiniDeserializer m_deserializer;
	/** the login handling. */
	private final Login m_login;

	/**
	 * Constructor of class StandardBlock.
	 *
	 * @param connection The IO-Link connection.
	 * @param transformer The endianness transformer.
	 * @param directParameters The direct parameters.
	 */
	public StandardBlock(final IIoLinkConnection connection, final IByteArrayTransformer transformer,
			final DirectParameters directParameters) {
		m_connection = connection;
		m_directParameters = directParameters;
		m_serializer = new MiniSerializer(transformer);
		m_deserializer = new MiniDeserializer(transformer);
		// The cached config is applied after Login is created, so a reconnect on the same channel
		// starts out configured.
		m_login = new Login(connection);

		// check for cached LOGIN-config, and configure login if there is a cached one.
		final String loginConfig = LOGIN_CONFIG_CACHE.get(connection);
		if (loginConfig != null) {
			m_login.configure(loginConfig);
		}
	}

	/**
	 * provides access to the login part.
	 * @return The login object.
	 */
	public Login getLogin() {
		return m_login;
	}

	/**
	 * Read a string type in blocking mode.
	 * 
	 * @param index The IO-Link parameter index
	 * @param type The string type
	 * @return The read string
	 * @throws IoLinkError An error occurred during reading
	 * @throws IOException An IO-Error occurred
	 * @throws InterruptedException The read was interrupted
	 */
	private String readString(final int index, final IStringType type) throws IoLinkError, IOException,
			InterruptedException {
		// Only IoLinkError is caught by the optional overload below. IOException and
		// InterruptedException always propagate.
		final byte[] data = m_connection.read(index, 0);
		m_deserializer.init(new ByteBuffer().append(data));
		return trimRight(m_deserializer.getString(type));
	}

	/**
	 * Read a string type in blocking mode. In difference to {@link #readString(int, IStringType)}, here an optional string type for an
	 * IO-Link variable not supported by the connected device can be given. In this case the 'optionalStringOnFailure' will be returned.
	 * 
	 * @param index The IO-Link parameter index
	 * @param type The string type
	 * @param optionalStringOnFailure The string to return when an optional IO-Link parameter could not be read
	 * @return The read string
	 * @throws IOException An IO-Error occurred
	 * @throws InterruptedException The read was interrupted
	 */
	private String readString(final int index, final IStringType type, final String optionalStringOnFailure)
			throws IOException, InterruptedException {
		try {
			final byte[] data = m_connection.read(index, 0);
			m_deserializer.init(new ByteBuffer().append(data));
			return trimRight(m_deserializer.getString(type));
		} catch (IoLinkError e) {
			// Only a device error reply falls back to the default; transport errors still
			// propagate.
			LOG.log(Level.WARNING, MessageFormat.format("Error reading optional index {0}", index));
			return optionalStringOnFailure;
		}
	}

	/** right trims the given string. */
	private String trimRight(final String s) {
		// Only trailing spaces are removed, which strips the padding of fixed-length strings. For
		// example, "ab  " becomes "ab", and an all-space string becomes "".
		final StringBuilder strBuf = new StringBuilder(s);

		while (strBuf.length() > 0 && strBuf.charAt(strBuf.length() - 1) == ' ') {
			strBuf.deleteCharAt(strBuf.length() - 1);
		}

		return strBuf.toString();
	}

	/**
	 * Reads an IO-Link variable in blocking mode.
	 *
	 * @param index The IO-Link variable index
	 * @param variable The variable name to handle together with the index 
	 * @return The byte buffer
	 * @throws IoLinkError An IO-Link error occurred
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public ByteBuffer readVariable(final int index, final String variable) throws IoLinkError, IOException,
			InterruptedException {
		ByteBuffer buffer = null;

		// Indices 7 and 8, and any other index not listed, fall to the default and throw
		// VARIABLE_UNKNOWNINDEX.
		switch (index) {
		case 0: {
			final int deviceId = m_directParameters.getDeviceId();
			final int vendorId = m_directParameters.getVendorId();

            final String identVersion = MessageFormat.format(DEVICEIDENT_VERSION_FORMAT,
                    vendorId, deviceId);

            // TODO cache vars!!
            String productName;
			// productName is mandatory, but just in case catch error...
			try {
				productName = readString(M_IOLINK_PRODUCT_NAME, FIXED_STRING_64);
			} catch (IoLinkError e) {
				// For example, device 1234 gives "IO-Link Device 1234".
				productName = "IO-Link Device " + deviceId;
			}

			// The field order is name, a zero USInt, then the ident version; a reader of this
			// buffer depends on this order.
			m_serializer.init();
			m_serializer.appendFlexString(productName, 64);
			// for internal use: dummy...
			m_serializer.appendUSInt((short) 0);
			m_serializer.appendFlexString(identVersion, 64);

			buffer = m_serializer.getData();
			break;
		}

		case 1: {
			buffer = m_serializer.init().appendUSInt(SOPASVERSION_VERSION).appendUSInt(SOPASVERSION_RELEASE)
					.appendUInt(SOPASVERSION_BUILD).getData();
			break;
		}

		case 2: {
			final String applicationSpecificName = readString(O_IOLINK_APPLICATION_SPECIFIC_NAME, FIXED_STRING_64, "");
			buffer = m_serializer.init().appendFlexString(applicationSpecificName, 64).getData();
			break;
		}

		case 3: {
			// The serial number is read as a 64-character fixed string but serialized with a limit
			// of 16.
			final String serialNumber = readString(O_IOLINK_SERIAL_NUMBER, FIXED_STRING_64, "");
			buffer = m_serializer.init().appendFlexString(serialNumber, 16).getData();
			break;
		}

		case 4: {
			final String firmwareRevision = readString(O_IOLINK_FIRMWARE_REVISION, FIXED_STRING_64, "");
			buffer = m_serializer.init().appendFlexString(firmwareRevision, 64).getData();
			break;
		}

		case 5: {
			buffer = m_serializer.init().appendUInt(0).getData();
			break;
		}

		case 6: {
			// The flags are packed in the order written and sent as a dword. Reordering the calls
			// changes the bit positions.
			buffer = m_serializer.init().beginXByte()
				.addBoolX(false) // SERIALISATION_MASTER_MASK
				.addBoolX(false) // SERIALISATION_PAGE_TO_MASTER_MASK
				.addBoolX(false) // SERIALISATION_PAGE_FROM_MASTER_MASK
				.addBoolX(true) // SERIALISATION_ROBUST_SPDU_MASK
				.addEnumX(4, 0) // SERIALISATION_BLOCKPARAMETER_SPDU_MASK_TYPE (0 == CANRUN)
				.addBoolX(false) // ?? - reserved...
				.addBoolX(false) // SERIALISATION_PREOPERATE_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_PARAMETER_USERVERIFICATION_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_PARAMETER_CHANGE_ABILITY_MASK
				.addEnumX(2, 0) // SERIALISATION_KNOWS_DEVICE_LOGIN_MASK_TYPE (0 == NONE)
				.addBoolX(false) // SERIALISATION_SPLIT_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_ROBUST_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_ON_CHANGE_MASK
				.addBoolX(false) // SERIALISATION_INDEXES_ARE_AVAILABLE_MASK
				.addBoolX(false) // SERIALISATION_OPERATION_MODES_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_DATA_STORAGE_ABILITY_MASK
				.addBoolX(false) // SERIALISATION_UNKNOWN6_MASK
				.appendXByteAsDWord().getData();
			break;
		}
		
		// TODO add variable ev.returnTime
		
		// TODO implement sensor compatibility parameters?!

		case 9: {
			m_serializer.init();
			// Sixteen zero values, regardless of the device.
			for (int i = 0; i < 16; i++) {
				m_serializer.appendUSInt((short) 0);
			}
			buffer = m_serializer.getData();
			break;
		}

		default:
			final String message = MessageFormat.format("Reading variable {0} is unsupported.", variable);
			LOG.log(Level.WARNING, message);
			throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
		}

		return buffer;
	}

	/**
	 * Writes an IO-Link variable in blocking mode.
	 *
	 * @param index The IO-Link variable index
	 * @param variable The variable name to handle together with the index 
	 * @param buffer The data to write.
	 * @throws IoLinkError An IO-Link error occurred
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void writeVariable(final int index, final String variable, final ByteBuffer buffer) throws IoLinkError,
			IOException, InterruptedException {
		switch (index) {
		// Only index 2 is writable. The buffer bytes are passed to the device unchanged, with no
		// string decoding.
		case 2: {
			final int length = buffer.getSize();
			final byte[] data = new byte[length];
			buffer.copyInto(data, 0, 0, length);
			m_connection.write(O_IOLINK_APPLICATION_SPECIFIC_NAME, 0, data);
			break;
		}

		default:
			final String message = MessageFormat.format("Writing variable {0} is unsupported.", variable);
			LOG.log(Level.WARNING, message);
			throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
		}
	}

	/**
	 * Calls a standard method.
	 *
	 * @param index The method index
	 * @param methodName The method name for the index
	 * @param buffer The input data
	 * @return The byte buffer
	 * @throws IoLinkError An IO-Link error occurred
	 */
	public ByteBuffer callMethod(final int index, final String methodName, final ByteBuffer buffer) throws IoLinkError {
		ByteBuffer result = null;
		
		switch (index) {
			case 0: {
				// SetAccessMode: byte:role, dword:password
				m_deserializer.init(buffer);
				final byte role = m_deserializer.getSInt();
				final long password = m_deserializer.getUDInt();

				final boolean loggedIn = m_login.setAccessMode(role, password);
				result = m_serializer.init().appendBool(loggedIn).getData();
				break;
			}

				// GetAccessMode
			case 1: {
				final byte role = m_login.getAccessMode();
				result = m_serializer.init().appendSInt(role).getData();
				break;
			}

			case 2: {
				final boolean success = m_login.run();
				result = m_serializer.init().appendBool(success).getData();
				break;
			}

				// Low-level access to 0x05 command for changing roles with password
				// THATS NO STANDARD SOPAS METHOD!!!
			case 5:
				// Same input layout as index 0, but the values go to checkPassword instead of
				// setAccessMode.
				m_deserializer.init(buffer);
				final byte accessMode = m_deserializer.getSInt();
				final long passwordHash = m_deserializer.getUDInt();

				final boolean success = m_login.checkPassword(accessMode, passwordHash);
				result = m_serializer.init().appendBool(success).getData();
				break;

			case 4:
				// Index 4 is rejected with the same error as unknown indices, but without the
				// warning log.
				throw new IoLinkError(NapiError.METHODIN_UNKNOWNINDEX);
				// configure LOGIN.
			case 100:
				// The config is applied before it is cached, so a config that makes configure
				// throw is not stored.
				m_deserializer.init(buffer);
				final String xmlConfig = m_deserializer.getString(FLEX_STRING_1024);
				m_login.configure(xmlConfig);
				// cache xmlConfig for this connectionId.
				LOGIN_CONFIG_CACHE.put(m_connection, xmlConfig);

				// An empty result signals success.
				result = m_serializer.init().getData();
				break;

			default:
				final String message = MessageFormat.format("Calling method {0} is unsupported.", methodName);
				LOG.log(Level.WARNING, message);
				throw new IoLinkError(NapiError.METHODIN_UNKNOWNINDEX);
		}

		return result;
    }


	/**
	 * Login configs keyed by channel id string, so different connection objects for one channel
	 * share an entry.
	 */
	private static class LoginConfigCache {
		private final Map<String, String> m_loginConfigCache = new HashMap<String, String>();

		private void put(final IIoLinkConnection connection, final String xmlConfig) {
			final String channelId = connection.getConnectionId().toChannelIdString();
			m_loginConfigCache.put(channelId, xmlConfig);
		}

		private String get(final IIoLinkConnection connection) {
			final String channelId = connection.getConnectionId().toChannelIdString();

			// Returns null when the channel has no entry; the constructor then leaves Login
			// unconfigured.
			String xmlConfig = null;
			if (m_loginConfigCache.containsKey(channelId)) {
				xmlConfig = m_loginConfigCache.get(channelId);
			}

			return xmlConfig;
		}
	}
}
