package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

import java.io.OutputStream;

public final class DAReadFileJob implements IDAReadFileJob
{
	private IDAJobResult	m_result;
	private IDAFile			m_file;
	private OutputStream	m_outputStream;

	public DAReadFileJob( final IDAFile file, final OutputStream os )
	{
		m_file = file;
		m_outputStream = os;
	}

	public IDAJobResult getResult()
	{
		return m_result;
	}

	public IDAFile getFile()
	{
		return m_file;
	}

	public OutputStream getOutputStream()
	{
		return m_outputStream;
	}

	public void setResult( final IDAJobResult result )
	{
		m_result = result;
	}

	public boolean isReadFileJob()
	{
		return true;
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
		return false;
	}

	/**
	 * Returns this only because the job is a read-file job; the other to* methods return null.
	 */
	public IDAReadFileJob toReadFileJob()
	{
		return this;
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
		return null;
	}
}
