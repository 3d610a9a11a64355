/*
 * Base for integer types stored as long. The getters read the property map and cast to Long, and
 * the builder setters take a primitive long, so autoboxing stores exactly Long values. Subclasses
 * supply the defaults, and each setter returns the builder's own type for chaining.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

public abstract class LongType extends IntegerNumberType implements INumberType
{

    LongType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public final Number getDefaultValue()
    {
        // A value stored as another Number type, such as Integer, fails this cast with
        // ClassCastException; a missing entry returns null.
        return (Long)getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue()
    {
        return (Long)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue()
    {
        return (Long)getProperties().get("MinValue");
    }


    public static abstract class Builder<P extends LongType, B extends Builder<?, ?>> extends IntegerNumberType.Builder<LongType, Builder<?, ?>>
    {
        Builder(final Map<String, ? super Object> properties)
        {
            super(properties);
        }

        @SuppressWarnings("unchecked")
        public final B defaultValue(final long defaultValue)
        {
            // Autoboxing turns the long into a Long, matching the cast in getDefaultValue.
            getProperties().put("DefaultValue", defaultValue);

            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B minValue(final long minValue)
        {
            getProperties().put("MinValue", minValue);

            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B maxValue(final long maxValue)
        {
            getProperties().put("MaxValue", maxValue);

            return (B)this;
        }
    }

}
