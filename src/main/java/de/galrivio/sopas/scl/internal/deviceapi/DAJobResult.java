package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDAJobResult;

/**
 *	Implementation of IDAJobResult.
 */
public class DAJobResult implements IDAJobResult {

	private Exception m_exception;
	
	private JobState m_jobstate;

	/**
	 * Constructor.
	 * 
	 * @param exception The exception that occured during a job. 
	 */
	public DAJobResult(Exception exception) {
		m_exception = exception;
		// A null exception means success; any exception means failure.
		m_jobstate = exception == null ? JobState.SUCCESS : JobState.FAILURE;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAJobResult#getException()
	 */
	@Override
	public Exception getException() {
		// Null for a successful job.
		return m_exception;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.device.api.IDAJobResult#getJobState()
	 */
	@Override
	public JobState getJobState() {
		return m_jobstate == null ? JobState.UNEXECUTED : m_jobstate;
	}
}
