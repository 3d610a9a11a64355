/*
 * Read-only map of connection settings keyed by string constants. The constructor has the
 * subclass's verifyContent check the given entries, then copies them into a sorted TreeMap. put,
 * putAll and remove throw; changed settings are built with derive0, which returns a modified
 * HashMap copy for creating a new instance. Static collections list the known keys and a subset of
 * physical connection keys.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Information describing a certain communication connection.
 * 
 * @invariant
 * {@inv this instanceOf Map &lt;String, Object&gt;}
 */
public abstract class CommInfo implements Map<String, Object> {
	/**
	 * Lookups match a constant's string value, not its name; PAYLOAD_SIZE, for example, is the
	 * mixed-case "PayloadSize".
	 */
	public static final String PORTNAME = "PORTNAME";

	public static final String BAUDRATE = "BAUDRATE";

	public static final String DATABITS = "DATABITS";

	public static final String STOPBITS = "STOPBITS";

	public static final String PARITY = "PARITY";


	public static final String IP_ADDRESS = "IP_ADDRESS";

	public static final String IP_HOST_ADDRESS = "IP_HOST_ADDRESS";

	public static final String TCP_PORT = "TCP_PORT";

	public static final String UDP_LOCALPORT = "UDP_LOCALPORT";

	public static final String UDP_PEERPORT = "UDP_PEERPORT";

	public static final String UDP_MODE = "UDP_MODE";



	public static final String USB_DEVICEPATH = "USB_DEVICEPATH";

	public static final String USB_INPUT_PIPE_TRANSFER_TIMEOUT = "USB_INPUT_PIPE_TRANSFER_TIMEOUT";

	public static final String USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = "USB_OUTPUT_PIPE_TRANSFER_TIMEOUT";

	public static final String USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = "USB_INPUT_PIPE_SHORT_PACKET_TERMINATE";

	public static final String USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = "USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE";

	public static final String FRAGMENT_SIZE = "FRAGMENT_SIZE";

	public static final String FRAMING_DIALECT = "FRAMING_DIALECT";

	public static final String SERIALIZAION_DIALECT = "SERIALIZATION_DIALECT";

	public static final String ADDRESSING_MODE = "ADDRESSING_MODE";

	public static final String HUBADDRESS = "HUBADDRESS";

	public static final String COMMSERVER_VARIANT = "COMMSERVER_VARIANT";

	public static final String BUS_ADDRESS = "BUS_ADRESS";
	
	public static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";

	public static final String BUSY_TIMEOUT = "BUSY_TIMEOUT";

	public static final String DELAY_ON_SCAN_EXCEPTION = "DELAY_ON_SCAN_EXCEPTION";

	public static final String DUPLEX_MODE = "DUPLEX_MODE";
	
	public static final String MAX_TELEGRAM_SIZE = "MAX_TELEGRAM_SIZE";

	public static final String PAYLOAD_SIZE = "PayloadSize";

	public static final String BYTE_ORDER = "BYTE_ORDER";
	
	public static final String ADDITIONAL_TIMEOUT = "ADDITIONAL_TIMEOUT";
	
	public static final String RECONNECT_DELAY = "RECONNECT_DELAY";
	
	public static final String POLL_INTERVALL = "POLL_INTERVALL";
	
	public static final String CONNECT_DELAY = "CONNECT_DELAY";
	
	public static final String COLA_PROTOCOL = "COLA_PROTOCOL";
	
	public static final String COLA2_TIMEOUT = "COLA2_TIMEOUT";

	public static final String SSL_ENABLED = "SSL_ENABLED";

	public static final String IOLINK_BOX_ID = "CHNLINFO_IOLINK_BOX_ID";
	
    public static final String HIPERFACE_BAUD_RATE = "HIPERFACE_BAUD_RATE";

	/**
	 * Unmodifiable view of the list built in the static block, in insertion order; getAllKeys
	 * returns only the keys added there.
	 */
	protected final static Collection<String> ALL_KEYS;

	static {
		ArrayList<String> allKeys = new ArrayList<String>();
		allKeys.add(PORTNAME);
		allKeys.add(BAUDRATE);
		allKeys.add(DATABITS);
		allKeys.add(STOPBITS);
		allKeys.add(PARITY);

		allKeys.add(IP_ADDRESS);
		allKeys.add(IP_HOST_ADDRESS);
		allKeys.add(TCP_PORT);

		allKeys.add(UDP_LOCALPORT);
		allKeys.add(UDP_PEERPORT);
		allKeys.add(UDP_MODE);

		allKeys.add(USB_DEVICEPATH);
		allKeys.add(USB_INPUT_PIPE_TRANSFER_TIMEOUT);
		allKeys.add(USB_OUTPUT_PIPE_TRANSFER_TIMEOUT);
		allKeys.add(USB_INPUT_PIPE_SHORT_PACKET_TERMINATE);
		allKeys.add(USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE);

		allKeys.add(FRAGMENT_SIZE);

		allKeys.add(FRAMING_DIALECT);
		allKeys.add(SERIALIZAION_DIALECT);

		allKeys.add(ADDRESSING_MODE);
		allKeys.add(HUBADDRESS);
		allKeys.add(COMMSERVER_VARIANT);

		allKeys.add(CONNECT_TIMEOUT);
		allKeys.add(BUSY_TIMEOUT);
		allKeys.add(DELAY_ON_SCAN_EXCEPTION);
		allKeys.add(DUPLEX_MODE);
		allKeys.add(MAX_TELEGRAM_SIZE);
		
		allKeys.add(BYTE_ORDER);
		allKeys.add(ADDITIONAL_TIMEOUT);
		
		allKeys.add(RECONNECT_DELAY);
		
		allKeys.add(COLA_PROTOCOL);
		
		allKeys.add(COLA2_TIMEOUT);

		allKeys.add(SSL_ENABLED);

		ALL_KEYS = Collections.unmodifiableCollection(allKeys);

		
		// Subset used by isPhysicalProperty: the IP, serial line, UDP and fragment-size keys.
		ArrayList<String> physicalPropertyKeys = new ArrayList<>();
		
		physicalPropertyKeys.add(IP_ADDRESS);
		physicalPropertyKeys.add(IP_HOST_ADDRESS);
		physicalPropertyKeys.add(TCP_PORT);
		
		physicalPropertyKeys.add(PORTNAME);
		physicalPropertyKeys.add(BAUDRATE);
		physicalPropertyKeys.add(DATABITS);
		physicalPropertyKeys.add(STOPBITS);
		physicalPropertyKeys.add(PARITY);
		
		physicalPropertyKeys.add(UDP_LOCALPORT);
		physicalPropertyKeys.add(UDP_PEERPORT);
		physicalPropertyKeys.add(UDP_MODE);
		
		physicalPropertyKeys.add(FRAGMENT_SIZE);
		
		PHYSICAL_PROPERTY_KEYS = Collections.unmodifiableCollection(physicalPropertyKeys);
		
	}

	/**
	 * Assigned in the static block above; that forward reference is legal because the block only
	 * writes the field.
	 */
	private static final Collection<String> PHYSICAL_PROPERTY_KEYS;
	
	/**
	 * TreeMap keeps keys sorted, so iteration, toString and hashCode follow key order; its natural
	 * ordering rejects null keys.
	 */
	protected final Map<String, Object> m_delegate = new TreeMap<String, Object>();

	/**
	 * verifyContent runs in the superclass constructor, before any subclass field initializers,
	 * and before the copy, so rejected content never enters the map.
	 */
	CommInfo(Map<String, ? extends Object> mapEntries) {
		verifyContent(mapEntries);
		m_delegate.putAll(mapEntries);
	}

	@Override
	public final int size() {
		return m_delegate.size();
	}

	@Override
	public final void clear() {
		m_delegate.clear();
	}

	@Override
	public final boolean isEmpty() {
		return m_delegate.isEmpty();
	}

	@Override
	public final boolean containsKey(Object key) {
		return m_delegate.containsKey(key);
	}

	@Override
	public final boolean containsValue(Object value) {
		return m_delegate.containsValue(value);
	}

	@Override
	public final Collection<Object> values() {
		return m_delegate.values();
	}

	/**
	 * Setting changes go through derive0 and a new instance rather than through this map.
	 */
	@Override
	public final void putAll(Map<? extends String, ? extends Object> arg) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Set<Entry<String, Object>> entrySet() {
		return m_delegate.entrySet();
	}

	@Override
	public final Set<String> keySet() {
		return m_delegate.keySet();
	}

	@Override
	public final Object get(Object key) {
		return m_delegate.get(key);
	}

	@Override
	public final String remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final String put(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Copies the current entries, adds or replaces one key, and leaves this instance unchanged;
	 * e.g. derive0(BAUDRATE, 9600) on {PORTNAME=COM1} gives {BAUDRATE=9600, PORTNAME=COM1}; a null
	 * value fails the assertion.
	 */
	protected final Map<String, Object> derive0(String key, Object value) {
		Assert.evalAssertion(value != null);

		Map<String, Object> ret = new HashMap<String, Object>(m_delegate);
		ret.put(key, value);
		return ret;
	}

	protected abstract void verifyContent(
			Map<String, ? extends Object> mapEntries);

	@Override
	public final String toString() {
		return m_delegate.toString();
	}

	@Override
	public final boolean equals(Object obj) {
		// Any two CommInfo subclasses can be equal; size is compared first, then each key's value
		// by equals.
		if (!(obj instanceof CommInfo)) {
			return false;
		}

		CommInfo other = (CommInfo) obj;
		if (other.size() != size()) {
			return false;
		}

		for (Entry<String, Object> entry : entrySet()) {
			if (!other.containsKey(entry.getKey())
					|| !other.get(entry.getKey())
							.equals(get(entry.getKey()))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public final int hashCode() {
		// Runs in sorted key order: for two entries whose key-plus-value hashes sum to a and b,
		// the result is (a * 29 + b) * 29, so equal contents give equal hashes.
		int ret = 0;
		for (Entry<?, ?> entry : entrySet()) {
			ret += entry.getKey().hashCode() + entry.getValue().hashCode();
			ret *= 29;
		}
		return ret;
	}

	public static final Collection<String> getAllKeys() {
		return ALL_KEYS;
	}
	
	/**
	 * A null or unknown key yields false.
	 */
	public static final boolean isPhysicalProperty(String key) {
		return PHYSICAL_PROPERTY_KEYS.contains(key);
	}
}
