package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Implementation of the {@code IDANode} interface for 32-bit floating point
 * values. Each instance has a {@code float} member representing the actual
 * value.
 */
final class FloatNode extends NumberNode {
	/** The current actual value as primitive float. */
	private float m_primitiveValue;

	/** The minimum allowed value. */
	private final float m_minVal;

	/** The maximum allowed value. */
	private final float m_maxVal;

	/** The current actual value as object. */
	private Float m_objectValue;

	/**
	 * Creates an instance of this class as internal use-only method. This
	 * constructor also gets no reference to a parent, so this node is a root
	 * node.
	 * 
	 * @param ta
	 *            An implementation of IDANumberAttribute, describing this node
	 *            in detail.
	 */
	FloatNode(final IDANumberAttributes ta) {
		// The default is stored as given; it does not go through checkRange, so only later changes
		// via setFloat are bounds-checked.
		super(ta);
		this.m_primitiveValue = ta.getDefaultValue().floatValue();
		// floatValue narrows wider bounds: a double bound is rounded to the nearest float before
		// any comparison.
		m_minVal = ta.getMinValue().floatValue();
		m_maxVal = ta.getMaxValue().floatValue();
		// The boxed form is built lazily by getNumber.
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
	FloatNode(final IDANumberAttributes ta, final IInternalNode parent, final String name) {
		super(parent, name, ta);
		m_minVal = ta.getMinValue().floatValue();
		m_maxVal = ta.getMaxValue().floatValue();
		m_primitiveValue = ta.getDefaultValue().floatValue();
		m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		// The boxed Float is cached until setFloat clears it, so repeated reads without a change
		// return the same instance.
		if (m_objectValue == null) {
			m_objectValue = Float.valueOf(m_primitiveValue);
		}
		return m_objectValue;
	}

	@Override
	public void setNumber(final Number number) throws DAInvalidTypeException, DAInvalidValueException {
		setValue(number);
	}

	/**
	 * Gets the value of the node as a generic Object. For example, the
	 * getValue() method of an IDAFloatNode instance returns a Float instance.
	 * 
	 * @return The value of this node as a Float instance.
	 */
	@Override
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}

	/**
	 * Sets the value of the node to a generic Object. For example, the
	 * setValue(Object value) method of an IDAFloatNode instance needs a Float
	 * object.
	 * 
	 * @param value
	 *            The new value of this node, given as a Float instance.
	 * @throws DAInvalidTypeException
	 *             if the given instance is not of the required class.
	 * @throws DAInvalidValueException
	 *             if the value does not suit the bounds/choices/etc. of this
	 *             node's definition.
	 */
	@Override
	public void setValue(final Object value) throws DAInvalidTypeException, DAInvalidValueException {
		// The type check must come before the cast, which would otherwise throw ClassCastException
		// for a non-Float value such as a Double.
		checkType(Float.class, value);
		Float newValue = (Float) value;
		checkFloatNaN(newValue);
		// setFloat clears m_objectValue, so the caller's instance is cached only after it returns;
		// swapping these two lines would lose the cached instance.
		setFloat(newValue);
		m_objectValue = newValue;
	}

	/**
	 * Checks whether the given Float value is not a number. NaN values are
	 * currently not rejected.
	 * 
	 * @param value
	 *            the value to be checked.
	 */
	private void checkFloatNaN(Float value) throws DAInvalidValueException {
		if (value.equals(Float.NaN)) {
			// NaN values are currently accepted
		}
	}

	/**
	 * Gets the value of the node.
	 * 
	 * @return The value of this node.
	 */
	float getFloat() {
		return m_primitiveValue;
	}

	/**
	 * Sets the value of the node to the given float value.
	 * 
	 * @param value
	 *            The new value of this node.
	 */
	void setFloat(float value) throws DAInvalidTypeException, DAInvalidValueException {
		// The range check runs before anything is stored, so a rejected value leaves the old value
		// in place and notifies no listener. NaN compares false against both bounds and so passes.
		checkRange(value);
		checkFloatNaN(value);
		this.m_primitiveValue = value;
		m_objectValue = null;
		// Listeners are notified after the new value is stored, and also when the value is
		// unchanged.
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
	private void checkRange(final float value) throws DAInvalidTypeException, DAInvalidValueException {
		// Both bounds are inclusive: with min 0 and max 10, 10 is accepted and 10.5 is rejected.
		if (value < this.m_minVal) {
			throw new DAInvalidValueException("Value too low");
		} else if (value > this.m_maxVal) {
			throw new DAInvalidValueException("Value too high");
		}
	}
}
