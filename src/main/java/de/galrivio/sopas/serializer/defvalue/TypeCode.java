package de.galrivio.sopas.serializer.defvalue;

/**
 * This class specifies the type codes.
 * <p><br>
 * TypeCoeds are        <br>
 * VOID     =   0,      <br>
 * BOOL     =   1,      <br>
 * SINT     =   2,      <br>
 * INT      =   3,      <br>
 * DINT     =   4,      <br>
 * LINT     =   5,      <br>
 * USINT    =   6,      <br>
 * UINT     =   7,      <br>
 * UDINT    =   8,      <br>
 * /////    =   9,      <br>
 * REAL     =  10,      <br>
 * LREAL    =  11,      <br>
 * /////    =  12,      <br>
 * /////    =  13,      <br>
 * /////    =  14,      <br>
 * /////    =  15,      <br>
 * /////    =  16,      <br>
 * STRING   =  17,      <br>
 * BYTE     =  18,      <br>
 * WORD     =  19,      <br>
 * DWORD    =  20,      <br>
 * LWORD    =  21,      <br>
 * /////    =  22,      <br>
 * /////    =  23,      <br>
 * /////    =  24,      <br>
 * /////    =  25,      <br>
 * /////    =  26,      <br>
 * /////    =  27,      <br>
 * /////    =  28,      <br>
 * /////    =  29,      <br>
 * /////    =  30,      <br>
 * /////    =  31,      <br>
 * /////    =  3x,      <br>
 * /////    =  ...,     <br>
 * /////    =  4x,      <br>
 * /////    =  ...,     <br>
 * /////    =  5x,      <br>
 * /////    =  ...,     <br>
 * /////    =  6x,      <br>
 * /////    =  ...,     <br>
 * ENUM8    = 72,       <br>
 * ENUM16   = 73,       <br>
 * /////    = 74,       <br>
 * /////    = 75,       <br>
 * /////    = 76,       <br>
 * /////    = 77,       <br>
 * /////    = 78,       <br>
 * /////    = 79,       <br>
 * <br></p>
 *
 * ENUMX are special types whoes size fit to the meaningfull and needed range of values.
 */
public class TypeCode
{
  /**
   * Several methods test code ranges (SINT..LREAL, BYTE..LWORD) or index arrays by code, so no
   * single value can be renumbered on its own.
   */
  public static final int VOID = 0;
  public static final int BOOL = 1;
  public static final int SINT = 2;
  public static final int INT = 3;
  public static final int DINT = 4;
  public static final int LINT = 5;
  public static final int USINT = 6;
  public static final int UINT = 7;
  public static final int UDINT = 8;

  /**
   * Codes 9 and 12 to 16 are unassigned, and the lookup arrays below keep a null slot at index 9.
   */
  public static final int REAL = 10;
  public static final int LREAL = 11;

  public static final int STRING = 17;

  public static final int BYTE = 18;
  public static final int WORD = 19;
  public static final int DWORD = 20;
  public static final int LWORD = 21;

  public static final int ENUM8 = 72;
  public static final int ENUM16 = 73;

  public static final String STRING_DEF = "";

  public static final Boolean BOOL_DEF = Boolean.FALSE;

  public static final Byte SINT_DEF = new Byte((byte)0);
  public static final Short INT_DEF = new Short((short)0);
  public static final Integer DINT_DEF = new Integer(0);
  public static final Long LINT_DEF = new Long(0);

  /**
   * Unsigned types use the next wider signed wrapper so that their full range fits: USINT in
   * Short, UINT in Integer, UDINT in Long.
   */
  public static final Short USINT_DEF = new Short((short)0);
  public static final Integer UINT_DEF = new Integer(0);
  public static final Long UDINT_DEF = new Long(0);

  public static final Float REAL_DEF = new Float(0.0);
  public static final Double LREAL_DEF = new Double(0.0);

  /**
   * ENUM8 and ENUM16 reuse the USINT and UINT objects, so they share class, default and range with
   * those codes.
   */
  public static final Short ENUM8_DEF = TypeCode.USINT_DEF;
  public static final Integer ENUM16_DEF = TypeCode.UINT_DEF;

  /**
   * These arrays are mutable and shared, which is why getDefaultValue only hands out clones.
   */
  public static final byte[] BYTE_DEF = new byte[]{(byte)0};
  public static final byte[] WORD_DEF = new byte[]{(byte)0, (byte)0};
  public static final byte[] DWORD_DEF =
          new byte[]{(byte)0, (byte)0, (byte)0, (byte)0};
  public static final byte[] LWORD_DEF =
          new byte[]{(byte)0, (byte)0, (byte)0, (byte)0,
                     (byte)0, (byte)0, (byte)0, (byte)0};
  public static final Byte SINT_MIN = new Byte(Byte.MIN_VALUE);
  public static final Short INT_MIN = new Short(Short.MIN_VALUE);
  public static final Integer DINT_MIN = new Integer(Integer.MIN_VALUE);
  public static final Long LINT_MIN = new Long(Long.MIN_VALUE);

  public static final Short USINT_MIN = new Short((short)0);
  public static final Integer UINT_MIN = new Integer(0);
  public static final Long UDINT_MIN = new Long(0);

  /**
   * -MAX_VALUE is the most negative finite value; Float.MIN_VALUE would be the smallest positive
   * one.
   */
  public static final Float REAL_MIN = new Float(-Float.MAX_VALUE);
  public static final Double LREAL_MIN = new Double(-Double.MAX_VALUE);

  public static final Short ENUM8_MIN = TypeCode.USINT_MIN;
  public static final Integer ENUM16_MIN = TypeCode.UINT_MIN;

  public static final Byte SINT_MAX = new Byte(Byte.MAX_VALUE);
  public static final Short INT_MAX = new Short(Short.MAX_VALUE);
  public static final Integer DINT_MAX = new Integer(Integer.MAX_VALUE);
  public static final Long LINT_MAX = new Long(Long.MAX_VALUE);

  /**
   * 127*2+1 = 255 and 32767*2+1 = 65535; 0xFFFFFFFFL is 4294967295.
   */
  public static final Short USINT_MAX = new Short((short)(Byte.MAX_VALUE * 2 + 1));
  public static final Integer UINT_MAX = new Integer((Short.MAX_VALUE * 2 + 1));
  public static final Long UDINT_MAX = new Long((0xFFFFFFFFL));

  public static final Float REAL_MAX = new Float(Float.MAX_VALUE);
  public static final Double LREAL_MAX = new Double(Double.MAX_VALUE);

  public static final Short ENUM8_MAX = TypeCode.USINT_MAX;
  public static final Integer ENUM16_MAX = TypeCode.UINT_MAX;

  /**
   * These arrays are indexed directly by type code, from 0 to LREAL (11), so their entries must
   * stay in code order. Index 9 holds null, and so do BOOL's bounds.
   */
  private static Object[] ms_defVals =
          new Object[]
          {null, BOOL_DEF, SINT_DEF, INT_DEF, DINT_DEF, LINT_DEF,
           USINT_DEF, UINT_DEF, UDINT_DEF,
           null, REAL_DEF, LREAL_DEF};

  private static Object[] ms_minVals =
          new Object[]
          {null, null, SINT_MIN, INT_MIN,
           DINT_MIN, LINT_MIN,
           USINT_MIN, UINT_MIN, UDINT_MIN,
           null, REAL_MIN, LREAL_MIN};

  private static Object[] ms_maxVals =
          new Object[]
          {null, null, SINT_MAX, INT_MAX,
           DINT_MAX, LINT_MAX,
           USINT_MAX, UINT_MAX, UDINT_MAX,
           null, REAL_MAX, LREAL_MAX};


  private TypeCode()
  {
  }


  /**
   * Returns <code>true</code> iff <code>code</code> represents a known signed type.
   * For all non-scalar codes <code>false</code> is returned.
   *
   * @param code the type code in question.
   * @return <code>true</code> iff <code>code</code> represents a signed type.
   */
  public static boolean isSignedType(int code)
  {
    // Only SINT..LINT (2..5) return true, since every unsigned and float scalar code is at least
    // USINT (6).
    return isScalar(code) &&
           code < USINT;
  }


  /**
   * Checks for bitset type and returns the number of bytes this bitset type occupies.
   * This method is only working for bitsets (else -1 will be returned).
   *
   * @param code the type code in question.
   * @return the size in bytes.
   */
  public static int getBitsetByteCount(int code)
  {
    if(!isBitset(code))
    {
      return -1;
    }
    // This relies on BYTE..LWORD being consecutive: 18 gives 1 byte, 19 gives 2, 20 gives 4 and 21
    // gives 8.
    return 1 << (code - BYTE);
  }


  /**
   * Builds an object from a number and type code that represents a scalar.
   * (SINT, USINT etc.). The returned object will be a Number from
   * type corresponding to the typ code (e.g.
   * <code>java.lang.Byte</code>, <code>java.lang.Long</code> etc).
   *
   * @param number The number containing the scalar value for an object representing typeCode
   * @param typeCode the type code of the returned object.
   * @return the scalar object.
   */
  public static Number convertToScalar(Number number,
                                       int typeCode)
  {
    switch(typeCode)
    {
      case SINT:
      {
        // Narrowing keeps only the low bits, so out-of-range input wraps; 200 converted to SINT
        // becomes -56.
        return new Byte(number.byteValue());
      }

      case INT:
      case USINT:
      case ENUM8:
      {
        return new Short(number.shortValue());
      }

      case DINT:
      case UINT:
      case ENUM16:
      {
        return new Integer(number.intValue());
      }

      case LINT:
      case UDINT:
      {
        return new Long(number.longValue());
      }

      case REAL:
      {
        return new Float(number.floatValue());
      }

      case LREAL:
      {
        return new Double(number.doubleValue());
      }
    }
    // BOOL, VOID, STRING and the bitset codes end up here.
    throw new IllegalArgumentException(typeCode + " is not a scalar type code.");
  }


  /**
   * Unknown codes throw IllegalArgumentException.
   */
  public static String getTypeCodeString(int typeCode)
  {
    switch(typeCode)
    {
      case VOID:
      {
        return "VOID";
      }
      case BOOL:
      {
        return "BOOL";
      }
      case INT:
      {
        return "INT";
      }
      case SINT:
      {
        return "SINT";
      }
      case DINT:
      {
        return "DINT";
      }
      case LINT:
      {
        return "LINT";
      }
      case UINT:
      {
        return "UINT";
      }
      case USINT:
      {
        return "USINT";
      }
      case UDINT:
      {
        return "UDINT";
      }
      case REAL:
      {
        return "REAL";
      }
      case LREAL:
      {
        return "LREAL";
      }

      case STRING:
      {
        return "STRING";
      }
      case BYTE:
      {
        return "BYTE";
      }
      case WORD:
      {
        return "WORD";
      }
      case DWORD:
      {
        return "DWORD";
      }
      case LWORD:
      {
        return "LWORD";
      }

      case ENUM8:
      {
        return "ENUM8";
      }

      case ENUM16:
      {
        return "ENUM16";
      }
      default:
      {
        throw new IllegalArgumentException("Illegal typecode " + typeCode);
      }
    }
  }


  public static Object getDefaultValue(int typeCode)
  {
    if((typeCode == TypeCode.BOOL) ||
       (typeCode == TypeCode.VOID) ||
       TypeCode.isScalar(typeCode))
    {
      // VOID and the unassigned code 9 read a null slot, while BOOL reads Boolean.FALSE. Codes
      // without a branch reach the exception; an unknown code throws "Illegal typecode" while the
      // message is being built.
      return ms_defVals[typeCode];
    }
    else if(typeCode == TypeCode.STRING)
    {
      return TypeCode.STRING_DEF;
    }
    else if(typeCode == TypeCode.ENUM8)
    {
      return TypeCode.ENUM8_DEF;
    }
    else if(typeCode == TypeCode.ENUM16)
    {
      return TypeCode.ENUM16_DEF;
    }
    else if(typeCode == TypeCode.BYTE)
    {
      // The array is cloned so that a caller writing into the result cannot change the default
      // seen by later callers.
      return (BYTE_DEF.clone());
    }
    else if(typeCode == TypeCode.WORD)
    {
      return (WORD_DEF.clone());
    }
    else if(typeCode == TypeCode.DWORD)
    {
      return (DWORD_DEF.clone());
    }
    else if(typeCode == TypeCode.LWORD)
    {
      return (LWORD_DEF.clone());
    }
    else
    {
      throw new IllegalArgumentException(getTypeCodeString(typeCode) +
                                         " has no DefaultValue!");
    }
  }


  /**
   * Returns the minimum value for type <code>typeCode</code>.
   * The minimal value is of type <code>Number</code>.
   *
   * @param typeCode The type in question
   * @return The minimal value for type <code>typeCode</code>
   * @throws IllegalArgumentException If typeCode does not have a minimal value.
   */
  public static Comparable<?> getMinValue(int typeCode)
  {
    // BOOL, VOID, STRING and the bitset codes are not scalar and throw. The class of the returned
    // object follows the code, e.g. Short for USINT.
    if(isScalar(typeCode))
    {
      return (Comparable<?>)ms_minVals[typeCode];
    }
    else if(typeCode == TypeCode.ENUM8)
    {
      return TypeCode.ENUM8_MIN;
    }
    else if(typeCode == TypeCode.ENUM16)
    {
      return TypeCode.ENUM16_MIN;
    }
    else
    {
      throw new IllegalArgumentException(getTypeCodeString(typeCode) + " has no MinValue!");
    }
  }


  /**
   * Returns the maximum value for type <code>typeCode</code>.
   * The maximum value is of type <code>Number</code>.
   *
   * @param typeCode The type in question
   * @return The maximum value for type <code>typecode</code>
   * @throws IllegalArgumentException If typeCode does not have a maximum value.
   */
  public static Comparable<?> getMaxValue(int typeCode)
  {
    if(isScalar(typeCode))
    {
      return (Comparable<?>)ms_maxVals[typeCode];
    }
    else if(typeCode == TypeCode.ENUM8)
    {
      return TypeCode.ENUM8_MAX;
    }
    else if(typeCode == TypeCode.ENUM16)
    {
      return TypeCode.ENUM16_MAX;
    }
    else
    {
      throw new IllegalArgumentException(getTypeCodeString(typeCode) + " has no MaxValue!");
    }
  }


  public static boolean isIntegerType(int typeCode)
  {
    // True for SINT..LREAL except REAL and LREAL. BOOL, the bitsets and the enum codes give false.
    return isScalar(typeCode) && !isFloatType(typeCode);
  }


  public static boolean isInTypeRange(int typeCode, long value)
  {
    // Both bounds are converted to long first, and float bounds saturate to Long.MIN_VALUE and
    // Long.MAX_VALUE. UDINT, for example, accepts 0..4294967295, so -1 is rejected.
    long minVal = ((Number)getMinValue(typeCode)).longValue();
    long maxVal = ((Number)getMaxValue(typeCode)).longValue();

    return (minVal <= value && value <= maxVal);
  }


  public static boolean isInTypeRange(int typeCode, double value)
  {
    // LINT bounds become doubles and round to ±2^63, so 9.223372036854775807E18 counts as in
    // range.
    double minVal = ((Number)getMinValue(typeCode)).doubleValue();
    double maxVal = ((Number)getMaxValue(typeCode)).doubleValue();

    return (minVal <= value && value <= maxVal);
  }


  /**
   * Returns the maximum value for a Typcode with bit length of <code>bitLength</code>.
   *
   * @param isSigned  if the returned type should be signed anyway.
   * @param bitLength length the the type in bits. eg. 6 for USINT6.
   * @return the maximum value for a Typcode with bit length of <code>bitLength</code>.
   * @see TypeCode#isSignedType(int)
   * @see #getBitsetMinValue
   */
  public static long getBitsetMaxValue(boolean isSigned, int bitLength)
  {
    // With 6 bits, the unsigned max is 63 and the signed max is 31. bitLength must be 1..64 when
    // signed and 1..63 when unsigned, because Java masks long shift counts to six bits.
    int effectiveBitLength = isSigned ? bitLength - 1 : bitLength;

    return (1l << effectiveBitLength) - 1;
  }


  /**
   * Returns the minimum value for a Typcode with bit length of <code>bitLength</code>.
   *
   * @param isSigned  if the returned type should be signed anyway.
   * @param bitLength length the the type in bits. eg. 6 for USINT6.
   * @return the minimum value for a Typcode with bit length of <code>bitLength</code>.
   * @see TypeCode#isSignedType(int)
   * @see #getBitsetMaxValue
   */
  public static long getBitsetMinValue(boolean isSigned, int bitLength)
  {
    long minVal;

    if(isSigned)
    {
      // This is the two's-complement lower bound; signed 6 bits gives -32.
      minVal = -(1l << (bitLength - 1));
    }
    else
    {
      minVal = 0;
    }
    return minVal;
  }


  public static boolean isBitset(int code)
  {
    // The bitset codes are the consecutive range 18..21.
    return BYTE <= code && code <= LWORD;
  }


  public static boolean isEnumType(int code)
  {
    return (code == ENUM8 ||
            code == ENUM16);
  }


  public static boolean isFloatType(int typeCode)
  {
    return (typeCode == REAL ||
            typeCode == LREAL);
  }


  public static boolean isScalar(int code)
  {
    return SINT <= code && code <= LREAL;
  }


  public static boolean isString(int code)
  {
    return code == STRING;
  }

}
