/*
 * Reads an SPC stream and writes each of its entries into a device, returning the entries it could
 * not place. importData first consumes and checks the header, then pulls entries one at a time
 * through readColaEntry: readEntrySize reads a four-byte length, readEntryData reads that many
 * bytes, and ColaEntry parses them into command, item name and data. Each entry goes either to
 * deserializeVariable or to deserializeFile, and a conflict is recorded when the device lacks the
 * item or its value cannot be deserialised. The stream is read strictly forward, and only an end
 * of stream exactly on an entry boundary ends the import normally. m_description supplies the item
 * count used for progress and the declared type of each variable.
 */
package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcCancelledException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Header constants, command constants, the separator byte, getBuffer, getSerializer and LOG are
 * not declared here, so they come from ImportExportBase.
 */
public final class Importer extends ImportExportBase {

    /**
     * Upper bound on each read and on the initial buffer capacity in readEntryData, so a large
     * declared entry size is not allocated before its bytes arrive.
     */
    private static final int ENTRY_CHUNK_SIZE = 8192;

    /**
     * Gives the item total for progress and each variable's declared type; whether an item exists
     * is asked of the device, not of this description.
     */
    private final IDeviceDescription m_description;

    /*************************************************************************************************************************
     * C'tor
     *************************************************************************************************************************/
    public Importer(IDeviceDescription desc) {
        m_description = desc;
    }

    /*************************************************************************************************************************
     * import a SPC file from the given stream to the given device
     * @param inputStream the stream to read from
     * @param device the device to write to
     * @param progress optional progress listener
     * @param cancel optional cancel callback
     * @return a list of reading conflict for items not imported
     * @throws IOException if an I/O error occured
     * @throws de.galrivio.sopas.device.api.DAException if an exception occured during applying the data to the device
     * @throws ImportException if the stream is no valid SPC file
     * @throws SpcCancelledException if the import was cancelled during process
     *************************************************************************************************************************/
    public List<ISpcReadingConflict> importData(InputStream inputStream, IDADevice device, SpcProgressListener progress,
            SpcCancelCallback cancel) throws IOException, DAException,
            ImportException, SpcCancelledException {
        // Any wrong or truncated header throws ImportException here, before anything is written to
        // the device.
        readAndCheckHeader(inputStream);

        //calculate the number of items to be imported
        int totalNumberOfItems = m_description.listVariables().size() + m_description.listFiles().size();

        //used to accumulate items that were not imported
        List<ISpcReadingConflict> conflicts = new ArrayList<>();

        // Starts at -1 so the first entry is reported as item 0.
        int currentItem = -1;
        // Null here means a clean end right after the header; the loop is skipped and an empty
        // list is returned.
        ColaEntry entry = readColaEntry(inputStream);
        while (entry != null) { //not EOF
            currentItem++;
            // Checked once per entry before its write; entries already written stay on the device
            // when SpcCancelledException is thrown.
            if (isCancelled(cancel)) {
                throw new SpcCancelledException();
            }
            final String itemName = entry.getItemName();
            if (entry.isVariable()) { // variable
                final IDAVariable variable = device.getVariable(itemName);
                if (variable == null) { // not available
                    LOG.log(Level.WARNING, "The variable {0} does not exist on device. Skipping.", itemName); //NOI18N
                    // The conflict keeps the raw entry bytes, so the caller still has what was not
                    // imported.
                    conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.NOT_AVAILABLE, itemName, entry));
                } else {
                    boolean isWritable = variable.isWritable();
                    // Access needs the device's current user level to compare at least equal to
                    // the item's level.
                    boolean isAccessible = device.getUserLevel().compareTo(variable.getUserLevel()) >= 0;

                    // A read-only or out-of-level variable is only logged; unlike a missing one it
                    // adds no conflict.
                    if (isWritable && isAccessible) { // writable
                        try {
                            // Write failures are logged inside deserializeVariable, so only
                            // deserialisation errors reach this catch.
                            deserializeVariable(variable, entry);
                        } catch (SerializerException ex) {
                            LOG.log(Level.WARNING, "Error deserializing imported value for variable {0}. Skipping.", variable.getName());//NOI18N
                            conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.DESERIALZER_ERROR, itemName, entry));
                        }
                    } else {  // not writable
                        LOG.log(Level.WARNING, "The imported Variable {0} is not writable.", itemName);//NOI18N
                    }
                }
                // Progress is reported for every variable entry whatever its outcome, and variable
                // is null here when the device lacks it.
                if (progress != null) {
                    progress.progess(device, variable, currentItem, totalNumberOfItems);
                }
            } else if (entry.isFile()) { // file
                final IDAFile file = device.getFile(itemName);
                if (file == null) { //not available
                    LOG.log(Level.SEVERE, "The file {0} does not exist on device. Skipping.", itemName);//NOI18N
                    conflicts.add(createConflict(ISpcReadingConflict.ConflictCause.NOT_AVAILABLE, itemName, entry));
                } else {
                    boolean isWritable = file.isWritable();
                    boolean isAccessible = device.getUserLevel().compareTo(file.getUserLevel()) >= 0;

                    //check if file is accessible
                    if (isWritable && isAccessible) { // writable
                        // An IOException from the device stream is not caught here and ends the
                        // whole import.
                        deserializeFile(file, entry);
                    } else {  // not writable
                        LOG.log(Level.WARNING, "The imported File {0} is not writable.", itemName);//NOI18N
                    }
                }
                if (progress != null) {
                    progress.progess(device, file, currentItem, totalNumberOfItems);
                }
            } else { // unknown
                LOG.log(Level.WARNING, "The imported Item {0} is unknown.", itemName);//NOI18N
            }

            // Advancing at the end of the body leaves the null check as the only normal exit from
            // the loop.
            entry = readColaEntry(inputStream);
        }

        return conflicts;
    }

    /*************************************************************************************************************************
     * deserialize a variable and write it to the device
     * @param variable the target variable
     * @param entry the entry to read from
     * @throws de.galrivio.sopas.device.api.DAException if an exception occured during applying the data to the device
     * @throws SerializerException if it was not possible to deserialize the data to the variable
     *************************************************************************************************************************/
    void deserializeVariable(IDAVariable variable, ColaEntry entry) throws DAException, SerializerException {
        // Deserialising before writing means a SerializerException leaves the device value
        // untouched.
        IDANode node = deserializeValue(variable, entry);
        try {
            variable.write(node);
        } catch (DAException ex) {
            // The DAException is logged and not rethrown, so importData records no conflict for it
            // and goes on to the next entry.
            String msg = MessageFormat.format("Error writing imported value to variable {0}.", variable.getName());//NOI18N
            LOG.log(Level.SEVERE, msg, ex);
        }
    }

    //copy the data to the device
    private void deserializeFile(IDAFile destination, ColaEntry entry) throws IOException {
        // Example: an entry of size 10 with data starting at offset 7 writes bytes 7, 8 and 9.
        int dataStartOffset = entry.m_dataPos;
        int dataSize = entry.getDataSize();
        OutputStream deviceStream = destination.createOutputStream();
        try {
            for (int i = dataStartOffset; i < dataStartOffset + dataSize; i++) {
                deviceStream.write(entry.getBytes()[i]);
            }
        } finally {
            // Closed in finally so the device stream is released even when a write throws.
            deviceStream.close();
        }
    }

    /**
     * Separates a clean end, where nothing was read, from a stream that stops partway through a
     * fixed-size read.
     */
    private enum ReadResult {

        OK, EOF, UNEXPECTED_EOF;
    }

    private ReadResult readBytes(InputStream source, byte[] buffer, int size) throws IOException {
        int totalRead = 0;

        do {
            // InputStream.read may return fewer bytes than asked; asking for 4 and getting 3 then
            // 1 ends with OK, while 3 then -1 gives UNEXPECTED_EOF.
            int bytesRead = source.read(buffer, totalRead, size - totalRead);

            if (bytesRead == -1) {
                if (totalRead == 0) {
                    return ReadResult.EOF;
                } else {
                    return ReadResult.UNEXPECTED_EOF;
                }
            }

            totalRead += bytesRead;
        } while (totalRead != size);

        return ReadResult.OK;
    }

    //checks if the header is alright
    void readAndCheckHeader(InputStream inputStream) throws IOException, ImportException {
        // The read length is taken from the V01_00 header, and the bytes are then compared against
        // both known header texts.
        final int headerLength = FILE_HEADER_V01_00.length();
        final byte[] buffer = getBuffer(headerLength);

        ReadResult result = readBytes(inputStream, buffer, headerLength);

        switch (result) {
            case OK:
                // Decoded with the platform default charset.
                final String header = new String(buffer, 0, headerLength);
                if (FILE_HEADER_V01_00.equals(header) || FILE_HEADER_V01_01.equals(header)) { //NOI18N
                    return;
                } else {
                    throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNKNOWN_FILEHEADER_1, header);
                }
            case EOF:
            // An empty stream and a short header are both reported as unexpected EOF.
            case UNEXPECTED_EOF:
                LOG.log(Level.WARNING, "EOF while reading header.");
                throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
            default:
                throw new RuntimeException("Unknown enum value " + result.name());
        }
    }

    ColaEntry readColaEntry(InputStream inputStream) throws IOException, ImportException {
        // Returns null only at a clean end of stream. Entries whose layout ColaEntry.create
        // rejects are logged and skipped.
        ColaEntry entry = null;
        while (entry == null) {
            // Loops so a malformed entry is consumed and skipped rather than ending the import;
            // the stream stays aligned because the whole declared length was read.
            int entryLength = readEntrySize(inputStream);

            // Only a clean end before a size field stops reading; a partial size or short data
            // throws ImportException instead.
            if (entryLength == -1) { // EOF
                return null;
            }

            final byte[] buffer = readEntryData(inputStream, entryLength);
            // buffer.length equals entryLength here, because readEntryData returns exactly that
            // many bytes.
            entry = ColaEntry.create(buffer, entryLength);
            if (entry == null) {
                LOG.log(Level.WARNING, "Skipping malformed entry of length {0}.", entryLength); //NOI18N
            }
        }
        return entry;
    }

    //reads the entry data in chunks so that memory grows only with the data actually present
    private byte[] readEntryData(InputStream source, int size) throws IOException, ImportException {
        // Example: a declared size of 20000 is read in pieces of at most 8192, 8192 and 3616
        // bytes; a size of 0 returns an empty array without reading.
        final ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(size, ENTRY_CHUNK_SIZE));
        final byte[] chunk = new byte[ENTRY_CHUNK_SIZE];
        int remaining = size;
        while (remaining > 0) {
            int bytesRead = source.read(chunk, 0, Math.min(remaining, chunk.length));
            if (bytesRead == -1) {
                LOG.log(Level.WARNING, "Unexpected EOF while reading entry data.");
                // The partly read entry is discarded and the import stops.
                throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
            }
            data.write(chunk, 0, bytesRead);
            remaining -= bytesRead;
        }
        return data.toByteArray();
    }

    private IDANode deserializeValue(IDAVariable writeTarget, ColaEntry entry) throws DAException, SerializerException {
        // The declared type comes from the description by the variable's name, while the empty
        // node to fill comes from the device variable.
        ITypeElement type = m_description.getVariable(writeTarget.getName()).getType();
        IDANode node = writeTarget.createValue();

        ByteBuffer buffer = new ByteBuffer();
        // Only the data part after the item name is copied into a fresh buffer for the serializer.
        entry.getDataInto(buffer);

        getSerializer().deserialize(buffer, node, type);
        return node;
    }

    private int readEntrySize(InputStream inputStream) throws IOException, ImportException {
        final byte[] buffer = getBuffer(4);

        ReadResult result = readBytes(inputStream, buffer, 4);

        switch (result) {
            case OK:
                final ByteBuffer sizeBuffer = new ByteBuffer(4);
                sizeBuffer.append(buffer);
                // The four length bytes are converted by ByteArrayUtil into a long.
                final long size =
                        ByteArrayUtil.arrayToLong(sizeBuffer, 0, 4);
                // A value above Integer.MAX_VALUE cannot serve as an array length, so the record
                // is reported as too big.
                if (size > Integer.MAX_VALUE) {
                    //bigger than 2,1 GB is definitely a problem so lets assume it is a corrupt file
                    throw new ImportException(SpcErrorReason.IMPORT_ERROR_RECORD_TOO_BIG_1, String.valueOf(size));
                }
                return (int) size;
            case EOF:
                // -1 tells readColaEntry that the stream ended cleanly on an entry boundary.
                return -1;
            case UNEXPECTED_EOF:
                LOG.log(Level.WARNING, "Unexpected EOF while reading entry data.");
                throw new ImportException(SpcErrorReason.IMPORT_ERROR_UNEXPECTED_EOF);
            default:
                throw new RuntimeException("Unknown enum value " + result.name());
        }
    }

    /*************************************************************************************************************************
     * helper function to check if the is cancelled
     * @param cancel the callback to check or null
     * @return returns if the progress was cancelled
     *************************************************************************************************************************/
    private boolean isCancelled(SpcCancelCallback cancel) {
        // A null callback means the import cannot be cancelled.
        if (cancel == null) {
            return false;
        }
        return cancel.isCancelled();
    }

    static ISpcReadingConflict createConflict(ISpcReadingConflict.ConflictCause cause, String varName, ColaEntry entry) {
        // Copies the whole raw entry, including command and name, so the conflict does not share
        // the entry's array.
        byte[] data = new byte[entry.getSize()];
        System.arraycopy(entry.getBytes(), 0, data, 0, entry.getSize());
        return new SpcReadingConflict(cause, varName, data);
    }

    /**
     * Parsed view over one raw entry: a two-byte command, a separator, the item name, a separator,
     * then data up to m_size. isValidEntry sets the positions, so instances are only usable
     * through create.
     */
    static class ColaEntry {

        /**
         * Offset of the first data byte, one past the second separator.
         */
        private int m_dataPos;
        /**
         * Offset of the item name, one past the first separator; always 3 in an accepted entry.
         */
        private int m_varNamePos;
        private final byte[] m_data;
        private final int m_size;

        static ColaEntry create(byte[] data, int size) {
            ColaEntry res = new ColaEntry(data, size);
            if (res.isValidEntry()) {
                return res;
            }
            // Rejected layouts yield null, which readColaEntry logs and skips.
            return null;
        }

        private ColaEntry(byte[] data, int size) {
            m_data = data;
            m_size = size;
        }

        private boolean isValidEntry() {
            // A missing separator makes indexOf return -1, giving positions of 0 that the bounds
            // check below rejects.
            m_varNamePos = indexOf(BLANK_CHAR, 0) + 1;
            m_dataPos = 1 + indexOf(BLANK_CHAR, m_varNamePos);

            // m_varNamePos of 3 means a two-byte command; m_dataPos of at least 5 means a name of
            // at least one byte. Example: separators at 2 and 6 give name bytes 3 to 5 and data
            // from 7.
            if (m_varNamePos != 3 || m_dataPos < 5) { // check array bounds
                return false;
            }

            // Only the two write commands are accepted, so every created entry is either a
            // variable or a file entry.
            if (!getCommand().equals(new String(WN)) && !getCommand().equals(new String(WF))) { //NOI18N
                return false;
            }

            // Rejects names containing a space character, a separate check from the separator
            // search that bounds the name.
            if (getItemName().indexOf(' ') != -1) { // no spaces in variable names
                return false;
            }

            return true;
        }

        private int indexOf(byte b, int startFrom) {
            int index = startFrom;

            // The search stops at m_size, not at the array's length.
            while ((index < m_size) && (m_data[index] != b)) {
                index++;
            }

            // The loop ends either on a match or at m_size, so the match is checked again before
            // returning.
            if (index < m_size && m_data[index] == b) {
                return index;
            } else {
                return -1;
            }
        }

        String getCommand() {
            // The command is every byte before the first separator.
            return new String(m_data, 0, m_varNamePos - 1);
        }

        boolean isVariable() {
            return getCommand().equals(new String(WN));
        }

        boolean isFile() {
            return getCommand().equals(new String(WF));
        }

        String getItemName() {
            // The length excludes the separator before the data; for positions 3 and 7 it is 3.
            return new String(m_data, m_varNamePos, m_dataPos - m_varNamePos - 1);
        }

        void getDataInto(ByteBuffer target) {
            // target is cleared first, so any earlier content is dropped.
            target.reset();
            target.append(m_data, m_dataPos, getDataSize());
        }

        int getDataSize() {
            // Everything after the second separator; zero when that separator is the last byte.
            return m_size - m_dataPos;
        }

        byte[] getBytes() {
            // Returns the internal array itself, and callers index it with the stored offsets.
            return m_data;
        }

        public int getSize() {
            return m_size;
        }
    }
}
