/*
 * Builds an LWordType through its builder, which freezes the collected elements into an
 * unmodifiable list and passes the whole property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ILWordType;

import java.util.Collections;
import java.util.Map;

/**
 * This class represents the LWord type.
 */
public final class LWordType extends AbstractXByteType implements ILWordType
{

    private LWordType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    public static final class Builder extends AbstractXByteType.Builder<LWordType, LWordType.Builder>
    {

        @Override
        public LWordType build()
        {
            // The read-only view keeps the built type's elements from being changed through it.
            getProperties().put("Elements", Collections.unmodifiableList(getElements()));

            return new LWordType(getProperties());
        }
    }
}
