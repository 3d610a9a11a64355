package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Base class for nodes with a numeric value.
 * 
 */
abstract class NumberNode extends NodeAdapter {
    /**
     * Not checked for null. It is returned unchanged by getNumberAttributes.
     */
    private final IDANumberAttributes m_attributes;

    /**
     * Constructor for struct- or array-member.
     */
    NumberNode(IInternalNode parent, /* not null */String name, IDANumberAttributes attr) {
        super(parent, name);

        m_attributes = attr;
    }

    /**
     * Constructor for a node without parent.
     */
    NumberNode(IDANumberAttributes attr) {
        super();

        m_attributes = attr;
    }

    @Override
    public final IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
        return m_attributes;
    }

    @Override
    public boolean isBasicType() {
        return true;
    }

    @Override
    public final boolean isNumber() {
        return true;
    }
}
