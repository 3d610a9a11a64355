package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILRealType;

import java.util.Map;

/**
 * This class represents the basic rudimentary double type.
 */
public final class LRealType extends RealNumberType implements ILRealType
{

    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        // 0.0D boxes to Double, which the getters below cast to. A Float here would fail those
        // casts.
        properties.put("DefaultValue", 0.0D);
        // Double.MIN_VALUE is the smallest positive double, not the lowest one, so the lower bound
        // is the negated maximum.
        properties.put("MinValue", -Double.MAX_VALUE); // smallest negative non-infinite number with largest magnitude
        properties.put("MaxValue", Double.MAX_VALUE); // largest positive double value

        return properties;
    }

    private LRealType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public final Number getDefaultValue()
    {
        return (Double)getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue()
    {
        return (Double)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue()
    {
        return (Double)getProperties().get("MinValue");
    }

    /**
     * Builder for the LRealType.
     */
    public static final class Builder extends NumberType.Builder<LRealType, LRealType.Builder>
    {

        /**
         * Starts from the full finite double range with default 0.0. No physical unit or factor is
         * set.
         */
        public Builder()
        {
            super(LRealType.createDefaultProperties());
        }

        /**
         * Sets the default value for this object.
         *
         * @param defaultValue default value
         * @return this builder, for easy command chaining
         */
        public final LRealType.Builder defaultValue(final Double defaultValue)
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
        public final LRealType.Builder minValue(final Double minValue)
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
        public final LRealType.Builder maxValue(final Double maxValue)
        {
            getProperties().put("MaxValue", maxValue);

            return this;
        }

        @Override
        public LRealType build()
        {
            return new LRealType(getProperties());
        }
    }
}
