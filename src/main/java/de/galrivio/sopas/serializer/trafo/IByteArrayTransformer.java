package de.galrivio.sopas.serializer.trafo;

/**
 * Converts single values of basic types to the bytes of a protocol and back. The value, its type,
 * the buffer and the read position travel in the {@link TransformerContext}.
 */
public interface IByteArrayTransformer {

    /**
     * Appends the value of the context for the context's type to the context's buffer.
     */
    void serialize(TransformerContext context);

    /**
     * Reads a value of the context's type from the context's buffer at the context's position,
     * sets it in the context and moves the position behind it.
     */
    void deserialize(TransformerContext context);
}
