/*
 * Adapts the parameter data of a method definition to IParameterType. Its struct type is resolved
 * on first request through the shared AdapterFactory and then cached. MethodAdapter creates one
 * instance the first time a method's parameter is requested.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.udd.jaxb.cid.TComplexData;

/**
 * JAXB Adapter implementation of {@link IParameterType}.<br>
 * <br>
 * This adapter wraps the <code>&lt;Parameter&gt;</code> tag of a CID for methods as defined in {@link IParameterType}.
 *
 * @see IParameterType
 */
final class ParameterType extends TypeSystemBase implements IParameterType
{
    private final TComplexData m_jaxbType;
    private IStructType m_struct;

    ParameterType( final TComplexData jaxbType, final AdapterFactory typeFactory )
    {
        super( typeFactory );
        m_jaxbType = jaxbType;
        m_struct = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final IStructType getStruct()
    {
        // The first successful call resolves and caches the struct, and later calls return the
        // cached one. Inline struct definitions take precedence over a user type reference. A user
        // type that is not a struct, or a tag with neither, throws IllegalStateException and
        // leaves the cache unset.
        if ( m_struct == null )
        {
            if ( m_jaxbType.getStruct() != null )
            {
                m_struct = (IStructType)getAdapterFactory().createTypeElement( m_jaxbType.getStruct() );
            }
            else if ( m_jaxbType.getUserType() != null )
            {
                if ( getAdapterFactory().getUserType( m_jaxbType.getUserType() ) instanceof IStructType )
                {
                    m_struct = (IStructType)getAdapterFactory().getUserType( m_jaxbType.getUserType() );
                }
                else
                {
                    throw new IllegalStateException( "UserType is not a struct" );
                }
            }
            else
            {
                throw new IllegalStateException();
            }
        }
        return m_struct;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasDefaultValue()
    {
        // Derived from getDefaultValue, so the two methods never disagree.
        return getDefaultValue() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue()
    {
        return m_jaxbType.getDefaultValue();
    }
}
