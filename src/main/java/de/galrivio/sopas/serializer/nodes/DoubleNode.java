/*
 * Holds one double-valued number node with a range and starting value from its number attributes,
 * plus a boxed copy of the value built only when first read. Both setValue and setNumber lead to
 * setDouble, which checks the range, stores the value and notifies listeners. The range check
 * accepts a value lying one representable step outside a bound and stores the bound itself in its
 * place.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

final class DoubleNode extends NumberNode {

  private double m_primitiveValue;

  private final double m_minVal;
  private final double m_maxVal;
  private Double m_objectValue;

  DoubleNode(final IDANumberAttributes attributes) {
    super(attributes);
    m_primitiveValue = attributes.getDefaultValue().doubleValue();
    m_minVal = attributes.getMinValue().doubleValue();
    m_maxVal = attributes.getMaxValue().doubleValue();
    m_objectValue = null;
  }

  DoubleNode(final IDANumberAttributes attributes, final IInternalNode parent, final String name) {
    super(parent, name, attributes);
    m_minVal = attributes.getMinValue().doubleValue();
    m_maxVal = attributes.getMaxValue().doubleValue();
    m_primitiveValue = attributes.getDefaultValue().doubleValue();
    m_objectValue = null;
  }

  @Override
  public Number getNumber() throws DAInvalidTypeException {
    if (m_objectValue == null) {
      m_objectValue = m_primitiveValue;
    }
    return m_objectValue;
  }

  @Override
  public void setNumber(final Number value) throws DAInvalidTypeException, DAInvalidValueException {
    setValue(value);
  }

  @Override
  public Object getValue() throws DAInvalidTypeException {
    return getNumber();
  }

  @Override
  public void setValue(final Object value) throws DAInvalidTypeException, DAInvalidValueException {
    checkType(Double.class, value);

    // The value is cast straight to Double, and checkRange may snap it to a bound, so the cache
    // below is rebuilt from m_primitiveValue rather than from d.
    final Double d = (Double) value;
    this.setDouble(d);
    m_objectValue = m_primitiveValue;
  }

  double getDouble() {
    return m_primitiveValue;
  }

  void setDouble(final double d) throws DAInvalidTypeException, DAInvalidValueException {
    // Storing the result of checkRange rather than d keeps a snapped value; a value that throws
    // leaves the old value in place and calls no listener.
    m_primitiveValue = checkRange(d);
    m_objectValue = null;
    this.getListenerSupport().valueChanged(this);
  }

  /**
   * Steps d by ulps representable values through its raw bits. For positive d a larger bit pattern
   * is a larger number; for negative d the bits hold the magnitude, so subtracting moves toward
   * zero. Either way a positive ulps moves up and a negative one moves down.
   */
  private double addULPs(final double d, long ulps) {
    final long bits = Double.doubleToRawLongBits(d);
    return Double.longBitsToDouble((d < 0) ? bits - ulps : bits + ulps);
  }

  // values one ULP outside the range are clamped to the bound
  private double checkRange(final double val) throws DAInvalidTypeException, DAInvalidValueException {
    // Example: with min 0.0, the value -4.9E-324 has bits 0x8000000000000001; one step up gives
    // -0.0, which == 0.0, so 0.0 is returned.
    if (val < m_minVal) {
      final double x = addULPs(val, 1);
      if (x == m_minVal) {
        return m_minVal;
      } else {
        throw new DAInvalidValueException("Value too low");
      }
    } else if (val > m_maxVal) {
      // With max 1.0, the next double above it, 1.0000000000000002, steps down to 1.0 and is
      // stored as 1.0; anything further out throws.
      final double x = addULPs(val, -1);
      if (x == m_maxVal) {
        return m_maxVal;
      } else {
        throw new DAInvalidValueException("Value too high");
      }
    } else {
      return val;
    }
  }
}
