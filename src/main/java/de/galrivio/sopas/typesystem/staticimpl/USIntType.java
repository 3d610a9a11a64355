/*
 * Describes an 8-bit unsigned integer with bounds 0 to 255 held as Short values, built through a
 * no-argument builder seeded with those defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUSIntType;

import java.util.Map;

/**
 * Unsigniertes Small Integer (8-bit)
 *
 * @see SIntType
 */
public final class USIntType extends ShortType implements IUSIntType {
    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        // The (short) casts make each value box as Short rather than Integer; 255 = 2^8 - 1 fits,
        // since a short reaches 32767.
        defaultProperties.put(PROP_DEFAULTVALUE, (short)0);
        defaultProperties.put(PROP_MINVALUE,     (short)0);
        defaultProperties.put(PROP_MAXVALUE,     (short)255);

        return defaultProperties;
    }

    private USIntType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends ShortType.Builder<USIntType, Builder> {
        public Builder() {
            super(USIntType.createDefaultProperties());
        }

        @Override
        public USIntType build() {
            return new USIntType(getProperties());
        }
    }
}
