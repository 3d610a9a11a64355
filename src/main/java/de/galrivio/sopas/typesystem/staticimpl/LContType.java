/*
 * Builds an LContType through its builder, which freezes the collected elements and passes the
 * whole property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILContType;

import java.util.Collections;
import java.util.Map;

public final class LContType extends AbstractXContType implements ILContType
{

    private LContType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    /**
     * Builder for the LContType.
     */
    public static final class Builder extends AbstractXContType.Builder<LContType, Builder>
    {

        @Override
        public LContType build()
        {
            // Wraps the element list read-only, so users of the built type cannot add to it.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));

            return new LContType(getProperties());
        }
    }
}
