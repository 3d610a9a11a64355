package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;

import java.util.Map;

/**
 * Base for integer types that carry a fixed-point position and a fixed-point base next to their
 * range.
 */
public abstract class IntegerNumberType extends NumberType implements IIntegerNumberType
{

    public IntegerNumberType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public String getFixedPointBase()
    {
        return (String)getProperties().get("FixedPointBase");
    }

    @Override
    public Integer getFixedPointPosition()
    {
        return (Integer)getProperties().get("FixedPointPosition");
    }

    /**
     * Superclass of all IntegerNumberType builders.
     */
    public static abstract class Builder<P extends IntegerNumberType, B extends Builder<?, ?>> extends NumberType.Builder<IntegerNumberType, Builder<?, ?>>
    {
        /**
         * These entries are written after super(), so they replace any fixed-point values in the
         * passed defaults. Every integer builder therefore starts at position 0 and base "".
         */
        Builder(final Map<String, ? super Object> properties)
        {
            super(properties);

            getProperties().put("FixedPointPosition", 0);
            getProperties().put("FixedPointBase", "");
        }

        /**
         * Sets the fixed point position for this object.
         *
         * @param fixedPointPosition fixed point position
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B fixedPointPosition(final Integer fixedPointPosition)
        {
            getProperties().put("FixedPointPosition", fixedPointPosition);

            // This unchecked cast is only sound when the concrete builder names itself as B.
            return (B)this;
        }

        /**
         * Sets the fixed point base for this object.
         *
         * @param fixedPointBase fixed point base
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B fixedPointBase(final String fixedPointBase)
        {
            getProperties().put("FixedPointBase", fixedPointBase);

            return (B)this;
        }
    }

}
