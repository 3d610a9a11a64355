/*
 * Common base for named type elements: it stores the name under PROP_NAME in the property map,
 * answers every kind query with false and every conversion with IllegalStateException, so a
 * concrete type overrides only the pair for its own kind. Callers should ask isArray, isBasicType
 * or isStruct before calling the matching to method.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;

/**
 * Base class for a basic type (an arithmetic type) or a structured type (a struct or an array).
 */
public abstract class TypeElement extends TypeBase implements ITypeElement {

    /**
     * Starts from a new empty map and adds the name key with a null value, so the key exists
     * before any builder sets it.
     */
    static Map<String, ? super Object> createDefaultProperties() {
        final Map<String, ? super Object> defaultProperties = TypeBase.createDefaultProperties();

        defaultProperties.put(PROP_NAME, null);

        return defaultProperties;
    }

    TypeElement(final Map<String, ? super Object> properties) {
        super(properties);
    }

    /** {@inheritDoc} */
    @Override
    public final String getName() {
        return (String)getProperties().get(PROP_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public IArrayType toArray() {
        throw new IllegalStateException();
    }

    /** {@inheritDoc} */
    @Override
    public IBasicTypeType toBasicType() {
        throw new IllegalStateException();
    }

    /** {@inheritDoc} */
    @Override
    public IStructType toStruct() {
        throw new IllegalStateException();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isArray() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isBasicType() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStruct() {
        return false;
    }

    public static abstract class Builder<P extends TypeElement, B extends Builder<?, ?>> extends TypeBase.Builder<TypeElement, Builder<?, ?>> {
        Builder(final Map<String, ? super Object> properties) {
            super(properties);
        }

        /**
         * Writes the name into the builder's map and returns the builder cast to B, so chained
         * calls keep the concrete builder type; a second call replaces the first name.
         */
        public final B name(final String name) {
            getProperties().put(PROP_NAME, name);

            return (B)this;
        }
    }
}
