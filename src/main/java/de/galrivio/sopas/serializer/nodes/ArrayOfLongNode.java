/*
 * Holds the current values of a long array in a primitive long[] and exposes each position as a
 * child element node. Fixed-length arrays start at their maximum length, and other arrays start at
 * the number of supplied defaults. When the length changes, existing values are kept and new
 * positions are filled from the defaults array, then from the prototype node's default. Every
 * write passes through the prototype LongNode's setter before it is stored, and then listeners are
 * notified at array level. Element nodes share this array and reach it by index.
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
 * IDANode implementation that covers array of long types.
 */
final class ArrayOfLongNode extends ArrayOfBasicTypeNode {
  /**
   * variable length array
   */
  private long[] m_values;
  /**
   * Defaults for the leading positions. Indexes past its end use the prototype's default instead.
   * It is non-null once construction has finished.
   */
  private final long[] m_defaultValues;
  /**
   * Validates written values in setValueAt and provides the range, unit and fixed-point settings
   * reported by each element.
   */
  private final LongNode m_prototypeNode;

  /**
   * root level node
   * @param attributes
   * @param baseNode
   * @param defaultValues
   */
  ArrayOfLongNode(final IDAArrayAttributes attributes, final LongNode baseNode,
          final long[] defaultValues) {
    super(attributes);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    // This runs after both fields are set, because validateMembers inspects them. A null base node
    // or defaults array throws NullPointerException here.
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
  ArrayOfLongNode(final IDAArrayAttributes attributes, final LongNode baseNode,
          final long[] defaultValues, final IInternalNode parent, final String name) {
    super(attributes, parent, name);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    validateMembers();

    //allocate current array values
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }

  /**
   * The prototype's setLong comes first. If it throws, the array slot is unchanged and no listener
   * fires. A bad idx fails only after the prototype has accepted the value.
   */
  void setValueAt(final int idx, final long value) throws DAInvalidValueException, DAInvalidTypeException {
    m_prototypeNode.setLong(value);
    m_values[idx] = value;
    getListenerSupport().valueChanged(this); //array level
  }

  long getValueAt(final int idx) {
    return m_values[idx];
  }

  /**
   * Returns the backing array itself. Changes made through it skip the value check and the
   * listener notification.
   */
  long[] getValues() {
    return m_values;
  }

  @Override
  final ArrayOfBasicTypeNode.BasicTypeElementNode createNewElement(int n) {
    return new LongElementNode(n);
  }

  @Override
  final void resizeValues(int len) {
    // Example: the old length is 1, there are 3 defaults and len is 5. Value 0 is kept, positions
    // 1 and 2 come from the defaults, and positions 3 and 4 get the prototype default. Shrinking
    // only truncates.
    try {
      final long[] values = new long[len];

      if (m_values != null) {
        System.arraycopy(m_values, 0, values, 0, Math.min(m_values.length, len));
      }

      // getArrayLength still reads the old array here, since m_values is replaced last. This gives
      // the index where the new positions begin.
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
    ArrayOfLongNode clone = (ArrayOfLongNode) super.clone();
    // Gives the clone its own value array, so the two nodes do not see each other's writes.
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
      // When the other node resolves to an ArrayOfLongNode, a direct comparison of the two arrays
      // decides the result.
      if (Util.resolveDelegate((IDANode) obj) instanceof ArrayOfLongNode) {
        return Arrays.equals(m_values, ((ArrayOfLongNode) Util.resolveDelegate((IDANode) obj)).m_values);
      }
      // Otherwise the other node must be an array of equal length, and each child named by its
      // index must hold a Long with the same value. An Integer child holding the same number does
      // not match.
      if (obj instanceof IDANode && ((IDANode) obj).isArray() && getArrayLength() == ((IDANode) obj).getArrayLength()) {
        for (int i = 0; i < getArrayLength(); i++) {
          IDANode current = ((IDANode) obj).getChild(Integer.toString(i));
          if (!current.isNumber() || !(current.getNumber() instanceof Long)
                  || current.getNumber().longValue() != m_values[i]) {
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
   * Picks the per-index default while one exists, and otherwise the prototype's default converted
   * to long.
   */
  private long getDefaultForIndex(int index) {
    if (m_defaultValues.length > index) {
      return m_defaultValues[index];
    } else {
      try {
        return m_prototypeNode.getNumberAttributes().getDefaultValue().longValue();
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
  private void fillWithDefaults(long[] values, int start, int end) {
    // Example: there are 2 defaults, start is 4 and end is 6. defaultEnd = min(max(2,4),6) = 4, so
    // defaultLength is 0, nothing is copied, and positions 4 and 5 get the prototype default.
    int defaultEnd = Math.min(Math.max(m_defaultValues.length, start), end);
    int defaultLength = defaultEnd - start;

    if (defaultLength > 0) {
      System.arraycopy(m_defaultValues, start, values, start, defaultLength);
    }

    if (end - defaultEnd > 0)
    {
      try {
        Arrays.fill(values, defaultEnd, end, m_prototypeNode.getNumberAttributes().getDefaultValue().longValue());
      } catch (DAInvalidTypeException daExc) {
        throw new IllegalStateException(daExc);
      }
    }
  }

  final class LongElementNode extends BasicTypeElementNode {
    private IDANumberAttributes m_attributes = null;

    public LongElementNode(final int idx) {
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
      checkType(Long.class, o);
      setValueAt(getIndex(), ((Number) o).longValue());
    }

    @Override
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
      // Built on first request and kept for this element. They carry the prototype's settings and
      // the default for this index.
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
