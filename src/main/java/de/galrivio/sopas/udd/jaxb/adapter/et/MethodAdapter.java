/*
 * Presents one JAXB method definition through IMethodInType. Values are read straight from the
 * wrapped TMethodIn, with defaults filled in where a tag or attribute is absent. The parameter and
 * return-value adapters are created on first request and then cached; both resolve their struct
 * types through the shared AdapterFactory. Index and timeout strings are parsed as SOPAS integers
 * by Util.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.typesystem.definition.IReturnValueType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.udd.jaxb.cid.TComplexData;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TVariableLink;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.util.HashSet;
import java.util.Set;

/**
 * @see IMethodInType
 */
final class MethodAdapter extends TypeSystemBase implements IMethodInType
{
    /**
     * Compared with the method type's value() string; only an exact match yields DEVICE_RESET.
     */
    private static final String METHODTYPE_DEVICERESET = "DeviceReset";

    private final TMethodIn m_jaxbType;
    private final String m_fullName;

    // internal references
    private IParameterType m_parameterType;
    /**
     * Both references stay null until first requested, and they remain null when the matching tag
     * is absent.
     */
    private IReturnValueType m_returnValueType;

    MethodAdapter( final TMethodIn jaxbMethod, final String fullName, final AdapterFactory typeFactory )
    {
        super( typeFactory );
        m_jaxbType = jaxbMethod;
        m_fullName = fullName;
        // internal references
        m_parameterType = null;
        m_returnValueType = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInvocationAccessRef()
    {
        // Without an explicit access reference, the method can be invoked at the RUN user level.
        if ( m_jaxbType.getInvocationAccessRef() != null )
        {
            return Util.valueOf( m_jaxbType.getInvocationAccessRef() );
        }
        return DAUserLevel.RUN.intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMethodIndex()
    {
        // -1 signals that the definition carries no method index.
        if ( m_jaxbType.getSMIdx() == null )
        {
            return -1;
        }
        return Util.parseSopasInteger( m_jaxbType.getSMIdx() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return m_jaxbType.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommunicationName()
    {
        return m_jaxbType.getCommunicationName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasParameter()
    {
        return m_jaxbType.getParameter() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IParameterType getParameter()
    {
        // Built on the first call and reused afterwards. Returns null when the method has no
        // parameter tag, so callers should check hasParameter first.
        if ( m_parameterType == null && hasParameter() )
        {
            m_parameterType = new ParameterType( m_jaxbType.getParameter(), getAdapterFactory() );
        }
        return m_parameterType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasReturnValue()
    {
        return m_jaxbType.getReturnValue() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IReturnValueType getReturnValue()
    {
        // Follows the same lazy pattern as getParameter and returns null when there is no return
        // value tag.
        if ( m_returnValueType == null && hasReturnValue() )
        {
            m_returnValueType = new ReturnValueType( m_jaxbType.getReturnValue() );
        }
        return m_returnValueType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasExecutionTimeout()
    {
        return m_jaxbType.getExecutionTimeout() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExecutionTimeout()
    {
        // -1 means no timeout is defined; otherwise the attribute string is parsed as a SOPAS
        // integer.
        if ( hasExecutionTimeout() )
        {
            return Util.parseSopasInteger( m_jaxbType.getExecutionTimeout() );
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAsynchronous()
    {
        // A missing asynchronous attribute is null, so it reads as false.
        return StSopasBoolean.TRUE.equals( m_jaxbType.getAsynchronous() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MethodType getMethodType()
    {
        // The method type is null-checked first so that an absent attribute falls back to NORMAL.
        if ( m_jaxbType.getMethodType() != null && METHODTYPE_DEVICERESET.equals( m_jaxbType.getMethodType().value() ) )
        {
            return IMethodInType.MethodType.DEVICE_RESET;
        }
        return IMethodInType.MethodType.NORMAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set< String > getRefreshList()
    {
        // Returns a new set on each call, so callers may modify it. A variable name listed twice
        // appears once, and a missing refresh list yields an empty set.
        final Set< String > refreshList = new HashSet<>();
        if ( m_jaxbType.getRefreshList() != null )
        {
            for ( final TVariableLink vlink : m_jaxbType.getRefreshList().getVariableLink() )
            {
                refreshList.add( vlink.getVariableName() );
            }
        }
        return refreshList;
    }

    /**
     * Support for the <code>&lt;ReturnValue&gt;</code> tag of a CID.
     */
    private final class ReturnValueType implements IReturnValueType
    {
        /**
         * Holds the return value data; as a non-static inner class, it reaches the enclosing
         * adapter's factory.
         */
        private final TComplexData m_jaxbTypeReturnType;
        private IStructType m_struct;

        ReturnValueType( final TComplexData jaxbTypeRetVal )
        {
            m_jaxbTypeReturnType = jaxbTypeRetVal;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final IStructType getStruct()
        {
            // Resolved once and then cached. An inline struct takes precedence over a user type
            // reference. A user type must resolve to an IStructType, and a tag with neither throws
            // IllegalStateException. A failed resolution leaves the cache null, so the next call
            // tries again.
            if ( m_struct == null )
            {
                if ( m_jaxbTypeReturnType.getStruct() != null )
                {
                    m_struct = (IStructType)getAdapterFactory().createTypeElement( m_jaxbTypeReturnType.getStruct() );
                }
                else if ( m_jaxbTypeReturnType.getUserType() != null )
                {
                    if ( getAdapterFactory().getUserType( m_jaxbTypeReturnType.getUserType() ) instanceof IStructType )
                    {
                        m_struct = (IStructType)getAdapterFactory().getUserType( m_jaxbTypeReturnType.getUserType() );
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
            // Delegates to getDefaultValue, so both methods read the same JAXB attribute and can
            // never disagree.
            return getDefaultValue() != null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDefaultValue()
        {
            return m_jaxbTypeReturnType.getDefaultValue();
        }
    }
}
