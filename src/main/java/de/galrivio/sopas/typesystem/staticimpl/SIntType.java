/*
 * Defines the 8-bit signed integer type: its defaults cover -128 to 127 with default 0, and the
 * builder passes that map through ByteType to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ISIntType;

import java.util.Map;

/**
 * The SIntType class represents type definitions for 8-bit signed integer
 * type definitions.
 */
public final class SIntType extends ByteType implements ISIntType
{

    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        // The cast makes the literal box as Byte, like the bounds below; without it, 0 would box
        // as Integer.
        properties.put("DefaultValue", (byte)0);
        properties.put("MinValue", Byte.MIN_VALUE);
        properties.put("MaxValue", Byte.MAX_VALUE);

        return properties;
    }

    private SIntType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    /**
     * Builder for the SIntType.
     */
    public static final class Builder extends ByteType.Builder<SIntType, Builder>
    {

        public Builder()
        {
            // Setters called later overwrite single entries of these defaults.
            super(SIntType.createDefaultProperties());
        }

        @Override
        public SIntType build()
        {
            return new SIntType(getProperties());
        }
    }
}
