package de.galrivio.sopas.device.api;

/**
 * This interface represents a job which is able to be executed.
 * The job is created by one of the {@link IDAVariable} or {@link IDAFile} interfaces.
 * It is used by the {@link IDADevice#executeJobs(java.util.Collection, DAProgressListener)} method and modified
 * after the execution. During the execution step the progress listener will
 * be invoked by the notifier thread periodically by the progress value which is taken from the processed job itself.
 * <p>
 * It provides numerous information about the result of the execution.
 */
public interface IDAJob
{
	/**
	 * Returns the result of the job execution. This method may return {@code null}
	 * if invoked before the job execution. After job completion the result is (almost) always an existing
	 * {@link IDAJobResult} instance.
	 *
	 * @return the result of the job execution or {@code null} if the job has not been processed yet.
	 */
	IDAJobResult getResult();
	
	/**
	 * Returns {@code true}, if the job is a read file operation.
	 * 
	 * @return {@code true}, if the job is a read file operation.
	 */
	boolean isReadFileJob();
	
	/**
	 * Returns {@code true}, if the job is a read variable operation.
	 * 
	 * @return {@code true}, if the job is a read variable operation.
	 */
	boolean isReadVariableJob();
	
	/**
	 * Returns {@code true}, if the job is a write file operation.
	 * 
	 * @return {@code true}, if the job is a write file operation.
	 */
	boolean isWriteFileJob();
	
	/**
	 * Returns {@code true}, if the job is a write variable operation.
	 * 
	 * @return {@code true}, if the job is a write variable operation.
	 */
	boolean isWriteVariableJob();
	
	/**
	 * Converts this job to an {@link IDAReadFileJob} object.
	 * 
	 * @return Job as read file job.
	 */
	IDAReadFileJob toReadFileJob();
	
	/**
	 * Converts this job to an {@link IDAReadVariableJob} object.
	 * 
	 * @return Job as read variable job.
	 */
	IDAReadVariableJob toReadVariableJob();
	
	/**
	 * Converts this job to an {@link IDAWriteFileJob} object.
	 * 
	 * @return Job as write file job.
	 */
	IDAWriteFileJob toWriteFileJob();
	
	/**
	 * Converts this job to an {@link IDAWriteVariableJob} object.
	 * 
	 * @return Job as write variable job.
	 */
	IDAWriteVariableJob toWriteVariableJob();
}
