/*
 * Holds one 16-bit integer value bounded by a minimum and maximum taken from number attributes,
 * starting at the attribute default. Writes through setValue or setNumber check the type, narrow
 * the number to short and pass it to setShort, which range-checks, stores and notifies listeners.
 * The primitive field is the value itself, while a boxed Short is built lazily for getNumber and
 * dropped whenever the primitive changes.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

final class ShortNode extends NumberNode {

	private short             m_primitiveValue;
	private final short       m_minVal;
	private final short       m_maxVal;
	/**
	 * Cached boxed form of m_primitiveValue; null means it must be rebuilt on the next getNumber.
	 */
	private Short             m_objectValue;


	ShortNode(final IDANumberAttributes p_attributes, final IInternalNode p_parent, final String p_name) {
		super(p_parent, p_name, p_attributes);
		this.m_minVal = p_attributes.getMinValue().shortValue();
		this.m_maxVal = p_attributes.getMaxValue().shortValue();
		// The default is narrowed the same way as the bounds.
		this.m_primitiveValue = p_attributes.getDefaultValue().shortValue();
		this.m_objectValue = null;
	}

	ShortNode(final IDANumberAttributes p_attributes) {
		super(p_attributes);
		this.m_primitiveValue = p_attributes.getDefaultValue().shortValue();
		this.m_minVal = p_attributes.getMinValue().shortValue();
		this.m_maxVal = p_attributes.getMaxValue().shortValue();
		this.m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		// Boxing happens once per change; later reads reuse the same Short object.
		if (this.m_objectValue == null) {
			this.m_objectValue = Short.valueOf(this.m_primitiveValue);
		}

		return this.m_objectValue;
	}
	@Override
	public void setNumber(final Number p_value) throws DAInvalidTypeException, DAInvalidValueException {
		this.setValue(p_value);
	}

	@Override
	public Object getValue() throws DAInvalidTypeException {
		return this.getNumber();
	}
	@Override
	public void setValue(final Object p_value) throws DAInvalidTypeException, DAInvalidValueException {
		this.checkType(Short.class, p_value);
		final Number number = (Number)p_value;
		// A value that passed checkType is narrowed to short before the range check, so the check
		// always sees the short that will be stored.
		final short numberValue = number.shortValue();
		this.setShort(numberValue);
		// setShort has just cleared the cache, so it is refilled here with the same value to spare
		// the next getNumber from boxing again.
		this.m_objectValue = Short.valueOf(numberValue);
	}

	short getShort() {
		return this.m_primitiveValue;
	}
	void setShort(final short p_value) throws DAInvalidTypeException, DAInvalidValueException {
		// The check runs before assignment, so a rejected value leaves the old value in place and
		// fires no change event.
		this.checkRange(p_value);
		this.m_primitiveValue = p_value;
		this.m_objectValue = null;
		this.getListenerSupport().valueChanged(this);
	}

	private void checkRange(final short p_val) throws DAInvalidTypeException, DAInvalidValueException {
		// Both bounds are inclusive: with min -10 and max 10, 10 is stored, 11 fails with "Value
		// too high" and -11 with "Value too low".
		if (p_val < this.m_minVal) {
			throw new DAInvalidValueException("Value too low");
		}
		if (p_val > this.m_maxVal) {
			throw new DAInvalidValueException("Value too high");
		}
	}

}
