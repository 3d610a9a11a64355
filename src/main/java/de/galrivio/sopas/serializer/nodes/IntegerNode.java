package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Implementation of the {@code IDANode} interface for 32 bit integer values.
 * Each instance has a primitive {@code int} and an {@code Integer}
 * object as their members representing the actual value.
 */
final class IntegerNode extends NumberNode {
	/** The current actual value as primitive integer. */
	private int m_primitiveValue;

	/** The minimum allowed value. */
	private final int m_minVal;

	/** The maximum allowed value. */
	private final int m_maxVal;

	/** The current actual value as object. */
	private Integer m_objectValue;

	/**
	 * Creates an instance of this class as internal use-only method. This
	 * constructor also gets no reference to a parent, so this node is a root
	 * node.
	 * 
	 * @param ta
	 *            An implementation of IDANumberAttribute, describing this node
	 *            in detail.
	 */
	IntegerNode(final IDANumberAttributes ta) {
		super(ta);
		// The default is stored without the range check that setInt applies.
		this.m_primitiveValue = ta.getDefaultValue().intValue();
		// intValue narrows: a bound given as 2.9 becomes 2, and a long outside the int range
		// wraps.
		m_minVal = ta.getMinValue().intValue();
		m_maxVal = ta.getMaxValue().intValue();
		m_objectValue = null;
	}

	/**
	 * Creates an instance of this class as internal use-only method.
	 * 
	 * @param ta
	 *            An implementation of IDANumberAttribute, describing this node
	 *            in detail.
	 * @param parent
	 *            The parent of this node, implementing the IDANode interface.
	 * @param name
	 *            The name of this node. Might be {@code null}.
	 */
	IntegerNode(final IDANumberAttributes ta, final IInternalNode parent, final String name) {
		super(parent, name, ta);
		m_minVal = ta.getMinValue().intValue();
		m_maxVal = ta.getMaxValue().intValue();
		this.m_primitiveValue = ta.getDefaultValue().intValue();
		m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		// The boxed Integer is cached until setInt clears it.
		if (m_objectValue == null) {
			m_objectValue = Integer.valueOf(m_primitiveValue);
		}
		return m_objectValue;
	}

	@Override
	public void setNumber(final Number number) throws DAInvalidTypeException, DAInvalidValueException {
		setValue(number);
	}

	/**
	 * Gets the value of the node.
	 * 
	 * @return The value of this node.
	 * @throws DAInvalidTypeException
	 *             if the value format can not be represented with what the
	 *             method returns directly.
	 */
	@Override
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}

	/**
	 * Sets the value of the node to the given Integer value.
	 * 
	 * @param value
	 *            The new value of this node.
	 * @throws DAInvalidTypeException
	 *             if the given Object instance is not of the required class.
	 * @throws DAInvalidValueException
	 *             if the value does not suit the bounds/choices/etc. of this
	 *             node's definition.
	 */
	@Override
	public void setValue(final Object value) throws DAInvalidTypeException, DAInvalidValueException {
		// The type check runs before the Number cast and intValue conversion below.
		checkType(Integer.class, value);
		Integer i = ((Number) value).intValue();
		// setInt clears m_objectValue, so the boxed value can only be cached after it returns.
		setInt(i);
		m_objectValue = i;
	}

	/**
	 * Gets the value of the node.
	 * 
	 * @return The value of this node.
	 */
	int getInt() {
		return m_primitiveValue;
	}

	/**
	 * Sets the value of the node to the given int value.
	 * 
	 * @param i
	 *            The new value of this node.
	 */
	void setInt(final int i) throws DAInvalidTypeException, DAInvalidValueException {
		// Validation comes first, so a rejected value changes nothing and fires no notification.
		checkRange(i);
		this.m_primitiveValue = i;
		m_objectValue = null;
		// Listeners see the new value and are notified even when it did not change.
		getListenerSupport().valueChanged(this);
	}

	/**
	 * Checks whether the given value is within the defined value range.
	 * 
	 * @param value
	 *            the value to be checked.
	 * 
	 * @throws DAInvalidValueException
	 *             in case the given value is either too high or too low
	 *             according to the node attributes.
	 * 
	 * @throws DAInvalidTypeException
	 *             in case that determining the value range fails.
	 */
	private void checkRange(final int value) throws DAInvalidTypeException, DAInvalidValueException {
		// Both bounds are inclusive: with min -5 and max 5, -5 and 5 pass while 6 is rejected.
		if (value < this.m_minVal) {
			throw new DAInvalidValueException("Value too low");
		} else if (value > this.m_maxVal) {
			throw new DAInvalidValueException("Value too high");
		}
	}
}
