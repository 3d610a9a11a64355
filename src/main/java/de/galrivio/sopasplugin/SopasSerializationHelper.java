package de.galrivio.sopasplugin;

import android.util.Log;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.CIDDescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.udd.jaxb.adapter.et.IJaxbDeviceDescription;
import de.galrivio.sopas.udd.jaxb.adapter.et.VectorVariableAdapter;
import de.galrivio.sopas.udd.jaxb.cid.TBlock;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TGroup;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.apiimpl.deviceimpl.memory.SimpleInMemoryDevice;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents the whole backend of the SOPAS module. All data parsing, serialization and retrieval of infos
 * from a given CID file happens here.
 */

public class SopasSerializationHelper {

    private static final String TAG                      = "SopasSerialHelper";
    /**
     * Must equal the length of VECTOR_POSTFIX_ZERO, since substring strips exactly this many
     * characters.
     */
    private static final int    VECTOR_POSTFIX_LENGTH    = 5;
    private static final String VECTOR_POSTFIX_ZERO      = "_0000";
    /**
     * Misses are stored as null, so an unknown name is searched for only once.
     */
    private final Map<String, TVariable> variableCacheByVariableName = new HashMap<>();
    /**
     * A null entry counts as absent here, so indices missing from the CID are searched again on
     * every lookup.
     */
    private final Map<Integer, TVariable> variableCacheBySopasIndex   = new HashMap<>();
    private final ISerializer  colaSerializer;
    private final IDADevice    device;
    private final TCID         cid;
    private final IDeviceDescription deviceDescription;

    /**
     * Constructor of SopasSerializationHelper. This is the entry point and should be used before a task takes place.
     * From a given CID file and with that information extracted from it, a SimpleInMemoryDevice (which parses and
     * processes IDANode hierarchies) gets created. The class itself gives helper methods to interact with device, TVariables etc.
     * @param cidFile the CID file from which SimpleInMemoryDevice hierarchies get constructed
     * @param byteOrder the byte order
     * @throws IOException
     */

    public SopasSerializationHelper(File cidFile, ByteOrder byteOrder) throws IOException {
        Log.d(TAG, "Create new Serialization helper with cid : " + cidFile.getName());

        TransformerFactory transformerFactory = new TransformerFactory();

        // Choose the CoLa B transformer matching the byte order
        IByteArrayTransformer transformer;
        // Any value other than LITTLE_ENDIAN falls through to the default CoLa B transformer.
        if ((byteOrder == ByteOrder.LITTLE_ENDIAN)) {
            transformer = transformerFactory.createLittleEndianColaBTransformer();
        } else {
            transformer = transformerFactory.createColaBTransformer();
        }
        colaSerializer = new Serializer(transformer);

        CIDDescriptionProvider descriptionProvider = new CIDDescriptionProvider(cidFile.toURI().toURL(), false);
        deviceDescription = descriptionProvider.getDescription(null, null);
        // The cast requires a JAXB-backed description; any other implementation throws
        // ClassCastException.
        cid = ((IJaxbDeviceDescription) deviceDescription).getJaxbDevice().getIFD().getCID();

        device = new SimpleInMemoryDevice(deviceDescription);
        Log.d(TAG, "Successfully create serialization helper for cid : " + cidFile.getName());
    }

    /**
     * Get the byte size of the given TypeElement. Used in computation of total byte array size when sending out
     * multiple sopas variables.
     * @param type := the :complexType: given from a constructed Jaxb Sopas Device.
     * @return the byte size of this ITypeElement.
     */
    public static int processITypeElement(ITypeElement type) {
        if (type.isBasicType()) {
            return processBasicType((BasicTypeType)type);
        } else if (type.isArray()) {
            ArrayType array      = (ArrayType)type;
            int       elemSize   = processITypeElement(array.getChildType());
            int       arrayWidth = elemSize * array.getMaxLength();

            if (!array.isFixedLength()) {
                // Any length-bit setting other than 16 bits is counted as a 4-byte prefix.
                if (array.getLengthBits() == IArrayType.LengthBits._16) {

                    // 16 bits length information
                    arrayWidth += 2;
                } else {

                    // 32 bits length information
                    arrayWidth += 4;
                }
            }

            return arrayWidth;
        } else if (type.isStruct()) {
            int width = 0;

            for (ITypeElement element : ((StructType)type).getElements()) {
                width += processITypeElement(element);
            }

            return width;
        } else {
            Log.e(TAG, "Could not determine the size of UNKNOWN element: " + type);

            return 0;
        }
    }

    /**
     * Helper method for processITypeElement
     *
     * @param type SOPAS basic type element
     * @return the complete width of the basic type element.
     */
    private static int processBasicType(BasicTypeType type) {
        IBasicTypeElement basicType = type.getType();
        int               width     = 0;

        if (basicType instanceof IXByteElement) {
            return ((IXByteElement)basicType).getWidth();
        } else if (basicType instanceof IXContType) {
            // Tested before IAbstractXByteType, so a type matching both is sized here, in
            // rounded-up bytes.
            for (IXByteElement element : ((IXContType)basicType).getElements()) {
                width += element.getWidth();
            }

            // Add width in byte, also count "not-full"-bytes
            width = width / 8 + (width % 8 > 0
                                 ? 1
                                 : 0);
        } else if (basicType instanceof IByteType) {
            return 1;
        } else if (basicType instanceof IWordType) {
            return 2;
        } else if (basicType instanceof IDWordType) {
            return 4;
        } else if (basicType instanceof ILWordType) {
            return 8;
        } else if (basicType instanceof IAbstractXByteType) {
            // Byte to LWord types above keep their full width; an XByte type takes its bit widths
            // summed and converted to rounded-up bytes.
            for (IXByteElement element : ((IAbstractXByteType)basicType).getElements()) {
                width += element.getWidth();
            }

            // Add width in byte, also count "not-full"-bytes
            width = width / 8 + (width % 8 > 0
                                 ? 1
                                 : 0);
        } else if (basicType instanceof IBoolType || basicType instanceof ISIntType || basicType instanceof IUSIntType) {
            return 1;
        } else if (basicType instanceof IIntType || basicType instanceof IUIntType) {
            return 2;
        } else if (basicType instanceof IDIntType || basicType instanceof IUDIntType) {
            return 4;
        } else if (basicType instanceof ILIntType || basicType instanceof IULIntType) {
            return 8;
        } else if (basicType instanceof IRealType) {
            return 4;
        } else if (basicType instanceof ILRealType) {
            return 8;
        } else if (basicType instanceof IEnum16Type) {
            return 2;
        } else if (basicType instanceof IEnum8Type) {
            return 1;
        } else if (basicType instanceof IStringType) {
            // Maximum length plus the length prefix; e.g. max 32 with a 16-bit length gives 34.
            IStringType sType = (IStringType)basicType;

            width = sType.getMaxLength();
            if (!sType.hasFixedLength()) {
                if (sType.getLengthBits() == IArrayType.LengthBits._16) {
                    width += 2;
                } else {
                    width += 4;
                }
            }
            return width;
        } else {
            Log.e(TAG, "The passed element is probably not a BasicType (" + type + ")");
        }
        return width;
    }

    /**
     * Serializes a SerializableElement to a SopasInfoNode using the provided ITypeElement from the device description
     *
     * @param sopasInfoNode the SopasInfoNode that should be filled
     * @param typeElement the description for the element that should be parsed
     * @param data the data for the element that should be parsed
     * @throws SerializerException if the data can not be serialized according to the device description
     */
    public void serialize(IDANode sopasInfoNode, ITypeElement typeElement, byte[] data) throws SerializerException {
        ByteBuffer cBuffer = new ByteBuffer();

        cBuffer.append(data);
        colaSerializer.deserialize(cBuffer, sopasInfoNode, typeElement);
    }

    /**
     * Deserializes a SopasInfoNode into binary data. This is used to prepare the data for transfering to the actual device.
     *
     * @param sopasInfoNode
     * @param typeElement
     * @return binary data
     * @throws SerializerException if the data can not be deserialized according to the device description
     */
    public byte[] deserialize(IDANode sopasInfoNode, ITypeElement typeElement) throws SerializerException {
        ByteBuffer cBuffer = new ByteBuffer();

        this.colaSerializer.serialize(sopasInfoNode, cBuffer, typeElement);

        // The output is sized to exactly the bytes written by the serializer.
        byte[] rValue = new byte[cBuffer.getSize()];

        cBuffer.copyInto(rValue, 0, 0, cBuffer.getSize());

        return rValue;
    }

    /**
     * Get a SopasDeviceVariable object by it's name
     * @param name The name of the SopasDeviceVariable that should be fetched
     * @return The SopasDeviceVariable retrieved by the name given
     * @throws DAException if name can not be found in deviceDescription
     */
    public SopasDeviceVariable getVariable(String name) throws DAException {
        // Tries the plain name, then the name with "_0000" appended (e.g. "foo" becomes
        // "foo_0000"). The exception message shows the postfixed name.
        IVariableType variableType;

        if ((variableType = deviceDescription.getVariable(name)) == null) {

            // Reading vector variables requires the actual name to have a 0000 postfix
            name += VECTOR_POSTFIX_ZERO;
            if ((variableType = deviceDescription.getVariable(name)) == null) {
                throw new DAException("Variable '" + name + "' not found");
            }
        }

        try {
            // The item factory of the in-memory device is private, so it is read via reflection
            final Field factoryField = device.getClass().getDeclaredField("m_itemFactory");
            factoryField.setAccessible(true);
            final IDAItemFactory itemFactory = (IDAItemFactory) factoryField.get(device);

            // Vector variables are looked up in the CID without the postfix
            boolean isVector = variableType instanceof VectorVariableAdapter;

            // The CID lookup uses the name without the 5-character postfix, e.g. "foo_0000"
            // becomes "foo".
            TVariable cidVariable = getVariableFromCID(isVector ? name.substring(0, name.length() - VECTOR_POSTFIX_LENGTH) : name);

            if (itemFactory != null) {
                // The device reads the full name, including any postfix.
                return new SopasDeviceVariable(itemFactory.createVariable(name).read(), name, variableType.getType(), cidVariable, this);
            }
            else {
                Log.e(TAG, "Factory is null, return null");
                // Returns null instead of throwing, here and in the catch below, so callers must
                // handle null.
                return null;
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "Error accessing the private field m_itemFactory of the " +
                               "SimpleInMemoryDevice of the SerializationHelper -> returning " +
                               "null instead of Variable", e);
            return null;
        }
    }

    /**
     * Check whether the variable with the given name is a vector variable
     * @param svName
     * @return true if the given variable is a vector-variable, else false
     */
    public boolean isVariableVector(String svName) {
        TVariable cidVariable = getVariableFromCID(svName);

        return (cidVariable != null) && (cidVariable.getVector() != null);
    }

    /**
     *
     * @param svName
     * @return the size of the variable vector.
     * 0 is returned if the variable cannot be found or the variable is not a vector.
     */
    public Integer getVariableVectorSize(String svName) {
        TVariable cidVariable = getVariableFromCID(svName);

        // The vector attribute is parsed as a decimal integer; non-numeric text throws
        // NumberFormatException.
        return ((cidVariable != null) && (cidVariable.getVector() != null))
               ? Integer.parseInt(cidVariable.getVector())
               : 0;
    }

    /**
     *
     * @param svName
     * @return true if the name parameter can be retrieved from the cid, else false
     */
    public boolean knowsVariableName(String svName) {
        TVariable cidVariable = getVariableFromCID(svName);

        return cidVariable != null;
    }

    /**
     * Check whether the variable with the given index is a vector variable
     * @param svIndex
     * @return true if the given variable is a vector-variable, else false
     */
    public boolean isVariableVector(Integer svIndex) {
        TVariable cidVariable = getVariableFromCID(svIndex);

        return (cidVariable != null) && (cidVariable.getVector() != null);
    }

    /**
     *
     * @param svIndex
     * @return the size of the variable vector.
     * 0 is returned if the variable cannot be found or the variable is not a vector.
     */
    public Integer getVariableVectorSize(Integer svIndex) {
        TVariable cidVariable = getVariableFromCID(svIndex);

        return ((cidVariable != null) && (cidVariable.getVector() != null))
               ? Integer.parseInt(cidVariable.getVector())
               : 0;
    }

    /**
     * Retrieve the name of the variable with the given index
     * @param svIndex
     * @return the name of the variable with the given index
     * @throws DAException if name can not be found in deviceDescription
     */
    public String getVariableName(Integer svIndex) throws DAException {
        TVariable svTVariable = getVariableFromCID(svIndex);

        if (svTVariable == null) {
            throw new DAException("Variable with index " + svIndex + " not found");
        }

        return svTVariable.getName();
    }

    /**
     * Get a SopasDeviceVariable object by it's sopas index
     * @param svIndex The sopas index of the SopasDeviceVariable that should be fetched
     * @return The SopasDeviceVariable retrieved by the name given
     * @throws DAException if name can not be found in deviceDescription
     */
    public SopasDeviceVariable getVariable(Integer svIndex) throws DAException {
        TVariable svTVariable = getVariableFromCID(svIndex);

        if (svTVariable == null) {
            throw new DAException("Variable not found");
        }

        return getVariable(svTVariable.getName());
    }

    /**
     * Get a Jaxb variable out of the cid by passing the variable name and caching it inside a HashMap.
     * @param name The name of the variable that should be fetched
     * @return The Jaxb variable
     */
    private TVariable getVariableFromCID(String name) {

        // Matches either the name or the communication name. The first match in block, group and
        // child order wins.
        if (!variableCacheByVariableName.containsKey(name)) {

            AtomicReference<TVariable> resultTVariable = new AtomicReference<>();

            outer:
            for (TBlock block : cid.getBlock()) {
                for (TGroup group : block.getGroup()) {
                    for (Object child : group.getVariableOrEventOutOrMethodIn()) {
                        if (child instanceof TVariable) {
                            TVariable variable = (TVariable) child;
                            if ((variable.getName() != null && variable.getName().equals(name)) ||
                                (variable.getCommunicationName() != null && variable.getCommunicationName().equals(name))) {
                                resultTVariable.set(variable);
                                break outer;
                            }
                        }
                    }
                }
            }
            variableCacheByVariableName.put(name, resultTVariable.get());
        }

        return variableCacheByVariableName.get(name);
    }

    /**
     * Get a Jaxb variable out of the cid by passing the sick index and caching it inside a HashMap.
     * @param SICKSVIdx The sick index of the variable that should be fetched
     * @return The Jaxb variable
     */
    private TVariable getVariableFromCID(Integer SICKSVIdx) {
        if (variableCacheBySopasIndex.get(SICKSVIdx) == null) {
            AtomicReference<TVariable> result = new AtomicReference<>();

            for (TBlock block : cid.getBlock()) {
                for (TGroup group : block.getGroup()) {
                    for (Object child : group.getVariableOrEventOutOrMethodIn()) {
                        if (child instanceof TVariable) {
                            TVariable variable = (TVariable) child;

                            // Matches either SEIdx or SVIdx. The scan continues after a match, so
                            // the last match wins and every earlier one is logged as a duplicate.
                            if ((variable.getSEIdx() != null && Integer.valueOf(variable.getSEIdx()).equals(SICKSVIdx)) ||
                                ((variable.getSVIdx() != null) && Integer.valueOf(variable.getSVIdx()).equals(SICKSVIdx))) {
                                TVariable oldPar = result.getAndSet(variable);
                                if (oldPar != null) {
                                    Log.e(TAG,
                                          "Duplicate variable index " + SICKSVIdx + " in CID file " + this
                                                  .getCidName() + " used for variables '" + oldPar.getName() + "' and '" + variable
                                                  .getName() + "'");
                                }
                            }
                        }
                    }
                }
            }
            variableCacheBySopasIndex.put(SICKSVIdx, result.get());
        }

        return variableCacheBySopasIndex.get(SICKSVIdx);
    }

    /**
     * Get the name of the CID file on which this SopasSerializationHelper is working
     * @return The name of the CID Filename
     */
    public String getCidName() {
        // This is the name from the device identity, not the file name.
        return deviceDescription.getDeviceIdent()
                                .getName();
    }

    /**
     * Get the version of the CID file on which this SopasSerializationHelper is working
     * @return The version of the CID Filename
     */
    public String getCidVersion() {
        return deviceDescription.getDeviceIdent()
                                .getVersion();
    }

    /**
     * Get the size of a Sopas variable given its Sopas Index
     * @param varIndex The Sopas index of the variable
     * @return the variable size
     * @throws SopasVariableNotFoundException if the variable index is not found in the CID file
     * @throws DAException if name can not be found in deviceDescription
     */
    public int getVariableByteSize(int varIndex) throws SopasVariableNotFoundException, DAException {
        TVariable variable = getVariableFromCID(varIndex);

        if (variable == null) {
            throw new SopasVariableNotFoundException("Variable with index " + varIndex + " not found");
        }

        return getVariableByteSize(variable);
    }

    /**
     * Get the size of a Sopas variable given its name
     * @param varName The name of the variable
     * @return the variable size
     * @throws SopasVariableNotFoundException if the variable name is not found in the CID file
     * @throws DAException if name can not be found in deviceDescription
     */
    public int getVariableByteSize(String varName) throws SopasVariableNotFoundException, DAException {
        TVariable variable = getVariableFromCID(varName);

        if (variable == null) {
            throw new SopasVariableNotFoundException("Variable with name " + varName + " not found");
        }

        return getVariableByteSize(variable);
    }

    /**
     * Get the size of a Sopas variable given its TVariable representation
     * @param variable The TVariable of the variable
     * @return the variable size
     * @throws DAException if name can not be found in deviceDescription
     */
    public int getVariableByteSize(TVariable variable) throws DAException {
        // For a vector variable, the type measured is that of the "_0000" element variable.
        ITypeElement typeElement;
        String       name = variable.getName();
        // Reading vector variables requires the actual name to have a 0000 postfix

        if (!StringUtils.isEmpty(variable.getVector())) {
            name += VECTOR_POSTFIX_ZERO;
        }

        IVariableType variableType = deviceDescription.getVariable(name);

        if (variableType == null) {
            throw new DAException("Variable not found with name \"" + name + "\"");
        }

        typeElement = variableType.getType();

        return processITypeElement(typeElement);
    }

    /**
     * Get the index of the container variable for a Sopas variable given its Sopas index
     * @param varIndex The Sopas index of the variable
     * @return the index of the container variable which holds the specified variable
     * @throws SopasVariableNotFoundException if the variable index is not found in the CID file
     */
    public int getContainerIndex(int varIndex) throws SopasVariableNotFoundException {
        int containerIndex = varIndex;

        // Each missing index may trigger a full CID scan, because misses are not cached by index.
        while ((getVariableFromCID(containerIndex) == null) && (containerIndex > 0)) {
            containerIndex--;
        }

        // We are within a valid variable index space
        if (containerIndex > 0) {

            // Actually this is a container variable == the given variable index
            if (containerIndex == varIndex) {
                return containerIndex;
            } else if ((containerIndex < varIndex) && ((getVariableVectorSize(containerIndex) + containerIndex) > varIndex)) {

                // We found a container (a vector variable device side), and as far as we have a valid varIndex, let's use this
                return containerIndex;
            }
        }

        throw new SopasVariableNotFoundException("Variable with index " + varIndex + " is neither a container variable nor a variable inside a container");
    }

    /**
     * A non-static inner class, so each instance is bound to a helper instance.
     */
    public class SopasVariableNotFoundException extends Exception {
        SopasVariableNotFoundException(String message) {
            super(message);
        }
    }
}
