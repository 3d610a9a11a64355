/*
 * Converts between device-access node trees (IDANode) and plain Java values, guided by a type
 * element that describes the structure. object2node creates a node through the factory and writes
 * values into it recursively with fillNode; node2object walks a node recursively and returns maps
 * for structs and XByte bit fields, boxed arrays for arrays, and boxed scalars, booleans or
 * strings for leaves. For structs and XByte fields, both directions pair the i-th child node with
 * the i-th element of the type definition, so the node's child order must match the type's element
 * order. XByte members go through separate overloads keyed on IXByteElement, and resolveTypeClass
 * supplies the component class for arrays whose children are not read in bulk.
 */
package de.galrivio.sopas.serializer.legacy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IBooleanType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.Assert;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converter for DA-Nodes
 */
public final class NodeConverter {

    /**
     * Node Factory
     */
    private final INodeFactory m_nodeFactory;

    /**
     * Array helper
     */
    private final IDAArrayHelper m_arrayHelper;

    /**
     * Create converter
     */
    public NodeConverter() {
        // The default constructor delegates to the package-visible constructor with a fresh
        // NodeFactory, so both constructors initialise the fields the same way.
        this(new NodeFactory());
    }

    /**
     * Create converter
     * 
     * @param nodeFactory    Node factory
     */
    NodeConverter(INodeFactory nodeFactory) {
        m_nodeFactory = nodeFactory;
        // The array helper is always an ArrayHelper whatever factory is passed in; only
        // node2object uses it, for bulk reads of byte, short, int and long arrays.
        m_arrayHelper = new ArrayHelper();
    }


    /**
     * Convert object to node
     * 
     * @param obj      Object
     * @param elem    Type element
     * @param name    Name of node or null
     * 
     * @return  Node
     * 
     * @throws  DAException  Can not fill node
     * @throws  IllegalArgumentException Unsupported data structure
     */
    public IDANode object2node(Object obj, ITypeElement elem, String name) throws DAException {
        IDANode node;
        if (name != null) {
            // A non-null name selects the naming overload of createNode; otherwise the factory's
            // unnamed overload is used.
            node = m_nodeFactory.createNode(elem, name);
        }
        else {
            node = m_nodeFactory.createNode(elem);
        }
        // The node is built from the same elem that fillNode walks, which keeps the node's
        // children and the type's elements aligned by index during the fill.
        fillNode(node, obj, elem);
        return node;
    }

    /**
     * Convert node to object
     * 
     * @param node     Node
     * @param elem    Element
     * 
     * @return  Object
     * 
     * @throws  DAInvalidTypeException  Invalid type
     * @throws  IllegalArgumentException Unsupported data structure
     */
    public Object node2object(IDANode node, ITypeElement elem) throws DAInvalidTypeException {
        // Checks run in a fixed order (struct, then array, then basic type), and any other node
        // shape raises IllegalArgumentException.
        if (node.isStruct()) {
            if (elem.isStruct()) {
                List<IDANode> nodeChildren = node.getChildren();
    
                // A struct node without children yields null rather than an empty map.
                if (nodeChildren.isEmpty()) {
                    return null;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                // The child index also indexes the struct's element list, and results are keyed by
                // child node name, so a repeated name keeps only the last value.
                for (int child = 0; child < nodeChildren.size(); child++) {
                    IDANode childNode = nodeChildren.get(child);
                    map.put(childNode.getName(),
                            node2object(childNode, elem.toStruct().getElements().get(child) ));
                }
                return map;
            }
            else if (elem.isBasicType() && TypeUtil.isXByteType(elem.toBasicType().getType())) {
                List<IDANode> nodeChildren = node.getChildren();
                Map<String, Object> map = new HashMap<String, Object>();
                for (int child = 0; child < nodeChildren.size(); child++) {
                    IDANode childNode = nodeChildren.get(child);
                    map.put(childNode.getName(),
                            node2object(childNode, 
                                        ((IAbstractXByteType)elem.toBasicType().getType()).getElements().get(child)));
                }
                // Filler entries are added after the real members so the map also covers the
                // padding bits of the field.
                fillXByte(map, (IAbstractXByteType)elem.toBasicType().getType());
                return map;
            }
            else {
                throw new IllegalArgumentException("Unsupported node " + node);
            }
        }
        else if (node.isArray()) {
            ITypeElement elemTmp = elem.toArray().getChildType();
            int length = node.getArrayLength();
            // Element types are tested in the order byte, short, int, long; a match reads the
            // whole array through the helper into a primitive buffer and then boxes it, so callers
            // always receive Byte[], Short[], Integer[] or Long[].
            if (elemTmp.isBasicType() && TypeUtil.isByteType(elemTmp.toBasicType().getType())) {
                byte[] bufTmp = new byte[length];
                m_arrayHelper.getArrayValue(node, bufTmp, 0, length);
                Byte[] bufRet = new Byte[length];
                for (int i = 0; i < length; i++) {
                    bufRet[i] = bufTmp[i];
                }
                return bufRet;
            }
            else if (elemTmp.isBasicType() && TypeUtil.isShortType(elemTmp.toBasicType().getType())) {
                short[] bufTmp = new short[length];
                m_arrayHelper.getArrayValue(node, bufTmp, 0, length);
                Short[] bufRet = new Short[length];
                for (int i = 0; i < length; i++) {
                    bufRet[i] = bufTmp[i];
                }
                return bufRet;
            }
            else if (elemTmp.isBasicType() && TypeUtil.isIntType(elemTmp.toBasicType().getType())) {
                int[] bufTmp = new int[length];
                m_arrayHelper.getArrayValue(node, bufTmp, 0, length);
                Integer[] bufRet = new Integer[length];
                for (int i = 0; i < length; i++) {
                    bufRet[i] = bufTmp[i];
                }
                return bufRet;
            }
            else if (elemTmp.isBasicType() && TypeUtil.isLongType(elemTmp.toBasicType().getType())) {
                long[] bufTmp = new long[length];
                m_arrayHelper.getArrayValue(node, bufTmp, 0, length);
                Long[] bufRet = new Long[length];
                for (int i = 0; i < length; i++) {
                    bufRet[i] = bufTmp[i];
                }
                return bufRet;
            }
            else {
                List<IDANode> nodeChildren = node.getChildren();
                // For any other child type, the array's component class comes from
                // resolveTypeClass (for example HashMap for struct children), and each element is
                // converted recursively. The loop runs to the node's array length, so the child
                // list must hold at least that many nodes.
                Object[] obj = (Object[])Array.newInstance(resolveTypeClass(elemTmp), length);
                for (int child = 0; child < length; child++) {
                    IDANode childNode = nodeChildren.get(child);
                    obj[child] = node2object(childNode, elemTmp);
                }

                return obj;
            }

        }
        else if (node.isBasicType()) {
            if (node.isBoolean()) {
                return node.getBoolean();
            }
            else if (node.isChoice()) {
                // Choice values are boxed by enum width. An IEnum8Type value of 3 becomes Short 3,
                // an IEnum16Type value becomes an Integer, and any other type raises
                // RuntimeException.
                IBasicTypeElement type = elem.toBasicType().getType();
                int val = node.getChoice().getValue();
                if (type instanceof IEnum8Type) {
                    return new Short((short)val);
                }
                else if (type instanceof IEnum16Type) {
                    return new Integer(val);
                }
                else {
                    throw new RuntimeException("Invalid typecode");
                }
            }
            else if (node.isNumber()) {
                // Number leaves are returned as the node holds them, so the boxed class is
                // whatever the node stores.
                return node.getNumber();
            }
            else if (node.isString()) {
                return node.getString();
            }
            else {
                throw new IllegalArgumentException("Unsupported node " + node);
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Convert node to object with XByte element
     * 
     * @param node     Node
     * @param elem    Element
     * 
     * @return Object
     * 
     * @throws  DAInvalidTypeException  Invalid type
     * @throws  IllegalArgumentException Unsupported data structure
     */
    private static Object node2object(IDANode node, IXByteElement elem) throws DAInvalidTypeException {
        // Converts a single bit-field member: booleans and enum values pass through, and both
        // integer kinds are returned as Long, which is the type fillNode's XByte overload expects
        // back.
        if (elem instanceof IBoolXType) {
            return node.getBoolean();
        }
        else if (elem instanceof IEnumXType) {
            return node.getChoice().getValue();
        }
        else if (elem instanceof IIntXType) {
            // The value is narrowed to short before widening, so the sign is restored. A stored
            // 65535 becomes short -1 and is returned as -1L.
            Short ret = node.getNumber().shortValue();
            return (long)ret;
        }
        else if (elem instanceof IUIntXType) {
            // Unsigned members widen through int with no sign step, so 65535 stays 65535L.
            return (long)node.getNumber().intValue();
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Fill filler with false values
     * 
     * @param map  Values
     * @param elem    Element
     */
    private static void fillXByte(Map<String, Object> map, IAbstractXByteType elem) {
        // Adds up the bit widths of all members to get the number of bits the members actually
        // occupy.
        int realSize = 0;
        {
            List<IXByteElement> lstElem = elem.getElements();
            for (int i = 0; i < lstElem.size(); i++) {
                int len = lstElem.get(i).getWidth();
                realSize += len;
            }
        }

        int logicalSize;
        if (elem instanceof IXByteType) {
            // A generic XByte rounds up to whole bytes, so members of widths 3, 5 and 4 (12 bits)
            // give (12 + 7) / 8 = 2 bytes. The fixed types take 1, 2, 4 or 8 bytes.
            logicalSize = (realSize + 7) / 8;
        }
        else if (elem instanceof IByteType) {
            logicalSize = 1;
        }
        else if (elem instanceof IWordType) {
            logicalSize = 2;
        }
        else if (elem instanceof IDWordType) {
            logicalSize = 4;
        }
        else if (elem instanceof ILWordType) {
            logicalSize = 8;
        }
        else {
            throw new IllegalArgumentException("Unsupported type " + elem);
        }
        // One FALSE entry is added for each unused bit, named 1_Filler, 2_Filler and so on. With
        // 12 used bits in 2 bytes, the loop adds 1_Filler through 4_Filler. If the members use the
        // full size or more, the loop does not run.
        for (int i = 0; i < logicalSize*8 - realSize; i++) {
            map.put((i + 1) + "_Filler", Boolean.FALSE);
        }
    }

    /**
     * Fill node from object
     * 
     * @param node  Node
     * @param obj   Values
     * @param elem  Elements
     * 
     * @throws  DAInvalidTypeException                            Invalid Type
     * @throws  DAInvalidValueException                           Invalid value
     * @throws  IllegalArgumentException  Unsupported data structure
     * @throws NullPointerException  Node or elements are null
     */
    private static void fillNode(IDANode node, Object obj, ITypeElement elem)
    throws DAInvalidTypeException, DAInvalidValueException {
        // Mirrors node2object. obj must have the shape node2object produces for the same elem: a
        // Map for structs and bit fields, an Object[] for arrays, and a matching scalar for
        // leaves.
        if (node.isStruct()) {
            if (elem.isStruct()) {
                List<IDANode> nodeChildren = node.getChildren();

                for (int child = 0; child < nodeChildren.size(); child++) {
                    IDANode childNode = nodeChildren.get(child);
                    ITypeElement elemTmp = elem.toStruct().getElements().get(child);
                    // Values are looked up by child node name, so a key that is absent from the
                    // map passes null down to the child.
                    fillNode(childNode, ((Map<?, ?>)obj).get(childNode.getName()), elemTmp);
                }
            }
            else if (elem.isBasicType() && TypeUtil.isXByteType(elem.toBasicType().getType())) {
                List<IDANode> nodeChildren = node.getChildren();

                for (int child = 0; child < nodeChildren.size(); child++) {
                    IDANode childNode = nodeChildren.get(child);
                    IXByteElement childElem = ((IAbstractXByteType)elem.toBasicType().getType()).
                            getElements().get(child);
                    // Bit-field children are filled through the IXByteElement overload, with the
                    // element picked by the same child index.
                    fillNode(childNode, ((Map<?, ?>)obj).get(childNode.getName()), childElem);
                }
            }
            else {
                throw new IllegalArgumentException("Unsupported node " + node);
            }
        }
        else if (node.isArray()) {
            // A variable-length array is resized to the incoming array length before its children
            // are fetched, so the loop below sees the new child count. A fixed-length array keeps
            // its size, and obj must then hold at least as many entries as the node has children.
            if (! node.getArrayAttributes().isFixedLength()) {
                int length = node.getArrayLength();
                int newLength =((Object[])obj).length;
                if (length != newLength) {
                    node.setArrayLength(newLength);
                }
            }

            List<IDANode> nodeChildren = node.getChildren();

            for (int child = 0; child < nodeChildren.size(); child++) {
                IDANode childNode = nodeChildren.get(child);
                ITypeElement elemTmp = elem.toArray().getChildType();
                fillNode(childNode, ((Object[])obj)[child], elemTmp);
            }
        }
        else if (node.isBasicType()) {
            if (node.isBoolean()) {
                node.setBoolean((Boolean)obj);
            }
            else if (node.isChoice()) {
                int val = ((Number)obj).intValue();
                // The integer is resolved to an enum choice of the node's own enumeration, so the
                // choice comes from the node's attributes and not from elem.
                node.setChoice(node.getChoiceAttributes().getEnum().getChoice(val));
            }
            else if (node.isNumber()) {
                // The incoming number is converted to the class of the number the node already
                // holds, so the node keeps its numeric type. An Integer written into a node
                // holding a Short is converted to a Short first.
                Class<?> clazz = node.getNumber().getClass();
                node.setNumber(DAUtils.convertNumber((Number)obj, clazz));
            }
            else if (node.isString()) {
                node.setString((String)obj);
            }
            else {
                throw new IllegalArgumentException("Unsupported node " + node);
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Fill node from object
     * 
     * @param node  Node
     * @param obj   Values
     * @param elem  Elements
     * 
     * @throws  DAInvalidTypeException                            Invalid Type
     * @throws  DAInvalidValueException                           Invalid value
     * @throws  IllegalArgumentException  Unsupported data structure
     * @throws NullPointerException  Node or Elements are null
     */
    private static void fillNode(IDANode node, Object obj, IXByteElement elem)
    throws DAInvalidTypeException, DAInvalidValueException {
        // Writes a single bit-field member, accepting the value types that node2object's XByte
        // overload returns.
        if (elem instanceof IBoolXType) {
            node.setBoolean((Boolean)obj);
        }
        else if (elem instanceof IEnumXType) {
                int val = ((Number)obj).intValue();
                node.setChoice(node.getChoiceAttributes().getEnum().getChoice(val));
        }
        else if (elem instanceof IIntXType) {
            // obj must be a Long. The assertion limits IntX values to -32768 through 32767, and
            // the value is then passed through Short before it is converted to the node's own
            // number class.
            Long val = (Long)obj;
            Assert.evalAssertion((Short.MIN_VALUE <= val) && (val <= Short.MAX_VALUE),
                                    "IntX out of range: " + val);
            node.setNumber(DAUtils.convertNumber(new Short(val.shortValue()), node.getNumber().getClass()));
        }
        else if (elem instanceof IUIntXType) {
            // UIntX values must also arrive as Long and lie in 0 through 65535. They pass through
            // Integer before being converted to the node's number class.
            Long val = (Long)obj;
            Assert.evalAssertion((0 <= val) && (val <= 0xFFFF),
                                    "UIntX out of range: " + val);
            node.setNumber(DAUtils.convertNumber(new Integer(val.intValue()), node.getNumber().getClass()));
        }
        else {
            throw new IllegalArgumentException("Unsupported node " + node);
        }
    }

    /**
     * Resolve class of element
     * 
     * @param elem  Element
     * 
     * @throws  IllegalArgumentException Unsupported data structure
     * @throws NullPointerException  Element is null
     */
    private static Class<?> resolveTypeClass(ITypeElement elem) {
        // Recurses to find the component class and returns the class of a zero-length array of it.
        // A child of type DInt therefore yields Integer[].class, and an array of arrays nests one
        // level deeper per level.
        if (elem.isArray()) {
            return Array.newInstance(resolveTypeClass(elem.toArray().getChildType()), 0 ).getClass();
        }
        else if (elem.isStruct()) {
            return HashMap.class;
        }
        else if (elem.isBasicType()) {
            IBasicTypeElement type =  elem.toBasicType().getType();
            // XByte is tested before the scalar types so that bit fields map to HashMap, in line
            // with the maps node2object builds for them.
            if (TypeUtil.isXByteType(type)) {
                return HashMap.class;
            }
            else if (type instanceof IBooleanType) {
                // Each type maps to a boxed class, and the unsigned types take the next wider
                // class (USInt to Short, UInt to Integer, UDInt to Long). node2object stores its
                // results into an array of this class, so the class must fit what it yields for
                // the child.
                return Boolean.class;
            }
            else if (type instanceof IDIntType) {
                return Integer.class;
            }
            else if (type instanceof IEnum16Type) {
                return Integer.class;
            }
            else if (type instanceof IEnum8Type) {
                return Short.class;
            }
            else if (type instanceof IIntType) {
                return Short.class;
            }
            else if (type instanceof ILIntType) {
                return Long.class;
            }
            else if (type instanceof ILRealType) {
                return Double.class;
            }
            else if (type instanceof IRealType) {
                return Float.class;
            }
            else if (type instanceof ISIntType) {
                return Byte.class;
            }
            else if (type instanceof IStringType) {
                return String.class;
            }
            else if (type instanceof IUDIntType) {
                return Long.class;
            }
            else if (type instanceof IUIntType) {
                return Integer.class;
            }
            else if (type instanceof IUSIntType) {
                return Short.class;
            }
            else {
                throw new IllegalArgumentException("Unsupported elemet " + elem);
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported elemet " + elem);
        }
    }

}
