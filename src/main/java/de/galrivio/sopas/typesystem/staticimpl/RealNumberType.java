/*
 * Common base for real-number types; it adds no behaviour to NumberType and only passes the
 * property map through its constructor and builder.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IRealNumberType;

import java.util.Map;

/**
 * Base class for all real number types.
 */
public abstract class RealNumberType extends NumberType implements IRealNumberType
{

    public RealNumberType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    /**
     * Superclass of all RealNumberType builders.
     */
    static abstract class Builder<P extends RealNumberType, B extends Builder<?, ?>> extends NumberType.Builder<RealNumberType, Builder<?, ?>>
    {
        /**
         * The constructor is public, but the class is package-private, so only builders in this
         * package can extend it.
         */
        public Builder(final Map<String, ? super Object> properties)
        {
            super(properties);
        }
    }

}
