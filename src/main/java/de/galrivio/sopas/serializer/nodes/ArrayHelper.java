/*
 * Moves runs of numbers between Java primitive arrays and array nodes, with one get and one set
 * method per element type. Each method first resolves the node's delegate and tries to cast it to
 * the matching ArrayOf*Node; if the cast succeeds, values go straight to or from that node's value
 * storage. If the cast throws ClassCastException, the method instead addresses each element as a
 * child named by its decimal index and converts the value through Number. Path errors on that
 * route surface as DAInvalidTypeException, and no state is kept between calls.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;

/**
 * The IDAArrayHelper-class introduces the functionality to read and write values from arrays in a faster manner, by
 * reducing the number of getChild-calls and the amount of bound checks that are performed. The array length itself is
 * not modifiable using these methods.
 * 
 */
public final class ArrayHelper implements IDAArrayHelper {

  /** Byte version */
  public void getArrayValue(IDANode node, byte[] array, int start, int length)
    throws DAInvalidTypeException {
    try {
      // Util.resolveDelegate runs before the cast so that a node wrapping an ArrayOfByteNode still
      // takes the direct route; a node of any other class throws ClassCastException here and the
      // per-child loop below takes over.
      ArrayOfByteNode byteNode = (ArrayOfByteNode)Util.resolveDelegate(node);
      // The source always starts at node index 0 while the target starts at start, so with start=2
      // and length=3, node elements 0..2 land in array[2..4]. If length exceeds the stored values
      // or start+length exceeds array.length, arraycopy throws IndexOutOfBoundsException before
      // copying anything.
      System.arraycopy(byteNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      // Here each element needs its own getChild lookup, and the lookup goes to the original node
      // rather than the resolved delegate.
      for (int i = 0; i < length; i++) {
        try {
          // Children of an array node are named by their index, so the names "0", "1" and so on
          // map to element positions.
          IDANode elem = node.getChild(Integer.toString(i));
          // byteValue narrows the child's number to its low eight bits, so a child value of 300
          // becomes 44 and 200 becomes -56.
          array[i + start] = elem.getNumber().byteValue();
        } catch (DAInvalidPathException ex) {
          // A missing child, such as an index at or beyond the node's length, is reported as a
          // type error, and elements already written into array stay written.
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Byte version */
  public void setArrayValue(byte[] array, IDANode node, int start, int length) throws DAInvalidTypeException,
      DAInvalidValueException {
    try {
      ArrayOfByteNode byteNode = (ArrayOfByteNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        // Node element i receives array[start+i], the same offset rule as the getter; earlier
        // setValueAt calls are not undone if a later one throws.
        byteNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // The child's own setNumber decides how the value is stored and may reject it with
          // DAInvalidValueException, which propagates unchanged.
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Byte version with swapped parameter order */
  public void setArrayValue(IDANode node, byte[] array, int start, int length) throws DAInvalidTypeException,
    DAInvalidValueException {
    // Only reorders the arguments; everything else, including the per-child route, behaves as in
    // the overload above.
    setArrayValue(array, node, start, length);
  }

  /** Short version */
  public void getArrayValue(IDANode node, short[] array, int start, int length)
  throws DAInvalidTypeException {
    try {
      ArrayOfShortNode shortNode = (ArrayOfShortNode)Util.resolveDelegate(node);
      System.arraycopy(shortNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // shortValue keeps the low sixteen bits, so a child value of 70000 becomes 4464.
          array[i + start] = elem.getNumber().shortValue();
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Short version */
  public void setArrayValue(short[] array, IDANode node, int start, int length)
  throws DAInvalidTypeException, DAInvalidValueException {
    try {
      ArrayOfShortNode shortNode = (ArrayOfShortNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        shortNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Int version */
  public void getArrayValue(IDANode node, int[] array, int start, int length)
  throws DAInvalidTypeException {
    try {
      ArrayOfIntegerNode intNode = (ArrayOfIntegerNode)Util.resolveDelegate(node);
      System.arraycopy(intNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // For a Double child, intValue truncates toward zero, so 2.9 yields 2.
          array[i + start] = elem.getNumber().intValue();
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Long version */
  public void getArrayValue(IDANode node, long[] array, int start, int length)
  throws DAInvalidTypeException {
    try {
      ArrayOfLongNode longNode = (ArrayOfLongNode)Util.resolveDelegate(node);
      System.arraycopy(longNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // For a Double child, longValue also truncates toward zero, so -2.9 yields -2.
          array[i + start] = elem.getNumber().longValue();
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Float version */
  public void getArrayValue(IDANode node, float[] array, int start, int length)
  throws DAInvalidTypeException {
    try {
      ArrayOfFloatNode floatNode = (ArrayOfFloatNode)Util.resolveDelegate(node);
      System.arraycopy(floatNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // floatValue can round: a long child of 16777217 yields 16777216.0f, because a float
          // cannot hold that integer exactly.
          array[i + start] = elem.getNumber().floatValue();
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Double version */
  public void getArrayValue(IDANode node, double[] array, int start, int length)
  throws DAInvalidTypeException {
    try {
      ArrayOfDoubleNode doubleNode = (ArrayOfDoubleNode)Util.resolveDelegate(node);
      System.arraycopy(doubleNode.getValues(), 0, array, start, length);
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // doubleValue keeps fractions, but long values above 2^53 can lose their lowest digits.
          array[i + start] = elem.getNumber().doubleValue();
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Int version */
  public void setArrayValue(int[] array, IDANode node, int start, int length)
  throws DAInvalidTypeException, DAInvalidValueException {
    try {
      ArrayOfIntegerNode intNode = (ArrayOfIntegerNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        intNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // The child receives the int taken from array[start+i] and decides for itself whether
          // the value fits its own type.
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** Long version */
  public void setArrayValue(long[] array, IDANode node, int start, int length)
  throws DAInvalidTypeException, DAInvalidValueException {
    try {
      ArrayOfLongNode longNode = (ArrayOfLongNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        longNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** float version */
  public void setArrayValue(float[] array, IDANode node, int start, int length)
  throws DAInvalidTypeException, DAInvalidValueException {
    try {
      ArrayOfFloatNode floatNode = (ArrayOfFloatNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        floatNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }

  /** double version */
  public void setArrayValue(double[] array, IDANode node, int start, int length)
  throws DAInvalidTypeException, DAInvalidValueException {
    try {
      ArrayOfDoubleNode doubleNode = (ArrayOfDoubleNode)Util.resolveDelegate(node);
      for (int i = 0; i < length; i++) {
        doubleNode.setValueAt(i, array[start + i]);
      }
    } catch (ClassCastException cce) {
      for (int i = 0; i < length; i++) {
        try {
          IDANode elem = node.getChild(Integer.toString(i));
          // Like every setter here, this writes exactly length children, 0 to length-1, and never
          // changes the node's array length.
          elem.setNumber(array[start + i]);
        } catch (DAInvalidPathException ex) {
          throw new DAInvalidTypeException(ex);
        }
      }
    }
  }
}
