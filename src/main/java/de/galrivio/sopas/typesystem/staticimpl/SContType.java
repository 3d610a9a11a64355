/*
 * Builds an SContType through its builder, which freezes the collected elements and passes the
 * whole property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ISContType;

import java.util.Collections;
import java.util.Map;

public final class SContType extends AbstractXContType implements ISContType
{

    private SContType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    /**
     * Builder for the SContType.
     */
    public static final class Builder extends AbstractXContType.Builder<SContType, Builder>
    {

        @Override
        public SContType build()
        {
            // Wraps the element list read-only, so users of the built type cannot add to it.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));

            return new SContType(getProperties());
        }
    }
}
