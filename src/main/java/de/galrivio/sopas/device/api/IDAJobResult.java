package de.galrivio.sopas.device.api;

/**
 * The result of an executed {@link IDAJob}.
 */
public interface IDAJobResult {

	/**
	 * The states of a job.
	 */
	public enum JobState {
		UNEXECUTED, SUCCESS, FAILURE
	}

	/**
	 * @return the exception the job failed with, or {@code null} if it succeeded.
	 */
	public Exception getException();

	/**
	 * @return the state of the job.
	 */
	public JobState getJobState();
}
