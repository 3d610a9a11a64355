/*
 * Encodes and decodes 8-bit signed and unsigned values directly on the context's buffer and hands
 * every other type to a Cola2Transformer wrapped in LegacyTransformer2Wrapper. A single byte has
 * no byte order, so the fast paths are the same for both endiannesses; only the delegate is built
 * with the chosen order. Deserializing reads at the context position and advances it by one byte.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * This class is an optimized transformer for the Cola2Transformer. It handles
 * SINT and USINT values directly and uses the Cola2Transformer for other types.
 *
 */
final class FastCola2Transformer implements IByteArrayTransformer {

	final IByteArrayTransformer m_delegate;

	/**
	 * constructor for big endian
	 */
	public FastCola2Transformer() {
		this(false);
	}

	/**
	 * constructor for a given byte order
	 * 
	 * @param isLittleEndian true for little endian, false for big endian
	 */
	public FastCola2Transformer(final boolean isLittleEndian) {
		final Cola2Transformer delegate = isLittleEndian ? new Cola2Transformer(
				TransformerFactory.ByteOrder.LITTLE_ENDIAN) : new Cola2Transformer(
				TransformerFactory.ByteOrder.BIG_ENDIAN);

		m_delegate = new LegacyTransformer2Wrapper(delegate);
	}

	@Override
	public void deserialize(final TransformerContext context) {

		final IBasicTypeElement type = context.getType();

		if (type instanceof ISIntType) {
			deserializeSInt(context);
		} else if (type instanceof IUSIntType) {
			deserializeUSInt(context);
		} else {
			m_delegate.deserialize(context);
		}
	}

	@Override
	public void serialize(final TransformerContext context) {

		final IBasicTypeElement type = context.getType();

		if (type instanceof ISIntType) {
			serializeSInt(context);
		}
		else if (type instanceof IUSIntType) {
			serializeUSInt(context);
		} else {
			m_delegate.serialize(context);
		}
	}

	private void serializeSInt(final TransformerContext context) {
		
		final byte in = context.getByteValue();
		final ByteBuffer buf = context.getBuffer();
		// The byte is appended as is, so -56 is written as 0xC8.
		buf.append(in);
	}

	private void serializeUSInt(final TransformerContext context) {

		final short in = context.getShortValue();
		final ByteBuffer buf = context.getBuffer();

		// Masks to the low 8 bits, so 200 is written as 0xC8.
		final byte out = (byte) (in & 0xff);
		buf.append(out);

	}

	private void deserializeSInt(final TransformerContext context) {

		final ByteBuffer buf = context.getBuffer();
		final byte in = buf.getByteAt(context.getPos());
		context.setByteValue(in);
		// Advances by calcBytesUsed(SINT), which is 1.
		context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(TypeCode.SINT));
	}

	private void deserializeUSInt(final TransformerContext context) {

		final ByteBuffer buf = context.getBuffer();
		final byte in = buf.getByteAt(context.getPos());
		// Masking undoes the sign extension of the byte: 0xC8 reads as -56 and becomes 200.
		final short out = (short) (in & 0xff);
		context.setShortValue(out);
		context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(TypeCode.USINT));
	}
}
