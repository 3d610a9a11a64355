package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerContext;
import de.galrivio.sopas.serializer.trafo.XByteValue;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class
 * <ul>
 * <li>Serializes an IDanode to bits</li>
 * <li>Deserializes bits to an IDanode</li>
 * </ul>
 * Both methods use the (de)serializer of the byteArrayTransformer to serialize/deserialize each element.
 */
public final class Serializer implements ISerializer
{

  /**
   * Small pool for (de)serializing of a {@link IByteArrayTransformer}.
   * 
   */
  private final static class ContextPool
  {

    /**
     * Holds at most one spare context. When the slot is empty a new context is created, so
     * concurrent callers each work on their own context.
     */
    private TransformerContext m_instance;

    ContextPool()
    {
    }

    /**
     * Taking the spare out of the slot ensures it is never handed to two callers at once.
     */
    synchronized TransformerContext getInstance()
    {
      TransformerContext r = m_instance;
      if (r != null)
      {
        m_instance = null;
      }
      else
      {
        r = new TransformerContext();
      }
      return r;
    }

    /**
     * A context is reset only when it is kept in the slot. One returned while the slot is already
     * full is not reset and is left to the garbage collector.
     */
    synchronized void putInstance(TransformerContext instance)
    {
      if (m_instance == null)
      {
        m_instance = instance;
        instance.reset();
      }
    }
    
  }  // end of static class ContextPool

  /** Zero byte. */
  private static final byte ZERO = 0;

  /** ArrayLengthType 16 bit. */
  private static final ArrayLengthType16 ARRAY_LENGTH_TYPE_16 = new ArrayLengthType16();

  /** ArrayLengthType 32 bit. */
  private static final ArrayLengthType32 ARRAY_LENGTH_TYPE_32 = new ArrayLengthType32();

  /** ByteElementType. */
  private static final ByteElementType BYTE_ELEMENT_TYPE = new ByteElementType();
  
  private final ContextPool m_contextPool = new ContextPool();
  
  /**
   * The IDANumber for the arrays length - 16 bit
   */
  private final IntegerNode m_arrayLengthNode16;

  /**
   * The IDANumber for the arrays length - 32 bit
   */
  private final IntegerNode m_arrayLengthNode32;

  /**
   * The byte array transformer
   */
  private final IByteArrayTransformer m_trafo;

  /**
   * Creates a serializer using a specified byte array transformer.
   * 
   * @param byteArrayTransformer
   *          the byte array transformer that is used for serialization/deserialization.
   */
  public Serializer(final IByteArrayTransformer byteArrayTransformer)
  {
    m_trafo = byteArrayTransformer;

    // The length nodes take their range from the internal length types, with decimal fixed point
    // base and position 0. They are shared by every variable-length array and are locked while in
    // use.
    DANumberAttributes attrs;
    attrs = new DANumberAttributes(ArrayLengthType16.MIN_VALUE, 
                                   ArrayLengthType16.MAX_VALUE, 
                                   ArrayLengthType16.DEFAULT_VALUE, 
                                   null, 
                                   DAFixedPointBase.DECIMAL, 
                                   Integer.valueOf(0));
    m_arrayLengthNode16 = new IntegerNode(attrs);
    attrs = new DANumberAttributes(ArrayLengthType32.MIN_VALUE, 
                                   ArrayLengthType32.MAX_VALUE, 
                                   ArrayLengthType32.DEFAULT_VALUE, 
                                   null, 
                                   DAFixedPointBase.DECIMAL, 
                                   Integer.valueOf(0));
    m_arrayLengthNode32 = new IntegerNode(attrs);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void serialize(IDANode node, ByteBuffer buffer, ITypeElement element) throws SerializerException
  {
    // optimize LazyNodes!
    if (node instanceof LazyNodeA)
    {
      LazyNodeA lazyNode = (LazyNodeA) node;
      // Cached bytes are reused only when this very serializer instance produced them, compared by
      // identity. Bytes from another serializer, possibly with another transformer, are serialized
      // again.
      if (lazyNode.getSerializer() == this && lazyNode.hasBytes())
      {
        buffer.append(lazyNode.getBytes());
        return;
      }
    }
    else if (node instanceof LazyNodeB)
    {
      LazyNodeB lazyNode = (LazyNodeB) node;
      // A LazyNodeB with a template is serialized through its template instead of itself, with the
      // same type element.
      if (lazyNode.hasTemplate())
      {
        serialize(lazyNode.getTemplate(), buffer, element);
        return;
      }
    }

    if (element.isBasicType())
    {
      TransformerContext context = m_contextPool.getInstance();
      try
      {
        // The context carries the target buffer, the type and one value for the transformer call.
        // It is returned to the pool in the finally block even when serialization fails.
        context.setBuffer(buffer);
        
        IBasicTypeElement basicTypeElement = ((IBasicTypeType) element).getType();
        context.setType(basicTypeElement);
        if (TypeUtil.isBooleanType(basicTypeElement))
        {
          context.setBooleanValue(node.getBoolean());
        }
        else if (TypeUtil.isNumberType(basicTypeElement))
        {
          IDANode delegate = node;
          // For numbers with a physical unit, the raw value is read from the node behind the
          // PhysicalUnitNode. A node that does not resolve to one causes a ClassCastException,
          // which is wrapped into a SerializerException below.
          if (((INumberType) basicTypeElement).hasPhysicalUnit())
          {
            delegate = getDelegate(node);
          }
          if (TypeUtil.isByteType(basicTypeElement))
          {
            context.setByteValue(getByte(delegate));
          }
          else if (TypeUtil.isShortType(basicTypeElement))
          {
            context.setShortValue(getShort(delegate));
          }
          else if (TypeUtil.isIntType(basicTypeElement))
          {
            context.setIntValue(getInt(delegate));
          }
          else if (TypeUtil.isLongType(basicTypeElement))
          {
            context.setLongValue(getLong(delegate));
          }
          else if (TypeUtil.isBigIntegerType(basicTypeElement))
          {
            // Requires the node to hold a BigInteger; any other Number type fails the cast.
            context.setBigIntegerValue((BigInteger) delegate.getNumber());
          }
          else if (TypeUtil.isFloatType(basicTypeElement))
          {
            context.setFloatValue(getFloat(delegate));
          }
          else if (TypeUtil.isDoubleType(basicTypeElement))
          {
            context.setDoubleValue(getDouble(delegate));
          }
          else
          {
            throw new IllegalStateException();
          }
        }
        else if (TypeUtil.isStringType(basicTypeElement))
        {
          context.setStringValue(node.getString());
        }
        else if (TypeUtil.isEnumType(basicTypeElement))
        {
          context.setChoiceValue(node.getChoice().getValue());
        }
        else if (TypeUtil.isXByteType(basicTypeElement))
        {
          context.setXByteValue(serializeXByte(node, (IAbstractXByteType) basicTypeElement));
        }
        else if (TypeUtil.isSContType(basicTypeElement))
        {
          // SCont, Cont and DCont/LCont elements are first packed into one number by
          // convertXCont2Number and then written as a short, int or long.
          context.setShortValue(convertXCont2Number(node, (IXContType) basicTypeElement, Short.class).shortValue());
        }
        else if (TypeUtil.isContType(basicTypeElement))
        {
          context.setIntValue(convertXCont2Number(node, (IXContType) basicTypeElement, Integer.class).intValue());
        }
        else if (TypeUtil.isDContType(basicTypeElement) || TypeUtil.isLContType(basicTypeElement))
        {
          context.setLongValue(convertXCont2Number(node, (IXContType) basicTypeElement, Long.class).longValue());
        }
        else
        {
          throw new IllegalStateException();
        }

        // Calls into the shared transformer are made one at a time per serializer instance. The
        // context belongs to this call only and needs no lock.
        synchronized (this)
        {
          m_trafo.serialize(context);
        }
        // XByte types other than IXByteType have a fixed width of 1, 2, 4 or 8 bytes. The loop
        // assumes the transformer wrote getByteWidth(elements) bytes and fills the rest with zero
        // bytes. Example: an IWordType whose elements need 7 bits gets 1 data byte plus 1 padding
        // byte.
        if ((TypeUtil.isXByteType(basicTypeElement)) && !(basicTypeElement instanceof IXByteType))
        {
          // pad the unused bytes of the XByte type with zero bytes
          IAbstractXByteType xByteType = (IAbstractXByteType) basicTypeElement;
          // The same pooled context is reused for the padding. Its value is set to zero and its
          // type switched to the single-byte element type, so each transformer call below appends
          // one zero byte.
          context.setByteValue(ZERO);
          context.setType(BYTE_ELEMENT_TYPE.getType());
          synchronized (this)
          {
            for (int offset = getByteWidth(xByteType.getElements());
                 offset < getByteWidth(xByteType); offset++)
            {
              m_trafo.serialize(context);
            }
          }
        }
      }
      catch (Exception e)
      {
        // An existing SerializerException is rethrown unchanged, so the path of the innermost
        // failing node is kept.
        throw createException(e, node, context);
      }
      finally
      {
        m_contextPool.putInstance(context);
      }
    }
    else if (element.isArray())
    {
      serializeArray(node, buffer, element);
    }
    else if (element.isStruct())
    {
      try
      {
        IStructType structType = (IStructType) element;
        // Members are written in declaration order with no separators, and deserializeStruct reads
        // them back in the same order.
        List<ITypeElement> elements = structType.getElements();
        for (int i = 0; i < elements.size(); ++i)
        {
          ITypeElement e = elements.get(i);
          serialize(node.getChild(e.getName()), buffer, e);
        }
      }
      catch (DAException e)
      {
        throw createException(e, node, buffer, element);
      }
    }
    else
    {
      throw new IllegalStateException();
    }

  }
  
  /**
   * Get the delegate node from the given <code>node</code>.
   * 
   * @param node  source node
   * @return the delegate node
   */
  private static IDANode getDelegate(final IDANode node)
  {
    return ((PhysicalUnitNode) Util.resolveDelegate(node)).getDelegate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deserialize(ByteBuffer buffer, IDANode node, ITypeElement element) throws SerializerException
  {
    // Deserialization always starts at the beginning of the buffer.
    deserialize(buffer, 0, node, element);
  }

  /**
   * Deserialize internal
   * 
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   * @param node
   *          the node
   * @param element
   *          the element
   * @return the deserialized length
   * @throws SerializerException
   *           if the deserialization fails
   */
  private int deserialize(ByteBuffer buffer, int offset, IDANode node, ITypeElement element) throws SerializerException
  {
    int numberOfBytes = 0;
    if (element.isBasicType())
    {
      numberOfBytes = deserializeBasicType(buffer, offset, node, element.toBasicType().getType());
    }
    else if (element.isArray())
    {
      numberOfBytes = deserializeArray(buffer, offset, node, element.toArray());
    }
    else if (element.isStruct())
    {
      numberOfBytes = deserializeStruct(buffer, offset, node, element);
    }
    else
    {
      throw new IllegalStateException();
    }
    return numberOfBytes;
  }

  /**
   * Deserialzie a struct
   * 
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   * @param node
   *          the node
   * @param element
   *          the element
   * @return the deserialized length
   * @throws SerializerException
   *           if the deserialization fails
   */
  private int deserializeStruct(ByteBuffer buffer, int offset, IDANode node, ITypeElement element) throws SerializerException
  {
    // Holds the absolute read position, so each member starts where the previous one ended.
    // Example: offset 10 with members of 2 and 4 bytes ends at 16 and returns 6.
    int bytesDeserialized = offset;
    try
    {
      IStructType structType = element.toStruct();
      List<ITypeElement> elements = structType.getElements();
      for (int i = 0; i < elements.size(); ++i)
      {
        ITypeElement e = elements.get(i);
        bytesDeserialized += deserialize(buffer, bytesDeserialized, node.getChild(e.getName()), e);
      }
    }
    catch (Exception e)
    {
      throw createException(e, node, buffer, element);
    }
    return bytesDeserialized - offset;
  }

  /**
   * Deserialzie a basic type
   * 
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   * @param node
   *          the node
   * @param element
   *          the element
   * @return the deserialized length
   * @throws SerializerException
   *           if the deserialization fails
   */
  private int deserializeBasicType(ByteBuffer buffer, int offset, IDANode node, IBasicTypeElement element) throws SerializerException
  {
    int bytesDeserialized = offset;
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      // The transformer reads from the context position and advances it. The consumed count is the
      // final position minus offset.
      context.setPos(offset);
      context.setType(element);
      context.setBuffer(buffer);
      
      synchronized (this)
      {
        m_trafo.deserialize(context);
      }
      
      if (TypeUtil.isBooleanType(element))
      {
        node.setBoolean(context.getBooleanValue());
      }
      else if (TypeUtil.isNumberType(element))
      {
        IDANode delegate = node;
        if (((INumberType) element).hasPhysicalUnit())
        {
          delegate = getDelegate(node);
        }
        if (TypeUtil.isByteType(element))
        {
          setByte(delegate, context.getByteValue());
        }
        else if (TypeUtil.isShortType(element))
        {
          setShort(delegate, context.getShortValue());
        }
        else if (TypeUtil.isIntType(element))
        {
          setInt(delegate, context.getIntValue());
        }
        else if (TypeUtil.isLongType(element))
        {
          setLong(delegate, context.getLongValue());
        }
        else if (TypeUtil.isBigIntegerType(element))
        {
          delegate.setNumber(context.getBigIntegerValue());
        }
        else if (TypeUtil.isFloatType(element))
        {
          setFloat(delegate, context.getFloatValue());
        }
        else if (TypeUtil.isDoubleType(element))
        {
          setDouble(delegate, context.getDoubleValue());
        }
        else
        {
          throw new IllegalStateException();
        }
      }
      else if (TypeUtil.isStringType(element))
      {
        node.setString(context.getStringValue());
        // A StringNode also keeps the raw bytes as read, next to the decoded string.
        if (node instanceof StringNode)
        {
          StringNode sn = (StringNode) node;
          sn.setStringBytes(context.getStringValueAsBytes());
        }
      }
      else if (TypeUtil.isEnumType(element))
      {
        // A value that matches no choice of the enum fails with "Value not in range" and leaves
        // the node's choice unset.
        IDAChoice choice = node.getChoiceAttributes().getEnum().getChoice(context.getChoiceValue());
        if (choice == null)
        {
          throw new DAInvalidValueException("Value not in range");
        }
        node.setChoice(choice);
      }
      else if (TypeUtil.isXByteType(element))
      {
        IAbstractXByteType type = (IAbstractXByteType) element;
        deserializeXByte(context.getXByteValue(), node, type);
        // This mirrors the padding written in serialize. The unused bytes are read with the byte
        // element type and discarded, so the position ends after the full width of the XByte type.
        if (!(type instanceof IXByteType))
        {
          // skip the unused padding bytes of the XByte type
          synchronized (this)
          {
            context.setType(BYTE_ELEMENT_TYPE.getType());
            for (int offset2 = getByteWidth(type.getElements());
                 offset2 < getByteWidth(type); offset2++)
            {
              // Padding bytes are only read while the position is inside the buffer, so a buffer
              // that ends before the padding does not fail. The consumed count then stops at the
              // buffer end.
              if (context.getPos() < context.getBuffer().getSize())
              {
                m_trafo.deserialize(context);
              }
            }
          }

        }
      }
      else if (TypeUtil.isSContType(element))
      {
        deserializeXCont(context.getShortValue(), (IXContType) element, node);
      }
      else if (TypeUtil.isContType(element))
      {
        deserializeXCont(context.getIntValue(), (IXContType) element, node);
      }
      else if (TypeUtil.isDContType(element) || TypeUtil.isLContType(element))
      {
        deserializeXCont(context.getLongValue(), (IXContType) element, node);
      }
      else
      {
        throw new IllegalStateException();
      }
      // Includes any padding bytes skipped for XByte types.
      bytesDeserialized = context.getPos();
    }
    catch (Exception e)
    {
      throw createException(e, node, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
    return bytesDeserialized - offset;
  }

  /**
   * Deserialzie an array
   * 
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   * @param node
   *          the node
   * @param element
   *          the element
   * @return the deserialized length
   * @throws SerializerException
   *           if the deserialization fails
   */
  private int deserializeArray(ByteBuffer buffer, int offset, IDANode node, IArrayType element) throws SerializerException
  {
    int bytesDeserialized = offset;
    try
    {
      // Variable-length arrays carry a length prefix. It is read first and written into the node,
      // so the element loops below run over the length found in the buffer. Any other length width
      // reads no prefix and keeps the node's current length.
      if (!element.isFixedLength())
      {
        ITypeElement arrayLengthType;
        switch (element.getLengthBits())
        {
        case _16:
          arrayLengthType = ARRAY_LENGTH_TYPE_16;
          // The shared length node stays locked for both the read and the getInt call, so another
          // thread cannot overwrite the value in between.
          synchronized (m_arrayLengthNode16)
          {
              bytesDeserialized += deserialize(buffer, bytesDeserialized, m_arrayLengthNode16, arrayLengthType);
              node.setArrayLength(m_arrayLengthNode16.getInt());
          }
          break;
        case _32:
          arrayLengthType = ARRAY_LENGTH_TYPE_32;
          synchronized (m_arrayLengthNode32)
          {
            bytesDeserialized += deserialize(buffer, bytesDeserialized, m_arrayLengthNode32, arrayLengthType);
            node.setArrayLength(m_arrayLengthNode32.getInt());
          }
          break;
        default:
          break;
        }
      }

      // Primitive array nodes are filled through one context without creating child nodes. Their
      // element type must be a basic type.
      if (node instanceof ArrayOfByteNode)
      {
        bytesDeserialized += deserializeArrayOfByte(buffer, bytesDeserialized, (ArrayOfByteNode) node, element.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfShortNode)
      {
        bytesDeserialized += deserializeArrayOfShort(buffer, bytesDeserialized, (ArrayOfShortNode) node, element.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfIntegerNode)
      {
        bytesDeserialized += deserializeArrayOfInt(buffer, bytesDeserialized, (ArrayOfIntegerNode) node, element.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfLongNode)
      {
        bytesDeserialized += deserializeArrayOfLong(buffer, bytesDeserialized, (ArrayOfLongNode) node, element.getChildType().toBasicType().getType());
      }
      else
      {
        // Generic arrays are read element by element, each child starting where the previous one
        // ended.
        for (int i = 0; i < node.getArrayLength(); ++i)
        {
          IDANode child = getArrayChild(node, i);
          bytesDeserialized += deserialize(buffer, bytesDeserialized, child, element.getChildType());
        }
      }
    }
    catch (Exception e)
    {
      throw createException(e, node, buffer, element);
    }
    return bytesDeserialized - offset;
  }

  /**
   * Serializes an array, preceded by its length if the array is not of fixed length.
   * 
   * @param node
   *          the array node
   * @param buffer
   *          the target buffer
   * @param element
   *          the array type
   * @throws SerializerException
   *           if the serialization fails
   */
  private void serializeArray(IDANode node, ByteBuffer buffer, ITypeElement element) throws SerializerException
  {
    try
    {
      IArrayType arrayType = (IArrayType) element;
      // This is the same length prefix that deserializeArray reads. Both sides take the 16 or 32
      // bit width from the type.
      if (!arrayType.isFixedLength())
      {
        IDANode arrayLengthNode;
        ITypeElement arrayLengthType;
        switch (arrayType.getLengthBits())
        {
        case _16:
          arrayLengthType = Serializer.ARRAY_LENGTH_TYPE_16;
          synchronized (m_arrayLengthNode16)
          {
            // The shared length node is set and serialized under one lock, so concurrent arrays
            // cannot mix up their lengths.
            m_arrayLengthNode16.setInt(node.getArrayLength());
            arrayLengthNode = m_arrayLengthNode16;
            serialize(arrayLengthNode, buffer, arrayLengthType);
          }
          break;
        case _32:
          arrayLengthType = Serializer.ARRAY_LENGTH_TYPE_32;
          synchronized (m_arrayLengthNode32)
          {
            m_arrayLengthNode32.setInt(node.getArrayLength());
            arrayLengthNode = m_arrayLengthNode32;
            serialize(arrayLengthNode, buffer, arrayLengthType);
          }
          break;
        default:
          break;
        }
      }

      if (node instanceof ArrayOfByteNode)
      {
        serializeArrayOfByte((ArrayOfByteNode) node, buffer, arrayType.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfShortNode)
      {
        serializeArrayOfShort((ArrayOfShortNode) node, buffer, arrayType.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfIntegerNode)
      {
        serializeArrayOfInteger((ArrayOfIntegerNode) node, buffer, arrayType.getChildType().toBasicType().getType());
      }
      else if (node instanceof ArrayOfLongNode)
      {
        serializeArrayOfLong((ArrayOfLongNode) node, buffer, arrayType.getChildType().toBasicType().getType());
      }
      else
      {
        for (int i = 0; i < node.getArrayLength(); ++i)
        {
          IDANode child = getArrayChild(node, i);
          serialize(child, buffer, arrayType.getChildType());
        }
      }
    }
    catch (DAException e)
    {
      throw createException(e, node, buffer, element);
    }
  }

  /**
   * @param buffer
   * @param offset
   * @param byteNode
   * @param basicTypeElement
   * @return the deserialized length
   * @throws SerializerException
   */
  private int deserializeArrayOfByte(ByteBuffer buffer, int offset, ArrayOfByteNode byteNode, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    int bytesDeserialized = offset;
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setPos(offset);
      context.setBuffer(buffer);

      // An array length of zero reads nothing.
      for (int i = 0; i < byteNode.getArrayLength(); ++i)
      {
        synchronized (this)
        {
          m_trafo.deserialize(context);
        }
        byteNode.setValueAt(i, context.getByteValue());
      }
      // For an empty array the position stays at offset, so 0 is returned.
      bytesDeserialized = context.getPos();
    }
    catch (DAException e)
    {
      throw createException(e, byteNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
    return bytesDeserialized - offset;
  }

  /**
   * @param buffer
   * @param offset
   * @param shortNode
   * @param basicTypeElement
   * @return the deserialized length
   * @throws SerializerException
   */
  private int deserializeArrayOfShort(ByteBuffer buffer, int offset, ArrayOfShortNode shortNode, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    int bytesDeserialized = offset;
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setPos(offset);
      context.setBuffer(buffer);

      for (int i = 0; i < shortNode.getArrayLength(); ++i)
      {
        synchronized (this)
        {
          m_trafo.deserialize(context);
        }
        shortNode.setValueAt(i, context.getShortValue());
      }
      bytesDeserialized = context.getPos();
    }
    catch (DAException e)
    {
      throw createException(e, shortNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
    return bytesDeserialized - offset;
  }

  /**
   * @param buffer
   * @param offset
   * @param intNode
   * @param basicTypeElement
   * @return the deserialized length
   * @throws SerializerException
   */
  private int deserializeArrayOfInt(ByteBuffer buffer, int offset, ArrayOfIntegerNode intNode, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    int bytesDeserialized = offset;
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setPos(offset);
      context.setBuffer(buffer);

      for (int i = 0; i < intNode.getArrayLength(); ++i)
      {
        synchronized (this)
        {
          m_trafo.deserialize(context);
        }
        intNode.setValueAt(i, context.getIntValue());
      }
      bytesDeserialized = context.getPos();
    }
    catch (DAException e)
    {
      throw createException(e, intNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
    return bytesDeserialized - offset;
  }

  /**
   * @param buffer
   * @param offset
   * @param longNode
   * @param basicTypeElement
   * @return the deserialized length
   * @throws SerializerException
   */
  private int deserializeArrayOfLong(ByteBuffer buffer, int offset, ArrayOfLongNode longNode, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    int bytesDeserialized = offset;
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setPos(offset);
      context.setBuffer(buffer);

      for (int i = 0; i < longNode.getArrayLength(); ++i)
      {
        synchronized (this)
        {
          m_trafo.deserialize(context);
        }
        longNode.setValueAt(i, context.getLongValue());
      }
      bytesDeserialized = context.getPos();
    }
    catch (DAException e)
    {
      throw createException(e, longNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
    return bytesDeserialized - offset;
  }

  /**
   * @param byteNode
   * @param buffer
   * @param basicTypeElement
   * @throws SerializerException
   */
  private void serializeArrayOfByte(ArrayOfByteNode byteNode, ByteBuffer buffer, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setBuffer(buffer);

      for (int i = 0; i < byteNode.getArrayLength(); ++i)
      {
        context.setByteValue(byteNode.getValueAt(i));
        synchronized (this)
        {
          m_trafo.serialize(context);
        }
      }
    }
    catch (DAException e)
    {
      throw createException(e, byteNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
  }

  /**
   * @param shortNode
   * @param buffer
   * @param basicTypeElement
   * @throws SerializerException
   */
  private void serializeArrayOfShort(ArrayOfShortNode shortNode, ByteBuffer buffer, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setBuffer(buffer);

      for (int i = 0; i < shortNode.getArrayLength(); ++i)
      {
        context.setShortValue(shortNode.getValueAt(i));
        synchronized (this)
        {
          m_trafo.serialize(context);
        }
      }
    }
    catch (DAException e)
    {
      throw createException(e, shortNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
  }

  /**
   * @param intNode
   * @param buffer
   * @param basicTypeElement
   * @throws SerializerException
   */
  private void serializeArrayOfInteger(ArrayOfIntegerNode intNode, ByteBuffer buffer, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setBuffer(buffer);

      for (int i = 0; i < intNode.getArrayLength(); ++i)
      {
        context.setIntValue(intNode.getValueAt(i));
        synchronized (this)
        {
          m_trafo.serialize(context);
        }
      }
    }
    catch (DAException e)
    {
      throw createException(e, intNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
  }

  /**
   * @param longNode
   * @param buffer
   * @param basicTypeElement
   * @throws SerializerException
   */
  private void serializeArrayOfLong(ArrayOfLongNode longNode, ByteBuffer buffer, IBasicTypeElement basicTypeElement) throws SerializerException
  {
    TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setType(basicTypeElement);
      context.setBuffer(buffer);

      for (int i = 0; i < longNode.getArrayLength(); ++i)
      {
        context.setLongValue(longNode.getValueAt(i));
        synchronized (this)
        {
          m_trafo.serialize(context);
        }
      }
    }
    catch (DAException e)
    {
      throw createException(e, longNode, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
  }

  private List<XByteValue> serializeXByte(IDANode node, IAbstractXByteType xByteType) throws DAInvalidPathException, DAInvalidTypeException
  {
    List<XByteValue> values = new ArrayList<XByteValue>();
    // The values keep the order of getElements(), which deserializeXByte relies on to match them
    // back by index.
    for (IXByteElement e : xByteType.getElements())
    {
      IDANode xByteChild = node.getChild(e.getName());
      XByteValue xByteValue;
      if (TypeUtil.isBoolX(e))
      {
        xByteValue = XByteValue.createBoolX(xByteChild.getBoolean());
      }
      else if (TypeUtil.isEnumX(e))
      {
        xByteValue = XByteValue.createEnumX(xByteChild.getChoice().getValue());
      }
      else if (TypeUtil.isIntX(e))
      {
        if (((INumberType) e).hasPhysicalUnit())
        {
          xByteChild = getDelegate(xByteChild);
        }
        // IntX values are taken as short and UIntX values as int, so larger numbers are narrowed.
        xByteValue = XByteValue.createIntX(getShort(xByteChild));
      }
      else if (TypeUtil.isUIntX(e))
      {
        if (((INumberType) e).hasPhysicalUnit())
        {
          xByteChild = getDelegate(xByteChild);
        }
        xByteValue = XByteValue.createUIntX(getInt(xByteChild));
      }
      else
      {
        throw new IllegalStateException();
      }
      values.add(xByteValue);
    }
    return values;
  }

  /**
   * Returns the number of bytes of the given XByte type.
   * 
   * @param element
   * @return Returns the number of bytes that are used.
   */
  private static int getByteWidth(final IAbstractXByteType element)
  {
    // Only these four widths are known. Any other XByte type throws IllegalArgumentException,
    // which serialize and deserializeBasicType wrap like any other failure.
    if (element instanceof IByteType)
    {
      return 1;
    }
    if (element instanceof IWordType)
    {
      return 2;
    }
    if (element instanceof IDWordType)
    {
      return 4;
    }
    if (element instanceof ILWordType)
    {
      return 8;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Returns the minimum number of bytes that are necessary to store the elements.
   * 
   * @param elements
   *          the list of elements
   * @return Returns the minimum number of bytes that are necessary to store the elements.
   */
  private static final int getByteWidth(final List<IXByteElement> elements)
  {
    int byteWidth = 0;
    for (final IXByteElement e : elements)
    {
      byteWidth += e.getWidth();
    }
    // round up to whole byte:
    byteWidth = (byteWidth + 7);
    // Adding 7 before dividing rounds the summed bit widths up to whole bytes. Example: 9 bits
    // give (9 + 7) / 8 = 2 bytes and 8 bits give 1. An empty element list gives 0.
    return byteWidth / 8;
  }

  private void deserializeXByte(final List<? extends XByteValue> values, IDANode node, IAbstractXByteType xByteType) throws DAInvalidTypeException, DAInvalidPathException, DAInvalidValueException
  {
    for (int i = 0; i < values.size(); i++)
    {
      // Values and elements are matched by position, so the values must not outnumber the type's
      // elements.
      IXByteElement e = xByteType.getElements().get(i);
      XByteValue value = values.get(i);
      IDANode xByteChild = node.getChild(e.getName());
      if (TypeUtil.isBoolX(e))
      {
        xByteChild.setBoolean(value.getBoolX());
      }
      else if (TypeUtil.isEnumX(e))
      {
        IDAChoice choice = xByteChild.getChoiceAttributes().getEnum().getChoice(value.getEnumX());
        xByteChild.setChoice(choice);
      }
      else if (TypeUtil.isIntX(e))
      {
        if (((INumberType) e).hasPhysicalUnit())
        {
          xByteChild = getDelegate(xByteChild);
        }
        setShort(xByteChild, value.getIntX());
      }
      else if (TypeUtil.isUIntX(e))
      {
        if (((INumberType) e).hasPhysicalUnit())
        {
          xByteChild = getDelegate(xByteChild);
        }
        setInt(xByteChild, value.getUIntX());
      }
      else
      {
        throw new IllegalStateException();
      }
    }
  }

  /**
   * @param node
   *          the parent node
   * @param index
   *          the array index
   * @return Returns the i<sup>th</sup> child of the given node.
   * @throws DAInvalidPathException
   *           if the path contains invalid elements
   * @throws DAInvalidTypeException
   *           when a child value is of a wrong type
   */
  private static IDANode getArrayChild(final IDANode node, final int index) throws DAInvalidPathException, DAInvalidTypeException
  {
    // Only the exact class ArrayNode, not a subclass, is accessed by index. Other nodes look the
    // child up by its decimal index as name, such as "0" or "1".
    return node.getClass() == ArrayNode.class ? ((ArrayNode) node).getChild(index) : node.getChild(Integer.toString(index));
  }

  /**
   * Returns the byte value of the given node.
   * 
   * @param node
   *          the node
   * @return the byte value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static byte getByte(final IDANode node) throws DAInvalidTypeException
  {
    // The exact class check is a fast path that avoids boxing. Any other node goes through
    // getNumber(), which narrows by Java's conversion rules; for example, 300 becomes 44.
    if (node.getClass() == ByteNode.class)
    {
      return ((ByteNode) node).getByte();
    }
    else
    {
      return node.getNumber().byteValue();
    }
  }

  /**
   * Sets the byte value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setByte(final IDANode node, byte value) throws DAInvalidTypeException, DAInvalidValueException
  {
    // Mirrors getByte: an exact ByteNode is set directly, and any other node receives a boxed
    // Byte.
    if (node.getClass() == ByteNode.class)
    {
      ((ByteNode) node).setByte(value);
    }
    else
    {
      node.setNumber(Byte.valueOf(value));
    }
  }

  /**
   * Returns the short value of the given node.
   * 
   * @param node
   *          the node
   * @return the short value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static short getShort(final IDANode node) throws DAInvalidTypeException
  {
    if (node.getClass() == ShortNode.class)
    {
      return ((ShortNode) node).getShort();
    }
    else
    {
      return node.getNumber().shortValue();
    }
  }

  /**
   * Sets the short value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setShort(final IDANode node, short value) throws DAInvalidTypeException, DAInvalidValueException
  {
    if (node.getClass() == ShortNode.class)
    {
      ((ShortNode) node).setShort(value);
    }
    else
    {
      node.setNumber(Short.valueOf(value));
    }
  }

  /**
   * Returns the int value of the given node.
   * 
   * @param node
   *          the node
   * @return the int value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static int getInt(final IDANode node) throws DAInvalidTypeException
  {
    if (node.getClass() == IntegerNode.class)
    {
      return ((IntegerNode) node).getInt();
    }
    else
    {
      return node.getNumber().intValue();
    }
  }

  /**
   * Sets the int value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setInt(final IDANode node, int value) throws DAInvalidTypeException, DAInvalidValueException
  {
    if (node.getClass() == IntegerNode.class)
    {
      ((IntegerNode) node).setInt(value);
    }
    else
    {
      node.setNumber(Integer.valueOf(value));
    }
  }

  /**
   * Returns the long value of the given node.
   * 
   * @param node
   *          the node
   * @return the long value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static long getLong(final IDANode node) throws DAInvalidTypeException
  {
    if (node.getClass() == LongNode.class)
    {
      return ((LongNode) node).getLong();
    }
    else
    {
      return node.getNumber().longValue();
    }
  }

  /**
   * Sets the long value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setLong(final IDANode node, long value) throws DAInvalidTypeException, DAInvalidValueException
  {
    if (node.getClass() == LongNode.class)
    {
      ((LongNode) node).setLong(value);
    }
    else
    {
      node.setNumber(Long.valueOf(value));
    }
  }

  /**
   * Returns the float value of the given node.
   * 
   * @param node
   *          the node
   * @return the float value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static float getFloat(final IDANode node) throws DAInvalidTypeException
  {
    if (node.getClass() == FloatNode.class)
    {
      return ((FloatNode) node).getFloat();
    }
    else
    {
      return node.getNumber().floatValue();
    }
  }

  /**
   * Sets the float value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setFloat(final IDANode node, float value) throws DAInvalidTypeException, DAInvalidValueException
  {
    if (node.getClass() == FloatNode.class)
    {
      ((FloatNode) node).setFloat(value);
    }
    else
    {
      node.setNumber(Float.valueOf(value));
    }
  }

  /**
   * Returns the double value of the given node.
   * 
   * @param node
   *          the node
   * @return the double value of the given node
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   */
  private static double getDouble(final IDANode node) throws DAInvalidTypeException
  {
    if (node.getClass() == DoubleNode.class)
    {
      return ((DoubleNode) node).getDouble();
    }
    else
    {
      return node.getNumber().doubleValue();
    }
  }

  /**
   * Sets the double value of the given node.
   * 
   * @param node
   *          the node
   * @param value
   *          the value to set
   * @throws DAInvalidTypeException
   *           if the type is not a number type
   * @throws DAInvalidValueException
   *           if the value is not valid
   */
  private static void setDouble(final IDANode node, double value) throws DAInvalidTypeException, DAInvalidValueException
  {
    if (node.getClass() == DoubleNode.class)
    {
      ((DoubleNode) node).setDouble(value);
    }
    else
    {
      node.setNumber(Double.valueOf(value));
    }
  }

  /**
   * Converts the XCont value in <code>node</code> into a number of target class <code>targetClass</code>.
   *
   * @param node          source data
   * @param type          XCont type
   * @param targetClass   target class
   * @return the number. Never returns <code>null</code>.
   * @throws DAException  an error occurred during conversion
   */
  static Number convertXCont2Number(final IDANode node, final IXContType type, final Class<? extends Number> targetClass)
      throws DAException
  {
    short bitPos = 0;
    long result = 0;
    for (final IXByteElement e : type.getElements())
    {
      final String name = e.getName();
      long childLong;

      if (e instanceof IBoolXType)
      {
        final boolean childBool = node.getChild(name).getBoolean();
        childLong = childBool ? 1 : 0;
      }
      else if (e instanceof IIntXType)
      {
        final int nrOfLeftShifts = 64 - e.getWidth();
        final int nrOfRightShifts = 64 - e.getWidth();
        // Shifting left and then unsigned right keeps only the low getWidth() bits, which drops
        // the sign extension of a negative value. Example: width 4 and value -3 give the bit
        // pattern 1101, stored as 13.
        final long childValue = node.getChild(name).getNumber().longValue();
        // cut the value to the width of the element
        childLong = (childValue << nrOfLeftShifts) >>> nrOfRightShifts;
      }
      else if (e instanceof IUIntXType)
      {
        final long childUInt = node.getChild(name).getNumber().longValue();
        childLong = childUInt;
      }
      else if (e instanceof IEnumXType)
      {
        final int childInt = node.getChild(name).getChoice().getValue();
        childLong = childInt;
      }
      else
      {
        throw new IllegalStateException();
      }
      // Fields are packed from the least significant bit upwards in the order of getElements(), so
      // the first element lands at bit 0. Example: a 1-bit BoolX set to true followed by a 3-bit
      // UIntX of 5 gives 1 | (5 << 1) = 11.
      result |= childLong << bitPos;
      bitPos += e.getWidth();
    }

    // The packed value is narrowed by a plain cast, so only its low 16 or 32 bits survive for
    // Short or Integer.
    if (Short.class == targetClass)
    {
      return Short.valueOf((short) result);
    }
    if (Integer.class == targetClass)
    {
      return Integer.valueOf((int) result);
    }
    if (Long.class == targetClass)
    {
      return Long.valueOf(result);
    }
    throw new IllegalArgumentException("Target class must be Short, Integer or Long");
  }

  /**
   * Converts a given number <code>value</code> into the appropriate value inside <code>node</code>.
   * 
   * @param value
   *          the number as long type
   * @param type
   *          the appropriate type
   * @param node
   *          the resulting data
   * @throws DAException
   *           an error occurred during conversion
   */
  static void deserializeXCont(final long value, final IXContType type, final IDANode node) throws DAException
  {
    // bitPos is the bit position where the current field starts, counted from bit 0 in the same order
    // convertXCont2Number packs them.
    short bitPos = 0;
    for (final IXByteElement e : type.getElements())
    {
      final String name = e.getName();

      // Shift left in order to keep the sign.
      final long leftShiftedValue = value << (64 - (e.getWidth() + bitPos));

      // The left shift above has put the field's highest bit at bit 63, and shifting back by 64
      // minus the width isolates the field. IntX uses the arithmetic shift so the sign comes back;
      // all others use the unsigned shift. Example: value 11 with a 1-bit BoolX and then a 3-bit
      // UIntX yields 1 (true) and 5. A 4-bit IntX holding 13 yields -3.
      final long valInPositiveRange;
      if (e instanceof IIntXType)
      {
        valInPositiveRange = leftShiftedValue >> 64 - e.getWidth();
      }
      else
      {
        valInPositiveRange = leftShiftedValue >>> 64 - e.getWidth();
      }

      if (e instanceof IBoolXType)
      {
        // Only a field value of exactly 1 reads as true.
        final boolean childBool = (valInPositiveRange == 1);
        node.getChild(name).setBoolean(Boolean.valueOf(childBool).booleanValue());
      }
      else if (e instanceof IIntXType)
      {
        // IntX fields are stored as Short and UIntX fields as Integer, matching the setShort and
        // setInt calls in deserializeXByte.
        final Number convertedVal = DAUtils.convertNumber(valInPositiveRange, Short.class);
        node.getChild(name).setNumber(convertedVal);
      }
      else if (e instanceof IUIntXType)
      {
        final Number convertedVal = DAUtils.convertNumber(valInPositiveRange, Integer.class);
        node.getChild(name).setNumber(convertedVal);
      }
      else if (e instanceof IEnumXType)
      {
        final IDANode n = node.getChild(name);
        n.setChoice(n.getChoiceAttributes().getEnum().getChoice((int) valInPositiveRange));
      }
      else
      {
        throw new IllegalStateException();
      }
      bitPos += e.getWidth();
    }
  }

  /**
   * Creates a SerializerException. If an interrupted exception occurred, the interrupted flag is set again and null is returned.
   * 
   * @param e
   *          the exception
   * @param node
   *          the node
   * @param context
   *          the transformer context
   * @return the exception
   */
  private SerializerException createException(final Exception e, final IDANode node, final TransformerContext context)
  {
    // For an InterruptedException the interrupt flag is restored and null is returned instead of
    // an exception.
    if (e instanceof InterruptedException)
    {
      // Skip this exception, but Thread.currentThread().interrupt() to reenable this flag for others
      Thread.currentThread().interrupt();
      return null;
    }
    return (e instanceof SerializerException) 
            ? (SerializerException) e
            : new SerializerException(context, Arrays.toString(node.getPath()), e);
  }

  /**
   * Creates a SerializerException. If an interrupted exception occurred, the interrupted flag is set again and null is returned.
   * 
   * @param e
   *          the exception
   * @param node
   *          the node
   * @param buffer
   *          the buffer
   * @param element
   *          the type
   * @return the exception
   */
  private SerializerException createException(final Exception e, final IDANode node, final ByteBuffer buffer, final ITypeElement element)
  {
    // A pooled context is borrowed only to carry the buffer, and for basic types also the type,
    // into the exception. It goes back to the pool in the finally block.
    final TransformerContext context = m_contextPool.getInstance();
    try
    {
      context.setBuffer(buffer);
      if (element.isBasicType())
      {
        context.setType(element.toBasicType().getType());
      }
      return createException(e, node, context);
    }
    finally
    {
      m_contextPool.putInstance(context);
    }
  }


  /**
   * ByteElementType
   * 
   */
  private static final class ByteElementType extends InternalBasicType
  {

    /** Fixed point base */
    protected static final String FIXED_POINT_BASE = "";

    /**
     * Minimum, maximum and default are all 0, so this type only describes the zero padding byte
     * written in serialize.
     */
    protected static final Number MIN_VALUE = Byte.valueOf((byte) 0x00);

    protected static final Number DEFAULT_VALUE = MIN_VALUE;

    protected static final Number MAX_VALUE = DEFAULT_VALUE;

    /**
     * Kept as a separate Integer because DEFAULT_VALUE here is a Byte, while the other types cast
     * their Integer default instead.
     */
    protected static final Integer FIXED_POINT_POSITION = Integer.valueOf(0);

    private static final TypeElement TYPE_ELEMENT = new TypeElement();

    private ByteElementType()
    {
    }

    @Override
    public IBasicTypeElement getType()
    {
      return TYPE_ELEMENT;
    }

    private static final class TypeElement extends InternalIntegerNumberType implements ISIntType
    {

      TypeElement()
      {
        super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
      }

    } 
  } 

  private static final class ArrayLengthType32 extends InternalBasicType
  {
    /** Fixed point base */
    protected static final String FIXED_POINT_BASE = "";

    protected static final Number MIN_VALUE = Integer.valueOf(0x00000000);

    protected static final Number DEFAULT_VALUE = MIN_VALUE;

    /**
     * The 32 bit length type is declared as IDIntType but limited to 0 to Integer.MAX_VALUE.
     */
    protected static final Number MAX_VALUE = Integer.valueOf(Integer.MAX_VALUE);

    /**
     * DEFAULT_VALUE is the Integer 0, so the cast gives fixed point position 0.
     */
    protected static final Integer FIXED_POINT_POSITION = (Integer) DEFAULT_VALUE;

    private static final TypeElement TYPE_ELEMENT = new TypeElement();

    private ArrayLengthType32()
    {
    }

    @Override
    public IBasicTypeElement getType()
    {
      return TYPE_ELEMENT;
    }

    private static final class TypeElement extends InternalIntegerNumberType implements IDIntType
    {

      TypeElement()
      {
        super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
      }

    } // end of private static final class TypeElement extends InternalIntegerNumberType implements IDIntType
  } // end of private static final class ArrayLengthType32 extends InternalBasicType 

  private static final class ArrayLengthType16 extends InternalBasicType
  {
    /** Fixed point base */
    protected static final String FIXED_POINT_BASE = "";

    protected static final Number MIN_VALUE = Integer.valueOf(0);

    protected static final Number DEFAULT_VALUE = MIN_VALUE;

    /**
     * The 16 bit length type is limited to the range 0 to 0xFFFD.
     */
    protected static final Number MAX_VALUE = Integer.valueOf(0xFFFD);

    protected static final Integer FIXED_POINT_POSITION = (Integer) DEFAULT_VALUE;

    private static final TypeElement TYPE_ELEMENT = new TypeElement();

    private ArrayLengthType16()
    {
    }

    @Override
    public IBasicTypeElement getType()
    {
      return TYPE_ELEMENT;
    }

    private static final class TypeElement extends InternalIntegerNumberType implements IUIntType
    {

      TypeElement()
      {
        super(MIN_VALUE, MAX_VALUE, DEFAULT_VALUE, FIXED_POINT_POSITION, FIXED_POINT_BASE);
      }
    } // end of private static final class TypeElement extends InternalIntegerNumberType implements IUIntType

  } // end of private static final class ArrayLengthType16 extends InternalBasicType
  
  /**
   * Internal number types never have a physical unit, so the length and padding types are never
   * routed through getDelegate.
   */
  private static abstract class InternalNumberType implements INumberType
  {

    private final Number m_minVal;

    private final Number m_maxVal;

    private final Number m_defVal;

    InternalNumberType(final Number minVal, final Number maxVal, final Number defVal)
    {
      m_minVal = minVal;
      m_maxVal = maxVal;
      m_defVal = defVal;
    }

    @Override
    public final Number getMaxValue()
    {
      return m_maxVal;
    }

    @Override
    public final Number getDefaultValue()
    {
      return m_defVal;
    }

    @Override
    public final Number getMinValue()
    {
      return m_minVal;
    }

    @Override
    public final String getPhysicalUnit()
    {
      return null;
    }

    @Override
    public final double getPhysicalUnitFactor()
    {
      return 0;
    }

    @Override
    public final boolean hasPhysicalUnit()
    {
      return false;
    }

  } 

  private static abstract class InternalIntegerNumberType extends InternalNumberType implements IIntegerNumberType
  {

    private final String m_fixedPointBase;

    private final Integer m_fixedPointPosition;

    public InternalIntegerNumberType(final Number minValue, final Number maxValue, final Number defaultValue, final Integer fixedPointPosition, final String fixedPointBase)
    {
      super(minValue, maxValue, defaultValue);
      m_fixedPointBase = fixedPointBase;
      m_fixedPointPosition = fixedPointPosition;
    }

    @Override
    public String getFixedPointBase()
    {
      return m_fixedPointBase;
    }

    @Override
    public Integer getFixedPointPosition()
    {
      return m_fixedPointPosition;
    }

  } 

  /**
   * Fixed basic-type shape: toArray and toStruct always throw, and toBasicType returns this.
   */
  private static abstract class InternalBasicType implements IBasicTypeType
  {

    @Override
    public final IArrayType toArray()
    {
      throw new IllegalStateException();
    }

    @Override
    public final IStructType toStruct()
    {
      throw new IllegalStateException();
    }

    /**
     * These internal types have no name and must not be used where a name is looked up, such as
     * for struct members.
     */
    @Override
    public final String getName()
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isArray()
    {
      return false;
    }

    @Override
    public final boolean isBasicType()
    {
      return true;
    }

    @Override
    public final boolean isStruct()
    {
      return false;
    }

    @Override
    public final IBasicTypeType toBasicType()
    {
      return this;
    }

  } // end of private static abstract class InternalBasicType implements IBasicTypeType
}
