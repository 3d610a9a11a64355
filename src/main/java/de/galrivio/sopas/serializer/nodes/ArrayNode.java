package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDANode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that implements the IDANode interface for array nodes. An array node has a number of children and has all
 * children always of the same type. These children must be of type of the IDANode interface and they are always of
 * non-basic type (otherwise the arrays are implemented using the ArrayOf*Node classes).
 * 
 */
final class ArrayNode extends NodeAdapter {
  
  /** Array length info object */
  private final IDAArrayAttributes m_attributes;
  
  /** The element creator */
  private IArrayElementCreator m_elementCreator;
  
  /** The child nodes */
  private IInternalNode[] m_elements;
  
  /** Shared empty array used for a freshly created node */
  private static final IInternalNode[] EMPTY_ARRAY = new IInternalNode[0];
  
  /**
   * Create an array node
   * 
   * @param attributes
   *            The array attributes
   * @param elementCreator
   *            A creator interface to create the array elements
   * @throws NullPointerException if one of the parameters is <code>null</code>
   */
  ArrayNode(IDAArrayAttributes attributes, IArrayElementCreator elementCreator) {
    // Null is rejected explicitly here, so a bad argument fails at construction rather than at
    // first use.
    if (attributes == null || elementCreator == null) {
      throw new NullPointerException();
    }
    
    m_attributes = attributes;
    m_elementCreator = elementCreator;
    // The shared empty array is never written into. setArrayLength and setChildren always replace
    // the reference instead.
    m_elements = EMPTY_ARRAY;
  }
  
  /**
   * Create an array node
   * 
   * @param attributes
   *            The array attributes info object
   * @param elementCreator
   *            A creator interface to create the array elements
   * @param parent
   *            The parent
   * @param name
   *            The node's name
   * @throws NullPointerException
   *             if one of the parameters is <code>null</code>
   */
  ArrayNode(IDAArrayAttributes attributes, IArrayElementCreator elementCreator,
      IInternalNode parent, String name) {
    super(parent, name);
    if (attributes == null || elementCreator == null) {
      throw new NullPointerException();
    }
    
    m_attributes = attributes;
    m_elementCreator = elementCreator;
    m_elements = EMPTY_ARRAY;
  }
  
  protected IInternalNode[] getInternaleChildren() {
    return m_elements;
  }
  
  protected IArrayElementCreator getElementCreator() {
    return m_elementCreator;
  }

  public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
    return m_attributes;
  }

  /**
   * The list is new on each call, but it holds the live child nodes themselves.
   */
  public List<IDANode> getChildren() {
    // The child nodes are not copied!
    List<IDANode> nodes = new ArrayList<IDANode>();
    for (IInternalNode node : m_elements) {
      nodes.add(node);
    }
    return nodes;
  }

  /** This is identical to {@link #getChild(String[])}, but uses a . separated path string */
  public IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException {
    return getChild(resolvePath(path));
  }
  
  // package version of getChild, we do not need to parse the names to int all of the time!
  IDANode getChild(int index) {
    // No bounds check. An out-of-range index throws ArrayIndexOutOfBoundsException, which the
    // String[] variant turns into DAInvalidPathException.
    return m_elements[index];
  }
  
  public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
    // An array has its children namend by their indexes, consecutively starting from 0
    IDANode child;
    try {
      // Negative or too-large indexes end here as DAInvalidPathException, and so does an empty
      // path, since path[0] is read before the length check. Parsing accepts leading zeros, so
      // "01" reaches element 1.
      child = getChild(Integer.parseInt(path[0]));
    } catch (NumberFormatException nfe) {
      throw new DAInvalidPathException();
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      throw new DAInvalidPathException();
    }
    
    if (path.length < 1) {
      throw new DAInvalidPathException(); // empty path
    } else if (path.length == 1) {
      // array was at the end of path
      return child;
    }
    
    // delegate to child node further
    String[] remainingPath = new String[path.length - 1];
    System.arraycopy(path, 1, remainingPath, 0, remainingPath.length);
    return child.getChild(remainingPath);
  }

  public int getArrayLength() {
    return m_elements.length;
  }

  /**
   * Change the array length. If the length is increased, new elements are added and some elements are copied by
   * reference, if the length is decreased, some elements are discarded. Note that the method does not check if the
   * elements which are discarded are still referenced by any user variables. There is no way to check that!
   * 
   * @param length
   *            The new array length
   * @throws DAInvalidValueException has atomic semantics, the parameter is invalid if this exception was thrown
   */
  public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException {
    // The fixed-length check comes first, so a fixed array rejects even an in-range length.
    if (m_attributes.isFixedLength()) {
      throw new DAInvalidTypeException(); // Permission denied
    } else if (length < 0) {
      throw new DAInvalidValueException("Value too low");
    } else if (length > m_attributes.getMaxLength()) {
      throw new DAInvalidValueException("Value too high");
    } else if (length == getArrayLength()) {
      // no length change is requested
      return;
    }
    
    // All new elements are built before m_elements is replaced. If element creation throws, the
    // node keeps its old children.
    IInternalNode[] newElements = new IInternalNode[length];
    if (length > getArrayLength()) {
      // Create the new elements, they are supposed to have the correct type, that's all
      for (int idx = getArrayLength(); idx < length; idx++) {
        // Each new element is created with this node and its own index. For example, growing from
        // 3 to 5 creates indexes 3 and 4.
        newElements[idx] = (IInternalNode)m_elementCreator.createNewElement(this, idx);
      }
    }
    
    // Copy over the elements
    System.arraycopy(m_elements, 0, newElements, 0, Math.min(m_elements.length, length));
    
    m_elements = newElements; // This is why it has atomic semantics...
    // Listeners hear only of real changes; an unchanged length has already returned above.
    getListenerSupport().valueChanged(this);
  }

  void setChildren(IInternalNode[] aChildren) {
    // A fixed-length array must receive exactly its default length. A variable one may receive up
    // to its maximum length.
    if ((m_attributes.isFixedLength() && aChildren.length != m_attributes.getDefaultLength())
        || (!m_attributes.isFixedLength() && aChildren.length > m_attributes.getMaxLength())) {
      throw new IllegalArgumentException("Invalid number of elements: " + aChildren.length);
    }
    
    // Every element is validated before anything is assigned, so a rejected call leaves the node
    // unchanged. A null element fails with NullPointerException.
    for (int i = 0; i < aChildren.length; i++) {
      if (aChildren[i].getParent() != this) {
        throw new IllegalArgumentException("Element's parent must be this Node");
      } else if (!Integer.toString(i).equals(aChildren[i].getName())) {
        throw new IllegalArgumentException("Element's name is not the expected array identifier.");
      }
    }
    
    // The array is copied, so later writes to the caller's array do not change this node.
    m_elements = new IInternalNode[aChildren.length];
    System.arraycopy(aChildren, 0, m_elements, 0, aChildren.length);
    getListenerSupport().valueChanged(this);
  }
  
  /**
   * Compare with other nodes. This array node is equivalent to the other node if all of its
   * children are equivalent. This also is true if they have different types or names etc.
   */
  @Override
  public boolean equals(Object obj) {
    try {
      if (obj instanceof ArrayNode) {
        ArrayNode other = (ArrayNode) obj;
        // Elements are compared by their own equals; attributes, names and parents play no part.
        return Arrays.equals(m_elements, other.m_elements);
      } else {
        // Any other array node compares equal if its child list is equal.
        return (obj instanceof IDANode)
        && ((IDANode)obj).isArray()
        && getChildren().equals(((IDANode)obj).getChildren());
      }
    } catch (DAInvalidTypeException dite) {
      // equals cannot declare the checked exception, so it is rethrown unchecked.
      throw new IllegalStateException(); // not in specification
    }
  }
  
  /**
   * @return A deep copy of this array node. Attributes are shared.
   * @see de.galrivio.sopas.serializer.nodes.NodeAdapter#clone()
   */
  @Override
  public Object clone() {
    ArrayNode clone = (ArrayNode)super.clone();
    
    // Copy the children as well
    clone.m_elements = new IInternalNode[this.m_elements.length];
    // Each child is cloned and re-parented to the clone, so the clone shares no element nodes with
    // this node.
    for (int i = 0; i < clone.m_elements.length; i ++) {
      IInternalNode childClone = (IInternalNode)this.m_elements[i].clone();
      childClone.setParent(clone);
      clone.m_elements[i] = childClone;
    }
    
    return clone;
  }

  public boolean isArray() {
    return true;
  }
}
