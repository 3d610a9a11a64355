/*
 * Carries one file write request: the target file and the stream its data is read from, plus a
 * result slot that stays null until setResult is called. Only isWriteFileJob answers true and only
 * toWriteFileJob returns this; the other pairs give false or null, so callers check the kind
 * first.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;

import java.io.InputStream;

public final class DAWriteFileJob implements IDAWriteFileJob
{
	private IDAJobResult	m_result;
	private IDAFile			m_file;
	/**
	 * Source stream for the file content; this class only hands it out and never opens or closes
	 * it.
	 */
	private InputStream		m_inputStream;

	public DAWriteFileJob( final IDAFile file, final InputStream is )
	{
		m_file = file;
		m_inputStream = is;
	}

	public IDAJobResult getResult()
	{
		return m_result;
	}

	public IDAFile getFile()
	{
		return m_file;
	}

	public InputStream getInputStream()
	{
		return m_inputStream;
	}

	public void setResult( final IDAJobResult result )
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
		return true;
	}

	public boolean isWriteVariableJob()
	{
		return false;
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
		return this;
	}

	public IDAWriteVariableJob toWriteVariableJob()
	{
		return null;
	}
}
