/*
 * Static helpers that map each numeric type interface of the type system onto a Java boxed class,
 * and use that mapping for range checks, conversion, parsing from text, default values and
 * built-in bounds. Each type-dispatching method walks an instanceof chain, so a type matching
 * several interfaces takes the first matching branch. A type matching none of them raises
 * IllegalStateException. Range checks rely on compare, which promotes both operands to Long,
 * Double or BigInteger before comparing. ValueReader calls isValid after parsing a value to reject
 * anything outside the type's configured bounds.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Utils for {@link IType}.
 */
public final class TypeUtils
{
    /**
     * Private constructor: the class holds only static members and is not meant to be
     * instantiated.
     */
    private TypeUtils()
    { }

    /**
     * Valid means min <= number <= max, with both bounds inclusive. For bounds 10 and 20, the
     * values 10 and 20 pass and 21 fails. Both checks go through compare, so an integral bound
     * paired with a Float or Double value throws RuntimeException instead of returning false.
     */
    public static boolean isValid(final Number number,
            final INumberType type)
    {
        // Each bound test is ANDed into ret with &=, so both comparisons always run and both can
        // throw.
        boolean ret = true;
        ret &= compare(type.getMinValue(), number) <= 0;
        ret &= compare(type.getMaxValue(), number) >= 0;
        return ret;
    }

    public static boolean isValid(final String str, final IStringType type)
    {
        // Only the upper limit is checked, counting UTF-16 chars via String.length, so an empty
        // string passes for any max length of zero or more.
        return type.getMaxLength() >= str.length();
    }

    /**
     * Builds a UDIntType in steps, parsing each value with ValueReader against the type built so
     * far. Each value is range-checked against the bounds set by the earlier builder calls, so the
     * default 12 is checked against 10..20. The resulting min, max and default are then printed.
     */
    public static void main(String[] args) throws ParseException
    {
        final UDIntType.Builder b = new UDIntType.Builder();
        b.minValue(ValueReader.parseNumber("10", b.build()).longValue());
        b.maxValue(ValueReader.parseNumber("20", b.build()).longValue());
        b.defaultValue(ValueReader.parseNumber("12", b.build()).longValue());
        UDIntType t = b.build();
        System.out.println(t.getMinValue());
        System.out.println(t.getMaxValue());
        System.out.println(t.getDefaultValue());
    }

    /**
     * Widens Byte, Short and Integer to Long, and Float to Double, so compare only needs to handle
     * Long, Double and BigInteger. Integer 5 becomes Long 5 and Float 1.5f becomes Double 1.5.
     * Other Number classes, BigInteger included, pass through unchanged.
     */
    private static Number promote(final Number value)
    {
        Number ret = value;
        if(value instanceof Byte
                || value instanceof Short
                || value instanceof Integer) {
            ret = value.longValue();
        } else if(value instanceof Float
                || value instanceof Double) {
            ret = value.doubleValue();
        }
        return ret;
    }

    /**
     * Compare a with b.
     *
     * @param a
     * @param b
     * @return -1 if a &lt; b, 0 if a == b, else 1 if a &gt; b
     */
    public static int compare(final Number a, final Number b)
    {
        // Promoting first lets mixed boxes compare directly: Short 10 against Long 12 becomes Long
        // 10 against Long 12 and yields -1.
        final Number p1 = promote(a);
        final Number p2 = promote(b);
        if(p1 instanceof Long
                && p2 instanceof Long) {
            return ((Long) p1).compareTo((Long) p2);
        } else if(p1 instanceof Double
                && p2 instanceof Double) {
            // Double.compareTo places NaN above every other value and -0.0 below 0.0, unlike the <
            // and > operators.
            return ((Double) p1).compareTo((Double) p2);
        } else if(p1 instanceof BigInteger
                && p2 instanceof Long) {
            // The Long side is lifted to BigInteger so that values beyond the long range compare
            // exactly against long bounds.
            return ((BigInteger) p1).compareTo(BigInteger.valueOf(p2.longValue()));
        } else if(p1 instanceof Long
                && p2 instanceof BigInteger) {
            return BigInteger.valueOf(p1.longValue()).compareTo(
                    (BigInteger) p2);
        } else if(p1 instanceof BigInteger
                && p2 instanceof BigInteger) {
            return ((BigInteger) p1).compareTo((BigInteger) p2);
        }
        // Any other pairing ends here, for example Long with Double. The message names the classes
        // as passed in, before promotion.
        throw new RuntimeException(
                String.format("Cannot compare number types %s and %s.", a
                .getClass(), b.getClass()));
    }

    /**
     * Convert the number to the target type.
     *
     * @param number the number to convert
     * @param type the target type
     * @return the converted number
     */
    public static Number convertToType(final Number number,
            final INumberType type)
    {
        // The target class follows the type: ISIntType gives Byte, IIntType/IUSIntType/IIntXType
        // give Short, IDIntType/IUIntType/IUIntXType give Integer, ILIntType/IUDIntType give Long,
        // IULIntType gives BigInteger, IRealType gives Float and ILRealType gives Double.
        Number ret;
        if(type instanceof ISIntType) {
            // byteValue keeps only the low 8 bits, so 300 becomes 44 and 200 becomes -56.
            // readNumber range-checks integer values before calling this method for that reason.
            ret = number.byteValue();
        } else if(type instanceof IIntType
                || type instanceof IUSIntType
                || type instanceof IIntXType) {
            ret = number.shortValue();
        } else if(type instanceof IDIntType
                || type instanceof IUIntType
                || type instanceof IUIntXType) {
            ret = number.intValue();
        } else if(type instanceof ILIntType
                || type instanceof IUDIntType) {
            ret = number.longValue();
        } else if(type instanceof IULIntType) {
            // An existing BigInteger is returned as is. Any other value goes through longValue
            // first, so a Double 2.9 becomes BigInteger 2.
            if(number instanceof BigInteger) {
                ret = number;
            } else {
                ret = BigInteger.valueOf(number.longValue());
            }
        } else if(type instanceof IRealType) {
            // floatValue rounds to the nearest float, which is why readNumber range-checks real
            // values after this conversion.
            ret = number.floatValue();
        } else if(type instanceof ILRealType) {
            ret = number.doubleValue();
        } else {
            throw new IllegalStateException("Unknown number type: " + type);
        }
        return ret;
    }

    /**
     * Parses decimal text with the valueOf method of the class convertToType would pick, without
     * applying the type's own bounds. Null or empty text yields defaultValue. Unparsable or
     * too-large text also yields defaultValue after its stack trace is printed, so "300" for an
     * ISIntType fails Byte.valueOf and returns defaultValue. An unknown type's
     * IllegalStateException is not caught and propagates.
     */
    public static Number toNumber(final String value,
            final INumberType type, final Number defaultValue)
    {
        if(value == null
                || value.isEmpty()) {
            return defaultValue;
        }
        try {
            Number ret;
            if(type instanceof ISIntType) {
                ret = Byte.valueOf(value);
            } else if(type instanceof IIntType
                    || type instanceof IUSIntType
                    || type instanceof IIntXType) {
                ret = Short.valueOf(value);
            } else if(type instanceof IDIntType
                    || type instanceof IUIntType
                    || type instanceof IUIntXType) {
                ret = Integer.valueOf(value);
            } else if(type instanceof ILIntType
                    || type instanceof IUDIntType) {
                ret = Long.valueOf(value);
            } else if(type instanceof IULIntType) {
                ret = new BigInteger(value);
            } else if(type instanceof IRealType) {
                ret = Float.valueOf(value);
            } else if(type instanceof ILRealType) {
                ret = Double.valueOf(value);
            } else {
                throw new IllegalStateException("Unknown number type: " + type);
            }
            return ret;
        } catch(final NumberFormatException e) {
            e.printStackTrace(); // TODO create logger
        }
        return defaultValue;
    }

    public static int compareNumbers(final INumberType type,
            final Number n1, final Number n2)
    {
        // Dispatch here follows the type rather than the runtime classes, as compare does.
        // Floating types compare as double, and for isBigIntegerType both numbers must already be
        // BigInteger instances.
        if(isFloatingPointType(type)) {
            return Double.compare(n1.doubleValue(), n2.doubleValue());
        } else if(isBigIntegerType(type)) {
            return ((BigInteger) n1).compareTo((BigInteger) n2);
        }
        final int ret;
        // Every other type compares by longValue, which is exact for integral boxes: Integer 5
        // against Long 7 gives -1.
        if(n1.longValue() < n2.longValue()) {
            ret = -1;
        } else if(n1.longValue() > n2.longValue()) {
            ret = 1;
        } else {
            ret = 0;
        }
        return ret;
    }

    public static boolean isFloatingPointType(final INumberType type)
    {
        return type instanceof IRealType
                || type instanceof ILRealType;
    }

    /**
     * Tests only for the concrete ULIntType class from staticimpl.
     */
    public static boolean isBigIntegerType(final INumberType type)
    {
        return type instanceof ULIntType;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "yes", "1" and every other
     * non-empty text give false. Only null or empty text falls back to defaultValue.
     */
    public static boolean toBoolean(final String value,
            final boolean defaultValue)
    {
        if(value == null
                || value.isEmpty()) {
            return defaultValue;
        }
        return Boolean.valueOf(value);
    }

    public static boolean getDefaultValue(final IBoolType type)
    {
        // Returns true whatever type is passed.
        return true;
    }

    /**
     * Zero, boxed in the same class that convertToType and readNumber produce for the type, so
     * default values and parsed values share one class per type.
     */
    public static Number getDefaultValue(final INumberType type)
    {
        Number ret;
        if(type instanceof ISIntType) {
            ret = (byte) 0;
        } else if(type instanceof IIntType
                || type instanceof IUSIntType
                || type instanceof IIntXType) {
            ret = (short) 0;
        } else if(type instanceof IDIntType
                || type instanceof IUIntType
                || type instanceof IUIntXType) {
            ret = 0;
        } else if(type instanceof ILIntType
                || type instanceof IUDIntType) {
            ret = 0L;
        } else if(type instanceof IULIntType) {
            ret = new BigInteger("0");
        } else if(type instanceof IRealType) {
            ret = 0.0F;
        } else if(type instanceof ILRealType) {
            ret = 0.0D;
        } else {
            throw new IllegalStateException("Unknown number type: " + type);
        }
        return ret;
    }

    public static Number getDefaultValue(final IEnumType type)
    {
        // IEnum8Type and IEnum16Type both default to Integer 0. Any other enum type throws
        // IllegalStateException.
        Number ret;
        if(type instanceof IEnum8Type) {
            ret = 0;
        } else if(type instanceof IEnum16Type) {
            ret = 0;
        } else if(type instanceof IEnum16Type) {
            ret = 0;
        } else {
            throw new IllegalStateException("Unknown enum type: " + type);
        }
        return ret;
    }

    public static String getDefaultValue(final IStringType type)
    {
        // Fixed- and variable-length types both end up with the empty string.
        String ret;
        if(!type.hasFixedLength()) {
            // create variable length string instance
            ret = "";
        } else {
            // create fixed length string instance
            final byte[] b = new byte[type.getMaxLength()];
            Arrays.fill(b, (byte) 0);
            ret = "";
        }

        return ret;
    }

    /**
     * Fixed lower bounds per numeric interface, independent of any bounds configured on a type
     * instance.
     */
    public static Number getMinValue(final INumberType type)
    {
        Number ret;
        if(type instanceof ISIntType) {
            ret = (byte) -128;
        } else if(type instanceof IIntType) {
            ret = (short) -32768;
        } else if(type instanceof IDIntType) {
            ret = Integer.MIN_VALUE;
        } else if(type instanceof ILIntType) {
            ret = Long.MIN_VALUE;
        } else if(type instanceof IUSIntType) {
            ret = (short) 0;
        } else if(type instanceof IUIntType) {
            ret = 0;
        } else if(type instanceof IUDIntType) {
            ret = 0L;
        } else if(type instanceof IULIntType) {
            ret = IULIntType.ULINT_MIN_VALUE;
        } else if(type instanceof IRealType) {
            // -Float.MAX_VALUE is the most negative finite float. Float.MIN_VALUE would be the
            // smallest positive one.
            ret = -Float.MAX_VALUE;
        } else if(type instanceof ILRealType) {
            ret = -Double.MAX_VALUE;
        } else if(type instanceof IIntXType) {
            // Two's-complement lower bound for the width: width 12 gives -(1 << 11) = -2048.
            ret = (short) -(1 << (((IIntXType) type).getWidth() - 1));
        } else if(type instanceof IUIntXType) {
            ret = 0;
        } else {
            throw new IllegalStateException("Unknown number type: " + type);
        }
        return ret;
    }

    public static Number getMaxValue(final INumberType type)
    {
        Number ret;
        if(type instanceof ISIntType) {
            ret = (byte) 127;
        } else if(type instanceof IIntType) {
            ret = (short) 32767;
        } else if(type instanceof IDIntType) {
            ret = Integer.MAX_VALUE;
        } else if(type instanceof ILIntType) {
            ret = Long.MAX_VALUE;
        } else if(type instanceof IUSIntType) {
            ret = (short) 255;
        } else if(type instanceof IUIntType) {
            ret = 65535;
        } else if(type instanceof IUDIntType) {
            // 4294967295 is 2^32 - 1, which exceeds the int range and so needs a long literal.
            ret = 4294967295L;
        } else if(type instanceof IULIntType) {
            ret = IULIntType.ULINT_MAX_VALUE;
        } else if(type instanceof IRealType) {
            ret = Float.MAX_VALUE;
        } else if(type instanceof ILRealType) {
            ret = Double.MAX_VALUE;
        } else if(type instanceof IIntXType) {
            // Two's-complement upper bound for the width: width 12 gives (1 << 11) - 1 = 2047.
            ret = (short) ((1 << (((IIntXType) type).getWidth() - 1)) - 1);
        } else if(type instanceof IUIntXType) {
            final int width = ((IUIntXType) type).getWidth();
            // Widths below 32 give 2^width - 1, so width 10 gives 1023. Widths of 32 or more are
            // capped at Integer.MAX_VALUE because the Integer result can hold no more.
            ret = width < 32 ? (1 << width) - 1 : Integer.MAX_VALUE;
        } else {
            throw new IllegalStateException("Unknown number type: " + type);
        }
        return ret;
    }
}
