/*
 * Defines the 64-bit integer type: its defaults span the full long range with default 0, and the
 * builder passes that map through LongType to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILIntType;

import java.util.Map;

/**
 * The LIntType class represents type definitions for 64-bit integer
 * type definitions.
 */
public final class LIntType extends LongType implements ILIntType
{

    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        // The long literal boxes as Long, which LongType's getters cast to; an int 0 would box as
        // Integer and fail that cast.
        properties.put("DefaultValue", 0L);
        properties.put("MinValue", Long.MIN_VALUE);
        properties.put("MaxValue", Long.MAX_VALUE);

        return properties;
    }

    private LIntType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    /**
     * Builder for the LIntType.
     */
    public static final class Builder extends LongType.Builder<LIntType, LIntType.Builder>
    {

        public Builder()
        {
            // Setters called later overwrite single entries of these defaults.
            super(LIntType.createDefaultProperties());
        }

        @Override
        public LIntType build()
        {
            return new LIntType(getProperties());
        }
    }
}
