/*
 * Holds the current values of an int array in a primitive int[] and exposes each position as a
 * child element node. Fixed-length arrays start at their maximum length, and other arrays start at
 * the number of supplied defaults. resizeValues keeps the existing values when the length changes
 * and fills any new positions from the defaults array, then from the prototype node's default.
 * Every write goes through setValueAt, which passes the value to the prototype IntegerNode first
 * and then notifies listeners at array level. Element nodes read and write this shared array by
 * their index.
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

final class ArrayOfIntegerNode extends ArrayOfBasicTypeNode {
  /**
   * variable length array
   */
  private int[] m_values;
  /**
   * Defaults for the leading positions. Positions past its end fall back to the prototype's
   * default value. It is never null once construction has finished.
   */
  private final int[] m_defaultValues;
  /**
   * Supplies the value check in setValueAt, and the min, max, unit and fixed-point settings that
   * every element node reports.
   */
  private final IntegerNode m_prototypeNode;

  /**
   * root level node
   * @param attributes
   * @param baseNode
   * @param defaultValues
   */
  ArrayOfIntegerNode(final IDAArrayAttributes attributes, final IntegerNode baseNode,
          final int[] defaultValues) {
    super(attributes);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    // The fields are assigned first because validateMembers checks them. A null base node or
    // defaults array ends construction with a NullPointerException.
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
  ArrayOfIntegerNode(final IDAArrayAttributes attributes, final IntegerNode baseNode,
          final int[] defaultValues, final IInternalNode parent, final String name) {
    super(attributes, parent, name);
    m_defaultValues = defaultValues;
    m_prototypeNode = baseNode;
    validateMembers();

    //allocate current array values
    setArrayLength0(attributes.isFixedLength() ? attributes.getMaxLength() : defaultValues.length);
  }

  /**
   * The prototype's setInt runs before the store. If it rejects the value, the slot keeps its old
   * value and no listener is notified. An out-of-range idx throws ArrayIndexOutOfBoundsException
   * only after the prototype has accepted the value.
   */
  void setValueAt(final int idx, final int value) throws DAInvalidValueException, DAInvalidTypeException {
    m_prototypeNode.setInt(value);
    m_values[idx] = value;
    getListenerSupport().valueChanged(this); //array level
  }

  int getValueAt(final int idx) {
    return m_values[idx];
  }

  /**
   * Returns the live backing array, not a copy. Writing into it bypasses the prototype check and
   * the listener notification.
   */
  int[] getValues() {
    return m_values;
  }

  @Override
  final ArrayOfBasicTypeNode.BasicTypeElementNode createNewElement(int n) {
    return new IntegerElementNode(n);
  }

  @Override
  final void resizeValues(int len) {
    // Example: the old length is 2, there are 4 defaults and len is 6. The two old values are
    // copied, positions 2 and 3 take defaults[2..3], and positions 4 and 5 take the prototype
    // default. When len is smaller than the old length, the tail is dropped and nothing is filled.
    try {
      final int[] values = new int[len];

      if (m_values != null) {
        System.arraycopy(m_values, 0, values, 0, Math.min(m_values.length, len));
      }

      // getArrayLength still reports the old length at this point, because m_values is replaced
      // only afterwards. That is why the fill starts at the first new position.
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
    ArrayOfIntegerNode clone = (ArrayOfIntegerNode) super.clone();
    // Duplicates the value array so that writes to the clone and to the original stay separate.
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
      // Fast path: when the other node resolves to the same class, the two value arrays are
      // compared directly.
      if (Util.resolveDelegate((IDANode) obj) instanceof ArrayOfIntegerNode) {
        return Arrays.equals(m_values, ((ArrayOfIntegerNode) Util.resolveDelegate((IDANode) obj)).m_values);
      }
      // Any other array node matches only if it has the same length and each child, named "0", "1"
      // and so on, is a number whose value is an Integer equal to the value at that position.
      if (obj instanceof IDANode && ((IDANode) obj).isArray() && getArrayLength() == ((IDANode) obj).getArrayLength()) {
        for (int i = 0; i < getArrayLength(); i++) {
          IDANode current = ((IDANode) obj).getChild(Integer.toString(i));
          if (!current.isNumber() || !(current.getNumber() instanceof Integer)
                  || current.getNumber().intValue() != m_values[i]) {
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
   * Uses the per-index default while the defaults array reaches the index. Beyond that it uses the
   * prototype's single default value.
   */
  private int getDefaultForIndex(int index) {
    if (m_defaultValues.length > index) {
      return m_defaultValues[index];
    } else {
      try {
        return m_prototypeNode.getNumberAttributes().getDefaultValue().intValue();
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
  private void fillWithDefaults(int[] values, int start, int end) {
    // Example: there are 3 defaults, start is 1 and end is 5. defaultEnd = min(max(3,1),5) = 3, so
    // positions 1 and 2 are copied from the defaults and positions 3 and 4 get the prototype
    // default. If start is already past the defaults, defaultLength is 0 and everything is filled.
    int defaultEnd = Math.min(Math.max(m_defaultValues.length, start), end);
    int defaultLength = defaultEnd - start;

    if (defaultLength > 0) {
      System.arraycopy(m_defaultValues, start, values, start, defaultLength);
    }

    if (end - defaultEnd > 0)
    {
      try {
        Arrays.fill(values, defaultEnd, end,
                m_prototypeNode.getNumberAttributes().getDefaultValue().intValue());
      } catch (DAInvalidTypeException daExc) {
        throw new IllegalStateException(daExc);
      }
    }
  }

  final class IntegerElementNode extends BasicTypeElementNode {
    private IDANumberAttributes m_attributes = null;

    public IntegerElementNode(final int idx) {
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
      checkType(Integer.class, o);
      setValueAt(getIndex(), ((Number) o).intValue());
    }

    @Override
    public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
      // The attributes are built once per element node and cached. They combine the prototype's
      // settings with the default for this element's index.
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
