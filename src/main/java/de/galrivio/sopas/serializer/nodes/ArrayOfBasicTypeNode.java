package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.List;

/**
 * "Base" class for ArrayOf< somewhat >Node classes.
 */
abstract class ArrayOfBasicTypeNode extends NodeAdapter {
  
  /** Info about the array attributes like default array length, if fixed length or not */
  private final IDAArrayAttributes m_attributes;
  
  /**
   * Cache of element accessors. It stays null until the first indexed access, and its slots stay
   * null until their element is requested.
   */
  private BasicTypeElementNode[] m_elements;
  
  /**
   * Accessor for one element. Its parent is the enclosing array and its name is the decimal index.
   */
  abstract class BasicTypeElementNode extends NodeAdapter {
    
    private final int m_idx;
    private boolean m_valid;
    
    BasicTypeElementNode(int index) {
      super(ArrayOfBasicTypeNode.this, Integer.toString(index));
      m_idx = index;
      m_valid = true;
    }
    
    final void setInvalid() {
      // Set when the array shrinks below this index. Any later checkValid call on this accessor
      // then throws.
      m_valid = false;
    }
    
    final int getIndex() {
      return m_idx;
    }
    
    final void checkValid() {
      if (!m_valid) {
        throw new IllegalStateException("Node is not valid any more");
      }
    }

    public final boolean isBasicType() {
      return true;
    }
  }
  
  /**
   * Creates a new object with the given attributes or throws a NullPointerException.
   * @param attributes The array length info object, <code>null</code> not permitted
   * @throws NullPointerException if the param is <code>null</code>
   */
  ArrayOfBasicTypeNode(IDAArrayAttributes attributes) {
    // Forces NullPointerException for a null argument, as the constructor contract requires.
    attributes.getClass();  // Please do not remove this line!
    
    m_attributes = attributes;
  }
  
  /**
   * Creates a new object with the given attributes or throws a NullPointerException.
   * @param attributes The array length info object, <code>null</code> not permitted
   * @throws NullPointerException if the param is <code>null</code>
   */
  ArrayOfBasicTypeNode(IDAArrayAttributes attributes, IInternalNode parent, String name) {
    super(parent, name);
    attributes.getClass();  // Please do not remove this line!
    
    m_attributes = attributes;
  }
  
  /** {@inheritDoc} */
  public final IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }
  
  /**
   * Resize the underlying array. If the operation on the underlying array is not
   * successful the arry length is unchanged.
   */
  public final void setArrayLength(int aNewLength) throws DAInvalidValueException, DAInvalidTypeException {
    if (getArrayAttributes().isFixedLength()) {
      throw new DAInvalidTypeException(); // Permission  denied
    } else if (aNewLength < 0) {
      throw new DAInvalidValueException("Value too low");
    } else if (aNewLength > getArrayAttributes().getMaxLength()) {
      throw new DAInvalidValueException("Value too high");
    }
    setArrayLength0(aNewLength);
    getListenerSupport().valueChanged(this);
  }
  
  /**
   * Actually sets the array length. No checks are made at all. The given parameter is set to the array.
   * @param aNewLength the new array length
   */
  final void setArrayLength0(int aNewLength) {
    // The values are resized first, so a failure there leaves the accessor cache untouched.
    resizeValues(aNewLength);
    resetElements(aNewLength);
  }
  
  /** {@inheritDoc} */
  public final List<IDANode> getChildren() throws DAInvalidTypeException {
    try {
      // Accessors are created for every index, which fills the cache.
      List<IDANode> result = new ArrayList<IDANode>(getArrayLength());
      for (int i = 0; i < getArrayLength(); i++) {
        result.add(getChild(i));
      }
      
      return result;
    }
    catch (NumberFormatException nfe) { //IllegalStateException is not in interface
      throw new IllegalStateException(nfe);
    } catch (DAInvalidValueException dive) {
      throw new IllegalStateException(dive);
    } catch (DAInvalidPathException dipe) {
      throw new IllegalStateException(dipe);
    }
  }
  
  /** {@inheritDoc} */
  public final IDANode getChild(String name) throws DAInvalidPathException, DAInvalidTypeException {
    try {
      return getChild(Integer.parseInt(name));
    }
    catch (NumberFormatException nfe) {
      // A non-numeric name such as "abc" is a path error.
      throw new DAInvalidPathException(nfe);
    } catch (DAInvalidValueException dive) {
      throw new IllegalStateException(dive);
    }
  }
  
  /** {@inheritDoc} */
  public final IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
    // Only single-segment paths are resolved here; all others go to the inherited implementation.
    if (path.length != 1) {
      return super.getChild(path);
    } else {
      return getChild(path[0]);
    }
  }
  
  /** Clone the array node. Element accessors are not copied; they are created again on demand.
   * @return A copy of this node.
   * @see de.galrivio.sopas.serializer.nodes.NodeAdapter#clone()
   */
  @Override
  public Object clone() {
    ArrayOfBasicTypeNode clone = (ArrayOfBasicTypeNode)super.clone();
    
    if (m_elements != null) {
      // The clone gets an empty cache of the same length, so its accessors are created afresh on
      // demand instead of being shared with this node.
      clone.m_elements = new BasicTypeElementNode[m_elements.length];
    }
    
    return clone;
  }
  
  /**
   * Return a the value accessor for the array element
   * @param idx The array index, must be greater or equal to <code>0</code>
   * @return A value accessor for the element
   * @throws DAInvalidPathException If the index is out of bounds
   */
  final BasicTypeElementNode getChild(int idx) throws DAInvalidTypeException, DAInvalidValueException, DAInvalidPathException {
    // The bounds check uses the current length of the values, not the cache size.
    if (idx < 0 || idx >= getArrayLength()) {
      throw new DAInvalidPathException();
    }
    
    if (m_elements == null) {
      // The cache is sized to the length at the time of first access; resetElements keeps it in
      // step afterwards.
      m_elements = new BasicTypeElementNode[getArrayLength()];
    }
    if (m_elements[idx] == null) {
      // Once created, an accessor is cached, so repeated calls return the same object.
      m_elements[idx] = createNewElement(idx);
    }
    
    return m_elements[idx];
  }
  
  /**
   * Create a new array element for use once in this class
   * @param idx The array element index
   */
  abstract BasicTypeElementNode createNewElement(int idx);
  
  /**
   * Check that after the copy operation the length of the array is as desired
   * @param length Number of elements in the array
   */
  abstract void resizeValues(int length);
  
  /**
   * Reset the array elements to new length.
   * After a call of this method all elements with index < min(elements.length, length)
   * are copies of the old elements, all elements with index >= min(elements.length, length)
   * are <code>null</code>.
   */
  private void resetElements(int length) {
    // Without a cache there is nothing to keep; accessors are made later at the new length.
    if (m_elements != null) {
      final BasicTypeElementNode[] newElements = new BasicTypeElementNode[length];
      
      if (m_elements != null) {
        System.arraycopy(m_elements, 0, newElements, 0, Math.min(m_elements.length, length));
        
        // All orphaned clients shall be invalidated on assignment
        for (int idx = length; idx < m_elements.length; idx++) {
          if (m_elements[idx] != null) {
            m_elements[idx].setInvalid();
          }
        }
      }
      m_elements = newElements;
    }
  }
  
  public final boolean isArray() {
    return true;
  }
}
