/*
 * Presents a wrapped number node in another unit. Reads divide the delegate's number by the
 * factor. Writes multiply by it, convert the product to the configured number class and store it
 * in the delegate, whose own checks then apply. The reported attributes are the delegate's min,
 * max and default divided the same way. scale computes in BigDecimal, float or double depending on
 * the input and rounds back to Long or BigInteger for whole-number inputs, while a listener
 * re-raises each delegate change on this node's support.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A node with a Number value and transformation factor.
 * The value of the delegate is this node's value multiplied by the factor;
 * reading divides the delegate's value by the factor.
 *
 */
@SuppressWarnings("boxing")
final class PhysicalUnitNode extends NumberNode {
    private static final RoundingMode DEFAULT_ROUNDINGMODE = RoundingMode.HALF_UP;
	
	private NumberNode m_delegate;
	private final double m_factor;
    private final Class<? extends Number> m_numberClass;
    private NodeListener m_nodeListener;
	
	PhysicalUnitNode(NumberNode delegate, double factor, Class<? extends Number> numberClass ) {		
		super(scaleNumberAttributes(delegate, factor, numberClass, DEFAULT_ROUNDINGMODE));
		
		m_delegate = delegate;
		// A factor of 0 is treated as 1, so values pass through unchanged.
		m_factor = (factor == 0.0d) ? 1 : factor;
		m_numberClass = numberClass;
		m_nodeListener = new NodeListener(this);
		// Changes to the delegate are forwarded to this node's listeners through NodeListener.
		m_delegate.getListenerSupport().addListener(m_nodeListener);
	}

	PhysicalUnitNode(IInternalNode parent, /* not null */String name,
		NumberNode delegate, double factor, Class<? extends Number> numberClass ) {		
		
		super(parent, name, scaleNumberAttributes(delegate, factor, numberClass, DEFAULT_ROUNDINGMODE));
		
		m_delegate = delegate;
		m_factor = (factor == 0.0d) ? 1 : factor;
		m_numberClass = numberClass;
		m_nodeListener = new NodeListener(this);
		m_delegate.getListenerSupport().addListener(m_nodeListener);
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		// An Integer 250 in the delegate with factor 10 reads back as Long 25, because scale
		// rounds whole-number inputs into a Long.
		try {
			// Return the inversed conversion of number
			return scale( m_delegate.getNumber(), 1.0d/m_factor, DEFAULT_ROUNDINGMODE, m_delegate.getNumberAttributes().getPhysicalUnit() );
		} catch( DAInvalidValueException ex ) {
			throw new IllegalArgumentException(ex);
		}
	}

	@Override
	public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException  {
		// Writing 2.5 with factor 10 gives Double 25.0, which DAUtils.convertNumber turns into
		// m_numberClass before the delegate's type and range checks run.
		m_delegate.setNumber(DAUtils.convertNumber( 
				scale( number, m_factor, DEFAULT_ROUNDINGMODE, m_delegate.getNumberAttributes().getPhysicalUnit() ),
				m_numberClass ));
	}
	
	@Override
	public void setValue(Object val) throws DAInvalidTypeException, DAInvalidValueException {
		try {
			// A non-Number value is reported as DAInvalidTypeException rather than
			// ClassCastException.
			setNumber( (Number) val );
		} catch( ClassCastException ex ) {
			throw new DAInvalidTypeException(ex);
		}
	}

	@Override
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}
	
	@Override
	public Object clone() {
		PhysicalUnitNode clone = (PhysicalUnitNode)super.clone();
		clone.m_nodeListener = new NodeListener(clone);
		clone.m_delegate = (NumberNode)this.m_delegate.clone();
		// A cloned root delegate starts with the original's listeners, so the original node's
		// forwarder is removed and one bound to the clone is added.
		clone.m_delegate.getListenerSupport().removeListener(this.m_nodeListener);
		clone.m_delegate.getListenerSupport().addListener(clone.m_nodeListener);
		return clone;
	}
	
	NumberNode getDelegate() {
		return m_delegate;
	}
	
	private static IDANumberAttributes scaleNumberAttributes( 
		NumberNode numberNode, double factor, Class<? extends Number> numberClass,
		RoundingMode roundingMode ) {
		
		try {
			final IDANumberAttributes delegateAttrs = numberNode.getNumberAttributes();
			// Factor 0 or 1 means no scaling, so the delegate's attribute object is reused.
			if(factor == 0.0d || factor == 1.0d) {
				return delegateAttrs;
			} else {
				final double invFactor = 1.0d / factor;
				
				Number attrMin;
				try {
					// Bounds are divided by the factor: a delegate range of 0..1000 with factor 10
					// becomes 0..100.
					attrMin = scale(delegateAttrs.getMinValue(), invFactor, roundingMode, 
							delegateAttrs.getPhysicalUnit());
				} catch (DAInvalidValueException e) {
					// On failure the bound falls back to the full range of its own class;
					// getMinFor and getMaxFor throw IllegalStateException for classes other than
					// the six wrappers.
					attrMin = getMinFor(delegateAttrs.getMinValue().getClass());
				}
				
				Number attrMax;
				try {
					attrMax = scale(delegateAttrs.getMaxValue(), invFactor, roundingMode, 
							delegateAttrs.getPhysicalUnit());
				} catch (DAInvalidValueException e) {
					attrMax = getMaxFor(delegateAttrs.getMaxValue().getClass());
				}
						
				return new DANumberAttributes( 
						attrMin, 
						attrMax, 
						scale(delegateAttrs.getDefaultValue(), invFactor, roundingMode, 
							delegateAttrs.getPhysicalUnit()), 
						delegateAttrs.getPhysicalUnit(), DAFixedPointBase.DECIMAL, 0 
				);
			}
		} catch( DAException ex ) {
			throw new IllegalStateException(ex); 
		}
	}

	/** 
	 * Scale number and transform <b>number.getClass()</b> into one of
	 * <b>Byte</b>, <b>Short</b>, <b>Integer</b>, <b>Long</b>, <b>Float</b>, <b>Double</b>, <b>BigInteger</b>, <b>BigDecimal</b>.
	 * Whole numbers are rounded back to a whole number container.
	 * @param number The number to scale.
	 * @param roundingMode The method how the value should be rounded.
	 * @return the scaled number
	 */
	private static Number scale( Number number, double factor, RoundingMode roundingMode, String physicalUnit ) throws DAInvalidValueException {
		// Remembers the input class so whole-number inputs can be rounded back after the
		// floating-point step.
		Class<? extends Number> targetClass = number.getClass();
		Number retVal = number;
		
		if( factor != 1 ) {
			// Modify the size depending on the class
			if( number instanceof Long && isBigLong( number.longValue() ) ) {
				
				// Longs whose magnitude exceeds 2^43, and every BigInteger, are multiplied in
				// BigDecimal instead of double.
				retVal = BigDecimal.valueOf( number.longValue() );
				
			} else if( number instanceof BigInteger ) {
				
				retVal = new BigDecimal( (BigInteger) number );
				
			}
			
			// Do the computation with calculation class depending on number class
			
			if( retVal instanceof BigDecimal ) {
				
				retVal = ((BigDecimal)retVal).multiply( BigDecimal.valueOf( factor ) );
				
			} else if( retVal instanceof Float ) {

				// Parsing the Float's decimal text avoids widening noise: 0.1f becomes 0.1, not
				// 0.10000000149011612.
				double tempResVal = Double.parseDouble( retVal.toString() ) * factor;
				// A product beyond the float range is kept as a Double instead of becoming
				// infinity.
				if( !(tempResVal >= -Float.MAX_VALUE && tempResVal <= Float.MAX_VALUE) ) {
					
					// Use double in case of float overflow
					retVal = tempResVal;
					
				} else {

					retVal = (float) tempResVal;
					
				}
				
			} else {

				double tempResVal = number.doubleValue() * factor;
				
				// Clamp an overflow to the largest finite value of the same sign
				if( tempResVal == Double.NEGATIVE_INFINITY && !Double.isInfinite( number.doubleValue() ) ) {
					tempResVal = -Double.MAX_VALUE;
				} else if( tempResVal == Double.POSITIVE_INFINITY && !Double.isInfinite( number.doubleValue() ) ) {
					tempResVal = Double.MAX_VALUE;
				}
				
				retVal = tempResVal;
				
			}
	
			if( targetClass == BigInteger.class
				|| targetClass == Integer.class
				|| targetClass == Long.class
				|| targetClass == Short.class
				|| targetClass == Byte.class ) {
				
				// Integer 7 times 0.5 gives Double 3.5, which HALF_UP rounds to Long 4.
				retVal = findNextMatchingWholeNumberContainer( retVal, roundingMode );
			}
		}
		
		return retVal;
	}
	
	private static Number findNextMatchingWholeNumberContainer( Number number, RoundingMode roundingMode ) {
		Number retVal = number;
		
		if( number instanceof Double) {
			final Double dou = (Double) number;
			// Values in long range are rounded with roundingMode, so -2.5 gives -3 for HALF_UP.
			// The result is a Long whatever the input width.
			if( Math.floor(dou) < Long.MAX_VALUE && Math.floor(dou) > Long.MIN_VALUE ) {
				retVal = BigDecimal.valueOf( dou ).setScale( 0, roundingMode ).longValue();
			} else {
				retVal = BigDecimal.valueOf( dou ).setScale( 0, roundingMode ).toBigInteger();
			}
		} else if( number instanceof BigDecimal ) {
			// BigDecimal products, from big Longs and BigIntegers, come back as BigInteger.
			retVal = ((BigDecimal)number).setScale( 0, roundingMode ).toBigInteger(); 
		}
		
		return retVal;
	}
	
	private static Number getMinFor(Class<? extends Number> numberClass) {
		if( numberClass.equals(Byte.class) ) {
			return Byte.MIN_VALUE;
		} else if( numberClass.equals(Short.class) ) {
			return Short.MIN_VALUE;
		} else if( numberClass.equals(Integer.class) ) {
			return Integer.MIN_VALUE;
		} else if( numberClass.equals(Long.class) ) { 
			return Long.MIN_VALUE;
		} else if( numberClass.equals(Float.class) ) {
			return -Float.MAX_VALUE;
		} else if( numberClass.equals(Double.class) ) {
			return -Double.MAX_VALUE;
		}
		
		throw new IllegalStateException();
	}

	private static Number getMaxFor(Class<? extends Number> numberClass) {
		if( numberClass.equals(Byte.class) ) {
			return Byte.MAX_VALUE;
		} else if( numberClass.equals(Short.class) ) {
			return Short.MAX_VALUE;
		} else if( numberClass.equals(Integer.class) ) {
			return Integer.MAX_VALUE;
		} else if( numberClass.equals(Long.class) ) { 
			return Long.MAX_VALUE;
		} else if( numberClass.equals(Float.class) ) {
			return Float.MAX_VALUE;
		} else if( numberClass.equals(Double.class) ) {
			return Double.MAX_VALUE;
		}
		
		throw new IllegalStateException();
	}
	
	private static boolean isBigLong(long longSigned)
    {
        // Convert positive value to negative one
		if( longSigned > 0L ) {
			longSigned = -longSigned;
		}
		
		// After negation the value is not positive, and shifting right by 43 yields -1 only for
		// -2^43 through -1. So 8796093022208 (2^43) is not big, while 8796093022209 and
		// Long.MIN_VALUE are.
		return longSigned != 0L && (longSigned >> (64-21)) != -1L;
    }
	
	private static final class NodeListener implements INodeListener, Cloneable {
        private PhysicalUnitNode m_node;

		NodeListener( PhysicalUnitNode node ) {
			m_node = node;
		}

		@Override
		public void valueChanged( IInternalNode node ) {
			// Reports the PhysicalUnitNode itself as the source, whichever node changed.
			m_node.getListenerSupport().valueChanged(m_node);
		}		
	}
}
