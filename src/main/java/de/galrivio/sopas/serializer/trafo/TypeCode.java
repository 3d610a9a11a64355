package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.math.BigInteger;

/**
 * Type codes of the serialized types and their value ranges.
 * 
 */
final class TypeCode {

    /**
     * Codes 12..16 and 22..71 are not defined. getTypeCodeString throws IllegalArgumentException
     * for them.
     */
    static final int VOID = 0;
    static final int BOOL = 1;
    static final int SINT = 2;
    static final int INT = 3;
    static final int DINT = 4;
    static final int LINT = 5;
    static final int USINT = 6;
    static final int UINT = 7;
    static final int UDINT = 8;
    static final int ULINT = 9;
    static final int REAL = 10;
    static final int LREAL = 11;
    static final int STRING = 17;
    /**
     * BYTE through LWORD are public, while the other codes are visible only inside this package.
     */
    public static final int BYTE = 18;
    public static final int WORD = 19;
    public static final int DWORD = 20;
    public static final int LWORD = 21;
    static final int ENUM8 = 72;
    static final int ENUM16 = 73;

    /**
     * Equals ENUM16, the largest code. It must be raised if a larger code is added.
     */
    static final int MAX_TYPECODE = 73;

    static final Byte SINT_MIN = new Byte(Byte.MIN_VALUE);
    static final Short INT_MIN = new Short(Short.MIN_VALUE);
    static final Integer DINT_MIN = new Integer(Integer.MIN_VALUE);
    static final Long LINT_MIN = new Long(Long.MIN_VALUE);

    /**
     * Unsigned ranges are held in the next wider Java type so their maximum fits: USINT 255 in
     * Short, UINT 65535 in Integer, UDINT 4294967295 in Long, ULINT in BigInteger.
     */
    static final Short USINT_MIN = new Short((short) 0);
    static final Integer UINT_MIN = new Integer(0);
    static final Long UDINT_MIN = new Long(0);
    static final BigInteger ULINT_MIN = IULIntType.ULINT_MIN_VALUE;

    /**
     * -MAX_VALUE is the most negative finite value. Float.MIN_VALUE would be the smallest positive
     * value instead.
     */
    static final Float REAL_MIN = new Float(-Float.MAX_VALUE);
    static final Double LREAL_MIN = new Double(-Double.MAX_VALUE);

    /**
     * ENUM8 and ENUM16 share the USINT and UINT ranges, 0..255 and 0..65535.
     */
    static final Short ENUM8_MIN = USINT_MIN;
    static final Integer ENUM16_MIN = UINT_MIN;

    static final Byte SINT_MAX = new Byte(Byte.MAX_VALUE);
    static final Short INT_MAX = new Short(Short.MAX_VALUE);
    static final Integer DINT_MAX = new Integer(Integer.MAX_VALUE);
    static final Long LINT_MAX = new Long(Long.MAX_VALUE);

    static final Short USINT_MAX = new Short((short) 255);
    static final Integer UINT_MAX = new Integer(65535);
    static final Long UDINT_MAX = new Long(4294967295L);
    static final BigInteger ULINT_MAX = IULIntType.ULINT_MAX_VALUE;

    static final Float REAL_MAX = new Float(Float.MAX_VALUE);
    static final Double LREAL_MAX = new Double(Double.MAX_VALUE);

    static final Short ENUM8_MAX = USINT_MAX;
    static final Integer ENUM16_MAX = UINT_MAX;

    /** Utility class constructor. */
    private TypeCode() {
    }

    /**
     * Gets a string representation of the type code.
     * 
     * @param typeCode
     *            the typeCode to print.
     * @return a string representation of the type code.
     */
    static String getTypeCodeString(int typeCode) {
        switch (typeCode) {
        case VOID:
            return ("VOID");
        case BOOL:
            return ("BOOL");
        case SINT:
            return ("SINT");
        case INT:
            return ("INT");
        case DINT:
            return ("DINT");
        case LINT:
            return ("LINT");
        case USINT:
            return ("USINT");
        case UINT:
            return ("UINT");
        case UDINT:
            return ("UDINT");
        case ULINT:
            return ("ULINT");
        case REAL:
            return ("REAL");
        case LREAL:
            return ("LREAL");
        case STRING:
            return ("STRING");
        case BYTE:
            return ("BYTE");
        case WORD:
            return ("WORD");
        case DWORD:
            return ("DWORD");
        case LWORD:
            return ("LWORD");
        case ENUM8:
            return ("ENUM8");
        case ENUM16:
            return ("ENUM16");
        default:
            throw new IllegalArgumentException("Illegal typecode " + typeCode);
        }
    }

    /**
     * Returns <code>true</code> if the type code is an enumeration type.
     * 
     * @param typeCode
     *            the type code to check.
     * @return <code>true</code> if enumeration type.
     */
    static boolean isEnumType(int typeCode) {
        return typeCode == ENUM8 || typeCode == ENUM16;
    }

    /**
     * Returns <code>true</code> if the type is a floating-point type.
     * 
     * @param typeCode
     *            the type code to check
     * @return <code>true</code> if the type is a floating-point type.
     */
    static boolean isFloat(int typeCode) {
        return REAL == typeCode || LREAL == typeCode;
    }

    /**
     * Returns <code>true</code> if typeCode is a scalar type.
     * 
     * @return <code>true</code> if typeCode belongs to a scalar type.
     */
    static boolean isScalar(int typeCode) {
        // Covers codes 2..11, SINT through LREAL. VOID, BOOL, STRING, BYTE through LWORD and the
        // enums are not scalar here.
        return SINT <= typeCode && typeCode <= LREAL;
    }

}
