/*
 * Describes an unsigned long integer whose bounds come from ULINT_MIN_VALUE and ULINT_MAX_VALUE,
 * handed to a no-argument builder as its starting property map.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.util.Map;

/**
 * Unsigned LongInteger.
 *
 * @see SIntType
 */
public final class ULIntType extends BigIntegerType implements IULIntType {

    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        // The default value is the same constant as the minimum, so a fresh type starts at its
        // lowest allowed value.
        defaultProperties.put(PROP_DEFAULTVALUE, ULINT_MIN_VALUE);
        defaultProperties.put(PROP_MINVALUE,     ULINT_MIN_VALUE);
        defaultProperties.put(PROP_MAXVALUE,     ULINT_MAX_VALUE);

        return defaultProperties;
    }

    private ULIntType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends BigIntegerType.Builder<ULIntType, Builder> {
        public Builder() {
            // A new default map is created for each builder, so separate builders never share
            // properties.
            super(ULIntType.createDefaultProperties());
        }

        @Override
        public ULIntType build() {
            return new ULIntType(getProperties());
        }
    }
}
