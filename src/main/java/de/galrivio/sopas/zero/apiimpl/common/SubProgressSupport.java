/*
 * Maps one sub-job's percentage onto the overall progress of a fixed number of jobs.
 */
package de.galrivio.sopas.zero.apiimpl.common;

public class SubProgressSupport implements IProgressListener {
	
	private final IProgressListener m_listener;
	private int m_jobCount = 0;
	private final int m_numJobs;
	
	public SubProgressSupport( IProgressListener listener, int jobs ) {
		m_listener = listener;
		m_numJobs  = jobs;
	}
	
	public void nextJob() {
		if ( m_jobCount < m_numJobs )
			m_jobCount++;
	}

	@Override
	public void progress( int percent ) {
		// For example with 4 jobs, job index 1 at 50 percent reports (100 + 50) / 4 = 37.
		if ( m_listener != null )
			m_listener.progress( ( m_jobCount * 100 + percent ) / m_numJobs );
	}
}
