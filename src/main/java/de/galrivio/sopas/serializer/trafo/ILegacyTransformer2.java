package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;

/**
 * This interface represents the interface of element transformers, which convert the data from the VM representation
 *        to (or from) other byteorders/representations.
 * This version uses a {@link ByteBuffer} for data I/O.
 */
interface ILegacyTransformer2 {
    /**
     * Convert a sequence of bytes into a basics type, i.e. represented by a "JAVA" class ({@code Integer}, {@code DateTime}, ...).
     *
     * @param data the bytes holding the information.
     * @param pos  the starting position regarding data.
     * @param basicTypeId The ID of the basic type to convert into (see IBasicTypeElementRegistry.TypeId) 
     * @return the basic type represented by data
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size.
     */
    Object toBasicType(ByteBuffer data, int pos, int basicTypeId) throws ArrayIndexOutOfBoundsException;

    /** gets the number of bytes used during the last transformation.
     * Can only be called once directly after an transformation call!
     * 
     * @return the number bytes used last transformation up to now
     */
    int getBytesUsed();

    /**
     * Convert the given basic type into a sequence of bytes.
     *
     * @param buffer the byte buffer to append the data to
     * @param value the basic type value to convert.
     * @param basicTypeId The ID of the basic type (see IBasicTypeElementRegistry.TypeId)
     */
    void fromBasicType(ByteBuffer buffer, Object value, int basicTypeId);

    /**
     * Convert an array of basic type values and their types into a sequence of bytes. I.e. map the values to a sequence
     *         of bits. For legacy code only.
     * 
     * @param buffer the byte buffer to append the data to
     * @param values an array of basic type values
     * @param basicTypeIds the IDs of the values basic types ({@link IBasicTypeElementRegistry.TypeId})
     * @param bitWidths the bitmap telling on how many bits the true value was filled up
     */
    void fromXByteType(ByteBuffer buffer, Object[] values, int[] basicTypeIds, int[] bitWidths);

    /**
     * Convert the given basic type into a byte array. For legacy code only. Take care of the result!
     *
     * @param buffer the buffer to write the data to
     * @param value the value to convert.
     * @param endianessIndependent flag indicating whether the string is transferred in an endianess independent way (i.e. to keep endianess while transferring).
     * @param encoding the encoding to use
     */
    void fromStringType(ByteBuffer buffer, String value, boolean endianessIndependent, Charset encoding);

    /**
     * Convert a sequence of bytes into an array of basic types respecting a given type map.
     * The type map defines the number of bits to be interpreted as a certain basic type.
     * For legacy code only.
     * 
     * @param data the bytes holding the information.
     * @param pos the starting position regarding data.
     * @param typeMap an array of ID representing basic types {@link IBasicTypeElementRegistry.TypeId}
     * @param bitWidths an array of integer representing how many bits the true value needs
     * @return a array of basic type representation
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size.
     */
    Object[] toXByteType(ByteBuffer data, int pos, int[] typeMap, int[] bitWidths);

    /** 
     * Convert a sequence of bytes into a basic (character) type, i.e. a "JAVA" character (represented by {@code String}).
     *
     * @param buffer the source byte buffer
     * @param pos the starting position regarding the bytebuffer
     * @param chars the number of chars contained in data
     * @param endianessIndependent flag indicating whether the string is transferred in an endianess independent way (i.e. to keep endianess while transferring).
     * @param encoding the encoding to use
     * @return the basic type represented by data
     * @throws ArrayIndexOutOfBoundsException something in data has the wrong size
     */
    String toStringType(ByteBuffer buffer, int pos, int chars, boolean endianessIndependent, Charset encoding);

    /**
     * Get an synchronization object. Can be used to synchronize a series of transformation calls.
     *
     * @return the synchronization object
     */
    Object getSync();
}
