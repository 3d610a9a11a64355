package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IReturnValueType;
import de.galrivio.sopas.typesystem.definition.IStructType;

import java.util.Map;

/**
 * This class represents the return value definition of a method.
 */
public final class ReturnValueType extends TypeBase implements IReturnValueType
{

    /**
     * Only DefaultValue gets a default. Struct has none and is set by the Builder constructor.
     */
    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        properties.put("DefaultValue", null);

        return properties;
    }

    private ReturnValueType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public boolean hasDefaultValue()
    {
        return getProperties().get("DefaultValue") != null;
    }

    @Override
    public String getDefaultValue()
    {
        return (String)getProperties().get("DefaultValue");
    }

    @Override
    public IStructType getStruct()
    {
        return (IStructType)getProperties().get("Struct");
    }

    /**
     * Builder for the ReturnValueType.
     * <p>
     * The following properties have default values:
     * <ul>
     * <li>defaultValue: null</li>
     * </ul>
     * </p>
     */
    public static final class Builder extends TypeBase.Builder<ReturnValueType, Builder>
    {

        /**
         * The struct must be given up front; no setter exists for it.
         */
        public Builder(final IStructType struct)
        {
            super(ReturnValueType.createDefaultProperties());

            getProperties().put("Struct", struct);
        }

        /**
         * Sets the default value for this object.
         *
         * @param defaultValue default value
         * @return this builder, for easy command chaining
         */
        public final Builder defaultValue(final String defaultValue)
        {
            // The default is held as a String. Null is accepted and equals the initial value.
            getProperties().put("DefaultValue", defaultValue);

            return this;
        }

        @Override
        public ReturnValueType build()
        {
            return new ReturnValueType(getProperties());
        }
    }
}
