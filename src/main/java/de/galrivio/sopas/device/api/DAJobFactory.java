/*
 * Builds read and write jobs for variables and files by passing the target and its value or stream
 * to the matching job class; the factory keeps no state of its own.
 */
package de.galrivio.sopas.device.api;

import de.galrivio.sopas.device.apiimpl.DAReadFileJob;
import de.galrivio.sopas.device.apiimpl.DAReadVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for creation of jobs.
 */
public final class DAJobFactory {

	/**
	 * Public and stateless, unlike the singleton array helper factory, so callers may create their
	 * own instance.
	 */
	public DAJobFactory() {

	}

	public IDAWriteVariableJob createWriteVariableJob(final IDAVariable variable, final IDANode value)
			 {
		return new DAWriteVariableJob(variable, value);
	}

	public IDAReadVariableJob createReadVariableJob(final IDAVariable variable) {
		return new DAReadVariableJob(variable);
	}

	public IDAWriteFileJob createWriteFileJob(final IDAFile file, final InputStream inputStream) {
		// The stream is handed on untouched; nothing here reads or closes it.
		return new DAWriteFileJob(file, inputStream);
	}

	public IDAReadFileJob createReadFileJob(final IDAFile file, final OutputStream outputStream) {
		return new DAReadFileJob(file, outputStream);
	}

}
