package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.serializer.nodes.SerializerException;

import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * Implements the file download scenario, where files are written from the host to the device.
 * This class executes multiple file downloads in a row and writes the progress via a ProgressListener
 */
final class FileDownloadOperation {

	private static final Logger LOG = Logger.getLogger(FileDownloadOperation.class.getName());

	private final List<IDAWriteFileJob> m_jobs;
	private final DAProgressListener m_progressListener;

	/**
	 * Constructor with file operation and progress listener.
	 *
	 * @param jobs The jobs, which describe the files and the sources of download.
	 * @param progressListener The listener, which tells the user the progress of download.
	 */
	FileDownloadOperation(List<IDAWriteFileJob> jobs, DAProgressListener progressListener) {
		m_jobs = jobs;
		m_progressListener = progressListener;
	}

	/**
	 * This method executes the fileDownload and fire the progress to the ProgressListener.
	 *
	 * @param transactionSequence The transaction sequence.
	 * @param deviceImpl The device implementation.
	 */
	public void doDownload(ITransactionSequence transactionSequence, AbstractDeviceImpl deviceImpl) throws SerializerException {

		// With no jobs, returns at once and reports no progress.
		if (m_jobs.size() == 0) {
			return;
		}

		// Jobs run in list order. The first failure records its result and stops the loop, so
		// later jobs get no result and no more progress is reported. After each success, progress
		// is reported as (done, total), e.g. 2 of 3.
		for (int i = 0; i < m_jobs.size(); i++) {
			try {
				// Looks the file up by name. The casts assume the device hands out FileWrapper and
				// DAFileOutputStream objects.
				FileWrapper daFile = (FileWrapper) deviceImpl.getFile(m_jobs.get(i).getFile().getName());

				if (daFile == null) {
					throw new DAException("The file with the name: " + m_jobs.get(i).getFile().getName() + " does not exist.");
				} else {

					DAFileOutputStream os = ((DAFileOutputStream) daFile.createOutputStream(transactionSequence));

					// One segment per read, so each write hands at most one device segment to the
					// output stream.
					byte[] bcuffer = new byte[daFile.getDelegate().getFileHelper().getSegmentSize()];
					try {
						while (true) {
							int read = m_jobs.get(i).getInputStream().read(bcuffer);
							if (read == -1)
								break;
							else
								os.write(bcuffer, 0, read);
						}
					} catch (IOException e) {
						try {
							os.close();
						} catch (Exception ignored) {
							// keep the original read or write error
						}
						throw e;
					}

					// close() sends the remaining bytes and closes the device file. Only after
					// that is the job marked successful.
					os.close();
					((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(null));
				}
			} catch (DAException e) {
				LOG.severe(e.getMessage());
				((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
				return;
			} catch (IOException e) {
				LOG.severe(e.getMessage());
				((DAWriteFileJob) m_jobs.get(i)).setResult(new DAJobResult(e));
				return;
			}
			m_progressListener.progress(i+1, m_jobs.size());

		}

	}
}
