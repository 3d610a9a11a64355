package de.galrivio.sopas.communication.sync.napi4;

/**
 * The ItemIdentifier allows to identify an item (a process variable,
 * method, event or quantity) by its index, its name, or both at the same time.
 * The instances of this class are <em>immutable</em>, i.e. they cannot be changed at all. Furthermore they
 * implement the {@link #hashCode()} and {@link #equals(Object)} methods so that they can
 * <i>always</i> be used as keys.
 */
public final class ItemIdentifier {

	/** Used to pass the value "undefined" for an index. */
	public static final int INDEX_UNDEFINED = -1;

	/** (optional) Index of the item. */
	private final int m_index;

	/** (optional) Name of the item. */
	private final String m_name;

	/**
	 * @param index index of item
	 * @param name name of item
	 */
	private ItemIdentifier(int index, String name) {
		m_index = index;
		m_name = name;
	}

	/**
	 * Create item identifier object with index and no name.
	 *
	 * @param index which is used.
	 * @return the new identifier instance
	 */
	public static ItemIdentifier createInstance(int index) {
		// The index must be non-negative, so INDEX_UNDEFINED (-1) can only come from the name-only
		// factory.
		if (index < 0) {
			throw new IllegalArgumentException("Invalid index: " + index);
		}
		return new ItemIdentifier(index, null);
	}

	/**
	 * Creates an item identifier with a name only.
	 *
	 * @param name of method, event or variable
	 * @return the new identifier instance
	 */
	public static ItemIdentifier createInstance(String name) {
		// Null is rejected, but an empty name is accepted.
		if (name == null) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return new ItemIdentifier(INDEX_UNDEFINED, name);
	}

	/**
	 * Create instance using name and index.
	 *
	 * @param index index of item
	 * @param name of item
	 * @return the new identifier instance
	 */
	public static ItemIdentifier createInstance(int index, String name) {
		if (index < 0) {
			throw new IllegalArgumentException("Invalid index: " + index);
		}
		if (name == null) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return new ItemIdentifier(index, name);
	}

	/**
	 * Get index of this item identifier.
	 *
	 * @return index of the item.
	 */
	public int getIndex() {
		return m_index;
	}

	/**
	 * Get name of this item identifier.
	 *
	 * @return name of the item.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns if this identifier is based on a name.
	 *
	 * @return true if a name has been set, otherwise false
	 */
	public boolean hasName() {
		return m_name != null;
	}

	/**
	 * Returns if this identifier (explicitely) holds an index
	 *
	 * @return true if an index has been set, otherwise false
	 */
	public boolean hasIndex() {
		return m_index != INDEX_UNDEFINED;
	}

	/**
	 * Constructs a {@link String} object containing the index and/or name of this identifier in the
	 * following form:
	 * <ul>
	 * <li><code>"[&lt;index>/&lt;name>]"</code>, if index and name are available, or
	 * <li><code>"[&lt;index>]"</code>, if only the index is available,
	 * or
	 * <li><code>"[&lt;name>]"</code>, if only the name is available.
	 * </ul>
	 *
	 * @return string representation
	 */
	@Override
	public String toString() {
		// Index 5 with name "foo" gives "[5/foo]", index only gives "[5]", name only gives
		// "[foo]". The factories never yield an identifier with neither.
		StringBuilder str = new StringBuilder("[");
		if (hasIndex()) {
			str.append(getIndex());
		}
		if (hasName() && hasIndex()) {
			str.append("/");
		}
		if (hasName()) {
			str.append(getName());
		}
		str.append("]");
		return str.toString();
	}

	/**
	 * Returns a hashcode for this identifier.
	 *
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		// Name-only identifiers start from -1. Index 3 with a name gives 3 * 19 + the name hash,
		// and int overflow simply wraps.
		int hash = getIndex();
		if (hasName()) {
			hash = hash * 19 + getName().hashCode();
		}
		return hash;
	}

	/**
	 * Checks if this identifier is equal with another object. This is done by comparing index and
	 * name.
	 *
	 * @param obj identifier to be compared
	 * @return true if identifiers are the same
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof ItemIdentifier)) {
			return false;
		}
		ItemIdentifier other = (ItemIdentifier) obj;
		// The hash check is a quick reject, because equal index and name always produce equal
		// hashes.
		return other != null && // Assert non-null object
				other.hashCode() == this.hashCode() && // Compare hash codes, must be equals since equal objects should *always* have equal hashcodes!
				other.getIndex() == this.getIndex() && // Check index
				(!other.hasName() && !this.hasName() || other.hasName() && this.hasName() && other.getName().equals(this.getName())); // Check name
	}

	/**
	 * Check, if identifier matches the identifier given as parameter. The given identifier can be
	 * more or less specified with a smaller or greater amout of name and/or index information.
	 *
	 * @param other Other identifier, which is compared to this one.
	 * @return True if given object matches this object.
	 */
	public boolean matches(ItemIdentifier other) {
		// A field missing on either side acts as a wildcard. [5] matches [5/foo], and [foo]
		// matches [5/foo]. [5/foo] does not match [5/bar].
		if (other == null) {
			return false;
		}
		if (this.equals(other)) {
			return true;
		}

		// Differing values in a field both sides have mean no match.
		if (this.hasIndex() && other.hasIndex() && this.getIndex() != other.getIndex()) {
			return false;
		}
		if (this.hasName() && other.hasName() && !this.getName().equals(other.getName())) {
			return false;
		}
		// no match only if both the name and the index are specified differently
		if ((this.hasName() && !other.hasName() || !this.hasName() && other.hasName())
				&& (this.hasIndex() && !other.hasIndex() || !this.hasIndex() && other.hasIndex())) {
			return false;
		}
		return true;
	}
}
