/*
 * Base for integer types stored as short. The getters read the property map and cast to Short, and
 * the builder setters take a primitive short, so autoboxing stores exactly Short values.
 * Subclasses supply the defaults, and each setter returns the builder's own type for chaining.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

public abstract class ShortType extends IntegerNumberType implements INumberType
{

    ShortType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public final Number getDefaultValue()
    {
        // A value stored as Integer or another Number type fails this cast with
        // ClassCastException.
        return (Short)getProperties().get("DefaultValue");
    }

    @Override
    public final Number getMaxValue()
    {
        return (Short)getProperties().get("MaxValue");
    }

    @Override
    public final Number getMinValue()
    {
        return (Short)getProperties().get("MinValue");
    }


    public static abstract class Builder<P extends ShortType, B extends Builder<?, ?>> extends IntegerNumberType.Builder<ShortType, Builder<?, ?>>
    {
        Builder(final Map<String, ? super Object> properties)
        {
            super(properties);
        }

        /**
         * An int argument needs an explicit cast, as in defaultValue((short) 5), because method
         * calls do not narrow int constants.
         */
        @SuppressWarnings("unchecked")
        public final B defaultValue(final short defaultValue)
        {
            getProperties().put("DefaultValue", defaultValue);

            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B minValue(final short minValue)
        {
            getProperties().put("MinValue", minValue);

            return (B)this;
        }

        @SuppressWarnings("unchecked")
        public final B maxValue(final short maxValue)
        {
            getProperties().put("MaxValue", maxValue);

            return (B)this;
        }
    }

}
