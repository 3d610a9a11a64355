package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUIntXType;

import java.util.Map;

/**
 * Unsigniertes Integer mit x-bits.
 *
 * @see SIntType
 */
public final class UIntXType extends IntegerType implements IUIntXType {
    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        defaultProperties.put(PROP_DEFAULTVALUE,    0);
        // No maximum is set here; the builder adds it once the width is known.
        defaultProperties.put(PROP_MINVALUE,        0);

        return defaultProperties;
    }

    @Override
    public String getName() {
        return (String) getProperties().get(PROP_NAME);
    }

    @Override
    public int getWidth() {
        // The builder's constructor always stores a primitive int here, so this unboxing never
        // sees null.
        return (int) getProperties().get(PROP_WIDTH);
    }

    private UIntXType(Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends IntegerType.Builder<UIntXType, Builder> {
        public Builder(final String name, final int width) {
            super(UIntXType.createDefaultProperties());

            getProperties().put(PROP_NAME, name);
            getProperties().put(PROP_WIDTH, width);
            // The largest value in width bits, computed in int arithmetic. For example, width 12
            // gives (1 << 12) - 1 = 4095. The getters read an Integer, so from width 32 on the
            // maximum is Integer.MAX_VALUE. It is set here because it depends on the width.
            getProperties().put(PROP_MAXVALUE, width < 32 ? (1 << width) - 1 : Integer.MAX_VALUE);
        }

        @Override
        public UIntXType build() {
            return new UIntXType(getProperties());
        }
    }
}
