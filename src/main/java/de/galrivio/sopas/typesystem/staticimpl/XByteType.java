/*
 * Defines XByteType, whose builder on build wraps its element list read-only, stores it under
 * PROP_ELEMENTS and passes the map to the constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IXByteType;

import java.util.Collections;
import java.util.Map;

/**
 * @see IXByteType
 */
public final class XByteType extends AbstractXByteType implements IXByteType {

    private XByteType(final Map<String, ? super Object> properties) {
        super(properties);
    }

    public final static class Builder extends AbstractXByteType.Builder<XByteType, Builder> {
        @Override
        public XByteType build() {
            // The elements key is written just before the constructor runs, so the built instance
            // reads the list this builder collected.
            getProperties().put(PROP_ELEMENTS, Collections.unmodifiableList(getElements()));
            return new XByteType(getProperties());
        }
    }
}
