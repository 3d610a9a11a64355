package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;

/**
 * Result of a performed transaction. Can be either a regular result, i.e., the outcome of transaction execution, or
 * an error result, i.e., something went wrong in one of the steps.
 */
public abstract class TransactionResult {

	/** Indicates that the transaction result is of type regular. */
	public static final int TYPE_REGULAR = 1;
	/** Indicates that the transaction result is of type error. */
	public static final int TYPE_ERROR = 2;
	
	/**
	 * The type is fixed at construction and is always one of the two TYPE constants.
	 */
	private final int m_type;
	private final ItemIdentifier m_itemIdentifier;
	
	/**
	 * Constructor for transaction result. Shall not be called directly. Subclasses of this class call this constructor
	 * during initialization.
	 * @param type
	 *            Type of the result
	 * @param itemIdentifier
	 *            ItemIdentifier of the variable the result corresponds to
	 */
	TransactionResult(int type, ItemIdentifier itemIdentifier) {
		// Any value other than the two constants fails here, so getType never returns anything
		// else.
		if (type != TYPE_ERROR && type != TYPE_REGULAR) {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
		m_type = type;
		// The identifier is not checked and may be null, for example for errors raised outside a
		// running write.
		m_itemIdentifier = itemIdentifier;
	}

	/**
	 * Returns the type of the transaction result. Will be either {@link #TYPE_REGULAR} or
	 * {@link #TYPE_ERROR}.
	 * 
	 * @return Type of transaction result. Either {@link #TYPE_REGULAR} or {@link #TYPE_ERROR}
	 */
	public int getType() {
		return m_type;
	}
	/**
	 * Returns the ItemIdentifier set for the variable this result corresponds to.
	 * @return ItemIdentifier stored within the result
	 */
	public ItemIdentifier getItemIdentifier() {
		return m_itemIdentifier;
	}

}
