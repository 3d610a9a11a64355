/*
 * Device file operations used by the file streams. A file is opened in read or write mode to get a
 * handle, buffers are then read or written with a sequence number, and the handle is closed. Every
 * call runs within the given transaction sequence.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

public interface IDAFileHelper {

	enum Mode {
		READ, WRITE
	}

	int getSegmentSize() throws DAException;

	long openFile(Mode mode, ITransactionSequence transactionSequence) throws DAException;

	void readFromFile(long fileHandle, ByteBuffer buffer, long seqNo, ITransactionSequence transactionSequence) throws DAException;

	void writeToFile(long fileHandle, ByteBuffer buffer, long seqNo, ITransactionSequence transactionSequence) throws DAException;

	void closeFile(long handle, ITransactionSequence transactionSequence) throws DAException;
	
	boolean hasWritePermissions();

}
