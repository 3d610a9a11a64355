/*
 * Inserts, removes and swaps elements of a variable-length array node, up to the maximum length
 * given in its array attributes. The public class checks the node, unwraps a LazyNode and picks
 * one of five inner helpers by the node's concrete class. Each interface call then goes through an
 * outer method that checks fullness and indices before the helper does the work. The helper for
 * ArrayNode keeps a LinkedList of child nodes, rebuilds moved children for their new index and
 * writes the whole list back with setChildren. The helpers for long, short, int and byte arrays
 * resize the node's primitive value array, shift values with System.arraycopy and fill a new slot
 * with the default value of a freshly created element.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

import java.util.LinkedList;

/**
 * Wraps a flexible-length array node and forwards every operation to a helper chosen for the
 * node's concrete type. The outer methods add capacity and index checks before forwarding;
 * removeAll is forwarded without checks.
 */
public final class FlexArrayHelper implements IDAFlexArrayHelper {

  /**
   * Chosen once in the constructor and never replaced; every public method of the outer class
   * reaches it, directly or through the count and maximum getters.
   */
  private final IDAFlexArrayHelper m_delegate;

  /**
   * Rejects a null node, a node that is not an array and a fixed-length array, in that order, each
   * with DAInvalidTypeException; these tests run on the node as given, before any LazyNode
   * unwrapping.
   */
  public FlexArrayHelper(IDANode p_node) throws DAInvalidTypeException {
    
    if(p_node == null) {
      
      throw new DAInvalidTypeException("The node must not be null");
      
    } else if(!p_node.isArray()) {
      
      throw new DAInvalidTypeException("The given node is not of type array");
      
    } else if (p_node.getArrayAttributes().isFixedLength()) {
      
      throw new DAInvalidTypeException("The given node is not of flex type array");
      
    }
    
    // A LazyNode is replaced by its delegate so that the instanceof chain below sees the concrete
    // array class; the helpers then work on that delegate directly.
    if (p_node instanceof LazyNode) {

      p_node = ((LazyNode) p_node).getDelegate();

    }

    // The first matching class wins; if none matches the constructor throws, so m_delegate is set
    // whenever construction succeeds.
    if (p_node instanceof ArrayNode) {
      
      m_delegate = new FlexArrayHelper.ArrayNodeFlexArrayHelper((ArrayNode) p_node);

    } else if (p_node instanceof ArrayOfByteNode) {

      m_delegate = new FlexArrayHelper.ByteArrayNodeFlexArrayHelper((ArrayOfByteNode) p_node);

    } else if (p_node instanceof ArrayOfIntegerNode) {

      m_delegate = new FlexArrayHelper.IntArrayNodeFlexArrayHelper((ArrayOfIntegerNode) p_node);

    } else if (p_node instanceof ArrayOfShortNode) {

      m_delegate = new FlexArrayHelper.ShortArrayNodeFlexArrayHelper((ArrayOfShortNode) p_node);

    } else if (p_node instanceof ArrayOfLongNode) {

      m_delegate = new FlexArrayHelper.LongArrayNodeFlexArrayHelper((ArrayOfLongNode) p_node);

    } else {

      throw new DAInvalidTypeException("The given node type is not supportyed. Type: " + p_node.getClass().getCanonicalName());

    }

  }
  
  /**
   * Returns false only when no replacement is allowed and the count has reached or passed the
   * maximum; with p_replaceLast set it returns true even for a full array, and the helper then
   * drops an element. For example, with max 4 and 4 children, checkInsert(false) is false and
   * checkInsert(true) is true.
   */
  private boolean checkInsert(boolean p_replaceIfFull) throws DAException {
    
    boolean l_isOkay = true;
    if(!p_replaceIfFull && getNumberOfChildren() >= getMaxNumberOfChildren()) {
      
      l_isOkay = false;
      
    }
    
    return l_isOkay;
    
  }

  @Override
  public IDANode createFirst(boolean p_replaceLast) throws DAException {
    // The full-array test runs here, before the helper, so a refused insert leaves the node
    // unchanged.
    if(!checkInsert(p_replaceLast)) {

      throw new DAException("Could not insert new node, array is full");

    }

    return m_delegate.createFirst(p_replaceLast);
  }

  @Override
  public IDANode createLast(boolean p_replaceLast) throws DAException {
    if(!checkInsert(p_replaceLast)) {
    
      throw new DAException("Could not insert new node, array is full");
    
    }
    
    return m_delegate.createLast(p_replaceLast);
    
  }

  @Override
  public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {
    
    // Fullness is tested before the index, so on a full array without replacement the caller gets
    // the full-array message even for a bad index.
    if(!checkInsert(p_replaceLast)) {
    
      throw new DAException("Could not insert new node, array is full");
    
    }

    // The bound is the lower of max length - 1 and the current count. For example, with max 5 and
    // 2 children, indices 0 to 2 pass here.
    if(p_index > Math.min(getMaxNumberOfChildren()-1, getNumberOfChildren())) {

      throw new DAException("Index out of bounds, maximum index: " + Math.min(getMaxNumberOfChildren()-1, getNumberOfChildren()));

    }
    
    // A negative index always passes the upper-bound test above, so it is caught only here.
    if(p_index < 0) {
      
      throw new DAException("No negative index allowed");
      
    }

    return m_delegate.createAtIndex(p_index, p_replaceLast);
  }

  @Override
  public IDANode removeLast() throws DAException {

    // An empty array yields null without reaching the helper; for the ArrayNode helper this
    // matters, because LinkedList.removeLast on an empty list throws NoSuchElementException.
    return getNumberOfChildren() > 0 ? m_delegate.removeLast() : null;
  }

  @Override
  public IDANode removeFirst() throws DAException {
    
    IDANode l_node = null;
    // Same empty guard as removeLast: null for an empty array, otherwise the removed first
    // element.
    if(getNumberOfChildren() > 0) {

      l_node = m_delegate.removeFirst();

    }

    return l_node;
  }

  @Override
  public IDANode removeIndex(int p_index) throws DAException {

    // The valid range is 0 to count - 1. On an empty array count - 1 is -1, so every non-negative
    // index gets the no-node message; with 3 children, index 2 passes and index 3 fails.
    if(p_index < 0) {
      
      throw new DAException("A negative value for index is not allowed");
      
    } else if(p_index > getNumberOfChildren()-1) {
      
      throw new DAException("No node found on index " + p_index);
      
    }

    return m_delegate.removeIndex(p_index);
  }

  @Override
  public void removeAll() throws DAException {

    // Forwarded as is; on an empty array each helper simply sets empty content again.
    m_delegate.removeAll();
  }

  @Override
  public void swap(int p_index, int p_index2) throws DAException {

    // Both indices must address existing children, which is tighter than the helpers' own tests
    // against the maximum length; with max 10 and 3 children, swap(1, 5) is rejected here.
    if(p_index < 0 || p_index >= getNumberOfChildren() || p_index2 < 0 || p_index2 >= getNumberOfChildren()) {

      throw new DAException("Index out of bounds");

    }

    m_delegate.swap(p_index, p_index2);
  }

  @Override
  public int getNumberOfChildren() throws DAException {
    
    // The count comes from the helper: the list size for ArrayNode and the value array length for
    // the primitive arrays.
    return m_delegate.getNumberOfChildren();
    
  }

  @Override
  public int getMaxNumberOfChildren() throws DAException {
    
    // The maximum always comes from the array attributes of the wrapped node.
    return m_delegate.getMaxNumberOfChildren();
    
  }

  @Override
  public IDANode getIDANode() {

    // When a LazyNode was passed to the constructor, this returns its delegate, not the LazyNode
    // itself.
    return m_delegate.getIDANode();

  }

  /**
   * for ArrayNode
   */
  private class ArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

    private final ArrayNode m_arrayNode;
    /**
     * Working copy of the children, filled once in the constructor. Each change is made here
     * first, and then the whole list is written to the node through setChildren, so the list order
     * is the child order.
     */
    private final LinkedList<IInternalNode> m_internalNodes;
    /**
     * Taken from the array node once; it creates a fresh element bound to a given index, both for
     * new children and when moved ones are rebuilt.
     */
    private final IArrayElementCreator m_elementCreator;

    public ArrayNodeFlexArrayHelper(ArrayNode p_arrayNode) {

      m_arrayNode = p_arrayNode;
      m_internalNodes = new LinkedList<IInternalNode>();
      m_elementCreator = m_arrayNode.getElementCreator();

      // Copies the children present at construction into the list in array order.
      IInternalNode[] internaleChildren = p_arrayNode.getInternaleChildren();
      for(int i = 0; i < internaleChildren.length; i++) {

        m_internalNodes.add(internaleChildren[i]);

      }

    }

    /**
     * Rebuilds every child from p_indexStartAt to the end: each one is replaced by a new element
     * created for its current position, with the old content deep-copied into it. Positions before
     * the start keep their node objects. For example, after inserting into [a, b, c] at index 1
     * the list is [a, n, b, c], and reassignIndices(2) replaces b and c with copies created for
     * indices 2 and 3.
     */
    private void reassignIndices(int p_indexStartAt) throws DAException {

      for(int l_index = p_indexStartAt; l_index < m_internalNodes.size(); l_index++) {

        IInternalNode l_newNode = (IInternalNode) this.m_elementCreator.createNewElement(m_arrayNode, l_index);
        // The content is copied before the old node leaves the list on the next line, because the
        // old node is the copy's only source.
        DAUtils.deepCopy(m_internalNodes.get(l_index), l_newNode);
        // Removing and then adding at the same index keeps the list length and every other
        // position unchanged.
        m_internalNodes.remove(l_index);
        m_internalNodes.add(l_index, l_newNode);

      }

    }

    @Override
    public IDANode createFirst(boolean p_replaceLast) throws DAException {

      // Created for index 0, where the new child will sit.
      IInternalNode l_node = (IInternalNode) this.m_elementCreator.createNewElement(m_arrayNode, 0);

      // When the array is full and replacement is allowed, the last child is dropped before the
      // insert, so the count stays at the maximum; with max 3, [a, b, c] becomes [n, a, b].
      if(p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        m_internalNodes.removeLast();

      } else if(!p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        throw new DAException("Maximum number of allowed children reached");

      }

      m_internalNodes.addFirst(l_node);

      // Every old child moved up one place, so all of them from index 1 on are rebuilt for their
      // new index.
      this.reassignIndices(1);

      // Writes the list to the node as an array; the node sees the change only through this call.
      this.m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));

      return l_node;

    }

    @Override
    public IDANode createLast(boolean p_replaceLast) throws DAException {

      // Same drop-last rule as createFirst: with max 3 and replacement allowed, [a, b, c] becomes
      // [a, b, n], so on a full array the last child is replaced.
      if(p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        m_internalNodes.removeLast();

      } else if(!p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        throw new DAException("Maximum number of allowed children reached");

      }

      // After any drop, the count equals the index of the new last slot; with 2 children the
      // element is created for index 2. Nothing before it moves, so no rebuild is needed.
      Integer l_lastIndex =(getNumberOfChildren() == 0)? 0: getNumberOfChildren();
      IInternalNode l_node = (IInternalNode) this.m_elementCreator.createNewElement(m_arrayNode, l_lastIndex);
      m_internalNodes.addLast(l_node);

      this.m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));

      return l_node;

    }

    @Override
    public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {

      // The index is tested against the maximum length here, not against the count; the outer
      // class has already limited it to at most the count.
      if(p_index >= getMaxNumberOfChildren()) {
      
        throw new DAException("index out of bounds");

      } else if(p_index < 0) {

        throw new DAInvalidValueException("Negative index not allowed");

      }

      // If the array is full, the last child is removed first, so with max 3, inserting at 1 into
      // [a, b, c] gives [a, n, b] and c is gone.
      if(p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        m_internalNodes.removeLast();

      } else if(!p_replaceLast && getNumberOfChildren() == getMaxNumberOfChildren()) {

        throw new DAException("Maximum number of allowed children reached");

      }

      IInternalNode l_node = (IInternalNode) this.m_elementCreator.createNewElement(m_arrayNode, p_index);
      m_internalNodes.add(p_index, l_node);
      // Children after the inserted one moved up one place and are rebuilt for their new index;
      // positions before p_index keep their nodes.
      this.reassignIndices(p_index + 1);
      this.m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
      return l_node;

    }

    @Override
    public IDANode removeLast() throws DAException {

      // Removing the tail moves no other child, so no rebuild is needed; the outer class returns
      // null on an empty list instead of calling this.
      IInternalNode l_node = m_internalNodes.removeLast();
      m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
      return l_node;

    }

    @Override
    public IDANode removeFirst() throws DAException {

      IInternalNode l_node = m_internalNodes.removeFirst();
      // Every remaining child moved down one place, so the whole list is rebuilt from index 0.
      this.reassignIndices(0);
      m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
      return l_node;

    }

    @Override
    public IDANode removeIndex(int p_index) throws DAException {
      // Only the upper bound is tested here; negative indices are stopped by the outer class.
      if(p_index >= getNumberOfChildren()) {

        throw new DAException("Index out of bounds");

      }

      IInternalNode l_node = m_internalNodes.remove(p_index);
      // The child that was at p_index + 1 now sits at p_index, so rebuilding starts there;
      // removing index 1 from [a, b, c] gives [a, c], and c is rebuilt for index 1.
      this.reassignIndices(p_index);
      this.m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));
      return l_node;

    }

    @Override
    public void removeAll() throws DAException {

      // The list and the node are both emptied, so they stay in step.
      this.m_internalNodes.clear();
      this.m_arrayNode.setChildren(new IInternalNode[0]);

    }

    @Override
    public void swap(int p_index, int p_index2) throws DAException {

      // Tested against the maximum length; the outer class has already required both indices to be
      // below the current count.
      if(p_index < 0 || p_index >= getMaxNumberOfChildren() ||
         p_index2 < 0 || p_index2 >= getMaxNumberOfChildren()) {

        throw new DAException("index out of Bounds");

      }

      // Ordering the pair makes swap(3, 1) and swap(1, 3) do the same work. The list's set returns
      // the element it replaced, which is then stored at the other position.
      Integer l_indexHigh = (p_index <= p_index2)? p_index2: p_index;
      Integer l_indexLow = (p_index > p_index2)? p_index2: p_index;

      IInternalNode temp = m_internalNodes.set(l_indexLow.intValue(), m_internalNodes.get(l_indexHigh));
      m_internalNodes.set(l_indexHigh.intValue(), temp);

      // Rebuilding starts at the lower index, so every child from there to the end is replaced
      // with a copy, not only the two swapped ones; swapping 1 and 3 among five children rebuilds
      // indices 1 to 4.
      this.reassignIndices(l_indexLow);
      this.m_arrayNode.setChildren(m_internalNodes.toArray(new IInternalNode[m_internalNodes.size()]));

    }

    @Override
    public int getNumberOfChildren() throws DAException {
      // The count is the list size, not a value read from the node.
      return m_internalNodes.size();
    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {

      return m_arrayNode.getArrayAttributes().getMaxLength();

    }

    @Override
    public IDANode getIDANode() {

      return this.m_arrayNode;

    }

  }

  /**
   * for ArrayOfLongNode
   */
  private class LongArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

    /**
     * The wrapped node; its value array from getValues gives the count, and setArrayLength resizes
     * it.
     */
    private final ArrayOfLongNode m_basicArrayNode;

    public LongArrayNodeFlexArrayHelper(ArrayOfLongNode p_basicArrayNode) {

      m_basicArrayNode = p_basicArrayNode;

    }

    @Override
    public IDANode createFirst(boolean p_replaceLast) throws DAException {
      // With max 4 and 4 values, createFirst(false) throws here, while createFirst(true) goes on
      // and drops the last value.
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      long[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      // A separate copy of the values is kept because the array may be resized and re-read below;
      // the shifts read from this copy, not from the array being written.
      long[] l_oldValues = new long[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // Not full: the array grows by one and every old value moves up one place. With max 3, [7,
      // 8] becomes [_, 7, 8] before slot 0 is filled.
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension);

      } else {

        // Full, reached only with replacement: the length stays, and old values 0 to n - 2 move up
        // one place in the existing array, dropping the last. With max 3, [7, 8, 9] becomes [_, 7,
        // 8].
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension - 1);

      }

      // The new value is the default value from the number attributes of an element created for
      // index 0, unboxed as Long; this is how each type gets its default.
      long l_value = (Long) m_basicArrayNode.createNewElement(0).getNumberAttributes().getDefaultValue();
      l_values[0] = l_value;

      // The returned node is fetched from the node at index 0 after the value has been stored.
      return m_basicArrayNode.getChild(0);
    }

    @Override
    public IDANode createLast(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      long[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      long[] l_oldValues = new long[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // Only a non-full array grows. When the array is full, the length stays, the copy below
      // rewrites the same values, and the default d overwrites the last one. With max 3, [7, 8, 9]
      // becomes [7, 8, d] and [7, 8] becomes [7, 8, d].
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);

      }
      
      l_values = m_basicArrayNode.getValues();

      System.arraycopy(l_oldValues, 0, l_values, 0, l_oldDimension);
      // The new slot is always the last one of the possibly resized array, so its index is the new
      // length - 1.
      long l_value = (Long) m_basicArrayNode.createNewElement(l_values.length - 1).getNumberAttributes().getDefaultValue();
      l_values[l_values.length - 1] = l_value;

      return m_basicArrayNode.getChild(l_values.length - 1);

    }

    @Override
    public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }
      long[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      long[] l_oldValues = new long[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();

      }

      // Values before p_index keep their position; the default goes to p_index, and old values
      // from p_index on move up one place.
      System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
      long l_value = (Long) m_basicArrayNode.createNewElement(p_index).getNumberAttributes().getDefaultValue();
      l_values[p_index] = l_value;

      // the last old value is dropped only if the array was already full
      if(l_oldDimension == this.getMaxNumberOfChildren()) {

        // Full [7, 8, 9] with max 3 and index 1: only 8 is copied, to position 2, giving [7, d,
        // 8].
        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index - 1);

      } else {

        // Not full, [7, 8] with max 4 and index 1: the length becomes 3 and 8 moves to position 2,
        // giving [7, d, 8].
        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index);

      }

      return m_basicArrayNode.getChild(p_index);
    }

    @Override
    public IDANode removeLast() throws DAException {


      long[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // An empty array returns null and changes nothing.
      if(l_values.length == 0) {

        l_child = null;

      } else {

        // The child is fetched before the shrink, while its index is still inside the array.
        l_child = m_basicArrayNode.getChild(l_values.length - 1);
        m_basicArrayNode.setArrayLength(l_values.length - 1);

      }

      return l_child;
    }

    @Override
    public IDANode removeFirst() throws DAException {

      long[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(0);
        int l_oldDimension = l_values.length;
        // The values are copied before the shrink; the new array then takes old values 1 to n - 1,
        // so [7, 8, 9] becomes [8, 9].
        long[] l_oldValues = new long[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 1, l_values, 0, l_values.length);
      }

      return l_child;
    }

    @Override
    public IDANode removeIndex(int p_index) throws DAException {

      long[] l_values = m_basicArrayNode.getValues();
      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // Unlike removeFirst and removeLast, an out-of-range index here throws instead of returning
      // null.
      if(p_index >= l_values.length || p_index < 0) {
      
        throw new DAException("index out of bounds");
      
      } else {
        
        l_child = m_basicArrayNode.getChild(p_index);
        int l_oldDimension = l_values.length;
        long[] l_oldValues = new long[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        // Two copies skip the removed slot: removing index 1 from [7, 8, 9] keeps 7 and moves 9 to
        // position 1, giving [7, 9].
        System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
        System.arraycopy(l_oldValues, p_index + 1, l_values, p_index, l_oldDimension - p_index - 1);

      }

      return l_child;
    }

    @Override
    public void removeAll() throws DAException {

      // A length of 0 empties the array; the outer class has no guard, so this also runs on an
      // empty array.
      m_basicArrayNode.setArrayLength(0);
    }

    @Override
    public void swap(int p_index, int p_index2) throws DAException {
      // The bounds here are the maximum length; the outer class has already required both indices
      // to be below the current count.
      if(p_index >= this.getMaxNumberOfChildren() || p_index < 0 || p_index2 >= this.getMaxNumberOfChildren() || p_index2 < 0) {

        throw new DAException("Index out of Bounds");

      }

      // Values are swapped directly in the array returned by getValues and nothing is written
      // back, so the swap reaches the node only through that array.
      long[] l_values = m_basicArrayNode.getValues();

      long temp = l_values[p_index];
      l_values[p_index] = l_values[p_index2];
      l_values[p_index2] = temp;
    }

    @Override
    public int getNumberOfChildren() throws DAException {

      // The count is the length of the node's current value array.
      return m_basicArrayNode.getValues().length;

    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {

      return m_basicArrayNode.getArrayAttributes().getMaxLength();

    }

    @Override
    public IDANode getIDANode() {

      return this.m_basicArrayNode;

    }

  }

  /**
   * for ArrayOfShortNode
   */
  private class ShortArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

    /**
     * Same steps as the long helper, applied to a short value array.
     */
    private final ArrayOfShortNode m_basicArrayNode;

    public ShortArrayNodeFlexArrayHelper(ArrayOfShortNode p_basicArrayNode) {

      m_basicArrayNode = p_basicArrayNode;

    }

    @Override
    public IDANode createFirst(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      short[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      // The copy is needed because the node's array is re-read after the resize and the shift must
      // read the old values.
      short[] l_oldValues = new short[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // Not full: with max 2, [3] grows and becomes [d, 3] once slot 0 is filled.
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension);

      } else {

        // Full with replacement: with max 2, [3, 4] becomes [d, 3], because the last old value is
        // not copied.
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension - 1);

      }

      // The default comes from an element created for index 0 and is unboxed as Short.
      short l_value = (Short) m_basicArrayNode.createNewElement(0).getNumberAttributes().getDefaultValue();
      l_values[0] = l_value;

      return m_basicArrayNode.getChild(0);
    }

    @Override
    public IDANode createLast(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      short[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      short[] l_oldValues = new short[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // With max 2, [3] grows to [3, d], while [3, 4] with replacement keeps its length and ends
      // as [3, d].
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);

      }
      
      l_values = m_basicArrayNode.getValues();

      System.arraycopy(l_oldValues, 0, l_values, 0, l_oldDimension);
      short l_value = (Short) m_basicArrayNode.createNewElement(l_values.length - 1).getNumberAttributes().getDefaultValue();
      l_values[l_values.length - 1] = l_value;

      return m_basicArrayNode.getChild(l_values.length - 1);

    }

    @Override
    public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }
      short[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      short[] l_oldValues = new short[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();

      }

      // The prefix copy moves nothing when p_index is 0, so then every kept old value moves up one
      // place.
      System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
      short l_value = (Short) m_basicArrayNode.createNewElement(p_index).getNumberAttributes().getDefaultValue();
      l_values[p_index] = l_value;

      // the last old value is dropped only if the array was already full
      if(l_oldDimension == this.getMaxNumberOfChildren()) {

        // Full [3, 4] with max 2 and index 0 gives [d, 3].
        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index - 1);

      } else {

        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index);

      }

      return m_basicArrayNode.getChild(p_index);
    }

    @Override
    public IDANode removeLast() throws DAException {


      short[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // An empty array returns null and changes nothing.
      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(l_values.length - 1);
        m_basicArrayNode.setArrayLength(l_values.length - 1);

      }

      return l_child;
    }

    @Override
    public IDANode removeFirst() throws DAException {

      short[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(0);
        int l_oldDimension = l_values.length;
        short[] l_oldValues = new short[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        // The shrink follows the copy; [3, 4] becomes [4].
        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 1, l_values, 0, l_values.length);
      }

      return l_child;
    }

    @Override
    public IDANode removeIndex(int p_index) throws DAException {

      short[] l_values = m_basicArrayNode.getValues();
      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // Both bounds are tested against the current length, so an index equal to the count throws.
      if(p_index >= l_values.length || p_index < 0) {
      
        throw new DAException("index out of bounds");
      
      } else {
        
        l_child = m_basicArrayNode.getChild(p_index);
        int l_oldDimension = l_values.length;
        short[] l_oldValues = new short[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        // Removing index 0 from [3, 4, 5]: the first copy moves nothing and the second moves 4 and
        // 5 down, giving [4, 5].
        System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
        System.arraycopy(l_oldValues, p_index + 1, l_values, p_index, l_oldDimension - p_index - 1);

      }

      return l_child;
    }

    @Override
    public void removeAll() throws DAException {

      // Empties the short array.
      m_basicArrayNode.setArrayLength(0);
    }

    @Override
    public void swap(int p_index, int p_index2) throws DAException {
      if(p_index >= this.getMaxNumberOfChildren() || p_index < 0 || p_index2 >= this.getMaxNumberOfChildren()|| p_index2 < 0) {

        throw new DAException("Index out of Bounds");

      }

      // The values are swapped in place in the array from getValues, as in the other primitive
      // helpers.
      short[] l_values = m_basicArrayNode.getValues();

      short temp = l_values[p_index];
      l_values[p_index] = l_values[p_index2];
      l_values[p_index2] = temp;
    }

    @Override
    public int getNumberOfChildren() throws DAException {

      return m_basicArrayNode.getValues().length;

    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {

      // The maximum comes from the node's array attributes.
      return m_basicArrayNode.getArrayAttributes().getMaxLength();

    }

    @Override
    public IDANode getIDANode() {

      return m_basicArrayNode;

    }

  }

  /**
   * for ArrayOfIntegerNode
   */
  private class IntArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

    /**
     * Wraps an int value array; the steps match the long and short helpers, with Integer defaults.
     */
    private final ArrayOfIntegerNode m_basicArrayNode;

    public IntArrayNodeFlexArrayHelper(ArrayOfIntegerNode p_basicArrayNode) {

      m_basicArrayNode = p_basicArrayNode;

    }

    @Override
    public IDANode createFirst(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      int[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      int[] l_oldValues = new int[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // With max 5, [1, 2, 3] grows to length 4 and becomes [d, 1, 2, 3].
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension);

      } else {

        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension - 1);

      }

      // The default comes from an element created for index 0 and is unboxed as Integer.
      int l_value = (Integer) m_basicArrayNode.createNewElement(0).getNumberAttributes().getDefaultValue();
      l_values[0] = l_value;

      return m_basicArrayNode.getChild(0);
    }

    @Override
    public IDANode createLast(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      int[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      int[] l_oldValues = new int[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // Only a non-full array grows; a full one has its last value overwritten below.
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);

      }
      
      l_values = m_basicArrayNode.getValues();

      System.arraycopy(l_oldValues, 0, l_values, 0, l_oldDimension);
      int l_value = (Integer) m_basicArrayNode.createNewElement(l_values.length - 1).getNumberAttributes().getDefaultValue();
      l_values[l_values.length - 1] = l_value;

      return m_basicArrayNode.getChild(l_values.length - 1);

    }

    @Override
    public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }
      int[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      int[] l_oldValues = new int[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();

      }

      // With max 5, inserting into [1, 2, 3] at index 3 copies 1, 2 and 3, puts d at index 3, and
      // the suffix copy moves nothing, giving [1, 2, 3, d].
      System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
      int l_value = (Integer) m_basicArrayNode.createNewElement(p_index).getNumberAttributes().getDefaultValue();
      l_values[p_index] = l_value;

      // the last old value is dropped only if the array was already full
      if(l_oldDimension == this.getMaxNumberOfChildren()) {

        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index - 1);

      } else {

        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index);

      }

      return m_basicArrayNode.getChild(p_index);
    }

    @Override
    public IDANode removeLast() throws DAException {


      int[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // An empty array returns null and changes nothing.
      if(l_values.length == 0) {

        l_child = null;

      } else {

        // The child is fetched before the shrink, while its index is still valid.
        l_child = m_basicArrayNode.getChild(l_values.length - 1);
        m_basicArrayNode.setArrayLength(l_values.length - 1);

      }

      return l_child;
    }

    @Override
    public IDANode removeFirst() throws DAException {

      int[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(0);
        int l_oldDimension = l_values.length;
        int[] l_oldValues = new int[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        // Copies old values 1 to n - 1 into the shorter array, so [1, 2, 3] becomes [2, 3].
        System.arraycopy(l_oldValues, 1, l_values, 0, l_values.length);
      }

      return l_child;
    }

    @Override
    public IDANode removeIndex(int p_index) throws DAException {

      int[] l_values = m_basicArrayNode.getValues();
      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // The index must address an existing value; otherwise the call throws before anything
      // changes.
      if(p_index >= l_values.length || p_index < 0) {
      
        throw new DAException("index out of bounds");
      
      } else {
        
        l_child = m_basicArrayNode.getChild(p_index);
        int l_oldDimension = l_values.length;
        int[] l_oldValues = new int[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
        // Removing the last index 2 from [1, 2, 3] makes this copy zero in length, giving [1, 2].
        System.arraycopy(l_oldValues, p_index + 1, l_values, p_index, l_oldDimension - p_index - 1);

      }

      return l_child;
    }

    @Override
    public void removeAll() throws DAException {

      // Empties the int array.
      m_basicArrayNode.setArrayLength(0);
    }

    @Override
    public void swap(int p_index, int p_index2) throws DAException {
      // Bounds are the maximum length; the outer class has already limited both indices to the
      // count.
      if(p_index >= this.getMaxNumberOfChildren() || p_index < 0 || p_index2 >= this.getMaxNumberOfChildren() || p_index2 < 0) {

        throw new DAException("Index out of Bounds");

      }

      int[] l_values = m_basicArrayNode.getValues();

      int temp = l_values[p_index];
      l_values[p_index] = l_values[p_index2];
      l_values[p_index2] = temp;
    }

    @Override
    public int getNumberOfChildren() throws DAException {

      // The count is the length of the node's current int array.
      return m_basicArrayNode.getValues().length;

    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {

      return m_basicArrayNode.getArrayAttributes().getMaxLength();

    }

    @Override
    public IDANode getIDANode() {

      return m_basicArrayNode;

    }

  }

  /**
   * for ArrayOfByteNode
   */
  private class ByteArrayNodeFlexArrayHelper implements IDAFlexArrayHelper {

    /**
     * Wraps a byte value array; the steps match the other primitive helpers, with Byte defaults.
     */
    private final ArrayOfByteNode m_basicArrayNode;

    public ByteArrayNodeFlexArrayHelper(ArrayOfByteNode p_basicArrayNode) {

      m_basicArrayNode = p_basicArrayNode;

    }

    @Override
    public IDANode createFirst(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      byte[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      byte[] l_oldValues = new byte[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      // Not full: the array grows by one and the old values move up one place.
      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension);

      } else {

        // Full with replacement: the length stays and the last old value is not copied.
        System.arraycopy(l_oldValues, 0, l_values, 1, l_oldDimension - 1);

      }

      // The default comes from an element created for index 0 and is unboxed as Byte.
      byte l_value = (Byte) m_basicArrayNode.createNewElement(0).getNumberAttributes().getDefaultValue();
      l_values[0] = l_value;

      return m_basicArrayNode.getChild(0);
    }

    @Override
    public IDANode createLast(boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }

      byte[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      byte[] l_oldValues = new byte[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);

      }
      
      l_values = m_basicArrayNode.getValues();

      System.arraycopy(l_oldValues, 0, l_values, 0, l_oldDimension);
      // The new value goes into the last slot of the possibly resized array.
      byte l_value = (Byte) m_basicArrayNode.createNewElement(l_values.length - 1).getNumberAttributes().getDefaultValue();
      l_values[l_values.length - 1] = l_value;

      return m_basicArrayNode.getChild(l_values.length - 1);

    }

    @Override
    public IDANode createAtIndex(int p_index, boolean p_replaceLast) throws DAException {
      if(!p_replaceLast && this.getMaxNumberOfChildren() == this.getNumberOfChildren()) {
      
        throw new DAException("Array is full");
      
      }
      byte[] l_values = m_basicArrayNode.getValues();
      int l_oldDimension = l_values.length;
      byte[] l_oldValues = new byte[l_oldDimension];
      System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

      if(this.getNumberOfChildren() < this.getMaxNumberOfChildren()) {

        m_basicArrayNode.setArrayLength(l_values.length + 1);
        l_values = m_basicArrayNode.getValues();

      }

      // Values before p_index keep their place; with p_index equal to the old length, everything
      // is kept and the new value is appended.
      System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
      byte l_value = (Byte) m_basicArrayNode.createNewElement(p_index).getNumberAttributes().getDefaultValue();
      l_values[p_index] = l_value;

      // the last old value is dropped only if the array was already full
      if(l_oldDimension == this.getMaxNumberOfChildren()) {

        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index - 1);

      } else {

        System.arraycopy(l_oldValues, p_index, l_values, p_index + 1, l_oldDimension - p_index);

      }

      return m_basicArrayNode.getChild(p_index);
    }

    @Override
    public IDANode removeLast() throws DAException {


      byte[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // An empty array returns null and changes nothing.
      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(l_values.length - 1);
        m_basicArrayNode.setArrayLength(l_values.length - 1);

      }

      return l_child;
    }

    @Override
    public IDANode removeFirst() throws DAException {

      byte[] l_values = m_basicArrayNode.getValues();

      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      if(l_values.length == 0) {

        l_child = null;

      } else {

        l_child = m_basicArrayNode.getChild(0);
        int l_oldDimension = l_values.length;
        byte[] l_oldValues = new byte[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        // The shrink follows the copy of the old values, which the next copy reads from index 1.
        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 1, l_values, 0, l_values.length);
      }

      return l_child;
    }

    @Override
    public IDANode removeIndex(int p_index) throws DAException {

      byte[] l_values = m_basicArrayNode.getValues();
      ArrayOfBasicTypeNode.BasicTypeElementNode l_child = null;

      // The index must address an existing value; otherwise the call throws before anything
      // changes.
      if(p_index >= l_values.length || p_index < 0) {
      
        throw new DAException("index out of bounds");
      
      } else {
        
        l_child = m_basicArrayNode.getChild(p_index);
        int l_oldDimension = l_values.length;
        byte[] l_oldValues = new byte[l_oldDimension];

        System.arraycopy(l_values, 0, l_oldValues, 0, l_values.length);

        m_basicArrayNode.setArrayLength(l_values.length - 1);

        l_values = m_basicArrayNode.getValues();
        System.arraycopy(l_oldValues, 0, l_values, 0, p_index);
        System.arraycopy(l_oldValues, p_index + 1, l_values, p_index, l_oldDimension - p_index - 1);

      }

      return l_child;
    }

    @Override
    public void removeAll() throws DAException {

      // Empties the byte array.
      m_basicArrayNode.setArrayLength(0);
    }

    @Override
    public void swap(int p_index, int p_index2) throws DAException {
      if(p_index >= this.getMaxNumberOfChildren() || p_index < 0 || p_index2 >= this.getMaxNumberOfChildren() || p_index2 < 0) {

        throw new DAException("Index out of Bounds");

      }

      // The values are swapped in place in the array from getValues, with nothing written back.
      byte[] l_values = m_basicArrayNode.getValues();

      byte temp = l_values[p_index];
      l_values[p_index] = l_values[p_index2];
      l_values[p_index2] = temp;
    }

    @Override
    public int getNumberOfChildren() throws DAException {

      return m_basicArrayNode.getValues().length;

    }

    @Override
    public int getMaxNumberOfChildren() throws DAException {

      // The maximum comes from the node's array attributes.
      return m_basicArrayNode.getArrayAttributes().getMaxLength();

    }

    @Override
    public IDANode getIDANode() {

      return m_basicArrayNode;

    }

  }

}
