package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

public final class DAReadVariableJob implements IDAReadVariableJob
{
    private IDAJobResult       m_result;
    private IDAVariable        m_variable;
    /**
     * Value node stored by setValue, null until then; unlike the variable, it is not fixed at
     * construction.
     */
    private IDANode val;

    public DAReadVariableJob(final IDAVariable variable)
    {
        m_variable = variable;
    }

    public IDAJobResult getResult()
    {
        return m_result;
    }

    public IDAVariable getVariable()
    {
        return m_variable;
    }

    public void setResult(final IDAJobResult result)
    {
        m_result = result;
    }

    public void setValue( IDANode val ) {
    	this.val = val;
    }

    public IDANode getValue() {
    	return val;
    }

    public boolean isReadFileJob()
    {
        return false;
    }

    public boolean isReadVariableJob()
    {
        return true;
    }

    public boolean isWriteFileJob()
    {
        return false;
    }

    public boolean isWriteVariableJob()
    {
        return false;
    }

    public IDAReadFileJob toReadFileJob()
    {
        return null;
    }

    /**
     * Returns this; every other conversion on this job returns null.
     */
    public IDAReadVariableJob toReadVariableJob()
    {
        return this;
    }

    public IDAWriteFileJob toWriteFileJob()
    {
        return null;
    }

    public IDAWriteVariableJob toWriteVariableJob()
    {
        return null;
    }
}
