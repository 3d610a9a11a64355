package de.galrivio.sopas.utils.numberformats;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>AdjustableBaseFormat provides a <code>NumberFormat</code> which can parse and format <code>Numbers</code> in 
 * a specific <i>Base</i>. At the moment decimal and hexadecimal are supported.
 * Parsing takes the whole remaining string; a value outside the range of the target type is reported 
 * as a parse error. This class caches its instances. If a cached instance does not match the requested 
 * values, a new AdjustableBaseFormat with the required values is created and cached instead.</p>
 * <p>This <code>NumberFormat</code> is not thread-safe; the instance cache is not synchronized.</p>
 */
public final class AdjustableBaseFormat extends NumberFormat {
    /** Base 10 - Decimal Numeric System. */
    public static final Integer BASE_10 = Integer.valueOf(10);
    /** Base 16 - Hexadecimal Numeric System. */
    public static final Integer BASE_16 = Integer.valueOf(16);

    /**
     * The bases accepted by supportsBase; membership is tested with equals, so any Integer holding
     * 10 or 16 matches.
     */
    private static final Integer[] SUPPORTED_VALUES = new Integer[] { BASE_10, BASE_16 };

    /**
     * Keyed by the calcHashCode value, not by the full triple, so different requests can share a
     * key; getFormat re-checks the fields of the cached entry.
     */
    private static Map<Integer, NumberFormat> ms_instances = new HashMap<Integer, NumberFormat>();

    private final Class<? extends Number> m_targetType;
    private final Integer m_base;
    private final int m_numberOfDecimalDigits;
    private final double m_roundingFactor;

    private final NumberFormat m_decimalFormat;

    
    ////////////////////////////////////////public///////////////////////////////////////////////
    
    
    /**
     * Same like the factory method <code>getFormat(Integer, Class<Number>, -1)</code> 
     * ({@link #getFormat(Integer, Class, int)}).
     * 
     * @param base (must not be <code>null</code>)
     * @param targetType (must not be <code>null</code>)
     * @return the <code>AdjustableBaseFormat</code>-instance.
     */
    public static NumberFormat getIntegerFormat(final Integer base, final Class<? extends Number> targetType) {
        // -1 means no decimal pattern: values are written and read as whole numbers in the given
        // base.
        return getFormat(base, targetType, -1);
    }

    /**
     * Same like the factory method <code>getFormat(BASE_10, Class<Number>, int)</code> 
     * ({@link #getFormat(Integer, Class, int)}).
     * 
     * @param targetType (must be a float-type)
     * @param decimalDigits the number of decimal digits
     * @return the <code>AdjustableBaseFormat</code>-instance.
     */
    public static NumberFormat getFloatFormat(final Class<? extends Number> targetType, 
                                              final int decimalDigits) {
        // Float formats are always base 10; the digit count selects the pattern and the parse
        // rounding.
        return getFormat(BASE_10, targetType, decimalDigits);
    }
    
    /**
     * The internal factory method. Decides by the given parameters, if a new 
     * <code>AdjustableBaseFormat</code> or a cached one will be returned.
     * @param base (must not be <code>null</code>)
     * @param targetType (must not be <code>null</code>)
     * @param decimalDigits <code>-1</code> for no decimal format, otherwise the number of decimal digits
     * @return the <code>AdjustableBaseFormat</code>-instance.
     */
    private static NumberFormat getFormat(final Integer base, final Class<? extends Number> targetType, 
                                          int decimalDigits) {
    	final Integer key = calcHashCode(base, targetType, decimalDigits);

    	// The constructor throws IllegalArgumentException for an unsupported base or type before
    	// put runs, so a rejected request leaves nothing in the cache.
    	if (!ms_instances.containsKey(key)) {
    		ms_instances.put(key, new AdjustableBaseFormat(base, targetType, decimalDigits));
    	}
    	
        // The cast holds because this method is the only writer of the map and always stores an
        // AdjustableBaseFormat.
        AdjustableBaseFormat format = (AdjustableBaseFormat)ms_instances.get(key);
    	// Equal keys do not prove equal parameters. On a mismatch the newer request replaces the
    	// entry, so two colliding requests keep evicting each other.
    	if (!format.m_base.equals(base) || !format.m_targetType.equals(targetType) 
    			|| format.m_numberOfDecimalDigits != decimalDigits) {
    		/* hash collision: the cached instance does not match, so create a new one and replace it:*/
    		format = new AdjustableBaseFormat(base, targetType, decimalDigits);
    		ms_instances.put(key, format);
    	}
    	
    	return format;
    }
    
    private AdjustableBaseFormat(Integer base, Class<? extends Number> targetType, int decimalDigits) {
        if (!supportsBase(base)) {
            throw new IllegalArgumentException("base not supported: " + base);
        }
        if (!isValidIntegerType(targetType) && !isValidFloatType(targetType)) {
            throw new IllegalArgumentException("Illegal target type: " + targetType);
        }
        m_targetType = targetType;
        m_base = base;
        m_numberOfDecimalDigits = decimalDigits;
        
        // For example, 2 digits give 100. Both 0 and -1 give 1, so parsing a float with either
        // rounds to a whole number.
        m_roundingFactor = (decimalDigits > 0) ? Math.pow(10, decimalDigits) : 1;
        
        // Only -1 skips the pattern; 0 still builds the pattern "0".
        if (decimalDigits != -1) {
	        final StringBuffer formatPattern = new StringBuffer("0");
	        if (decimalDigits > 0) {
	            formatPattern.append(".");
	            for (int i = 0; i < decimalDigits; i++) {
	                formatPattern.append("0");
	            }
	        }    	                        
	        // For example, 3 digits give the pattern "0.000".
	        m_decimalFormat = new SopasDecimalFormat(formatPattern.toString());        
        } else {
        	m_decimalFormat = null;
        }
    }
    

    @Override
    public Number parse(String source, ParsePosition pp) {
        // "0x" is skipped only in base 16, only in lower case, and only when it starts the whole
        // source. The parse index moves past it.
        if (m_base.equals(BASE_16) && source.startsWith("0x")) {
            pp.setIndex(pp.getIndex()+2);
        }
        // Everything from the index to the end must be the number; trailing text makes the whole
        // parse fail.
        final String parseString = source.substring(pp.getIndex());
        
        if (isValidIntegerType(m_targetType)) {
            final long value;
            try {
                // Long.parseLong accepts a leading sign. A value outside the long range throws and
                // becomes a parse error.
                value = Long.parseLong(parseString, m_base);
            } catch (NumberFormatException nfEx) {
                markParseError(pp, 0);
                return null;
            }
            if (!checkRange(value)) {
                markParseError(pp, 0);
                return null;
            } else {
                /* normal exit-case*/
	            pp.setIndex(source.length());
	            // The narrowing casts wrap hex values above the signed maximum: for Byte, "0xFF"
	            // gives 255, which is returned as (byte) -1.
	            if (m_targetType.equals(Byte.class)) {
	                return Byte.valueOf((byte)value);
	            } else if (m_targetType.equals(Short.class)) {
	                return Short.valueOf((short)value);
	            } else if (m_targetType.equals(Integer.class)) {
	                return Integer.valueOf((int)value);
	            } else if (m_targetType.equals(Long.class)) {
	                return Long.valueOf(value);
	            }
            }
        } else if (isValidFloatType(m_targetType)) {
            // A comma is accepted as the decimal separator.
            final String normalizedParseString = parseString.replace(',', '.');
            final double value;
            try {
                value = Double.parseDouble(normalizedParseString);
            } catch (NumberFormatException nfEx) {
                markParseError(pp, 0);
                return null;
            }
            // Math.rint rounds half to even: with a factor of 1, 2.5 becomes 2.0. With 2 digits,
            // 1.234 becomes rint(123.4) / 100 = 1.23.
            final double roundedValue = Math.rint(value * m_roundingFactor) / m_roundingFactor; 
            pp.setIndex(source.length());
            if (m_targetType.equals(Float.class)) {
                return Float.valueOf((float)roundedValue);
            } else if (m_targetType.equals(Double.class)) {
                return Double.valueOf(roundedValue);
            }
        }
        // Not reached, because the constructor admits only the six types handled above.
        throw new RuntimeException();
    }


	private boolean checkRange(final long value) {
        final long min;
        final long max;
        if (m_targetType.equals(Byte.class)) {
            min = Byte.MIN_VALUE;
            max = Byte.MAX_VALUE;
        } else if (m_targetType.equals(Short.class)) {
            min = Short.MIN_VALUE;
            max = Short.MAX_VALUE;
        } else if (m_targetType.equals(Integer.class)) {
            min = Integer.MIN_VALUE;
            max = Integer.MAX_VALUE;
        } else if (m_targetType.equals(Long.class)) {
            min = Long.MIN_VALUE;
            max = Long.MAX_VALUE;
        } else {
            throw new RuntimeException();
        }
        
        if (m_base.equals(BASE_10)) {
            return value >= min && value <= max;
        } else if (m_base.equals(BASE_16)) {
            /* hex values are unsigned: they may use the full bit width of the target type */
            final boolean isPositive = (value >= 0);
            // parseLong already caps hex input at Long.MAX_VALUE, so only the sign is left to
            // check.
            if (m_targetType.equals(Long.class)) {
                return isPositive;
            } else {
                // The unsigned maximum of the type, computed in long without overflow: Byte 255,
                // Short 65535, Integer 4294967295.
                return isPositive && value <= ((2 * max) + 1);
            }
        }
        throw new RuntimeException();
    }


    /**
     * The index goes back to 0, which NumberFormat.parse(String) reports as a ParseException.
     */
    private static void markParseError(ParsePosition pp, int errorIndex) {
    	pp.setIndex(0);
        pp.setErrorIndex(errorIndex);
	}

    
	@Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        if (m_decimalFormat != null) {
            toAppendTo.append(m_decimalFormat.format(number));
            return toAppendTo;            
        }
        // new BigDecimal throws NumberFormatException for NaN or infinity. HALF_UP rounds away
        // from zero: 2.5 gives 3 and -2.5 gives -3.
        final BigDecimal bigDecimal = new BigDecimal(number);
        final BigDecimal rounded = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        return format(rounded.longValue(), toAppendTo, pos);
    }

    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        // With a pattern, the base path is skipped; the public factories create a pattern only
        // together with base 10.
        if (m_decimalFormat != null) {
            toAppendTo.append(m_decimalFormat.format(number));
            return toAppendTo;        
        }  
              
        if (m_base.equals(BASE_16)) {
            toAppendTo.append("0x");
        }
        // Digits are upper case: 255 in base 16 gives "0xFF".
        toAppendTo.append(Long.toString(number, m_base).toUpperCase());
        return toAppendTo;
    }

    public Integer getBase() {
        return m_base;
    }

    public static boolean supportsBase(Integer base) {
        return Arrays.asList(SUPPORTED_VALUES).contains(base);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        } else if (!obj.getClass().equals(AdjustableBaseFormat.class)) {
            return false;
        }
        final AdjustableBaseFormat rhs = (AdjustableBaseFormat)obj;
        return m_base.equals(rhs.m_base) && m_targetType.equals(rhs.m_targetType) 
        		&& m_numberOfDecimalDigits == rhs.m_numberOfDecimalDigits;
    }
    
    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal formats hash alike.
        return calcHashCode(m_base, m_targetType, m_numberOfDecimalDigits);
    }
    
    private static Integer calcHashCode(final Integer base, 
    									final Class<? extends Number> targetType, 
                                        final int decimalDigits) {
        // Computed as (type * 37 + base) * 37 + digits in int arithmetic, which wraps silently on
        // overflow.
        return Integer.valueOf(((((targetType.hashCode()*37) + base.hashCode()))*37) + decimalDigits);
    }
    
    public static boolean isValidIntegerType(final Class<? extends Number> clazz) {
        return clazz.equals(Byte.class) 
                || clazz.equals(Short.class) 
                || clazz.equals(Integer.class)
                || clazz.equals(Long.class);
    }
    
    public static boolean isValidFloatType(final Class<? extends Number> clazz) {
        return clazz.equals(Float.class) || clazz.equals(Double.class);
    }
}
