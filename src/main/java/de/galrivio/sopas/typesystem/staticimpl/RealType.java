package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IRealType;

import java.util.Map;

/**
 * This class represents the basic rudimentary float type.
 */
public final class RealType extends RealNumberType implements IRealType
{

    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        // 0.0F boxes to Float, matching the Float casts in the getters. A plain 0.0 would box to
        // Double and fail them.
        properties.put("DefaultValue", 0.0F);
        // Float.MIN_VALUE is the smallest positive float, so the lowest finite float is the
        // negated maximum.
        properties.put("MinValue", -Float.MAX_VALUE); // smallest negative non-infinite number with largest magnitude
        properties.put("MaxValue", Float.MAX_VALUE); // largest positive float number

        return properties;
    }

    private RealType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public final Number getDefaultValue()
    {
        return (Float)getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue()
    {
        return (Float)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue()
    {
        return (Float)getProperties().get("MinValue");
    }

    /**
     * Builder for the RealType.
     */
    public static final class Builder extends NumberType.Builder<RealType, RealType.Builder>
    {

        /**
         * Starts from the full finite float range with default 0.0. No physical unit or factor is
         * set.
         */
        public Builder()
        {
            super(RealType.createDefaultProperties());
        }

        /**
         * Sets the default value for this object.
         *
         * @param defaultValue default value
         * @return this builder, for easy command chaining
         */
        public final RealType.Builder defaultValue(final Float defaultValue)
        {
            getProperties().put("DefaultValue", defaultValue);

            return this;
        }

        /**
         * Sets the minimum value for this object.
         *
         * @param minValue minimum value
         * @return this builder, for easy command chaining
         */
        public final RealType.Builder minValue(final Float minValue)
        {
            // A null minimum is stored as given, and getMinValue then returns null. maxValue
            // behaves the same way.
            getProperties().put("MinValue", minValue);

            return this;
        }

        /**
         * Sets the maximum value for this object.
         *
         * @param maxValue maximum value
         * @return this builder, for easy command chaining
         */
        public final RealType.Builder maxValue(final Float maxValue)
        {
            getProperties().put("MaxValue", maxValue);

            return this;
        }

        @Override
        public RealType build()
        {
            return new RealType(getProperties());
        }
    }
}
