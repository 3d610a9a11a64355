package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Integer-backed range type. The getters cast to Integer, so DefaultValue, MinValue and MaxValue
 * must hold Integer values only.
 */
public abstract class IntegerType extends IntegerNumberType implements INumberType
{

    IntegerType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public final Number getDefaultValue()
    {
        // A null stored through defaultValue(null) comes back as null and does not fail the cast.
        return (Integer)getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue()
    {
        return (Integer)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue()
    {
        return (Integer)getProperties().get("MinValue");
    }

    /**
     * Superclass of all IntegerType builders.
     * <p>
     * The following properties have default values:
     * <ul>
     * <li>fixedPointPosition: 0</li>
     * <li>fixedPointBase: ""</li>
     * </ul>
     * </p>
     */
    public static abstract class Builder<P extends IntegerType, B extends Builder<?, ?>> extends IntegerNumberType.Builder<IntegerType, Builder<?, ?>>
    {
        /**
         * The fixed-point defaults listed above come from IntegerNumberType.Builder. The range
         * defaults must come from the passed map.
         */
        Builder(final Map<String, ? super Object> properties)
        {
            super(properties);
        }

        /**
         * Sets the default value for this object.
         *
         * @param defaultValue default value
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B defaultValue(final Integer defaultValue)
        {
            getProperties().put("DefaultValue", defaultValue);

            return (B)this;
        }

        /**
         * Sets the minimum value for this object.
         *
         * @param minValue minimum value
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B minValue(final Integer minValue)
        {
            getProperties().put("MinValue", minValue);

            return (B)this;
        }

        /**
         * Sets the maximum value for this object.
         *
         * @param maxValue maximum value
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B maxValue(final Integer maxValue)
        {
            getProperties().put("MaxValue", maxValue);

            return (B)this;
        }
    }

}
