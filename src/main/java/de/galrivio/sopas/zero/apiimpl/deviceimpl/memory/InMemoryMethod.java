/*
 * Models a device method purely from its type definition. The node factory builds argument and
 * result nodes from the parameter and return-value structs and their default values. A null
 * argument or result stands for a method type that declares no parameter or no return value.
 * Invoking the method ignores its input and hands back a fresh default result, and factory
 * failures surface as unchecked exceptions that name the method.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.typesystem.definition.IMethodInType;

public class InMemoryMethod implements IDAMethod
{
    private final IMethodInType m_methodType;
    private final INodeFactory m_nodeFactory;
    
    /**
     * Both collaborators are kept as given; every node this method produces comes from the
     * factory, built from the type's declared struct and default value.
     */
    public InMemoryMethod(IMethodInType methodType, INodeFactory nodeFactory)
    {
        m_methodType = methodType;
        m_nodeFactory = nodeFactory;
    }

    @Override
    public String getName()
    {
        return m_methodType.getName();
    }

    @Override
    public DAUserLevel getUserLevel()
    {
        // The access level is fixed at RUN whatever the method type declares.
        return DAUserLevel.RUN;
    }

    @Override
    public IDANode createArgs()
    {
        try
        {
            // Returns null when the type has no parameter; otherwise it builds a new node on each
            // call, so callers never share argument state through this object.
            return m_methodType.hasParameter() ? m_nodeFactory.createNode(m_methodType.getParameter().getStruct(), m_methodType.getParameter().getDefaultValue()) : null;
        }
        catch (DAException e)
        {
            // This override declares no checked exceptions, so the factory's DAException is
            // wrapped in an unchecked exception that carries the method name.
            throw new IllegalStateException("Can't create args for method " + getName(), e);
        }
    }

    @Override
    public IDANode createResult()
    {
        try
        {
            return m_methodType.hasReturnValue() ? m_nodeFactory.createNode(m_methodType.getReturnValue().getStruct(), m_methodType.getReturnValue().getDefaultValue()) : null;
        }
        catch (DAException e)
        {
            throw new IllegalStateException("Can't create result for method " + getName(), e);
        }
    }

    @Override
    public DAMethodState getMethodState()
    {
        throw new RuntimeException("Not implemented yet");
    }

    @Override
    public IDANode invoke(IDANode value) throws DAException
    {
        // The argument is never read: each invocation yields a newly built default result, or null
        // when no return value is declared, so no call sees what an earlier call returned.
        return createResult();
    }

    @Override
    public void interrupt() throws DAException
    {
        throw new RuntimeException("Not implemented yet");
    }
    
    @Override
    public void addMethodListener(DAMethodListener listener)
    {
    }
    
    @Override
    public boolean isAvailable()
    {
        return true;
    }
    
    @Override
    public void removeMethodListener(DAMethodListener listener)
    {
    }
    
}
