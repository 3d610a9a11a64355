package de.galrivio.sopas.serializer.trafo;

/**
 * Provides a place for common serialization algorithms.
 * 
 */
public final class TransformerFactory {

    /**
     * Defines the byte order in serializers that support both orders.
     */
    public enum ByteOrder {

        /** Least significant byte first. */
        LITTLE_ENDIAN,

        /** Most significant byte first. */
        BIG_ENDIAN
    }

    /**
     * Creates a new IByteArrayTransformer that implements Cola-A serialization.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createColaATransformer() {
        // Each factory method returns a new instance. The factory itself holds no state.
        return new ColaATransformer();
    }

    /**
     * Creates a new IByteArrayTransformer that implements the Cola-2
     * serialization using big-endian byte order.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createCola2Transformer() {
        // false selects big-endian and true little-endian, the same flag meaning as the
        // SwedishColaBTransformer constructor.
        return new FastCola2Transformer(false);
    }

    /**
     * Creates a new IByteArrayTransformer that implements the Cola-2
     * serialization using little-endian byte order.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createLittleEndianCola2Transformer() {
        return new FastCola2Transformer(true);
    }

    /**
     * Creates a new IByteArrayTransformer that implements the Cola-B
     * serialization using big-endian byte order.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createColaBTransformer() {
        // Cola-B goes through SwedishColaBTransformer, which writes SINT and USINT itself and
        // passes all other types to a wrapped ColaBTransformer.
        return new SwedishColaBTransformer(false);
    }

    /**
     * Creates a new IByteArrayTransformer that implements the Cola-B
     * serialization using little-endian byte order.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createLittleEndianColaBTransformer() {
        return new SwedishColaBTransformer(true);
    }

    /**
     * Creates a new IByteArrayTransformer that implements the SerialLink
     * serialization.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createSerialLinkTransformer() {
        // Legacy transformers are wrapped so that callers always receive an IByteArrayTransformer.
        return new LegacyTransformer2Wrapper(new SerialLinkTransformer());
    }

    /**
     * Creates a new IByteArrayTransformer that implements the Profibus
     * serialization.
     * 
     * @return the new IByteArrayTransformer instance.
     */
    public IByteArrayTransformer createProfibusTransformer() {
        return new LegacyTransformer2Wrapper(new ProfibusBytearrayTransformer());
    }

    /**
     * Creates a new IByteArrayTransformer that implements ODTransformer
     * 
     * @return ODTransformer
     */
    public IByteArrayTransformer createODTransformer() {
        return new ODTransformer();
    }

    /**
     * Creates a new ITransformer that implements IOLink deserialization
     * 
     * @return IOLinkTransformer
     */
    public IOLinkTransformer createIOLinkTransformer() {
        // Returns the concrete IOLinkTransformer type rather than IByteArrayTransformer.
        return new IOLinkTransformer();
    }

    /**
     * Wraps an IByteArrayTransformer by the legacy ILegacyTransformer
     * interface. This can make it possible for a protocol client to use a new
     * protocol providing an IByteArrayTransformer with older transformer
     * classes.
     * 
     * @param byteArrayTransformer
     *            the IByteArrayTransformer to wrap.
     * @return the wrapped IByteArrayTransformer.
     */
    public ILegacyTransformer wrapToLegacy(IByteArrayTransformer byteArrayTransformer) {
        ILegacyTransformer2 legacyTransformer2;
        // A transformer that already wraps a legacy one is unwrapped to its inner
        // ILegacyTransformer2. This avoids stacking wrapper on wrapper. Either way, one
        // InverseLegacyTransformerWrapper is added on top.
        if (byteArrayTransformer instanceof LegacyTransformer2Wrapper) {
            legacyTransformer2 = ((LegacyTransformer2Wrapper) byteArrayTransformer).getLegacyTransformer2();
        } else {
            legacyTransformer2 = new InverseLegacyTransformer2Wrapper(byteArrayTransformer);
        }
        return new InverseLegacyTransformerWrapper(legacyTransformer2);
    }

}
