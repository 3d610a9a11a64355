/*
 * Holds one byte-valued number node whose range and starting value come from its number
 * attributes, plus a boxed copy of the value that is built only when first read. Writes arrive
 * through setValue or setNumber, and both end in setByte. setByte checks the range, stores the
 * value, clears the boxed copy and notifies listeners, in that order.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

final class ByteNode extends NumberNode {

  private byte m_primitiveValue;

  /**
   * Inclusive bounds, narrowed from the attributes' numbers with byteValue.
   */
  private final byte m_minVal;
  private final byte m_maxVal;
  /**
   * Boxed copy handed out by getNumber; null means the next read rebuilds it from the primitive
   * value.
   */
  private Byte m_objectValue;

  ByteNode(final IDANumberAttributes attributes) {
    super(attributes);
    m_primitiveValue = attributes.getDefaultValue().byteValue();
    m_minVal = attributes.getMinValue().byteValue();
    m_maxVal = attributes.getMaxValue().byteValue();
    m_objectValue = null;
  }

  ByteNode(final IDANumberAttributes attributes, final IInternalNode parent, final String name) {
    super(parent, name, attributes);
    m_minVal = attributes.getMinValue().byteValue();
    m_maxVal = attributes.getMaxValue().byteValue();
    m_primitiveValue = attributes.getDefaultValue().byteValue();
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
    // After the type check the value is read through Number.byteValue, so setByte works on the
    // narrowed byte.
    checkType(Byte.class, value);

    final Number n = (Number) value;
    final Byte b = n.byteValue();
    this.setByte(b);
    // setByte cleared the cache, so the boxed value is stored again here; if setByte throws, both
    // fields keep their old values.
    m_objectValue = b;
  }

  byte getByte() {
    return m_primitiveValue;
  }

  void setByte(final byte b) throws DAInvalidTypeException, DAInvalidValueException {
    // The range check comes first, so a rejected value leaves the node unchanged and no listener
    // is called.
    this.checkRange(b);
    m_primitiveValue = b;
    m_objectValue = null;
    this.getListenerSupport().valueChanged(this);
  }

  private void checkRange(final byte val) throws DAInvalidTypeException, DAInvalidValueException {
    // Both bounds are inclusive: with min 0 and max 10, the value 10 passes and 11 throws "Value
    // too high".
    if (val < m_minVal) {
      throw new DAInvalidValueException("Value too low");
    } else if (val > m_maxVal) {
      throw new DAInvalidValueException("Value too high");
    }
  }
}
