/*
 * Builds the node trees that hold typed device values, choosing a concrete node class from the
 * type definition and seeding it from a default-value string. The public createNode variants wrap
 * the work in lazy nodes: LazyNodeC for a bare type, LazyNodeA for received bytes plus a
 * deserializer, and LazyNodeB for an existing node. When a system property is set,
 * forceDelegateCreation makes those lazy nodes build their content at once. createNodeInternal
 * does the actual dispatch over basic, array and struct types and recurses for children, splitting
 * a composite default string into per-child defaults through Tokens and getDefaultFor. Attribute
 * objects for numbers, booleans, strings and enums are built first and handed to the node
 * constructors.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAFixedPointBase;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.device.apiimpl.DAArrayAttributes;
import de.galrivio.sopas.device.apiimpl.DABooleanAttributes;
import de.galrivio.sopas.device.apiimpl.DAChoice;
import de.galrivio.sopas.device.apiimpl.DAChoiceAttributes;
import de.galrivio.sopas.device.apiimpl.DAEnum;
import de.galrivio.sopas.device.apiimpl.DANumberAttributes;
import de.galrivio.sopas.device.apiimpl.DAStringAttributes;
import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.serializer.defvalue.StandardDefaultValueProvider;
import de.galrivio.sopas.serializer.defvalue.TypeUtils;
import de.galrivio.sopas.serializer.defvalue.ValueReader;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory which creates {@link IDANode} instances.
 * 
 * <p>
 * The factory offers different kind of methods to create nodes. The first group
 * of methods is used if the value the node should hold and the {@link ITypeElement type} of the node are <b>NOT</b>
 * already known. In this group the type is passed to the factory (
 * {@link #createNode(ITypeElement)} and
 * {@link #createNode(ITypeElement, String)}). These methods are usually used by
 * the serializer when a new request is send on a sopas device.
 * </p>
 * 
 * <p>
 * The second group is used then the value and the type are known (
 * {@link #createNode(ITypeElement, ByteBuffer, ISerializer)} which also supports
 * a default value). These methods are used by the serializer to create/update
 * nodes when data are received.
 * </p>
 * <p>
 * There is an internal method which gives a little more influence on the way
 * the nodes are created ( {@link #createNodeInternal(ITypeElement, IInternalNode,String, String)}).
 * </p>
 * <p>
 * Another group of methods operate with already existing nodes. These methods
 * are used to clone existing nodes ({@link #cloneNode(IDANode)}) or to create
 * nodes which are just child of another node thus can be set as child in the
 * other node ({@link #createNode(IDANode)}). There is also a method which
 * creates an unmodifiable node out of a modifiable one (
 * {@link #unmodifiableNode(IDANode)}.
 * </p>
 * <p>
 * There is also a special method which returns a {@link VoidNode}.
 * </p>
 * 
 */
public final class NodeFactory implements IInternalNodeFactory
{
  // --- Constants ----------------------------------------------------------

  // performance related constants
  // switch on or off the node creation cache.
  private static final boolean                CACHE_ENABLED                   = false;

  /**
   * Name of the system property read once in the constructor; when it parses as true, every lazy
   * node made by createNode has its delegate built immediately instead of being left to the lazy
   * node.
   */
  private static final String                 PROP_CREATE_DELEGATE_IMMEDIATELY =
                                                                                   "de.galrivio.sopas.serializer.nodes.create_delegate_immediately";

  /**
   * Log calls below are guarded by isLoggable so that the message strings, which include identity
   * hash codes and type descriptions, are only concatenated when FINE logging is enabled.
   */
  private static final Logger LOG = Logger.getLogger(NodeFactory.class.getName());

  /**
   * Shared zero-length arrays become the value arrays of optimized primitive arrays that have no
   * default tokens; with length zero they hold no elements, so sharing them between nodes is
   * harmless.
   */
  private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
  private static final short[] EMPTY_SHORT_ARRAY = new short[0];
  private static final int[] EMPTY_INT_ARRAY = new int[0];
  private static final long[] EMPTY_LONG_ARRAY = new long[0];

  /**
   * Element creator handed to fixed-length arrays, whose children are all created up front in
   * createArrayNode; a call to it means the array tried to grow, and it fails with
   * IllegalStateException.
   */
  private static final IArrayElementCreator INVALID_CREATOR = new IArrayElementCreator(){

    @Override
    public IDANode createNewElement(IDANode p_parent, int p_index)
        throws DAInvalidTypeException, DAInvalidValueException
    {
      // No element creation is possible for a fixed-length array, so any request here is treated
      // as an illegal state.
      throw new IllegalStateException();
    }
    
  };

  /**
   * Creates the elements of variable-length arrays on demand; as an inner class it reaches the
   * factory's createNodeInternal, so each new element is built exactly like a child created
   * eagerly.
   */
  private final class ElementCreator implements IArrayElementCreator
  {
    /**
     * Type of every element of the array.
     */
    private final ITypeElement m_typeElement;
    /**
     * Parsed default of the whole array, or null when the array had no default; getDefaultFor
     * returns null for every index in that case.
     */
    private final Tokens m_tokens;

    ElementCreator(ITypeElement p_typeElement, Tokens p_tokens)
    {
      m_typeElement = p_typeElement;
      m_tokens = p_tokens;
    }
    /**
     * @see IArrayElementCreator#createNewElement(IDANode, int)
     */
    public IDANode createNewElement(IDANode p_parent, int p_index) throws DAInvalidTypeException,
        DAInvalidValueException
    {
      // The element is named after its index, e.g. index 3 gives name "3" and the fourth default
      // token; parent and name are both non-null, which satisfies the pairing check in
      // createNodeInternal. The parent must be an IInternalNode or the cast fails.
      return createNodeInternal( m_typeElement, (IInternalNode)p_parent, Integer.toString( p_index ), getDefaultFor( m_tokens, p_index ) );
    }
  }

  // --- Members ------------------------------------------------------------
  private final IDefaultValueProvider m_defValProvider;
  /**
   * Not final because setCreateOptimizedArrays can change it; it only affects arrays created
   * afterwards.
   */
  private boolean                     m_createOptimizedArrays;
  /**
   * Fixed at construction, so changing the system property later has no effect on an existing
   * factory.
   */
  private final boolean m_createDelegateImmediately;

  // --- Constructor --------------------------------------------------------

  /**
   * create an instance of the factory.
   * 
   * 
   */
  public NodeFactory()
  {
    // Uses the standard provider to supply default values for types that have none given
    // explicitly.
    this( new StandardDefaultValueProvider() );
  }

  /**
   * Create an instance of the factory with a specific implementation of the
   * {@link IDefaultValueProvider}.
   * 
   * @param p_dvp
   *          the user specific implementation of the default value provider.
   */
  public NodeFactory(final IDefaultValueProvider p_dvp)
  {
    // The provider is consulted whenever a default string is null or empty, both here and in
    // createNodeInternal.
    m_defValProvider = p_dvp;
    // Optimized primitive-backed arrays are on by default.
    m_createOptimizedArrays = true;
    // A missing property means false; any value other than "true" in any letter case also gives
    // false, as Boolean.parseBoolean does.
    final String propValue = System.getProperty( NodeFactory.PROP_CREATE_DELEGATE_IMMEDIATELY );
    m_createDelegateImmediately = propValue == null ? false : Boolean.parseBoolean( propValue );
  }

  // --- Methods ------------------------------------------------------------

  /**
   * @see de.galrivio.sopas.serializer.nodes.IInternalNodeFactory#createNode(de.galrivio.sopas.typesystem.definition.ITypeElement)
   */
  public IDANode createNode(ITypeElement p_element) throws DAException
  {
    // A null default means the lazy node receives no explicit default value.
    return createNode( p_element, null );
  }

  /**
   * @see de.galrivio.sopas.serializer.nodes.IInternalNodeFactory#createNode(de.galrivio.sopas.typesystem.definition.ITypeElement,
   *      java.lang.String)
   */
  public IDANode createNode(ITypeElement p_element, String p_defaultValue)
      throws DAException
  {
    // The lazy node keeps the type, this factory and the default; its content is only built here
    // if forceDelegateCreation is enabled.
    final LazyNodeC node =
        new LazyNodeC( p_element, this, p_defaultValue, null );

    if( LOG.isLoggable( Level.FINE ) )
    {
      NodeFactory.LOG.log( Level.FINE, "Create LazyNodeC [" + System.identityHashCode( node ) +
                                       "] from type " + p_element + " with default = \"" +
                                       p_defaultValue + "\"" );
    }
    
    try
    {
      // This method may throw DAException but not SerializerException, so a SerializerException
      // from eager creation is wrapped in an IllegalStateException carrying its cause.
      forceDelegateCreation( node );
    }
    catch( final SerializerException p_ex )
    {
      throw new IllegalStateException( p_ex.getCause() );
    }

    return node;
  }

  /**
   * @see de.galrivio.sopas.serializer.nodes.IInternalNodeFactory#createNode(de.galrivio.sopas.typesystem.definition.ITypeElement,
   *      de.galrivio.sopas.utils.ByteBuffer, de.galrivio.sopas.serializer.ISerializer)
   */
  public IDANode createNode(ITypeElement p_element, ByteBuffer p_data, ISerializer p_deserializer)
      throws DAException, SerializerException
  {
    // The default comes from the provider's processed default for the element type and no
    // exception handler is used.
    return createNode( p_element, p_data, p_deserializer, m_defValProvider
        .createProcessedDefaultValue( p_element ), null );
  }

  /**
   * @see de.galrivio.sopas.serializer.nodes.IInternalNodeFactory#createNode(de.galrivio.sopas.typesystem.definition.ITypeElement,
   *      de.galrivio.sopas.utils.ByteBuffer, de.galrivio.sopas.serializer.ISerializer,
   *      java.lang.String)
   */
  public IDANode createNode(ITypeElement p_element, ByteBuffer p_data, ISerializer p_deserializer,
      String p_defaultValue) throws DAException, SerializerException
  {
    // Same as the variant above but with the caller's default string and no exception handler.
    return createNode( p_element, p_data, p_deserializer, p_defaultValue, null );
  }

  /**
   * Variant with an exception handler, taking its default from the provider as
   * createNode(ITypeElement, ByteBuffer, ISerializer) does.
   */
  public IDANode createNode(ITypeElement p_element, ByteBuffer p_data, ISerializer p_deserializer,
      ILazyNodeExceptionHandler p_exceptionHandler) throws DAException, SerializerException
  {
    return createNode( p_element, p_data, p_deserializer, m_defValProvider
        .createProcessedDefaultValue( p_element ), p_exceptionHandler );
  }

  public IDANode createNode(ITypeElement p_element, ByteBuffer p_data, ISerializer p_deserializer,
      String p_defaultValue, ILazyNodeExceptionHandler p_exceptionHandler)
      throws DAException, SerializerException

  {
    // LazyNodeA holds the buffer and deserializer so decoding can be deferred; the handler
    // receives lazy-node failures according to its own logic.
    final LazyNodeA node =
        new LazyNodeA( p_element, p_data, p_deserializer, this, p_defaultValue, p_exceptionHandler );

    if( LOG.isLoggable( Level.FINE) )
    {
      NodeFactory.LOG.log( Level.FINE, "Create LazyNodeA [" +  System.identityHashCode( node ) +
                                       "] from type " + p_element + " with default = \"" +
                                       p_defaultValue + "\" and buffer " + p_data );
    }

    // Both DAException and SerializerException are declared here, so eager-creation failures
    // propagate unchanged.
    forceDelegateCreation( node );

    return node;
  }

  /**
   * @see de.galrivio.sopas.serializer.nodes.IInternalNodeFactory#createNode(de.galrivio.sopas.device.api.IDANode)
   */
  public IDANode createNode(IDANode p_node)
  {
    // Only IInternalNode instances are accepted; anything else fails with
    // IllegalArgumentException.
    NodeFactory.checkArg( p_node );
    // LazyNodeB is created from the given internal node and is intended to be set as a child of
    // another node.
    final LazyNodeB node = new LazyNodeB( (IInternalNode)p_node );
    if( LOG.isLoggable(Level.FINE) )
    {
      NodeFactory.LOG.log( Level.FINE, "Create LazyNodeB [" + System.identityHashCode( node ) +
                                       "] from node [" + System.identityHashCode( p_node ) + "]" );
    }
    // This method declares no checked exceptions, so both failure types from eager creation are
    // converted to IllegalStateException with the original cause.
    try
    {
      forceDelegateCreation( node );
    }
    catch( final DAException p_ex )
    {
      throw new IllegalStateException( p_ex.getCause() );
    }
    catch( final SerializerException p_ex )
    {
      throw new IllegalStateException( p_ex.getCause() );
    }

    return node;
  }

  public IDANode createVoidNode()
  {
    // A new VoidNode on each call.
    return new VoidNode();
  }

  public IDANode cloneNode(IDANode p_node)
  {
    NodeFactory.checkArg( p_node );

    // clone returns Object, so the result is cast back to the internal node type.
    return (IInternalNode)((IInternalNode) p_node).clone();
  }

  public IDANode unmodifiableNode(IDANode p_node)
  {
    NodeFactory.checkArg( p_node );

    // The wrapper keeps a reference to the given node, which makeModifiable can hand back later.
    return new UnmodifiableNode( (IInternalNode)p_node );
  }

  public IDANode makeModifiable(IDANode p_node)
  {
    // Reverses unmodifiableNode by returning the wrapped delegate; only one wrapper layer is
    // removed, and any other node is returned unchanged.
    return p_node instanceof UnmodifiableNode ? ((UnmodifiableNode)p_node).getDelegate() : p_node;
  }

  /**
   * Changes the way arrays that containing numbers are created.
   * @param p_useOptimal Use optimal array?
   */
  void setCreateOptimizedArrays(boolean p_useOptimal)
  {
    // Affects only arrays built afterwards; existing nodes keep their representation.
    m_createOptimizedArrays = p_useOptimal;
  }

  /**
   * For convenience this method allows to specify a default value that should
   * be used to initialize the elements of the struct.
   * 
   * @param p_element the type element.
   * @param p_parent the parent node. null if this is a top level node.
   * @param p_name the name of the node
   * @param p_defaultValue default value. Can be null if not supplied.
   * @return an internal representation of a node.
   * @throws DAInvalidTypeException
   * @throws DAInvalidValueException
   */
  public IInternalNode createNodeInternal(final ITypeElement p_element, final IInternalNode p_parent,
                                          final String p_name, String p_defaultValue)
      throws DAInvalidTypeException, DAInvalidValueException
  {
    // Parent and name must both be null for a top-level node or both be set for a child; a mixed
    // pair is rejected with IllegalArgumentException.
    if( p_parent == null && p_name != null || p_parent != null && p_name == null )
    {
      throw new IllegalArgumentException();
    }

    // Null and empty defaults are treated alike and replaced by the provider's processed default
    // for the type, so children get a default even when the caller supplied none.
    if( p_defaultValue == null || p_defaultValue.isEmpty() )
    {
      p_defaultValue = m_defValProvider.createProcessedDefaultValue( p_element );
    }

    IInternalNode result;

    // Checks run in the order basic type, array, struct; an element that is none of these fails
    // with IllegalStateException.
    if( p_element.isBasicType() )
    {
      // The dispatch uses the underlying basic type, while xbyte and xcont branches still pass the
      // whole element so that createStructOrXByteNode can re-examine it.
      final IBasicTypeElement type = p_element.toBasicType().getType(); 
      if( TypeUtil.isNumberType( type ) )
      {
        // Number types may also be wrapped in a PhysicalUnitNode, see createNumberNode.
        result = createNumberNode(p_parent, p_name, type, p_defaultValue);
      }
      else if( TypeUtil.isBooleanType( type ) )
      {
        // A parent present means a named child node; otherwise the node is standalone.
        final IDABooleanAttributes attr = createBooleanAttributes( (IBooleanType)type, p_defaultValue );

        if( p_parent != null )
        {
          result = new BooleanNode(attr, p_parent, p_name);
        }
        else
        {
          result = new BooleanNode(attr);
        }
      }
      else if( TypeUtil.isStringType( type ) )
      {
        final IDAStringAttributes attr = createStringAttributes( (IStringType)type, p_defaultValue );

        if( p_parent != null )
        {
          result = new StringNode(attr, p_parent, p_name);
        }
        else
        {
          result = new StringNode(attr);
        }
      }
      else if( TypeUtil.isEnumType( type ) )
      {
        // The enum default is read as a choice value, see createChoiceAttributes.
        final IDAChoiceAttributes attr = createChoiceAttributes( (IEnumType)type, p_defaultValue );

        if( p_parent != null )
        {
          result = new EnumNode(attr, p_parent, p_name);
        }
        else
        {
          result = new EnumNode(attr);
        }
      }
      else if( TypeUtil.isXByteType( type ) )
      {
        // Xbyte types are represented as a struct node whose children are the bit-field elements.
        result = createStructOrXByteNode( p_parent, p_name, p_element, p_defaultValue );
      }
      else if( TypeUtil.isXContType( type ) )
      {
        // Xcont types are built the same way, as a struct node of their elements.
        result = createStructOrXByteNode( p_parent, p_name, p_element, p_defaultValue );
      }
      else
      {
        // A basic type that matches none of the known categories cannot be turned into a node.
        throw new IllegalStateException();
      }
    }
    else if( p_element.isArray() )
    {
      // Arrays choose between primitive-backed nodes and a generic ArrayNode in createArrayNode.
      result = createArrayNode( p_parent, p_name, p_element.toArray(), p_defaultValue );
    }
    else if( p_element.isStruct() )
    {
      // Struct children are created recursively through createNodeInternal.
      result = createStructOrXByteNode( p_parent, p_name, p_element.toStruct(), p_defaultValue );
    }
    else
    {
      throw new IllegalStateException();
    }
    
    return result;
  }

  /**
   * Does nothing unless the eager-creation property was set. A LazyNodeException is unwrapped so
   * callers see its DAException or SerializerException cause directly; any other cause leaves the
   * LazyNodeException itself to be rethrown.
   */
  private void forceDelegateCreation(final LazyNode node)
      throws DAException, SerializerException
  {
    try
    {
      if( m_createDelegateImmediately )
      {
        node.ensureDelegateAvailable();
      }
    }
    catch( final LazyNodeException p_ex )
    {      
      if( p_ex.getCause() instanceof DAException )
      {
        throw (DAException)p_ex.getCause();
      }
      else if( p_ex.getCause() instanceof SerializerException )
      {
        throw (SerializerException)p_ex.getCause();
      }
      else
      {
        throw p_ex;
      }
    }
  }

  /**
   * Creates the struct node first so it can serve as parent of the children built next, then
   * attaches them with setChildren; xbyte, xcont and struct types all end up as StructNode.
   */
  private IInternalNode createStructOrXByteNode(final IInternalNode p_parent,
                                                final String p_name, final ITypeElement p_element,
                                                final String p_defaultValue)
      throws DAInvalidTypeException, DAInvalidValueException
  {
    StructNode struct;

    if( p_parent != null )
    {
      struct = new StructNode(p_parent, p_name);
    }
    else
    {
      struct = new StructNode();
    }
    
    // Struct elements can be any type and recurse through createNodeInternal; xbyte and xcont
    // elements are built by createXByteElementNodes.
    if( p_element.isStruct() )
    {
      // create the elements of the struct.
      struct.setChildren( createStructElements(struct, p_element.toStruct(), p_defaultValue ) );
    }
    else if( p_element.isBasicType() && TypeUtil.isXByteType( p_element.toBasicType().getType() ) )
    {
      // create the xbyte elements
      struct.setChildren( createXByteElementNodes(struct,
                                                  ( (IAbstractXByteType)p_element.toBasicType().getType() ).getElements(),
                                                  p_defaultValue) );
    }
    else if( p_element.isBasicType() && TypeUtil.isXContType( p_element.toBasicType().getType() ) )
    {
      // create the xbyte elements
      struct.setChildren( createXByteElementNodes(struct,
                                                  ( (IXContType)p_element.toBasicType().getType() ).getElements(),
                                                  p_defaultValue) );
    }
    else
    {
      // Only struct, xbyte and xcont elements are valid here.
      throw new IllegalStateException();
    }

    return struct;
  }

  /**
   * Builds one child per bit-field element, taking the default for element i from token i of the
   * parsed default; boolX, intX, uintX and enumX elements are supported and anything else fails
   * with IllegalStateException.
   */
  private IInternalNode[] createXByteElementNodes(final StructNode p_struct, final List<IXByteElement> p_elements, final String p_defaultValue)
    throws DAInvalidValueException
  {
    // Null when there is no default; getDefaultFor then yields null for every element and the
    // attribute builders fall back to their own defaults.
    final Tokens tokens = parseDefaultValue( p_defaultValue );

    final IInternalNode[] nodes = new IInternalNode[p_elements.size()];

    for( int i = 0; i < p_elements.size(); i++ )
    {
      final IXByteElement elem = p_elements.get( i );

      final String defVal = getDefaultFor( tokens, i );

      // Only number elements can have a physical unit; such a node is later wrapped in a
      // PhysicalUnitNode.
      final boolean hasUnit = elem instanceof INumberType && ((INumberType)elem).hasPhysicalUnit();

      NodeAdapter node;

      if( TypeUtil.isBoolX( elem ) )
      {
        // BoolX elements become BooleanNodes named after the element.
        final IBoolXType bit = (IBoolXType)elem;
        final IDABooleanAttributes attr = createBooleanAttributes( (IBoolType)elem, defVal );
        node = new BooleanNode(attr, p_struct, bit.getName());
      }
      else if( TypeUtil.isIntX( elem ) )
      {
        final IIntXType intx = (IIntXType)elem;
        final IDANumberAttributes attr = createNumberAttributes( intx, defVal );

        // With a unit the inner ShortNode is created standalone, since the PhysicalUnitNode
        // wrapper takes the parent slot and the name in the struct.
        if( hasUnit )
        {
          node = new ShortNode(attr);
        }
        else
        {
          node = new ShortNode(attr, p_struct, intx.getName());
        }
      }
      else if( TypeUtil.isUIntX( elem ) )
      {
        final IUIntXType uintx = (IUIntXType)elem;
        final IDANumberAttributes attr = createNumberAttributes( uintx, defVal );

        // Same rule as for intX: a standalone inner node when a unit wrapper will take the struct
        // slot.
        if( hasUnit )
        {
          node = new IntegerNode(attr);
        }
        else
        {
          node = new IntegerNode(attr, p_struct, uintx.getName());
        }
      }
      else if( TypeUtil.isEnumX( elem ) )
      {
        // EnumX elements become EnumNodes whose default is a choice value.
        final IEnumXType enumx = (IEnumXType)elem;
        final IDAChoiceAttributes attr = createChoiceAttributes( enumx, defVal );
        node = new EnumNode(attr, p_struct, enumx.getName());
      }
      else
      {
        // An unknown bit-field element kind cannot be represented.
        throw new IllegalStateException();
      }

      // The wrapper receives the element name, the unit factor and the number class, and replaces
      // the raw node in the children array.
      if( hasUnit )
      {
        final PhysicalUnitNode puNode = new PhysicalUnitNode(p_struct, elem.getName(), (NumberNode)node,
                                                ((INumberType)elem).getPhysicalUnitFactor(),
                                                TypeUtil.getNumberClass( elem ) );
        node = puNode;
      }

      nodes[i] = node;
    }

    return nodes;
  }

  /**
   * Element i of the struct gets token i of the struct's default, e.g. a default with three tokens
   * seeds the first three elements, and each child is built recursively with the struct as parent.
   */
  private IInternalNode[] createStructElements(final StructNode p_struct,
                                               final IStructType p_element,
                                               final String p_defaultValue)
      throws DAInvalidTypeException, DAInvalidValueException
  {
    final Tokens tokens = parseDefaultValue( p_defaultValue );

    // create elements
    final IInternalNode[] childNodes = new IInternalNode[p_element.getElements().size()];
    for( int i = 0; i < p_element.getElements().size(); i++ )
    {
      final ITypeElement elem = p_element.getElements().get( i );

      // A token that holds nested tokens is passed on as a composite string for the child struct
      // or array to split again.
      final String defaultValue = getDefaultFor( tokens, i );

      final IInternalNode child = createNodeInternal( elem, p_struct, elem.getName(), defaultValue );
      childNodes[i] = child;
    }
    return childNodes;
  }

  /**
   * Returns null for a null or empty default, which every caller treats as having no default
   * tokens.
   */
  private static Tokens parseDefaultValue(final String p_defaultValue)
  {
    Tokens tokens = null;
    
    // extract the sub default values.
    if( p_defaultValue != null && !p_defaultValue.isEmpty() )
    {
      tokens = Tokens.parse( p_defaultValue );
    }

    return tokens;
  }

  /**
   * Builds an array node: primitive-backed nodes for byte, short, int and long elements without a
   * unit when optimization is on, otherwise a generic ArrayNode with either eager children or an
   * element creator.
   */
  private IInternalNode createArrayNode(IInternalNode p_parent,
                                String p_name, IArrayType p_element, String p_defaultValue)
      throws DAInvalidTypeException, DAInvalidValueException
  {
    final Tokens tokens = parseDefaultValue( p_defaultValue );

    // Attributes take their current length from the tokens for variable-length arrays, see
    // createArrayAttributes.
    final IDAArrayAttributes attr = createArrayAttributes( p_element, tokens );

    IInternalNode result;

    // Shorter way to handle byte/short/... arrays.
    if( m_createOptimizedArrays &&
        p_element.getChildType().isBasicType() &&
        TypeUtil.isNumberType((p_element.getChildType().toBasicType()).getType()) &&
        !((INumberType)(p_element.getChildType().toBasicType()).getType()).hasPhysicalUnit() )
    {
      // Each of the four branches builds one standalone element node from the tokens' shared
      // default, then parses each token into a primitive value; other number types leave result
      // null and use the generic path.
      if( TypeUtil.isByteType( ((IBasicTypeType)p_element.getChildType()).getType() ) )
      {
        // Parent and name are both null, so this element is a top-level node given to the array
        // node together with the raw values.
        final ByteNode child = (ByteNode)createNodeInternal( p_element.getChildType(), null, null,  tokens != null ? tokens.getDefaultValue() : null );
        final byte[] values;
        if( tokens != null )
        {
          values = new byte[tokens.getValueCount()];
          for( int i = 0; i < tokens.getValueCount(); i++ )
          {
            // Tokens are parsed as plain decimal bytes; a non-numeric token or one outside
            // -128..127, e.g. "200", throws NumberFormatException.
            values[i] = Byte.parseByte( tokens.getValueFor( i ) );
          }
        }
        else
        {
          // Without default tokens the array starts empty.
          values = EMPTY_BYTE_ARRAY;
        }
        if( p_parent != null )
        {
          result = new ArrayOfByteNode( attr, child, values, p_parent, p_name );
        }
        else
        {
          result = new ArrayOfByteNode( attr, child, values );
        }
      }
      else if( TypeUtil.isShortType( ((IBasicTypeType)p_element.getChildType()).getType() ) )
      {
        // Same pattern as the byte branch, with Short.parseShort limiting each token to
        // -32768..32767.
        final ShortNode child = (ShortNode)createNodeInternal( p_element.getChildType(), null, null,  tokens != null ? tokens.getDefaultValue() : null );
        final short[] values;
        if( tokens != null )
        {
          values = new short[tokens.getValueCount()];
          for( int i = 0; i < tokens.getValueCount(); i++ )
          {
            values[i] = Short.parseShort( tokens.getValueFor( i ) );
          }
        }
        else
        {
          values = EMPTY_SHORT_ARRAY;
        }
        if( p_parent != null )
        {
          result = new ArrayOfShortNode( attr, child, values, p_parent, p_name );
        }
        else
        {
          result = new ArrayOfShortNode( attr, child, values );
        }
      }
      else if( TypeUtil.isIntType( ((IBasicTypeType)p_element.getChildType()).getType() ) )
      {
        // Same pattern, with each token parsed by Integer.parseInt.
        final IntegerNode child = (IntegerNode)createNodeInternal( p_element.getChildType(), null, null,  tokens != null ? tokens.getDefaultValue() : null );
        final int[] values;
        if( tokens != null )
        {
          values = new int[tokens.getValueCount()];
          for( int i = 0; i < tokens.getValueCount(); i++ )
          {
            values[i] = Integer.parseInt( tokens.getValueFor( i ) );
          }
        }
        else
        {
          values = EMPTY_INT_ARRAY;
        }
        if( p_parent != null )
        {
          result = new ArrayOfIntegerNode( attr, child, values, p_parent, p_name );
        }
        else
        {
          result = new ArrayOfIntegerNode( attr, child, values );
        }
      }
      else if( TypeUtil.isLongType( ((IBasicTypeType)p_element.getChildType()).getType() ) )
      {
        // Same pattern, with each token parsed by Long.parseLong.
        final LongNode child = (LongNode)createNodeInternal( p_element.getChildType(), null, null,  tokens != null ? tokens.getDefaultValue() : null );
        final long[] values;
        if( tokens != null )
        {
          values = new long[tokens.getValueCount()];
          for( int i = 0; i < tokens.getValueCount(); i++ )
          {
            values[i] = Long.parseLong( tokens.getValueFor( i ) );
          }
        }
        else
        {
          values = EMPTY_LONG_ARRAY;
        }
        if( p_parent != null )
        {
          result = new ArrayOfLongNode( attr, child, values, p_parent, p_name );
        }
        else
        {
          result = new ArrayOfLongNode( attr, child, values );
        }
      }
      else
      {
        // Element types such as float, double or big integer fall through to the generic
        // ArrayNode.
        result = null;
      }
    }
    else
    {
      // Optimization disabled, non-numeric elements or a unit: the generic ArrayNode is used.
      result = null;
    }

    // An optimized node was built, so the generic path is skipped.
    if( result != null )
    {
      return result;
    }

    // Long way to handle arrays.
    IArrayElementCreator creator;
    // Fixed-length arrays receive every child right below, so their creator must never be asked
    // for more.
    if( attr.isFixedLength() )
    {
      creator = INVALID_CREATOR;
    }
    else
    {
      // Variable-length arrays create elements lazily with the same element type and default
      // tokens.
      creator = new ElementCreator(p_element.getChildType(), tokens);
    }

    final ArrayNode arrayNode;

    if( p_parent != null )
    {
      arrayNode = new ArrayNode(attr, creator, p_parent, p_name);
    }
    else
    {
      arrayNode = new ArrayNode(attr, creator);
    }

    // make sure that no children are created immediately if fixed length is
    // false!
    if( attr.isFixedLength() )
    {
      // create elements as children of the struct.
      final IInternalNode[] children = new IInternalNode[attr.getDefaultLength()];

      // For fixed arrays the default length equals the maximum length, e.g. a fixed array of 4
      // gets children "0" to "3", each seeded from its own token.
      for( int i = 0; i < attr.getDefaultLength(); i++ )
      {
        final String indexAsString = Integer.toString( i );

        final IInternalNode elem =
            createNodeInternal( p_element.getChildType(), arrayNode, indexAsString,
                                getDefaultFor( tokens, i ) );

        children[i] = elem;
      }

      arrayNode.setChildren( children );
    }
    else if( !attr.isFixedLength() && attr.getDefaultLength() > 0 )
    {
      // just set the current length.
      arrayNode.setArrayLength( attr.getDefaultLength() );
    }

    // A variable-length array with default tokens only has its length set to the token count; its
    // elements are produced later through the ElementCreator.
    return arrayNode;
  }

  /**
   * Picks the node class from the number type; with a physical unit the raw node is created
   * standalone and wrapped in a PhysicalUnitNode that holds the parent and name.
   */
  private IInternalNode createNumberNode(IInternalNode p_parent,  String p_name, IBasicTypeElement p_element,
                                         String p_defaultValue) throws DAInvalidValueException
  {
    final INumberType type = (INumberType)p_element;

    // Attribute creation parses and range-checks the default before any node exists, so an invalid
    // default throws DAInvalidValueException.
    final IDANumberAttributes attr = createNumberAttributes( type, p_defaultValue );

    NumberNode node;

    if( TypeUtil.isByteType( p_element ) )
    {
      // A parent is only attached to the raw node when no unit wrapper will take its place.
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new ByteNode(attr, p_parent, p_name);
      }
      else
      {
        node = new ByteNode(attr);
      }
    }
    else if( TypeUtil.isShortType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new ShortNode(attr, p_parent, p_name);
      }
      else
      {
        node = new ShortNode(attr);
      }
    }
    else if( TypeUtil.isIntType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new IntegerNode(attr, p_parent, p_name);
      }
      else
      {
        node = new IntegerNode(attr);
      }
    }
    else if( TypeUtil.isLongType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new LongNode(attr, p_parent, p_name);
      }
      else
      {
        node = new LongNode(attr);
      }
    }
    else if( TypeUtil.isBigIntegerType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new BigIntegerNode(attr, p_parent, p_name);
      }
      else
      {
        node = new BigIntegerNode(attr);
      }
    }
    else if( TypeUtil.isFloatType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new FloatNode(attr, p_parent, p_name);
      }
      else
      {
        node = new FloatNode(attr);
      }
    }
    else if( TypeUtil.isDoubleType( p_element ) )
    {
      if( p_parent != null && !type.hasPhysicalUnit() )
      {
        node = new DoubleNode(attr, p_parent, p_name);
      }
      else
      {
        node = new DoubleNode(attr);
      }
    }
    else
    {
      // A number type that matches none of the seven supported classes cannot be represented.
      throw new IllegalStateException();
    }

    // The wrapper carries the unit factor and the number class; it gets the parent and name when
    // present, or is standalone otherwise.
    if( type.hasPhysicalUnit() )
    {
      if( p_parent != null )
      {
        return new PhysicalUnitNode(p_parent, p_name, node, type.getPhysicalUnitFactor(),
                           TypeUtil.getNumberClass( p_element ));
      }
      return new PhysicalUnitNode(node, type.getPhysicalUnitFactor(), TypeUtil.getNumberClass( p_element ));
    }

    return node;
  }

  /**
   * Fixed arrays use their maximum length; variable arrays use the number of default tokens, or 0
   * without a default, e.g. a variable array of maximum 10 with three tokens starts at length 3.
   */
  private static IDAArrayAttributes createArrayAttributes(final IArrayType p_element,
                                                          final Tokens p_defaultValueTokens)
  {
    final int length = p_element.isFixedLength() ? p_element.getMaxLength() :
                 ( p_defaultValueTokens != null ? p_defaultValueTokens.getValueCount() : 0 );
    return new DAArrayAttributes( p_element.getMaxLength(), p_element.isFixedLength(), length );
  }

  private IDANumberAttributes createNumberAttributes(final INumberType p_type, final String p_defaultValueAsString)
    throws DAInvalidValueException
  {
    // The type's own default applies unless a non-empty default string overrides it.
    Number actValue = p_type.getDefaultValue();
    if( p_defaultValueAsString != null && !p_defaultValueAsString.isEmpty() )
    {
      try
      {
        // Parse failures are converted to DAInvalidValueException so callers see one failure type.
        actValue = ValueReader.parseNumber( p_defaultValueAsString, p_type );
      }
      catch( ParseException p_ex )
      {
        throw new DAInvalidValueException( p_ex );
      }
    }

    final Number min = p_type.getMinValue();
    final Number max = p_type.getMaxValue();

    final String unit = p_type.hasPhysicalUnit() ? p_type.getPhysicalUnit() : null;
    // Values below min or above max, compared in the type's number representation, are rejected,
    // whether they came from the string or from the type.
    final boolean tooSmall = TypeUtils.compareNumbers( p_type, actValue, min ) < 0;
    final boolean tooLarge = TypeUtils.compareNumbers( p_type, actValue, max ) > 0;
    if( tooSmall || tooLarge )
    {
      throw new DAInvalidValueException("Default value is outside of the valid range.");
    }

    final boolean isIntNumber = p_type instanceof IIntegerNumberType;
    // Only integer types can carry a fixed-point position; every other number type uses 0.
    final Integer fixedPointPos = isIntNumber ? ((IIntegerNumberType)p_type).getFixedPointPosition() : Integer.valueOf( 0 );
    final DAFixedPointBase fixedPointBase;
    // The base string is read only for a positive fixed-point position; otherwise DECIMAL is used.
    if( isIntNumber && (fixedPointPos).intValue() > 0 )
    {
      fixedPointBase = DAFixedPointBase.fromString( ((IIntegerNumberType)p_type).getFixedPointBase() );
    }
    else
    {
      fixedPointBase = DAFixedPointBase.DECIMAL;
    }

    return new DANumberAttributes( min, max, actValue, unit,
                                                             fixedPointBase, fixedPointPos );
  }

  private IDABooleanAttributes createBooleanAttributes(final IBoolType p_type, final String p_defaultValueAsString)
  {
    // Without a default string the boolean starts as true; TypeUtils.toBoolean is also given true
    // as its fallback value.
    boolean actVal = true;
    if( p_defaultValueAsString != null && !p_defaultValueAsString.isEmpty() )
    {
      actVal = TypeUtils.toBoolean( p_defaultValueAsString, true );
    }

    return new DABooleanAttributes( actVal );
  }

  private static IDAStringAttributes createStringAttributes(final IStringType p_type,
                                                            final String p_defaultValueAsString)
  {
    // Without a default string the value is empty; otherwise it is unwrapped according to the
    // type's encoding.
    String actValue = "";
    if( p_defaultValueAsString != null && !p_defaultValueAsString.isEmpty() )
    {
      actValue = Tokens.unwrapString(p_defaultValueAsString, p_type.getEncoding());
    }

    return new DAStringAttributes( actValue, p_type.getMaxLength(),
                                                             p_type.hasFixedLength(), p_type.getEncoding() );
  }

  private static IDAChoiceAttributes createChoiceAttributes(final IEnumType p_type,
                                                            final String p_defaultValueAsString)
  {
    // Every choice keeps a reference to this enumeration, so it is created first and the choices
    // are attached afterwards.
    final DAEnum enumeration = new DAEnum();

    final DAChoice[] choices = new DAChoice[p_type.getChoices().size()];

    for( int i = 0; i < p_type.getChoices().size(); i++ )
    {
      final IChoiceType ct = p_type.getChoices().get( i );
      final DAChoice choice = new DAChoice(enumeration, ct.getValue(), ct.getName());
      choices[i] = choice;
    }

    enumeration.setChoices( choices );

    // The default is the choice value, not its list index, and is 0 when absent; a non-numeric
    // string throws NumberFormatException, and the choice is looked up with getChoice.
    int value = 0;
    if( p_defaultValueAsString != null && !p_defaultValueAsString.isEmpty() )
    {
      value = Integer.parseInt( p_defaultValueAsString );
    }

    return new DAChoiceAttributes( enumeration, enumeration.getChoice( value ) );
  }

  /**
   * Returns the default for element p_index of a composite default, or null without tokens. A
   * nested token that lacks its own default receives the default parsed out of the outer tokens'
   * default value, and is then turned back into a string for the next recursion level; a plain
   * token is returned as it stands, possibly null.
   */
  private static String getDefaultFor(final Tokens p_defaultValueTokens, final int p_index)
  {
    String defVal = null;

    if( p_defaultValueTokens != null )
    {
      final String stringValue = p_defaultValueTokens.getValueFor( p_index );
      if( stringValue != null && Tokens.containsTokens(stringValue) )
      {
        final Tokens tokens = Tokens.parse( stringValue );
        if( !tokens.hasDefaultValue() )
        {
          final String defValToCheckFor = Tokens.parse( p_defaultValueTokens.getDefaultValue() ).getDefaultValue();
          tokens.setDefaultValue( defValToCheckFor );
        }
        defVal = Tokens.toString( tokens );
      }
      else
      {
        defVal = stringValue;
      }
    }

    return defVal;
  }
  
  /**
   * Rejects nodes not created by this package's internal node types, since the callers cast to
   * IInternalNode.
   */
  private static void checkArg(final IDANode p_node)
  {
    if( !(p_node instanceof IInternalNode) )
    {
      throw new IllegalArgumentException("Argument not supported: " + p_node.toString() + " [" + p_node.getClass() + "]");
    }
  }
}
