/*
 * Remembers the last argument node and result node for each method object, in two maps that each
 * have their own lock. Setters store a node and then notify the base class's listeners while still
 * holding the lock. Getters build a default node through the method's createArgs or createResult
 * on first access and cache it.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.util.AbstracMethodRegister;

import java.util.HashMap;
import java.util.Map;

final class InMemoryMethodRegister extends AbstracMethodRegister
{
    
    /**
     * Argument nodes keyed by method object; the map also serves as the monitor that guards every
     * access to it.
     */
    private final Map<IDAMethod, IDANode> m_argumentRegister = new HashMap<>();
    private final Map<IDAMethod, IDANode> m_resultRegister = new HashMap<>();
    
    public void setArgumentRegister(IDAMethod method, IDANode registerValue)
    {
        synchronized (m_argumentRegister)
        {
            m_argumentRegister.put(method, registerValue);
            // Listeners are fired inside the synchronized block, so they run under the argument
            // lock and concurrent setters notify in the same order their values were stored.
            fireArgumentRegisterChanged(method, registerValue);
        }
    }
    
    public IDANode getArgumentRegister(IDAMethod method)
    {
        
        synchronized (m_argumentRegister)
        {
            IDANode argumentRegister = m_argumentRegister.get(method);
            // A null from createArgs, as InMemoryMethod returns for a method without a parameter,
            // is stored as null, so this branch and the createArgs call repeat on every later get
            // for that method.
            if(argumentRegister == null)
            {
                argumentRegister = method.createArgs();
                m_argumentRegister.put(method, argumentRegister);
            }
            return argumentRegister;
        }
    }
    
    public void setResultRegister(IDAMethod method, IDANode registerValue)
    {
        synchronized (m_resultRegister)
        {
            m_resultRegister.put(method, registerValue);
            fireResultRegisterChanged(method, registerValue);
        }
    }
    
    public IDANode getResultRegister(IDAMethod method)
    {
        synchronized (m_resultRegister)
        {
            // Same lazy default as for arguments: a stored null, for a method without a return
            // value, makes createResult run again on each get.
            IDANode resultRegister = m_resultRegister.get(method);
            if(resultRegister == null)
            {
                resultRegister = method.createResult();
                m_resultRegister.put(method, resultRegister);
            }
            return resultRegister;
        }
    }
}
