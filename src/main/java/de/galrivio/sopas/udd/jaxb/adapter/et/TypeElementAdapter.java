package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Provides default implementations of methods of the interface {@link ITypeElement}; the remaining methods have to
 * be implemented in subclasses.
 *
 * @see ITypeElement
 */
abstract class TypeElementAdapter extends TypeSystemBase implements ITypeElement
{
    /**
     * Defaults describe an element that is neither array, basic type nor struct. A subclass that
     * returns true from an isX method must also override the matching toX method, which otherwise
     * throws UnsupportedOperationException.
     */
    TypeElementAdapter( final AdapterFactory typeFactory )
    {
        super( typeFactory );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IArrayType toArray()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IBasicTypeType toBasicType()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IStructType toStruct()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isArray()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBasicType()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStruct()
    {
        return false;
    }
}
