/*
 * Describes a 32-bit unsigned integer whose default, minimum and maximum are Long values, built
 * through a no-argument builder seeded with those bounds.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUDIntType;

import java.util.Map;

/**
 * Unsigned Double Integer (32-bit).
 *
 * @see SIntType
 */
public final class UDIntType extends LongType implements IUDIntType {

    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        defaultProperties.put(PROP_DEFAULTVALUE,   0L);
        defaultProperties.put(PROP_MINVALUE,       0L);
        // 4294967295 is 2^32 - 1 and exceeds Integer.MAX_VALUE (2147483647), which is why all
        // three bounds carry the L suffix and box as Long.
        defaultProperties.put(PROP_MAXVALUE,       4294967295L);

        return defaultProperties;
    }

    private UDIntType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends LongType.Builder<UDIntType, Builder> {
        public Builder() {
            super(UDIntType.createDefaultProperties());
        }

        @Override
        public UDIntType build() {
            return new UDIntType(getProperties());
        }
    }
}
