/*
 * Writes one basic-type value into a ByteBuffer as ASCII Cola-A text and parses it back, with the
 * branch chosen by the type in the TransformerContext. Output goes through writeSigned and
 * writeUnsigned, which put a blank before each number. Input goes through parse, which reuses one
 * parser and one parser context held in fields. XByte values detour through a Cola-B transformer
 * that works on a scratch buffer swapped into the context.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;

/**
 * Cola-A (ASCII) serialization. Each value is written after one blank: unsigned values, enums and
 * booleans as upper-case hex, signed values as decimal with a '+' or '-' sign, Real and LReal as
 * the hex of their IEEE bits. A flexible string is its length (hex) followed by a blank and the
 * raw characters; a fixed string is its raw characters, padded with zero bytes to its length. An
 * XByte value is packed to bytes as in Cola-B and written as one hex value a byte.
 */
public class ColaATransformer implements IByteArrayTransformer {

	/**
	 * Written before every value. Before string data it also marks where the raw bytes begin.
	 */
	private static final byte BLANK = ' ';

	/**
	 * These two are shared by every call and hold per-parse state, which is why serialize and
	 * deserialize are synchronized.
	 */
	private final IAsciiParser m_parser = new AsciiParser();
	private final AsciiParserContext m_parserContext = new AsciiParserContext();
	/** packs XByte values to bytes and back */
	private final IByteArrayTransformer m_bitPacker = new LegacyTransformer2Wrapper(new ColaBTransformer());

	public ColaATransformer() {
	}

	@Override
	public synchronized void serialize(final TransformerContext context) {
		final IBasicTypeElement type = context.getType();
		final ByteBuffer buffer = context.getBuffer();
		if (TypeUtil.isStringType(type)) {
			final IStringType stringType = (IStringType) type;
			// The length prefix counts encoded bytes, not characters: a character taking two bytes
			// in UTF-8 adds 2.
			final byte[] bytes = context.getStringValue().getBytes(stringType.getEncoding());
			if (!stringType.hasFixedLength()) {
				writeUnsigned(buffer, bytes.length);
			}
			// Example: flexible "AB" becomes " 2 AB", and a fixed string of length 4 holding "AB"
			// becomes " AB" followed by two zero bytes.
			buffer.append(BLANK);
			buffer.append(bytes);
			if (stringType.hasFixedLength()) {
				for (int i = bytes.length; i < stringType.getMaxLength(); i++) {
					buffer.append((byte) 0);
				}
			}
		} else if (TypeUtil.isXByteType(type)) {
			final ByteBuffer packed = new ByteBuffer();
			final ByteBuffer target = context.getBuffer();
			// The bit packer appends to whatever buffer the context holds, so it is pointed at the
			// scratch buffer here, and the target is restored in finally even if packing throws.
			context.setBuffer(packed);
			try {
				m_bitPacker.serialize(context);
			} finally {
				context.setBuffer(target);
			}
			for (int i = 0; i < packed.getSize(); i++) {
				// The mask stops sign extension: byte 0xF0 is -16 and would print as
				// FFFFFFFFFFFFFFF0, but masked it is 240 and is written as " F0".
				writeUnsigned(buffer, packed.getByteAt(i) & 0xFF);
			}
		} else if (TypeUtil.isBooleanType(type)) {
			writeUnsigned(buffer, context.getBooleanValue() ? 1 : 0);
		} else if (TypeUtil.isEnumType(type)) {
			writeUnsigned(buffer, context.getChoiceValue());
		} else if (TypeUtil.isByteType(type)) {
			writeSigned(buffer, context.getByteValue());
		} else if (type instanceof IIntType) {
			writeSigned(buffer, context.getShortValue());
		} else if (type instanceof IDIntType) {
			writeSigned(buffer, context.getIntValue());
		} else if (type instanceof ILIntType) {
			writeSigned(buffer, context.getLongValue());
		} else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
			// Masking keeps the unsigned 16-bit pattern, so a short of -1 is written as " FFFF".
			// The int branch below masks to 32 bits the same way.
			writeUnsigned(buffer, context.getShortValue() & 0xFFFFL);
		} else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
			writeUnsigned(buffer, context.getIntValue() & 0xFFFFFFFFL);
		} else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type) || TypeUtil.isLContType(type)) {
			writeUnsigned(buffer, context.getLongValue());
		} else if (TypeUtil.isBigIntegerType(type)) {
			// longValue keeps the low 64 bits, so 2^64-1 becomes -1 and prints as sixteen F
			// digits.
			writeUnsigned(buffer, context.getBigIntegerValue().longValue());
		} else if (TypeUtil.isFloatType(type)) {
			writeUnsigned(buffer, Float.floatToIntBits(context.getFloatValue()) & 0xFFFFFFFFL);
		} else if (TypeUtil.isDoubleType(type)) {
			writeUnsigned(buffer, Double.doubleToLongBits(context.getDoubleValue()));
		} else {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}

	@Override
	public synchronized void deserialize(final TransformerContext context) {
		final IBasicTypeElement type = context.getType();
		if (TypeUtil.isStringType(type)) {
			final IStringType stringType = (IStringType) type;
			// A fixed string carries no length number, so its length comes from the type; a
			// flexible one reads its hex length first.
			final int length = stringType.hasFixedLength() ? stringType.getMaxLength() : (int) parse(context, 2);
			int pos = context.getPos();
			if (context.getBuffer().getByteAt(pos) != BLANK) {
				throw new IllegalArgumentException("String doesn't start with blank");
			}
			final byte[] bytes = new byte[length];
			context.getBuffer().copyInto(bytes, pos + 1, 0, length);
			String value = new String(bytes, stringType.getEncoding());
			// Cuts the text at its first zero character, which drops the padding of a fixed
			// string.
			if (value.indexOf(0) >= 0) {
				value = value.substring(0, value.indexOf(0));
			}
			context.setStringValue(value);
			context.setPos(pos + 1 + length);
		} else if (TypeUtil.isXByteType(type)) {
			final ByteBuffer packed = new ByteBuffer();
			int bits = 0;
			for (final IXByteElement element : ((IAbstractXByteType) type).getElements()) {
				bits += element.getWidth();
			}
			// Reads one hex value per packed byte, rounding the summed widths up: 12 bits need (12
			// + 7) / 8 = 2 values.
			for (int i = 0; i < (bits + 7) / 8; i++) {
				packed.append((byte) parse(context, 1));
			}
			final ByteBuffer source = context.getBuffer();
			// The position is taken after the hex values were read, so restoring it in finally
			// leaves it behind them while the packer reads the scratch buffer from 0.
			final int pos = context.getPos();
			context.setBuffer(packed);
			context.setPos(0);
			try {
				m_bitPacker.deserialize(context);
			} finally {
				context.setBuffer(source);
				context.setPos(pos);
			}
		} else if (TypeUtil.isBooleanType(type)) {
			context.setBooleanValue(parse(context, 1) != 0);
		} else if (TypeUtil.isEnumType(type)) {
			context.setChoiceValue((int) parse(context, TypeUtil.isEnum8Type(type) ? 1 : 2));
		} else if (TypeUtil.isByteType(type)) {
			context.setByteValue((byte) parse(context, 1));
		} else if (TypeUtil.isShortType(type) || TypeUtil.isSContType(type)) {
			context.setShortValue((short) parse(context, type instanceof IIntType ? 2 : 1));
		} else if (TypeUtil.isIntType(type) || TypeUtil.isContType(type)) {
			context.setIntValue((int) parse(context, type instanceof IDIntType ? 4 : 2));
		} else if (TypeUtil.isLongType(type) || TypeUtil.isDContType(type)) {
			context.setLongValue(parse(context, type instanceof ILIntType ? 8 : 4));
		} else if (TypeUtil.isLContType(type)) {
			context.setLongValue(parse(context, 8));
		} else if (TypeUtil.isBigIntegerType(type)) {
			// Long.toUnsignedString reads the 64-bit pattern as unsigned, so all bits set gives
			// 18446744073709551615, not -1.
			context.setBigIntegerValue(new BigInteger(Long.toUnsignedString(parse(context, 8))));
		} else if (TypeUtil.isFloatType(type)) {
			context.setFloatValue(Float.intBitsToFloat((int) parse(context, 4)));
		} else if (TypeUtil.isDoubleType(type)) {
			context.setDoubleValue(Double.longBitsToDouble(parse(context, 8)));
		} else {
			throw new IllegalArgumentException("Unknown type: " + type);
		}
	}

	/** Parses the next number (hex, or decimal with sign) of at most maxWidth bytes. */
	private long parse(final TransformerContext context, final int maxWidth) {
		// Loads the shared context with the caller's buffer and position. The position the parser
		// reached is then copied back, so the caller's context advances past the number.
		m_parserContext.setBuf(context.getBuffer());
		m_parserContext.setPos(context.getPos());
		m_parserContext.setMaxWidth(maxWidth);
		m_parser.parse(m_parserContext);
		context.setPos(m_parserContext.getPos());
		return m_parserContext.getResult();
	}

	private static void writeSigned(final ByteBuffer buffer, final long value) {
		buffer.append(BLANK);
		// Only non-negative values get the '+', because the decimal text of a negative long
		// already starts with '-'. Zero becomes "+0".
		buffer.append(((value < 0 ? "" : "+") + value).getBytes());
	}

	private static void writeUnsigned(final ByteBuffer buffer, final long value) {
		buffer.append(BLANK);
		// Writes upper-case hex without leading zeros: 10 becomes " A" and 0 becomes " 0".
		buffer.append(Long.toHexString(value).toUpperCase().getBytes());
	}
}
