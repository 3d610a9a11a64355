/*
 * Converts typed values to and from a blank-separated text form held in a ByteBuffer, driven by
 * the type and value slots of a TransformerContext. serialize writes a blank and then the value's
 * text: strings in double quotes, numbers through INT_FORMAT or FLOAT_FORMAT, booleans as true or
 * false, and enums by their decoded choice name. deserialize reads from the context's position,
 * skips one blank before and after each value, and stores the parsed value back in the context.
 * Packed X-byte types are handled field by field by recursing with internal scalar types, and the
 * outer type is restored afterwards.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.TypeUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

final class ODTransformer implements IByteArrayTransformer
{
	//-------------------------------------------------------------------------
	// private constants
	//-------------------------------------------------------------------------

	private static final String ENUM_DELIM = ":";
	/**
	 * Choice names may embed :PLUS:, :MINUS: and :SLASH: markers, which decodeChoice turns into +,
	 * - and / before names are written or matched.
	 */
	private static final String ENUM_TOKEN_PLUS = "PLUS";
	private static final String ENUM_TOKEN_MINUS = "MINUS";
	private static final String ENUM_TOKEN_SLASH = "SLASH";
	private static final String ENUM_VALUE_PLUS  = "+";
	private static final String ENUM_VALUE_MINUS = "-";
	private static final String ENUM_VALUE_SLASH = "/";

	private static final char BLANK = ' ';
	private static final char MINUS = '-';
	private static final char PLUS  = '+';
	private static final char QUOTE = '"';

	/**
	 * ENGLISH symbols keep the decimal separator a period whatever the default locale.
	 * FLOAT_FORMAT always shows four decimals, so 1.5f becomes "1.5000" and -2 becomes "-2.0000".
	 * INT_FORMAT writes whole numbers with a leading minus only, e.g. 42 as "42".
	 */
	private static final DecimalFormat  FLOAT_FORMAT = new DecimalFormat("0.0000;-0.0000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	private static final DecimalFormat  INT_FORMAT   = new DecimalFormat("0;-0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	/**
	 * These shared instances are set as the context type for each packed field during recursion,
	 * so the field is read or written by the scalar branches.
	 */
	private static final InternalBooleanType INTERNAL_BOOLEAN_TYPE = new InternalBooleanType();
	private static final InternalUIntType INTERNAL_UINT_TYPE = new InternalUIntType();
	private static final InternalIntType INTERNAL_INT_TYPE = new InternalIntType();

	//-------------------------------------------------------------------------
	// private methods
	//-------------------------------------------------------------------------

	private static void consumeNextBlank(final TransformerContext context)
	{
		// Skips at most one blank, and only while the position is still inside the buffer, so
		// calling it at the end of the data does nothing.
		if (context.getBuffer().getSize() > context.getPos())
		{
			if (context.getBuffer().getByteAt(context.getPos()) == BLANK)
			{
				context.setPos(context.getPos() + 1);
			}
		}
	}

	private static void deserializeEnum(final TransformerContext context, final IEnumType enumType)
	{
		// Reads one token and compares it with each choice's decoded name. An unknown name throws
		// IllegalArgumentException; a match stores that choice's numeric value.
		final String name = nextToken(context);
		final IChoiceType choice = getChoiceByName(enumType, name);
		if (choice == null)
		{
			throw new IllegalArgumentException("Unexpected choice value: \"" + name + "\"");
		}
		context.setChoiceValue(choice.getValue());
	}

	private void serializeEnum(final TransformerContext context, final IEnumType enumType)
	{
		// Finds the choice whose value equals the context's choice value and writes its decoded
		// name; the first match in getChoices order wins.
		final IChoiceType choice = getChoiceByValue(enumType, context.getChoiceValue());
		context.getBuffer().append(decodeChoice(choice).getBytes());
	}

	private static IChoiceType getChoiceByName(final IEnumType enumType, final String name)
	{
		for (final IChoiceType choice: enumType.getChoices())
		{
			final String curName = decodeChoice(choice);
			if (curName.equals(name))
			{
				return choice;
			}
		}
		return null;
	}

	/**
	 * Splits the name on ':' and keeps the delimiters. Text outside delimiters is copied as it is.
	 * A ":X:" marker becomes +, - or / for PLUS, MINUS or SLASH, and X for anything else, while an
	 * empty "::" pair adds nothing. Examples: "Speed:PLUS:" yields "Speed+" and "a::b" yields
	 * "ab". A marker with no closing ':' makes StringTokenizer.nextToken throw
	 * NoSuchElementException.
	 */
	private static String decodeChoice(final IChoiceType choiceType)
	{
		final StringBuilder name = new StringBuilder();
		final StringTokenizer tokenizer = new StringTokenizer(choiceType.getName(), ENUM_DELIM, true);
		while (tokenizer.hasMoreTokens())
		{
			final String token = tokenizer.nextToken();
			if (ENUM_DELIM.equals(token))
			{
				final String nextToken = tokenizer.nextToken();
				if (!ENUM_DELIM.equals(nextToken))
				{
					if (ENUM_TOKEN_PLUS.equals(nextToken))
					{
						name.append(ENUM_VALUE_PLUS);
					}
					else if (ENUM_TOKEN_MINUS.equals(nextToken))
					{
						name.append(ENUM_VALUE_MINUS);
					}
					else if (ENUM_TOKEN_SLASH.equals(nextToken))
					{
						name.append(ENUM_VALUE_SLASH);
					}
					else
					{
						name.append(nextToken);
					}
					if (!ENUM_DELIM.equals(tokenizer.nextToken()))
					{
						throw new IllegalArgumentException();
					}
				}
			}
			else
			{
				name.append(token);
			}
		}
		return name.toString();
	}

	private static IChoiceType getChoiceByValue(final IEnumType enumType, final int choiceValue)
	{
		for (final IChoiceType choice: enumType.getChoices())
		{
			if (choice.getValue() == choiceValue)
			{
				return choice;
			}
		}
		return null;
	}

	/**
	 * Collects bytes from the current position as characters until the buffer ends or the next
	 * byte is a blank, or, for number types, the next byte is + or -. The first byte is taken
	 * without any check, so a leading sign stays in the token. For a number type at "12-3", the
	 * token is "12" and the position is left on '-'. The finally block stores the advanced
	 * position even when reading throws.
	 */
	private static String nextToken(final TransformerContext context)
	{
		int pos = context.getPos();
		try
		{
			final StringBuilder token = new StringBuilder();
			while (context.getBuffer().getSize() != 0)
			{
				token.append((char) context.getBuffer().getByteAt(pos++));
				if (pos < context.getBuffer().getSize())
				{
					final int nextChar = context.getBuffer().getByteAt(pos);
					if (
						(nextChar == BLANK)
						||
						(TypeUtil.isNumberType(context.getType())
						&&
						((nextChar == PLUS) || (nextChar == MINUS))))
					{
						break;
					}
				}
				else
				{
					// No more chars in buffer
					break;
				}
			}
			return token.toString();
		}
		finally
		{
			context.setPos(pos);
		}
	}

	//-------------------------------------------------------------------------
	// implementation of IByteArrayTransformer
	//-------------------------------------------------------------------------

	@Override
	public void deserialize(final TransformerContext context)
	{
		// Reads the fields in the order of the type's elements, each through a recursive call with
		// an internal type, and stores them as one list. The finally block puts the X-byte type
		// back, because each recursion replaces it.
		if (TypeUtil.isXByteType(context.getType()))
		{
			final IAbstractXByteType xByteType = (IAbstractXByteType)context.getType();
			final List<XByteValue> list = new ArrayList<>();
			try
			{
				for (final IXByteElement nestedType: xByteType.getElements())
				{
					if (nestedType instanceof IIntXType)
					{
						context.setType(INTERNAL_INT_TYPE);
						deserialize(context);
						// An IntX field is read from the short slot and a UIntX field from the int
						// slot, the same slots serialize fills for them.
						list.add(XByteValue.createIntX(context.getShortValue()));
					}
					else if (nestedType instanceof IUIntXType)
					{
						context.setType(INTERNAL_UINT_TYPE);
						deserialize(context);
						list.add(XByteValue.createUIntX(context.getIntValue()));
					}
					else if (nestedType instanceof IBoolXType)
					{
						context.setType(INTERNAL_BOOLEAN_TYPE);
						deserialize(context);
						list.add(XByteValue.createBoolX(context.getBooleanValue()));
					}
					else if (nestedType instanceof IEnumXType)
					{
						// Enum parts bypass the recursive path, so their leading and trailing
						// blanks are consumed here.
						consumeNextBlank(context);
						deserializeEnum(context, (IEnumXType)nestedType);
						list.add(XByteValue.createEnumX(context.getChoiceValue()));
						consumeNextBlank(context);
					}
					else
					{
						// Any element kind other than the four handled here throws
						// IllegalStateException.
						throw new IllegalStateException();
					}
				}
				context.setXByteValue(list);
			}
			finally
			{
				context.setType(xByteType);
			}
		}
		else
		{
			// One leading blank is skipped here and one trailing blank in the finally block,
			// matching the single blank serialize writes before each value.
			consumeNextBlank(context);
			try
			{
				if (TypeUtil.isStringType(context.getType()))
				{
					int pos = context.getPos();
					// For variable-length strings the position moves forward to the first quote,
					// skipping any bytes before it. A fixed-length string must have its quote
					// right at the current position, or IllegalArgumentException is thrown.
					if (!((IStringType)context.getType()).hasFixedLength())
					{
						while (context.getBuffer().getByteAt(pos) != QUOTE)
						{
							pos++;
						}
					}

					if (context.getBuffer().getByteAt(pos) != QUOTE)
					{
						throw new IllegalArgumentException();
					}

					pos++;
					final ByteArrayOutputStream stringValue = new ByteArrayOutputStream();
					// The bytes up to the next quote form the value and are decoded with the
					// platform default charset, the same charset serialize uses to encode them.
					// The position ends just after the closing quote.
					while (true)
					{
						final int value = context.getBuffer().getByteAt(pos);
						pos++;
						if (value == QUOTE)
						{
							break;
						}
						else
						{
							stringValue.write(value);
						}
					}
					context.setStringValue(new String(stringValue.toByteArray()));
					context.setPos(pos);
				}
				else if (TypeUtil.isNumberType(context.getType()))
				{
					String token = nextToken(context);

					// Leading blanks and plus signs are stripped, so "+7" becomes "7"; a leading
					// minus is kept for the parser.
					while ((token.length() > 0) && ((token.charAt(0) == BLANK) || (token.charAt(0) == PLUS)))
					{
						token = token.substring(1);
					}

					if (token.trim().isEmpty())
					{
						// An empty token is treated as a value of 0.
						token = "0";
					}

					try
					{
						// Each number kind narrows the parsed value into its own slot, so
						// out-of-range text wraps: "300" for an SInt gives the byte 44. USInt
						// shares the short slot with Int, and UInt shares the int slot with DInt.
						if (context.getType() instanceof ISIntType)
						{
							context.setByteValue(INT_FORMAT.parse(token).byteValue());
						}
						else if (
							(context.getType() instanceof IUSIntType)
							||
							(context.getType() instanceof IIntType))
						{
							context.setShortValue(INT_FORMAT.parse(token).shortValue());
						}
						else if (
							(context.getType() instanceof IUIntType)
							||
							(context.getType() instanceof IDIntType))
						{
							context.setIntValue(INT_FORMAT.parse(token).intValue());
						}
						else if (
							(context.getType() instanceof IUDIntType)
							||
							(context.getType() instanceof ILIntType))
						{
							context.setLongValue(INT_FORMAT.parse(token).longValue());
						}
						else if (context.getType() instanceof IRealType)
						{
							context.setFloatValue(INT_FORMAT.parse(token).floatValue());
						}
						else if (context.getType() instanceof ILRealType)
						{
							context.setDoubleValue(INT_FORMAT.parse(token).doubleValue());
						}
						else
						{
							throw new IllegalStateException();
						}
					}
					catch (ParseException e)
					{
						// A parse failure is rethrown as NumberFormatException carrying the token
						// text.
						throw new NumberFormatException(token);
					}
				}
				else if (TypeUtil.isEnumType(context.getType()))
				{
					deserializeEnum(context, (IEnumType) context.getType());
				}
				else if (TypeUtil.isBooleanType(context.getType()))
				{
					// Boolean.parseBoolean yields true only for "true" in any letter case; any
					// other token reads as false.
					context.setBooleanValue(Boolean.parseBoolean(nextToken(context)));
				}
				else
				{
					throw new IllegalStateException();
				}
			}
			finally
			{
				consumeNextBlank(context);
			}
		}
	}

	@Override
	public void serialize(final TransformerContext context)
	{
		// Walks the value list and, in step with it, the type's elements. Each value's own kind
		// picks the branch, and the element is used only to find enum choice names, so values and
		// elements must be in the same order. The finally block restores the outer type, which
		// each recursive call replaces, and sets the value list back.
		if (TypeUtil.isXByteType(context.getType()))
		{
			final IAbstractXByteType xByteType = (IAbstractXByteType)context.getType();
			final List<? extends XByteValue> valueList = context.getXByteValue();
			try
			{
				final Iterator<IXByteElement> iterator = xByteType.getElements().iterator();
				for (final XByteValue value: valueList)
				{
					final IXByteElement nestedType = iterator.next();
					if (value.isIntX())
					{
						context.setType(INTERNAL_INT_TYPE);
						context.setShortValue(value.getIntX());
						serialize(context);
					}
					else if (value.isUIntX())
					{
						context.setType(INTERNAL_UINT_TYPE);
						context.setIntValue(value.getUIntX());
						serialize(context);
					}
					else if (value.isBoolX())
					{
						context.setType(INTERNAL_BOOLEAN_TYPE);
						context.setBooleanValue(value.getBoolX());
						serialize(context);
					}
					else if (value.isEnumX())
					{
						// Enum fields skip the recursive path, so their separating blank is
						// written here, before the choice name.
						insertBlank(context.getBuffer());
						context.setChoiceValue(value.getEnumX());
						serializeEnum(context, (IEnumXType)nestedType);
					}
					else
					{
						throw new IllegalStateException();
					}
				}
			}
			finally
			{
				context.setType(xByteType);
				context.setXByteValue(valueList);
			}
		}
		else
		{
			// Every scalar gets exactly one leading blank, which deserialize consumes. DInt 42 is
			// written as " 42", and the string ab as a blank followed by "ab" with its quotes.
			insertBlank(context.getBuffer());

			if (TypeUtil.isStringType(context.getType()))
			{
				context.getBuffer().append((byte) QUOTE);
				context.getBuffer().append(context.getStringValue().getBytes());
				context.getBuffer().append((byte) QUOTE);
			}
			else if (TypeUtil.isNumberType(context.getType()))
			{
				// USInt and Int both read the short slot, UInt and DInt the int slot, and UDInt
				// and LInt the long slot, which matches the setters MiniSerializer uses for them.
				String string;
				if (context.getType() instanceof ISIntType)
				{
					string = INT_FORMAT.format(context.getByteValue());
				}
				else if (
					(context.getType() instanceof IUSIntType)
					||
					(context.getType() instanceof IIntType))
				{
					string = INT_FORMAT.format(context.getShortValue());
				}
				else if (
					(context.getType() instanceof IUIntType)
					||
					(context.getType() instanceof IDIntType))
				{
					string = INT_FORMAT.format(context.getIntValue());
				}
				else if (
					(context.getType() instanceof IUDIntType)
					||
					(context.getType() instanceof ILIntType))
				{
					string = INT_FORMAT.format(context.getLongValue());
				}
				else if (context.getType() instanceof IRealType)
				{
					string = FLOAT_FORMAT.format(context.getFloatValue());
				}
				else if (context.getType() instanceof ILRealType)
				{
					string = FLOAT_FORMAT.format(context.getDoubleValue());
				}
				else
				{
					throw new IllegalStateException();
				}
				context.getBuffer().append(string.getBytes());
			}
			else if (TypeUtil.isBooleanType(context.getType()))
			{
				// Writes the text "true" or "false".
				context.getBuffer().append(Boolean.toString(context.getBooleanValue()).getBytes());
			}
			else if (TypeUtil.isEnumType(context.getType()))
			{
				serializeEnum(context, (IEnumType)context.getType());
			}
			else
			{
				throw new IllegalStateException();
			}
		}
	}

	private void insertBlank(final ByteBuffer buffer)
	{
		// Appends the single separator byte written before every scalar value.
		buffer.append((byte)BLANK);
	}

}
