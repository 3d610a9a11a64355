package de.galrivio.sopas.serializer.trafo;

import java.nio.charset.Charset;

/**
 * This interface represents the interface of element transformers, which convert the data from the VM representation
 *        to (or from) other byteorders/representations.
 * This version uses byte[] for data I/O. (legacy)
 */
public interface ILegacyTransformer {
    /**
     * Convert a sequence of bytes into a basics type, i.e. represented by a "JAVA" class ({@code Integer}, {@code DateTime}, ...).
     *
     * @param data the bytes holding the information.
     * @param pos  the starting position regarding data.
     * @param basicTypeId The ID of the basic type to convert into (see IBasicTypeElementRegistry.TypeId) 
     * @return the basic type represented by data
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size.
     */
    Object toBasicType(byte[] data, int pos, int basicTypeId) throws ArrayIndexOutOfBoundsException;

    /** gets the number of bytes used during the last transformation.
     * Can only be called once directly after an transformation call!
     * 
     * @return the number bytes used last transformation up to now
     */
    int getBytesUsed();

    /**
     * Convert the given basic type into a sequence of bytes.
     *
     * @param value the basic type value to convert.
     * @param basicTypeId The ID of the basic type (see IBasicTypeElementRegistry.TypeId)
     * @return the bytes holding the information of value
     */
    byte[] fromBasicType(Object value, int basicTypeId);

    /**
     * Convert an array of basic type values and their types into a sequence of bytes. I.e. map the values to a sequence
     *         of bits. For legacy code only.
     * 
     * @param values an array of basic type values
     * @param basicTypeIds the IDs of the values basic types ({@link IBasicTypeElementRegistry.TypeId})
     * @param bitMap the bitmap telling on how many bits the true value was filled up
     * @return the bytes holding the information of the value array
     */
    byte[] fromXByteType(Object[] values, int[] basicTypeIds, int[] bitMap);

    /**
     * Convert the given basic type into a byte array. For legacy code only. Take care of the result
     *
     * @param value the value to convert.
     * @param endianessIndependent flag indicating whether the string is transferred in an endianess independent way (i.e. to keep endianess while transferring).
     * @param encoding the encoding to use
     * @return the bytes holding the information of value.
     */
    byte[] fromStringType(String value, boolean endianessIndependent, Charset encoding);

    /**
     * Convert a sequence of bytes into an array of basic types respecting a given type map.
     * The type map defines the number of bits to be interpreted as a certain basic type.
     * For legacy code only.
     * 
     * @param data the bytes holding the information.
     * @param typeMap an array of ID representing basic types {@link IBasicTypeElementRegistry.TypeId}
     * @param pos the starting position regarding data.
     * @param bitMap an array of integer representing how many bits the true value needs
     * @return a array of basic type representation
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size.
     */
    Object[] toXByteType(byte[] data, int[] typeMap, int pos, int[] bitMap)
            throws ArrayIndexOutOfBoundsException;

    /** 
     * Convert a sequence of bytes into a basic (character) type, i.e. a "JAVA" character (represented by {@code String}).
     *
     * @param data the bytes holding the information
     * @param pos the starting position regarding data
     * @param chars the number of chars contained in data
     * @param endianessIndependent flag indicating whether the string is transferred in an endianess independent way (i.e. to keep endianess while transferring).
     * @param encoding the encoding to use
     * @return the basic type represented by data
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size
     */
    String toStringType(byte[] data, int pos, int chars, boolean endianessIndependent, Charset encoding) throws ArrayIndexOutOfBoundsException;

    /**
     * Get an synchronization object. Can be used to synchronize a series of transformation calls.
     *
     * @return the synchronization object
     */
    Object getSync();
}
