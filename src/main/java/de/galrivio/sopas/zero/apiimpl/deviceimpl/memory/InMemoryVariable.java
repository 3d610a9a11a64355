/*
 * Holds a variable's value in memory in two forms kept in step: a node and its serialized bytes.
 * The node is built lazily from the type's default on first read and serialized into the byte
 * buffer. A write replaces the node, re-serializes it into the cleared buffer and then notifies
 * the registered listeners. readAsBytes forces that first read and returns a copy of the buffer,
 * while the status methods report a variable that is always available, writable and synchronous.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class InMemoryVariable implements IDAVariable
{
    /**
     * Stays null until the first read or write; read and readAsBytes treat null as the sign that
     * the byte buffer has not been filled yet.
     */
    private IDANode m_variableNode;
    private final INodeFactory m_nodeFactory;
    private final IVariableType m_variableType;
    private final ISerializer m_colaSerializer;
    /**
     * Serialized form of m_variableNode; both read paths rely on it being rewritten each time the
     * node is replaced.
     */
    private final ByteBuffer m_rawValue;
    /**
     * A plain unsynchronized list, so a listener added twice is notified twice, and remove drops
     * only its first occurrence.
     */
    private final List<DAVariableListener> m_variableListener;
    
    public InMemoryVariable(IVariableType variableType, INodeFactory nodeFactory, ISerializer colaSerializer)
    {
        m_nodeFactory = nodeFactory;
        m_variableType = variableType;
        m_colaSerializer = colaSerializer;
        m_rawValue = new ByteBuffer();
        m_variableListener = new ArrayList<>();
    }
    
    @Override
    public String getName()
    {
        return m_variableType.getName();
    }
    
    @Override
    public boolean isEventProvided()
    {
        // Only UNRELIABLE_EVENT counts; every other event type reports false.
        return m_variableType.getProvideEvent() == IVariableType.EventType.UNRELIABLE_EVENT;
    }
    
    @Override
    public DAUserLevel getUserLevel()
    {
        return DAUserLevel.RUN;
    }
    
    @Override
    public DAUserLevel getVisibilityUserLevel()
    {
        return DAUserLevel.RUN;
    }
    
    @Override
    public void addVariableListener(DAVariableListener listener)
    {
        m_variableListener.add(listener);
    }
    
    @Override
    public void removeVariableListener(DAVariableListener listener)
    {
        m_variableListener.remove(listener);
    }
    
    @Override
    public IDANode read() throws DAException
    {
        if(m_variableNode == null)
        {
            // The buffer is filled only on this first creation of the default node; later reads
            // return the cached node without touching the buffer.
            m_variableNode = createValue();
            try
            {
                m_colaSerializer.serialize(m_variableNode, m_rawValue, m_variableType.getType());
            }
            catch (SerializerException e)
            {
                throw new DAException(e);
            }
        }
        return m_variableNode;
    }
    
    @Override
    public byte[] readAsBytes() throws DAException
    {
        if(m_variableNode == null)
        {
            // Forcing the lazy read serializes the default value first, so a first call returns
            // its encoding rather than an empty array.
            read();
        }
        // Copies the buffer into a new array of exactly its size, so callers can change the result
        // without affecting the stored encoding.
        byte[] bytes = new byte[m_rawValue.getSize()];
        m_rawValue.copyInto(bytes, 0, 0, bytes.length);
        return bytes;
    }
    
    @Override
    public void write(IDANode data) throws DAException
    {
        try
        {
            m_variableNode = data;
            // Clearing first keeps the new encoding from being appended after the old bytes.
            m_rawValue.clear();
            m_colaSerializer.serialize(data, m_rawValue, m_variableType.getType());
            // Listeners are called in registration order on the writing thread, and only after
            // serialization has succeeded.
            for(DAVariableListener l : m_variableListener)
            {
                l.valueChanged(this, m_variableNode);
            }
        }
        catch (SerializerException e)
        {
            throw new DAException(e);
        }
    }
    
    @Override
    public IDANode createValue()
    {
        try
        {
            // With a declared default the node starts from that value; otherwise the factory
            // builds it from the type alone.
            return m_variableType.hasDefaultValue() ? m_nodeFactory.createNode(m_variableType.getType(), m_variableType.getDefaultValue()) : m_nodeFactory.createNode(m_variableType.getType());
        }
        catch (DAException e)
        {
            // createValue declares no checked exceptions, so the factory failure is rethrown
            // unchecked with the variable name.
            throw new IllegalStateException("Can't create default value for variable " + getName(), e);
        }
    }
    
    @Override
    public boolean isAvailable()
    {
        return true;
    }
    
    @Override
    public boolean isConsistent()
    {
        return true;
    }
    
    @Override
    public boolean isModified()
    {
        return false;
    }
    
    @Override
    public boolean isReplayActive()
    {
        return false;
    }
    
    @Override
    public boolean isSynchron()
    {
        return true;
    }
    
    @Override
    public boolean isWritable()
    {
        return true;
    }
    
    @Override
    public void addRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException
    {
    }
    
    @Override
    public void removeRefreshInstruction(DARefreshInstruction instruction) throws DAInvalidTypeException
    {
    }
}
