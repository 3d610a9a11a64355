/*
 * Describes a 16-bit unsigned integer with Integer bounds 0 to 65535, created by a no-argument
 * builder that starts from those defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUIntType;

import java.util.Map;

/**
 * Unsigniertes Integer (16-bit).
 *
 * @see SIntType
 */
public final class UIntType extends IntegerType implements IUIntType {
    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        defaultProperties.put(PROP_DEFAULTVALUE, 0);
        defaultProperties.put(PROP_MINVALUE,     0);
        // 65535 is 2^16 - 1; it fits in an int, so unlike the 32-bit type these bounds need no L
        // suffix and box as Integer.
        defaultProperties.put(PROP_MAXVALUE,     65535);

        return defaultProperties;
    }

    private UIntType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends IntegerType.Builder<UIntType, Builder> {
        public Builder() {
            super(UIntType.createDefaultProperties());
        }

        @Override
        public UIntType build() {
            return new UIntType(getProperties());
        }
    }
}
