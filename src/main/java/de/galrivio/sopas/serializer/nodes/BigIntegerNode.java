/*
 * Keeps one BigInteger value within the minimum and maximum from its number attributes, starting
 * at the attributes' default. setValue checks the type and then hands off to setBigInt, which
 * checks the range, stores the value and notifies listeners. A value out of range throws before
 * anything is stored, so the previous value stays.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

import java.math.BigInteger;

/**
 * IDANode implementation that covers the BigInteger number type.
 *
 */
final class BigIntegerNode extends NumberNode {
  private final BigInteger m_minVal;
  private final BigInteger m_maxVal;
  private BigInteger m_objectValue;

  /**
   * root level node
   * @param attributes
   */
  BigIntegerNode(final IDANumberAttributes attributes) {
    super(attributes);
    // The attribute values are cast to BigInteger, so attributes built with another Number type
    // fail here with ClassCastException.
    m_minVal = (BigInteger) attributes.getMinValue();
    m_maxVal = (BigInteger) attributes.getMaxValue();
    m_objectValue = (BigInteger) attributes.getDefaultValue();
  }

  /**
   *
   * @param attributes
   * @param parent
   * @param name
   */
  BigIntegerNode(final IDANumberAttributes attributes, final IInternalNode parent,
          final String name) {
    super(parent, name, attributes);
    m_minVal = (BigInteger) attributes.getMinValue();
    m_maxVal = (BigInteger) attributes.getMaxValue();
    m_objectValue = (BigInteger) attributes.getDefaultValue();
  }

  @Override
  public Number getNumber() throws DAInvalidTypeException {
    return m_objectValue;
  }

  @Override
  public void setNumber(final Number num) throws DAInvalidTypeException, DAInvalidValueException {
    setValue(num);
  }

  @Override
  public Object getValue() throws DAInvalidTypeException {
    return getNumber();
  }

  @Override
  public void setValue(final Object o) throws DAInvalidTypeException,
          DAInvalidValueException {
    checkType(BigInteger.class, o);
    final BigInteger newVal = (BigInteger) o;
    setBigInt(newVal);
    m_objectValue = newVal;
  }

  /**
   * The range check comes first, so listeners are notified only for values that were actually
   * stored.
   */
  void setBigInt(final BigInteger num) throws DAInvalidTypeException, DAInvalidValueException {
    checkRange(num);
    m_objectValue = num;
    getListenerSupport().valueChanged(this);
  }

  /**
   * Both bounds are inclusive. For example, with min 0 and max 10, the value 10 is accepted, 11
   * throws "Value too high" and -1 throws "Value too low".
   */
  private void checkRange(final BigInteger num) throws DAInvalidTypeException, DAInvalidValueException {
    if (num.compareTo(m_minVal) < 0) {
      throw new DAInvalidValueException("Value too low");
    }

    if (num.compareTo(m_maxVal) > 0) {
      throw new DAInvalidValueException("Value too high");
    }
  }
}
