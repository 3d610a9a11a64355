/*
 * Serializes and deserializes Cola-B values. Signed and unsigned 8-bit types are handled here, and
 * every other type is passed to a ColaBTransformer wrapped as an IByteArrayTransformer. Both
 * directions branch on the context's type, which must be set first. Serialization appends to the
 * context buffer; deserialization reads at the context position and advances it. The chosen byte
 * order only affects the delegate, since one-byte values have no order.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;

/**
 * Adapter class that lets the legacy ColaBTransformer class behave like a new
 * IByteArrayTransformer.
 */
final class SwedishColaBTransformer implements IByteArrayTransformer {
    
    final IByteArrayTransformer m_delegate;
    
    /**
     * Defaults to big-endian for the delegate.
     */
    public SwedishColaBTransformer() {
        this(false);
    }

    public SwedishColaBTransformer(boolean littleEndian) {
        ColaBTransformer colaBTransformer = littleEndian
            ? new ColaBTransformer(TransformerFactory.ByteOrder.LITTLE_ENDIAN)
            : new ColaBTransformer(TransformerFactory.ByteOrder.BIG_ENDIAN);
        m_delegate = new LegacyTransformer2Wrapper(colaBTransformer);
    }

    public void deserialize(TransformerContext context) {
        IBasicTypeElement type = context.getType();
        if(type instanceof ISIntType) {
            deserializeSInt(context);
        } else if(type instanceof IUSIntType) {
            deserializeUSInt(context);
        } else {
            m_delegate.deserialize(context);
        }
    }

    public void serialize(TransformerContext context) {
        IBasicTypeElement type = context.getType();
        if(type instanceof ISIntType) {
            serializeSInt(context);
        } else if(type instanceof IUSIntType) {
            serializeUSInt(context);
        } else {
            m_delegate.serialize(context);
        }
    }

    private void serializeSInt(TransformerContext context) {
        // Throws IllegalStateException unless the context holds a byte value.
        byte b = context.getByteValue();
        context.getBuffer().append(b);
    }


    private void serializeUSInt(TransformerContext context) {
        // Only the low eight bits are written: 200 appends 0xC8, while 256 would append 0x00. The
        // context must hold a short value.
        short s = context.getShortValue();
        context.getBuffer().append((byte)(s & 0xff));
    }

    private void deserializeSInt(TransformerContext context) {
        // The raw byte is kept signed, so 0xC8 reads as -56.
        context.setByteValue(context.getBuffer().getByteAt(context.getPos()));
        // The step size comes from the Cola-B rule for the SINT type code.
        context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(TypeCode.SINT));
    }


    private void deserializeUSInt(TransformerContext context) {
        // The mask maps a sign-extended byte back to 0..255, so -56 reads as 200.
        int i = context.getBuffer().getByteAt(context.getPos());
        context.setShortValue((short)(i&0xff));
        context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(TypeCode.USINT));
    }

}
