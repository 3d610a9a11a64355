package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.apiimpl.DAReadFileJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implements the file upload scenario, where files are read from the device to the host.
 * This class executes multiple file uploads in a row and writes the progress via a ProgressListener
 */
final class FileUploadOperation {

	private static final Logger LOG = Logger.getLogger(FileUploadOperation.class.getName());

	private final List<IDAReadFileJob> m_jobs;
	private final DAProgressListener m_progressListener;

	/**
	 * Constructor with file operation and progress listener.
	 *
	 * @param jobs The jobs, which describe the files and the destinations of upload.
	 * @param progressListener The listener, which tells the user the progress of upload.
	 */
	FileUploadOperation(List<IDAReadFileJob> jobs, DAProgressListener progressListener) {
		m_jobs = jobs;
		m_progressListener = progressListener;
	}

	/**
	 * This method executes the fileUpload and fire the progress to the ProgressListener.
	 *
	 * @param transactionSequence The transaction sequence.
	 * @param deviceImpl The device implementation.
	 */
	public void doUpload(ITransactionSequence transactionSequence, AbstractDeviceImpl deviceImpl) throws SerializerException {

		// With no jobs, returns at once and reports no progress.
		if (m_jobs.size() == 0) {
			return;
		}

		// Jobs run in list order. The first failure records its result and stops the loop, so
		// later jobs get no result and no more progress. After each success, progress is reported
		// as (done, total).
		for (int i = 0; i < m_jobs.size(); i++) {
			try {
				FileWrapper daFile = (FileWrapper) deviceImpl.getFile(m_jobs.get(i).getFile().getName());

				if (daFile == null) {
					throw new DAException("The file with the name: " + m_jobs.get(i).getFile().getName() + " does not exist.");
				} else {

					OutputStream out = m_jobs.get(i).getOutputStream();
					// The device stream uses the caller's sequence. The wrapper checks the online
					// state and may retry through the connection observer.
					InputStream is = daFile.createInputStream(transactionSequence);
					try {

					// Reads at most one device segment per call.
					byte[] bcuffer = new byte[daFile.getDelegate().getFileHelper().getSegmentSize()];
					while (true) {
						int read = is.read(bcuffer);
						if (read == -1)
							break;
						else
							out.write(bcuffer, 0, read);
					}

					} finally {
					// Only the device stream is closed here; the job's output stream is left open
					// for its owner.
					is.close();
					}
					((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(null));
				}
			} catch (DAException e) {
				LOG.severe(e.getMessage());
				((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
				return;
			} catch (IOException e) {
				LOG.severe(e.getMessage());
				((DAReadFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
				return;
			}
			m_progressListener.progress(i+1, m_jobs.size());

		}

	}
}
