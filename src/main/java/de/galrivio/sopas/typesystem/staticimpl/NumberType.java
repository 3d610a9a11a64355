package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

/**
 * Shared base of the integer and real types. It adds an optional physical unit and an optional
 * unit factor.
 */
public abstract class NumberType extends TypeBase implements INumberType
{

    static Map<String, ? super Object> createDefaultProperties()
    {
        return TypeBase.createDefaultProperties();
    }

    NumberType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public boolean hasPhysicalUnit()
    {
        // A factor of 0.0 counts as no factor. The result is true if either a non-zero factor or a
        // non-null unit is set; for example, factor 0.0 with unit null gives false.
        return getPhysicalUnitFactor() != 0.0D || getPhysicalUnit() != null;
    }

    @Override
    public String getPhysicalUnit()
    {
        return (String)getProperties().get("PhysicalUnit");
    }

    @Override
    public double getPhysicalUnitFactor()
    {
        // The factor has no default entry, so an absent value reads as 0.0.
        final Object factor = getProperties().get("PhysicalUnitFactor");
        if (factor != null)
        {
            return (Double)factor;
        }
        else
        {
            return 0.0D;
        }
    }

    /**
     * Superclass of all NumberType builders.
     */
    public static abstract class Builder<P extends NumberType, B extends Builder<?, ?>> extends TypeBase.Builder<NumberType, Builder<?, ?>>
    {
        public Builder(final Map<String, ? super Object> properties)
        {
            super(properties);
        }

        /**
         * Sets the physical unit factor for this object.
         *
         * @param physicalUnitFactor physical unit factor
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B physicalUnitFactor(final double physicalUnitFactor)
        {
            getProperties().put("PhysicalUnitFactor", physicalUnitFactor);

            return (B)this;
        }

        /**
         * Sets the physical unit for this object.
         *
         * @param physicalUnit physical unit
         * @return this builder, for easy command chaining
         */
        @SuppressWarnings("unchecked")
        public final B physicalUnit(final String physicalUnit)
        {
            getProperties().put("PhysicalUnit", physicalUnit);

            return (B)this;
        }
    }

}
