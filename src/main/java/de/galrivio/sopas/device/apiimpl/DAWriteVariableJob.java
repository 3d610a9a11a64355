/*
 * Carries one variable write request: the variable and the value node to write are fixed at
 * construction, while the result stays null until setResult. Only isWriteVariableJob answers true
 * and only toWriteVariableJob returns this; the other pairs give false or null, so callers check
 * the kind before converting.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

public final class DAWriteVariableJob implements IDAWriteVariableJob
{
    private IDAJobResult       m_result;
    private IDAVariable        m_variable;
    /**
     * Value to write, given at construction; unlike the read job, it has no setter.
     */
    private IDANode m_value;

    public DAWriteVariableJob(final IDAVariable variable, final IDANode value)
    {
        m_variable = variable;
        m_value = value;
    }

    public IDAJobResult getResult()
    {
        return m_result;
    }

    public IDAVariable getVariable()
    {
        return m_variable;
    }

    public IDANode getValue()
    {
        return m_value;
    }

    /**
     * The result is the only field changed after construction.
     */
    public void setResult(final IDAJobResult result)
    {
        m_result = result;
    }

    public boolean isReadFileJob()
    {
        return false;
    }

    public boolean isReadVariableJob()
    {
        return false;
    }

    public boolean isWriteFileJob()
    {
        return false;
    }

    public boolean isWriteVariableJob()
    {
        return true;
    }

    public IDAReadFileJob toReadFileJob()
    {
        return null;
    }

    public IDAReadVariableJob toReadVariableJob()
    {
        return null;
    }

    public IDAWriteFileJob toWriteFileJob()
    {
        return null;
    }

    public IDAWriteVariableJob toWriteVariableJob()
    {
        return this;
    }
}
