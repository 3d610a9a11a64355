/*
 * Holds the current values of a short array in a primitive short[] and gives each position a child
 * element node. Fixed-length arrays begin at their maximum length, and other arrays begin at the
 * length of the defaults array. A resize keeps the current values and fills new positions first
 * from the defaults, then from the prototype ShortNode's default. Writes are validated by the
 * prototype, stored, and announced to listeners at array level. Element nodes read and write the
 * shared array through their index.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;

import java.util.Arrays;

/**
 * IDANode implementation that covers variable array of basic type NumberNode.
 *
 */
final class ArrayOfShortNode extends ArrayOfBasicTypeNode {
  /**
   * variable length array
   */
  private short[] m_values;
  /**
   * Defaults for the first positions. Any index beyond its end uses the prototype's default. It is
   * guaranteed non-null by validateMembers.
   */
  private final short[] m_defaultValues;
  /**
   * Checks every value written in setValueAt and supplies the min, max, unit and fixed-point
   * settings that each element reports.
   */
  private final ShortNode m_prototypeNode;

  /**
   * root level node
   * @param attributes
   * @param baseNode
   * @param defaultValues
   */
  ArrayOfShortNode(final IDAArrayAttributes attributes, final ShortNode baseNode,
          final short[] defaultValues) {
    super(attributes);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    // Both fields must be set before this check. A null base node or defaults array throws
    // NullPointerException before any values are allocated.
    validateMembers();

    //allocate current array values
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }

  /**
   * mombasic level node
   * @param attributes
   * @param baseNode   
   * @param defaultValues
   * @param parent
   * @param name
   */
  ArrayOfShortNode(final IDAArrayAttributes attributes, final ShortNode baseNode,
          final short[] defaultValues, final IInternalNode parent, final String name) {
    super(attributes, parent, name);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    validateMembers();

    //allocate current array values
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }

  /**
   * The prototype's setShort runs before the store. A rejected value leaves the slot unchanged and
   * sends no notification. An index outside the array fails only after that check.
   */
  void setValueAt(final int idx, final short value) throws DAInvalidValueException, DAInvalidTypeException {
    m_prototypeNode.setShort(value);
    m_values[idx] = value;
    getListenerSupport().valueChanged(this); //array level
  }

  short getValueAt(final int idx) {
    return m_values[idx];
  }

  /**
   * Returns the live array rather than a copy. Writes into it bypass validation and listeners.
   */
  short[] getValues() {
    return m_values;
  }

  @Override
  final ArrayOfBasicTypeNode.BasicTypeElementNode createNewElement(int n) {
    return new ShortElementNode(n);
  }

  @Override
  final void resizeValues(int len) {
    // Example: the old length is 3, there are 2 defaults and len is 4. The three old values are
    // copied. In the fill, defaultEnd = min(max(2,3),4) = 3, so no default is copied and position
    // 3 gets the prototype default.
    try {
      final short[] values = new short[len];

      if (m_values != null) {
        System.arraycopy(m_values, 0, values, 0, Math.min(m_values.length, len));
      }

      // getArrayLength still reflects the old array, because m_values is swapped in only at the
      // end. That marks where the filling starts.
      if (len > getArrayLength()) {
        fillWithDefaults(values, getArrayLength(), len);
      }

      m_values = values;
    } catch (DAInvalidTypeException daExc) {
      throw new IllegalStateException(daExc);
    }
  }

  @Override
  public final int getArrayLength() throws DAInvalidTypeException {
    return getValues() != null ? getValues().length : 0;
  }

  @Override
  public Object clone() {
    ArrayOfShortNode clone = (ArrayOfShortNode) super.clone();
    // Copies the value array so that the clone and the original can change independently.
    clone.m_values = m_values.clone();
    return clone;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    try {
      if (!(obj instanceof IDANode)) {
        return false;
      }
      // Same-class comparison: after the delegate is resolved, the two short arrays are compared
      // element by element with Arrays.equals.
      if (Util.resolveDelegate((IDANode) obj) instanceof ArrayOfShortNode) {
        return Arrays.equals(m_values, ((ArrayOfShortNode) Util.resolveDelegate((IDANode) obj)).m_values);
      }
      // For other array nodes the lengths must match, and each child named "0", "1" and so on must
      // be a number of type Short with an equal value.
      if (obj instanceof IDANode && ((IDANode) obj).isArray() && getArrayLength() == ((IDANode) obj).getArrayLength()) {
        for (int i = 0; i < getArrayLength(); i++) {
          IDANode current = ((IDANode) obj).getChild(Integer.toString(i));
          if (!current.isNumber() || !(current.getNumber() instanceof Short)
                  || current.getNumber().shortValue() != m_values[i]) {
            return false;
          }
        }
      } else {
        return false;
      }
    } catch (DAException ioExc) {
      throw new IllegalStateException(ioExc);
    }
    return true;
  }


  private void validateMembers() {
    if (m_prototypeNode == null || m_defaultValues == null) {
      throw new NullPointerException();
    }
  }

  /**
   * Returns the per-index default while the defaults array reaches the index. Otherwise it returns
   * the prototype's default narrowed to short.
   */
  private short getDefaultForIndex(int index) {
    if (m_defaultValues.length > index) {
      return m_defaultValues[index];
    } else {
      try {
        return m_prototypeNode.getNumberAttributes().getDefaultValue().shortValue();
      } catch (DAInvalidTypeException ex) {
        throw new IllegalStateException(ex);
      }
    }
  }

  /**
   * interpretes default values array
   * @param start array value index (inlusive)
   * @param end  array value index (exclusive)
   */
  private void fillWithDefaults(short[] values, int start, int end) {
    // defaultEnd caps the copy at both the end of the defaults array and end, but never goes below
    // start. For example, with 5 defaults, start 1 and end 3, positions 1 and 2 are copied and
    // nothing is filled.
    int defaultEnd = Math.min(Math.max(m_defaultValues.length, start), end);
    int defaultLength = defaultEnd - start;

    if (defaultLength > 0) {
      System.arraycopy(m_defaultValues, start, values, start, defaultLength);
    }

    if (end - defaultEnd > 0)
    {
      try {
        Arrays.fill(values, defaultEnd, end, m_prototypeNode.getNumberAttributes().getDefaultValue().shortValue());
      } catch (DAInvalidTypeException daExc) {
        throw new IllegalStateException(daExc);
      }
    }
  }

  final class ShortElementNode extends BasicTypeElementNode {
    private IDANumberAttributes m_attributes = null;

    public ShortElementNode(final int idx) {
      super(idx);
    }

    @Override
    public Number getNumber() throws DAInvalidTypeException {
      checkValid();
      return getValueAt(getIndex());
    }

    @Override
    public Object getValue() throws DAInvalidTypeException {
      return getNumber();
    }

    @Override
    public void setNumber(final Number num) throws DAInvalidTypeException,
            DAInvalidValueException {
      setValue(num);
    }

    @Override
    public void setValue(final Object o) throws DAInvalidTypeException,
            DAInvalidValueException {
      checkValid();
      checkType(Short.class, o);
      setValueAt(getIndex(), ((Number) o).shortValue());
    }

    @Override
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
      // Created lazily and cached for the element's lifetime. It mixes the prototype's settings
      // with the default for this position.
      if (m_attributes == null) {
        m_attributes = new DANumberAttributes(m_prototypeNode.getNumberAttributes().getMinValue(),
                m_prototypeNode.getNumberAttributes().getMaxValue(),
                getDefaultForIndex(getIndex()),
                m_prototypeNode.getNumberAttributes().getPhysicalUnit(),
                m_prototypeNode.getNumberAttributes().getFixedPointBase(),
                m_prototypeNode.getNumberAttributes().getFixedPointPosition());
      }
      return m_attributes;
    }

    @Override
    public boolean isNumber() {
      return true;
    }
  }
}
