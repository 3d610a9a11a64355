/*
 * Keeps a fixed lookup table from JAXB data-type classes to their predefined default, minimum,
 * maximum and fixed-length values, keyed by ValueClass. A static block fills the table once
 * through a small builder and then wraps it read-only. After that, getValue is the only way to
 * read it and nothing can change it.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TBool;
import de.galrivio.sopas.udd.jaxb.cid.TBoolX;
import de.galrivio.sopas.udd.jaxb.cid.TEnum;
import de.galrivio.sopas.udd.jaxb.cid.TEnumX;
import de.galrivio.sopas.udd.jaxb.cid.TNumeric;
import de.galrivio.sopas.udd.jaxb.cid.TNumericX;
import de.galrivio.sopas.udd.jaxb.cid.TString;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @see ValueClass
 */
final class PredefinedValues
{
    /**
     * The outer key is the JAXB type class and the inner key is the kind of predefined value; both
     * levels are unmodifiable.
     */
    private static final Map< Class< ? extends Object >, Map< ValueClass, Object >> ENTRIES;
    static
    {
        final Map< Class< ? extends Object >, Map< ValueClass, Object >> tmp =
                new HashMap< Class< ? extends Object >, Map< ValueClass, Object > >();
        tmp.put( TBool.class, new Builder().defaultValue( false ).build() );
        tmp.put( TString.class, new Builder().defaultValue( "" ).fixedLength( true ).build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( (byte)0 ).minValue( Byte.MIN_VALUE )
                .maxValue( Byte.MAX_VALUE ).build() );
        // (1 << 8) - 1 = 255, the largest unsigned byte, stored as a short because a byte cannot
        // hold it.
        tmp.put( TNumeric.class, new Builder().defaultValue( (short)0 ).minValue( (short)0 )
                .maxValue( (short)( ( 1 << Byte.SIZE ) - 1 ) ).build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( (short)0 ).minValue( Short.MIN_VALUE )
                .maxValue( Short.MAX_VALUE ).build() );
        // (1 << 16) - 1 = 65535, the largest unsigned 16-bit value, held in an int.
        tmp.put( TNumeric.class, new Builder().defaultValue( 0 ).minValue( 0 )
                .maxValue( ( 1 << Short.SIZE ) - 1 ).build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( 0 ).minValue( Integer.MIN_VALUE )
                .maxValue( Integer.MAX_VALUE ).build() );
        // The shift must be done on a long: (1L << 32) - 1 = 4294967295, the largest unsigned
        // 32-bit value, which only fits in a long.
        tmp.put( TNumeric.class, new Builder().defaultValue( 0L ).minValue( 0L ).maxValue( ( 1L << Integer.SIZE ) - 1L )
                .build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( 0L ).minValue( Long.MIN_VALUE ).maxValue( Long.MAX_VALUE )
                .build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( IULIntType.ULINT_MIN_VALUE )
                .minValue( IULIntType.ULINT_MIN_VALUE ).maxValue( IULIntType.ULINT_MAX_VALUE ).build() );
        // Float.MIN_VALUE is the smallest positive float, so the lower bound is written as
        // -Float.MAX_VALUE to cover the negative range.
        tmp.put( TNumeric.class, new Builder().defaultValue( 0F ).minValue( -Float.MAX_VALUE )
                .maxValue( Float.MAX_VALUE ).build() );
        tmp.put( TNumeric.class, new Builder().defaultValue( 0D ).minValue( -Double.MAX_VALUE )
                .maxValue( Double.MAX_VALUE ).build() );
        tmp.put( TEnum.class, new Builder().defaultValue( 0 ).build() );
        tmp.put( TEnum.class, new Builder().defaultValue( 0 ).build() );
        tmp.put( TBoolX.class, new Builder().defaultValue( false ).build() );
        tmp.put( TNumericX.class, new Builder().defaultValue( (short)0 ).minValue( Short.MIN_VALUE )
                .maxValue( Short.MAX_VALUE ).build() );
        tmp.put( TNumericX.class, new Builder().defaultValue( 0 ).minValue( 0 ).maxValue( ( 1 << Short.SIZE ) - 1 )
                .build() );
        tmp.put( TEnumX.class, new Builder().defaultValue( 0 ).build() );
        // Arrays carry only the fixed-length flag, with no default value or bounds.
        tmp.put( TArray.class, new Builder().fixedLength( true ).build() );
        // Read-only wrapper over tmp; nothing else refers to tmp, so the table cannot change after
        // class initialisation.
        ENTRIES = Collections.unmodifiableMap( tmp );
    }

    private PredefinedValues()
    {
    }

    // ///////////////////////
    // internal
    // ///////////////////////

    static Object getValue( final Class< ? extends Object > type, final ValueClass subType )
    {
        // type must be one of the registered classes; otherwise the outer lookup gives null and
        // the chained get throws NullPointerException. A subType the entry lacks, such as
        // MIN_VALUE for TBool, yields null.
        return ENTRIES.get( type ).get( subType );
    }

    /**
     * Collects optional values; any value never set is left out of the built map rather than
     * stored as null.
     */
    private static final class Builder
    {
        private Object m_defaultValue;
        private Object m_minValue;
        private Object m_maxValue;
        private Boolean m_fixedLength;

        Builder()
        {
        }

        Builder defaultValue( final Object value )
        {
            m_defaultValue = value;
            return this;
        }

        Builder minValue( final Object value )
        {
            m_minValue = value;
            return this;
        }

        Builder maxValue( final Object value )
        {
            m_maxValue = value;
            return this;
        }

        /**
         * Boxed so that an untouched flag stays null and is omitted, which keeps "not set"
         * distinct from false.
         */
        Builder fixedLength( final boolean value )
        {
            m_fixedLength = Boolean.valueOf( value );
            return this;
        }

        /**
         * Returns a new unmodifiable map that contains only the values that were set.
         */
        Map< ValueClass, Object> build()
        {
            final HashMap< ValueClass, Object> result = new HashMap< ValueClass, Object >();
            if ( m_defaultValue != null )
            {
                result.put( ValueClass.DEFAULT_VALUE, m_defaultValue );
            }
            if ( m_maxValue != null )
            {
                result.put( ValueClass.MAX_VALUE, m_maxValue );
            }
            if ( m_minValue != null )
            {
                result.put( ValueClass.MIN_VALUE, m_minValue );
            }
            if ( m_fixedLength != null )
            {
                result.put( ValueClass.FIX_LENGTH, m_fixedLength );
            }
            return Collections.unmodifiableMap( result );
        }
    }
}
