package de.galrivio.sopas.zero.apiimpl.common;

/**
 * Told about the progress of a job, in percent.
 */
public interface IProgressListener {

	void progress( int percent );
}
