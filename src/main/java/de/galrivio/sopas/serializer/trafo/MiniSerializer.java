/*
 * Builds a byte buffer one value at a time by pairing each value with a matching type in a single
 * reused TransformerContext and handing that context to the injected IByteArrayTransformer, which
 * writes the encoded form into the context's buffer. Every append method returns this, so calls
 * chain and the output follows call order. init must come first: it resets the context and
 * installs a new ByteBuffer, which getData later returns. Packed bit fields are collected in two
 * parallel lists by beginXByte and the add methods, then written as one value by an appendXByte
 * method.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;
import de.galrivio.sopas.typesystem.staticimpl.XByteType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for serializing values to a buffer.
 */
public class MiniSerializer
{
	//-------------------------------------------------------------------------
	// private constants
	//-------------------------------------------------------------------------

	private static final IBasicTypeElement BOOLEAN_TYPE = new BooleanType.Builder().build();
	/**
	 * These type descriptors are built once and reused by every scalar append; only the type and
	 * value held in the context change from call to call.
	 */
	private static final IBasicTypeElement SINT_TYPE    = new SIntType.Builder().build();
	private static final IBasicTypeElement INT_TYPE     = new IntType.Builder().build();
	private static final IBasicTypeElement DINT_TYPE    = new DIntType.Builder().build();
	private static final IBasicTypeElement USINT_TYPE   = new USIntType.Builder().build();
	private static final IBasicTypeElement UINT_TYPE    = new UIntType.Builder().build();
	private static final IBasicTypeElement UDINT_TYPE   = new UDIntType.Builder().build();
	private static final IBasicTypeElement REAL_TYPE    = new RealType.Builder().build();
	private static final IBasicTypeElement LREAL_TYPE   = new LRealType.Builder().build();

	//-------------------------------------------------------------------------
	// member variables
	//-------------------------------------------------------------------------

	private final IByteArrayTransformer m_transformer;
	/**
	 * One context is shared by all appends. Its type and value slots are overwritten on every
	 * call, so between appends only its buffer carries state.
	 */
	private final TransformerContext    m_context;
	/**
	 * These lists run in parallel: entry i of m_xByteValues is the value for the field described
	 * by entry i of m_xByteTypes. The transformer walks the values while stepping through the
	 * types in the same order.
	 */
	private final List<XByteValue>      m_xByteValues;
	private final List<IXByteElement>   m_xByteTypes;

	//-------------------------------------------------------------------------
	// constructor(s)
	//-------------------------------------------------------------------------

	public MiniSerializer(final IByteArrayTransformer transformer)
	{
		m_transformer = transformer;
		m_context     = new TransformerContext();
		m_xByteValues = new ArrayList<>();
		m_xByteTypes  = new ArrayList<>();
	}

	//-------------------------------------------------------------------------
	// public methods
	//-------------------------------------------------------------------------

	public MiniSerializer init()
	{
		// Also discards any pending packed fields, so a reused serializer starts from an empty
		// buffer and an empty field group.
		m_context.reset();
		m_context.setBuffer(new ByteBuffer());
		m_xByteTypes.clear();
		m_xByteValues.clear();
		return this;
	}

	public MiniSerializer appendBool(final boolean value)
	{
		m_context.setType(BOOLEAN_TYPE);
		m_context.setBooleanValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendSInt(final byte value)
	{
		m_context.setType(SINT_TYPE);
		m_context.setByteValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendInt(final short value)
	{
		m_context.setType(INT_TYPE);
		m_context.setShortValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendDInt(final int value)
	{
		m_context.setType(DINT_TYPE);
		m_context.setIntValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Unsigned values are carried in the next wider signed Java type (short here, int for UInt,
	 * long for UDInt), so values above the narrower type's signed range stay positive.
	 */
	public MiniSerializer appendUSInt(final short value)
	{
		m_context.setType(USINT_TYPE);
		m_context.setShortValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendUInt(final int value)
	{
		m_context.setType(UINT_TYPE);
		m_context.setIntValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendUDInt(final long value)
	{
		m_context.setType(UDINT_TYPE);
		m_context.setLongValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendReal(final float value)
	{
		m_context.setType(REAL_TYPE);
		m_context.setFloatValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendLReal(final double value)
	{
		m_context.setType(LREAL_TYPE);
		m_context.setDoubleValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendString(final String value, final IStringType stringType)
	{
		m_context.setType(stringType);
		m_context.setStringValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Builds a new fixed-length string type on each call from the given length; appendFlexString
	 * does the same with fixedLength false, and the transformer decides how each kind is written.
	 */
	public MiniSerializer appendFixedString(final String value, final int length)
	{
		final IStringType stringType
				= new StringType.Builder(length).fixedLength(true).build();
		m_context.setType(stringType);
		m_context.setStringValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendFlexString(String value)
	{
		// With no limit given, Integer.MAX_VALUE is used as the maximum length, so the type puts
		// no practical bound on the value.
		return appendFlexString(value, Integer.MAX_VALUE);
	}

	public MiniSerializer appendFlexString(final String value, final int maxLength)
	{
		final IStringType stringType
				= new StringType.Builder(maxLength).fixedLength(false).build();
		m_context.setType(stringType);
		m_context.setStringValue(value);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Enums are written as their plain number through the unsigned appends, with no choice lookup:
	 * Enum8 goes through appendUSInt and Enum16 through appendUInt.
	 */
	public MiniSerializer appendEnum8(final short value)
	{
		return appendUSInt(value);
	}

	public MiniSerializer appendEnum16(final int value)
	{
		return appendUInt(value);
	}

	/**
	 * Call this before each new packed group. The appendXByte methods leave the lists as they are,
	 * so fields added without it land after the previous group's fields.
	 */
	public MiniSerializer beginXByte()
	{
		m_xByteTypes.clear();
		m_xByteValues.clear();
		return this;
	}

	public MiniSerializer addBoolX(final boolean value)
	{
		m_xByteTypes.add(new BoolXType.Builder(null).build());
		m_xByteValues.add(XByteValue.createBoolX(value));
		return this;
	}

	public MiniSerializer addEnumX(final int enumBitSize, final int enumValue)
	{
		// The enum field type gets a single choice whose value is enumValue, so a transformer
		// looking up the choice for that value finds one.
		m_xByteTypes.add(
			new EnumXType.Builder(null, enumBitSize).choice(
				new ChoiceType.Builder(null, enumValue).build()
			).build());
		m_xByteValues.add(XByteValue.createEnumX(enumValue));
		return this;
	}

	public MiniSerializer addUIntX(final int bitSize, final int value)
	{
		m_xByteTypes.add(new UIntXType.Builder(null, bitSize).build());
		m_xByteValues.add(XByteValue.createUIntX(value));
		return this;
	}

	public MiniSerializer addIntX(final int bitSize, final short value)
	{
		m_xByteTypes.add(new IntXType.Builder(null, bitSize).build());
		m_xByteValues.add(XByteValue.createIntX(value));
		return this;
	}

	public MiniSerializer appendAsXByte()
	{
		// The three appendXByte methods differ only in the container type built from the collected
		// fields (XByteType, WordType or DWordType). Each hands the value list itself to the
		// context, and the fields stay queued afterwards.
		final XByteType.Builder builder = new XByteType.Builder();
		for (final IXByteElement curElement: m_xByteTypes)
			builder.element(curElement);
		m_context.setType(builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendXByteAsWord()
	{
		final WordType.Builder builder = new WordType.Builder();
		for (final IXByteElement curElement: m_xByteTypes)
			builder.element(curElement);
		m_context.setType(builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	public MiniSerializer appendXByteAsDWord()
	{
		final DWordType.Builder builder = new DWordType.Builder();
		for (final IXByteElement curElement: m_xByteTypes)
			builder.element(curElement);
		m_context.setType(builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Packs a 6-bit zero field, a 1-bit start polarity and a 9-bit pulse width (6 + 1 + 9 = 16
	 * bits) and writes them as a word. It calls beginXByte first, so any fields added earlier are
	 * dropped.
	 */
	public MiniSerializer addZeroPulseWidth(final boolean startPolarity, final int pulseWidth)
	{
		beginXByte();
		addUIntX(6, 0);
		addBoolX(startPolarity);
		addUIntX(9, pulseWidth);
		appendXByteAsWord();
		return this;
	}

	public ByteBuffer getData()
	{
		// Returns the buffer held by the context, which init set.
		return m_context.getBuffer();
	}

}
