/*
 * Writes one device's data into an in-memory export: a text header, then one length-prefixed
 * record per variable, per file and per reading conflict, in that order. exportData drives the
 * loop, checks the cancel callback before each item and reports progress after it.
 * serializeVariable, serializeFile and addConflict each write a four-byte length followed by the
 * record bytes. Variable values are read from the device and encoded with the ColaB serializer
 * from ImportExportBase, using types from the device description. The whole export is buffered,
 * and only a complete run returns a stream over it.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

public class Exporter extends ImportExportBase {

    private final IDADevice m_device;
    private final IDeviceDescription m_description;
    /**
     * Written as raw records after all files; every element must be an SpcReadingConflict, because
     * exportData casts each one.
     */
    private final List<ISpcReadingConflict> m_conflicts;

    public Exporter(final IDADevice device, final IDeviceDescription description,
            List<ISpcReadingConflict> conflicts) {
        m_device = device;
        m_description = description;
        m_conflicts = conflicts;
    }

    /**
     * Returns a stream over the finished bytes. On cancellation or any error nothing is returned
     * and the partial buffer is dropped. Both the listener and the callback may be null.
     */
    public InputStream exportData(final SpcProgressListener progessListener,
            final SpcCancelCallback cancelCallback) throws IOException, DAException, SerializerException,
            SpcCancelledException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        LOG.log(Level.FINEST, "Start data export");

        writeHeader(outputStream);

        // Example: 5 variables, 2 files and 1 conflict give a total of 8, and items are reported
        // as 0 through 7.
        int totalNumberOfItems = m_description.listVariables().size() + m_description.listFiles().size() + m_conflicts.size();
        // Starts at -1 so the first item is reported as 0 and the last as totalNumberOfItems - 1.
        int currentItem = -1;
        for (String varName : m_description.listVariables()) {
            currentItem++;

            // Checked before each item, so a cancel takes effect at the next item boundary and the
            // item in progress still completes.
            if (isCancelled(cancelCallback)) {
                throw new SpcCancelledException();
            }
            final IDAVariable var = m_device.getVariable(varName);

            LOG.log(Level.FINEST, "Start export of variable {0}", var.getName());
            // Reads the variable's current value from the device and appends one length-prefixed
            // WN record.
            serializeVariable(var, outputStream);
            LOG.log(Level.FINEST, "Export of variable {0} completed", var.getName());
            if (progessListener != null) {
                progessListener.progess(m_device, var, currentItem, totalNumberOfItems);
            }
        }

        for (String fileName : m_description.listFiles()) {
            currentItem++;

            if (isCancelled(cancelCallback)) {
                throw new SpcCancelledException();
            }

            final IDAFile file = m_device.getFile(fileName);

            LOG.log(Level.FINEST, "Start export of file {0}", file.getName());
            // Appends one WF record holding the file name followed by the full file content.
            serializeFile(file, outputStream);
            LOG.log(Level.FINEST, "Export of file {0} completed", file.getName());
            if (progessListener != null) {
                progessListener.progess(m_device, file, currentItem, totalNumberOfItems);
            }
        }

        if (!m_conflicts.isEmpty()) {
            for (ISpcReadingConflict conflict : m_conflicts) {
                currentItem++;

                if (isCancelled(cancelCallback)) {
                    throw new SpcCancelledException();
                }

                LOG.log(Level.FINEST, "Adding conflict {0}", conflict.getItemName());
                // The cast gives access to getData, the stored record bytes; any other
                // ISpcReadingConflict implementation throws ClassCastException here.
                SpcReadingConflict spcConflict = (SpcReadingConflict) conflict;
                addConflict(spcConflict, outputStream);
                if (progessListener != null) {
                    // A conflict is not a device item, so progress is reported with null as the
                    // item.
                    progessListener.progess(m_device, null, currentItem, totalNumberOfItems);
                }
            }
        }

        LOG.log(Level.FINEST, "Data export complete.");

        // Copies the buffer, so the returned stream does not depend on outputStream.
        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    private boolean isCancelled(SpcCancelCallback cancelCallback) {
        if (cancelCallback == null) {
            return false;
        }
        return cancelCallback.isCancelled();
    }

    private void writeHeader(final OutputStream outputStream) throws IOException {
        // Writes the 22 characters of FILE_HEADER_V01_01 in the platform default charset, with no
        // length prefix.
        outputStream.write(FILE_HEADER_V01_01.getBytes());

        LOG.log(Level.FINEST, "Header written");
    }

    /**
     * Writes only this one record; the header is written by exportData.
     */
    void serializeVariable(final IDAVariable var, final OutputStream outputStream) throws IOException,
            DAException, SerializerException {
        // Both byte buffers are borrowed from the shared recycle bin and returned to it at the
        // end.
        ByteBuffer serializationBin = (ByteBuffer) BIN.getObject();
        serializeValue(var, serializationBin);
        ByteBuffer telegramBin = (ByteBuffer) BIN.getObject();
        // Example: a 3-byte value for a variable named Foo gives WN, blank, Foo, blank and the 3
        // bytes, which is 2+1+3+1+3 = 10 bytes, so the prefix encodes 10.
        createColaTelegram(var.getName(), serializationBin, telegramBin);
        final int telegramSize = telegramBin.getSize();
        // Copies exactly telegramSize bytes into a plain array for OutputStream.write.
        byte[] buffer = new byte[telegramSize];
        telegramBin.copyInto(buffer, 0, 0, telegramSize);
        final byte[] lengthBytes = getLengthBytes(telegramSize);
        outputStream.write(lengthBytes);
        outputStream.write(buffer);
        BIN.putObject(serializationBin);
        BIN.putObject(telegramBin);
    }

    private void serializeValue(final IDAVariable var, final ByteBuffer serializationBin) throws DAException,
            SerializerException {
        final IDANode node = var.read();
        // The type comes from the description entry of the same name and tells the serializer how
        // to encode the node.
        final ITypeElement type = m_description.getVariable(var.getName()).getType();
        getSerializer().serialize(node, serializationBin, type);
        LOG.log(Level.FINEST, "Serialzed the value: {0}", node.toString());
    }

    private void createColaTelegram(final String varName, final ByteBuffer serializationBin, final ByteBuffer result) {
        result.append(WN); // WN
        result.append(BLANK_CHAR); // blank
        // The name is encoded in the platform default charset, like the header and file names.
        result.append(varName.getBytes()); // variable name
        result.append(BLANK_CHAR); // blank
        result.append(serializationBin);
        LOG.log(Level.FINEST, "Created ColaB telegram: {0}", result.toString());
    }

    private byte[] getLengthBytes(final int size) {
        byte[] result = new byte[4];
        // Always four bytes wide, encoded by ByteArrayUtil.longToArray and written in front of
        // every record.
        ByteArrayUtil.longToArray(size, result.length).copyInto(result, 0, 0, result.length);
        return result;
    }

    private void serializeFile(final IDAFile file, final OutputStream outputStream) throws DAException, IOException {
        // Opened before the try, so if opening fails there is nothing to close; once open, the
        // stream is closed even when writing fails.
        final InputStream fileStream = file.createInputStream();
        try {
            ByteBuffer fileNameTelegram = new ByteBuffer();
            createFileTelegram(file.getName(), fileNameTelegram);
            // The prefix covers the name telegram plus file.getSize(), so the stream must yield
            // exactly that many bytes or later records shift. Example: for a file named cfg the
            // telegram is WF cfg plus a blank, 7 bytes; with 100 bytes of content the prefix
            // encodes 107.
            final byte[] lengthBytes = getLengthBytes(fileNameTelegram.getSize() + file.getSize());
            outputStream.write(lengthBytes);
            byte[] fileNameBytes = new byte[fileNameTelegram.getSize()];
            fileNameTelegram.copyInto(fileNameBytes, 0, 0, fileNameTelegram.getSize());
            outputStream.write(fileNameBytes);
            IOUtils.copy(fileStream, outputStream);
        } finally {
            fileStream.close();
        }
    }

    private void createFileTelegram(String name, ByteBuffer result) {
        result.append(WF); // WF
        result.append(BLANK_CHAR); // blank
        result.append(name.getBytes()); // file name
        result.append(BLANK_CHAR); // blank
    }

    private void addConflict(SpcReadingConflict conflict, final OutputStream outputStream) throws IOException {
        // Writes the stored data as it is: the prefix holds its length and the bytes follow, with
        // no WN or WF marker added.
        final byte[] lengthBytes = getLengthBytes(conflict.getData().length);
        outputStream.write(lengthBytes);
        outputStream.write(conflict.getData(), 0, conflict.getData().length);
    }

}
