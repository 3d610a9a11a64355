/*
 * Holds a range-checked long for a number node and boxes it lazily. The primitive field is the
 * real state; the Long object is made only when getNumber needs it and is dropped whenever setLong
 * stores a new value. Writes through setValue or setNumber are type-checked, pass through setLong
 * and notify the tree's listeners.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * A node with a Long value.
 * 
 */
@SuppressWarnings("boxing")
final class LongNode extends NumberNode {
	private long m_primitiveValue;
	private final long m_minVal;
	private final long m_maxVal;
	private Long m_objectValue;
	
	LongNode(IDANumberAttributes attr) {
		super(attr);
		
		m_primitiveValue = attr.getDefaultValue().longValue();
		m_minVal = attr.getMinValue().longValue();
		m_maxVal = attr.getMaxValue().longValue();
		
		m_objectValue = null;
	}

	LongNode(IDANumberAttributes attr, IInternalNode parent, /*not nullable */String name) {		
		super(parent, name, attr);
		
		m_minVal = attr.getMinValue().longValue();
		m_maxVal = attr.getMaxValue().longValue();
		
		m_primitiveValue = attr.getDefaultValue().longValue();
		m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		// The boxed value is cached until the next setLong clears it.
		if( m_objectValue == null ) {
			m_objectValue = m_primitiveValue;
		} 
			
		return m_objectValue;
	}

	@Override
	public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException {
		setValue(number);
	}
	
	@Override
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}
	
	@Override
	public void setValue(Object val) throws DAInvalidTypeException, DAInvalidValueException {
		checkType(Long.class, val);
		
		// checkType accepts any non-BigInteger Number for a Long target, so a Double 3.9 passes
		// and is truncated to 3 here before the range check.
		long num = ((Number)val).longValue();
		setLong(num);
		m_objectValue = Long.valueOf(num);
	}
	
	long getLong() {
		return m_primitiveValue;
	}
	
	void setLong(long val) throws DAInvalidTypeException, DAInvalidValueException {
		checkRange(val);
		m_primitiveValue = val;
		m_objectValue = null;
		// Listeners run before setValue re-caches the box, so a getNumber call inside a listener
		// boxes m_primitiveValue afresh.
		getListenerSupport().valueChanged(this);
	}
	
	private void checkRange(long val) throws DAInvalidTypeException, DAInvalidValueException {
		if( val < m_minVal ) {
			throw new DAInvalidValueException("Value too low");
		} 
		
		if( val > m_maxVal ) {
			throw new DAInvalidValueException("Value too high");
		} 
	}
}
