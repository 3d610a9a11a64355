/*
 * Serves NAPI4 requests for one IO-Link connection by routing reads, writes and method calls on
 * their 32-bit index. Some indexes go to StandardBlock and DirectParameters objects built on the
 * connection, and the rest go straight to IO-Link indexes on the device. connect stores the
 * connection and runs initialize, which installs a listener for process data, device events and
 * connection loss. initialize also wraps the client in a dispatcher backed by a single-thread
 * executor, so every reply and event reaches the client in submission order, off the calling
 * thread. setEventStateRequest records which event streams are on, the listener forwards data only
 * for those, and process data on the connection is enabled while any stream is on. disconnect
 * removes the listener, stops the executor and clears the event state.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.iolink.communication.DirectParameters;
import de.galrivio.iolink.communication.IIoLinkConnectionListener;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.iolink.communication.NapiError;
import de.galrivio.iolink.communication.StandardBlock;
import de.galrivio.iolink.communication.common.EventInfo;
import de.galrivio.iolink.communication.silink.framehandler.IFrameHandler;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniDeserializer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IOLinkNapiServer implements INapi4Server, ISCLIOLinkNapiServer {
    private static final Logger LOG = Logger.getLogger(IOLinkNapiServer.class.getName());
    /**
     * Shared by the serializer, the deserializer, DirectParameters and StandardBlock, so all of
     * them encode values the same way.
     */
    private final IByteArrayTransformer m_transformer;
    /**
     * Used both by request handling (the poll-delay read) and by the connection listener's
     * onEvent, so every use is wrapped in synchronized (m_serializer) to keep one
     * init-append-getData sequence from interleaving with another.
     */
    private final MiniSerializer m_serializer;
    private final MiniDeserializer m_deserializer;

    // Must be set in initialize phase
    private DirectParameters m_directParameters;
    private StandardBlock m_standardBlock;
    /**
     * Assigned by connect just before initialize and cleared by terminate; every request handler
     * dereferences it, so requests are only valid between connect and disconnect.
     */
    private IOLinkConnection<?> m_connection;
    private IDeviceDescription m_desc;

    // The following members are part of the active connection.
    private INapi4Client m_client;
    private ExecutorService m_executor;
    /**
     * Each event identifier is non-null exactly while its event stream is enabled; the listener
     * uses it both as the on/off flag and as the identifier to send events under.
     */
    private ItemIdentifier m_oldDeviceEventId;
    private ItemIdentifier m_newDeviceEventId;
    private ItemIdentifier m_processDataEventId;

    public IOLinkNapiServer(IByteArrayTransformer transformer) {
        m_transformer = transformer;

        m_serializer = new MiniSerializer(m_transformer);
        m_deserializer = new MiniDeserializer(m_transformer);
    }

    /**
     * Requires m_connection to be set already, since the first statement reads it; connect assigns
     * it within the call's argument list.
     */
    public void initialize(final INapi4Client client, IOLinkConnection<?> connection) {
        m_connection.getInternalIIOLinkConnection().setListener(new ConnectionListener());
        // A new single-thread executor per connection; the dispatcher submits every reply to it,
        // so replies keep the order in which they were produced.
        m_executor = Executors.newSingleThreadExecutor();
        m_client = new Napi4ClientDispatcher(client, m_executor);

        m_directParameters = new DirectParameters(connection.getInternalIIOLinkConnection(), m_transformer);
        // StandardBlock takes the DirectParameters instance, so that one has to be built first.
        m_standardBlock = new StandardBlock(connection.getInternalIIOLinkConnection(), m_transformer, m_directParameters);

        // Aligns the connection's process-data state with the event identifiers; on a first
        // connect all three are null, so process data is switched off if it was on.
        updatePollingState();
    }

    /** Test only */
    public void initializeForTest(final INapi4Client client, IFrameHandler fh) {
        m_client = client;
    }

    /**
     * Removes the listener first so no process-data or event callback reaches the client once
     * shutdown starts. Replies already queued get up to one second to be delivered; an interrupt
     * during that wait re-sets the thread's interrupt flag and the cleanup continues.
     */
    public void terminate() {
        if (m_connection != null) {
            m_connection.getInternalIIOLinkConnection().setListener(null);
        }
        if (m_executor != null) {
            m_executor.shutdown();
            try {
                m_executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Clearing the three event identifiers means a later connect starts with every event
        // stream disabled.
        m_client = null;
        m_processDataEventId = null;
        m_oldDeviceEventId = null;
        m_newDeviceEventId = null;
        if (m_connection != null) {
            m_connection = null;
        }
    }

    public DirectParameters getDirectParameters() {
        return m_directParameters;
    }

    /**
     * Both credential methods delegate to the StandardBlock's login, so initialize must have run
     * first.
     */
    public boolean isConfiguredByFile() {
        return m_standardBlock.getLogin().isConfiguredByFile();
    }

    public boolean tryConfigureCredentials(DAUserLevel userLevel, String password, long hash) {
        return m_standardBlock.getLogin().tryConfigureCredentials(userLevel, password, hash);
    }

    /**
     * Answers through m_client with either the data or an errorResponse; an IOException is
     * rethrown as ConnectException, and an interrupt sends nothing.
     */
    @Override
    public void readVariableRequest(ItemIdentifier variableIdentifier) throws Napi4Exception {
        try {
            ByteBuffer responseBuf;
            // Upper 16 bits zero marks a local index: below 256 goes to the standard block, 256 is
            // the poll-delay extension, higher ones go to DirectParameters. Anything else carries
            // an IO-Link index in the low 16 bits; for example 0x00010028 fails this test and
            // reads IO-Link index 0x28 (40).
            if ((variableIdentifier.getIndex() & 0xffff0000) == 0) { // Local Index
                LOG.log(Level.INFO, "Read (SB): {0}.", variableIdentifier);
                if (variableIdentifier.getIndex() < 256) {
                    responseBuf = m_standardBlock.readVariable(variableIdentifier.getIndex(), variableIdentifier.getName());
                } else {
                    // Extensions
                    if (variableIdentifier.getIndex() == 256) {
                        // Index 256 is answered from the connection itself rather than from a
                        // parameter table: the current process-data poll delay, encoded as a UInt.
                        final int pollTime = m_connection.getInternalIIOLinkConnection().getProcessDataPollDelay();
                        synchronized (m_serializer) {
                            responseBuf = m_serializer.init()
                                .appendUInt(pollTime)
                                .getData();
                        }
                    } else {
                        responseBuf = m_directParameters.readVariable(variableIdentifier.getIndex(), variableIdentifier.getName());
                    }
                }
            } else {
                final int ioIndex = variableIdentifier.getIndex() & 0xffff;
                logIOLinkIOInfo(variableIdentifier, ioIndex, "Read (IO-Link)");
                // Subindex 0 is passed for every IO-Link read and write in this class.
                final byte[] data = m_connection.getInternalIIOLinkConnection().read(ioIndex, 0);
                responseBuf = new ByteBuffer().append(data);
            }
            LOG.log(Level.INFO, "{0} Bytes read.", responseBuf.getSize());
            m_client.readVariableResponse(variableIdentifier, responseBuf);
        } catch (final IoLinkError e) {
            final int errorCode = e.getError().getErrorCode();
            // The isLoggable check avoids formatting the message when SEVERE logging is off.
            if (LOG.isLoggable(Level.SEVERE)) {
                final String msg = MessageFormat.format("Error {0} reading variable {1}.", errorCode, variableIdentifier);
                LOG.log(Level.SEVERE, msg, e);
            }
            m_client.errorResponse(errorCode);
        } catch (final IOException e) {
            final String errorMsg = MessageFormat.format("SiLink-Error while reading variable {0}.", variableIdentifier);
            // The match ignores case; only the log level differs between the two branches, and a
            // ConnectException is thrown in both.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("disconnected")) {
                // Connection lost. Common error if the master is not connected to a sensor.
                LOG.log(Level.INFO, "Cannot read variable: Is there a sensor connected to the master?");
            } else {
                LOG.log(Level.SEVERE, errorMsg + ": " + e.getMessage());
            }
            throw new ConnectException(errorMsg, e);
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Reading of variable {0} was interrupted.", variableIdentifier);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Uses the same local/IO-Link split as readVariableRequest and acknowledges with
     * writeVariableResponse once the write has returned, with the same three error paths.
     */
    @Override
    public void writeVariableRequest(ItemIdentifier variableIdentifier, ByteBuffer dataToWrite) throws Napi4Exception {
        try {
            // Matched by name before any index check, so a LocationName item at any index is
            // acknowledged without touching the device.
            if ("LocationName".equals(variableIdentifier.getName())) {
                // Writes to LocationName are ignored
                m_client.writeVariableResponse(variableIdentifier);
                return;
            }

            if ((variableIdentifier.getIndex() & 0xffff0000) == 0) { // Local Index
                LOG.log(Level.INFO, "Write (SB): {0}", variableIdentifier);
                // Extensions
                if (variableIdentifier.getIndex() == 256) {
                    // The payload must hold the poll delay as a UInt, the same encoding
                    // readVariableRequest returns for index 256.
                    final int pollTime = m_deserializer.init(dataToWrite).getUInt();
                    m_connection.getInternalIIOLinkConnection().setProcessDataPollDelay(pollTime);
                } else {
                    // Every other local index, including ones above 256, is written through the
                    // standard block.
                    m_standardBlock.writeVariable(variableIdentifier.getIndex(), variableIdentifier.getName(), dataToWrite);
                }
            } else {
                final int ioIndex = variableIdentifier.getIndex() & 0xffff;
                logIOLinkIOInfo(variableIdentifier, ioIndex, "Write (IO-Link)");
                // The ByteBuffer is copied into an array of exactly its size, because the
                // connection's write takes a byte array.
                final byte[] bytesToWrite = new byte[dataToWrite.getSize()];
                dataToWrite.copyInto(bytesToWrite, 0, 0, dataToWrite.getSize());
                m_connection.getInternalIIOLinkConnection().write(ioIndex, 0, bytesToWrite);
            }
            m_client.writeVariableResponse(variableIdentifier);
        } catch (IoLinkError e) {
            final int errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE)) {
                final String msg = MessageFormat.format("Error {0} writing variable {1}.", errorCode, variableIdentifier);
                LOG.log(Level.SEVERE, msg, e);
            }
            m_client.errorResponse(errorCode);
        } catch (final IOException e) {
            final String msg = MessageFormat.format("SiLink-Error while writing variable {0}.", variableIdentifier);
            LOG.log(Level.SEVERE, msg, e);
            throw new ConnectException(msg, e);
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Writing of variable {0} was interrupted.", variableIdentifier);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pads fixed length strings with blanks, loading the device description first if needed.
     */
    private ByteBuffer appendMissingChars(ItemIdentifier variableIdentifier, ByteBuffer dataToWrite) {
        if (m_desc != null) {
            IVariableType var = m_desc.getVariable(variableIdentifier.getName());
            if (var.getType().isBasicType()) {
                IBasicTypeType basicType = var.getType().toBasicType();
                if (basicType.getType() instanceof StringType) {
                    StringType stringType = (StringType) basicType.getType();
                    if (stringType.hasFixedLength() && dataToWrite.getSize() < stringType.getMaxLength()) {
                        ByteBuffer extended = new ByteBuffer();
                        extended.append(dataToWrite);
                        int pos = dataToWrite.getSize();
                        while (pos <= stringType.getMaxLength()) {
                            extended.append((byte) 32);
                            ++pos;
                        }
                        dataToWrite = extended;
                    }
                }
            }
            return dataToWrite;
        }
        try {
            m_desc = m_connection.m_descriptionProvider.getDescription(m_connection.getDeviceInfo((HubAddress) null), null);
        } catch (IOException ex) {
            LOG.severe("Unable to read device description: " + ex.getMessage());
        }
        return appendMissingChars(variableIdentifier, dataToWrite);
    }

    /**
     * Local indexes call a standard-block method; other indexes encode an IO-Link write, read or
     * both. On success the client gets methodInvocationResponse and then methodResultRequest with
     * the read bytes or an empty buffer, and the dispatcher delivers them in that order.
     */
    @Override
    public void methodInvocationRequest(ItemIdentifier methodIdentifier, ByteBuffer dataToWrite) throws Napi4Exception {
        final int index = methodIdentifier.getIndex();
        int readIo = -1;
        int writeIo = -1;
        try {
            ByteBuffer resultData;
            if ((index & 0xffff0000) == 0) { // Local Index
                LOG.log(Level.INFO, "Method (SB): {0}", methodIdentifier);
                resultData = m_standardBlock.callMethod(methodIdentifier.getIndex(), methodIdentifier.getName(), dataToWrite);
            } else {
                // The index splits into a mode in bits 28-31, a read address in bits 16-27 and a
                // write address in bits 0-15. Example: 0x40050012 gives mode 4, read address 5 and
                // write address 0x12 (18), so index 18 is written and index 5 read back.
                final int ioMode = (index >>> 28) & 0xff;
                final int readAddr = (index >> 16) & 0xfff;
                final int writeAddr = 0xffff & index;
                // Mode 1 reads, 2 writes, 3 writes then reads the same address, and 4 writes then
                // reads a different one. Any other mode, including 0, reads when the payload is
                // empty and writes otherwise; -1 in readIo or writeIo means that step is skipped.
                switch (ioMode) {
                    case 1:
                        readIo = writeAddr;
                        break;
                    case 2:
                        writeIo = writeAddr;
                        break;
                    case 3:
                        writeIo = writeAddr;
                        readIo = writeAddr;
                        break;
                    case 4:
                        writeIo = writeAddr;
                        readIo = readAddr;
                        break;
                    default:
                        if (dataToWrite.getSize() == 0) {
                            readIo = writeAddr;
                        } else {
                            writeIo = writeAddr;
                        }
                }

                // Writing comes before reading, so in modes 3 and 4 the read is issued only after
                // the write has returned.
                if (writeIo != -1) {
                    logIOLinkIOInfo(methodIdentifier, writeIo, "Method[write] (IO-Link)");
                    final byte[] bytesToWrite = new byte[dataToWrite.getSize()];
                    dataToWrite.copyInto(bytesToWrite, 0, 0, dataToWrite.getSize());
                    m_connection.getInternalIIOLinkConnection().write(writeIo, 0, bytesToWrite);
                }

                if (readIo != -1) {
                    logIOLinkIOInfo(methodIdentifier, readIo, "Method[read] (IO-Link)");
                    final byte[] data = m_connection.getInternalIIOLinkConnection().read(readIo, 0);
                    resultData = new ByteBuffer().append(data);
                } else {
                    resultData = new ByteBuffer();
                }
            }
            m_client.methodInvocationResponse(methodIdentifier);
            m_client.methodResultRequest(methodIdentifier, resultData);
        } catch (final IoLinkError e) {

            final int errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE)) {
                final String msg = MessageFormat.format("Error {0} calling method {1}.", errorCode, methodIdentifier);
                LOG.log(Level.SEVERE, msg, e);
            }
            m_client.errorResponse(errorCode);
        } catch (final IOException e) {
            final String msg = MessageFormat.format("SiLink-Error calling method {0}.", methodIdentifier);
            LOG.log(Level.SEVERE, msg, e);
            throw new ConnectException(msg, e);
        } catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Writing of variable {0} was interrupted.", methodIdentifier);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Acknowledges immediately without contacting the device.
     */
    @Override
    public void terminateMethodRequest(ItemIdentifier methodIdentifier) throws Napi4Exception {
        m_client.terminateMethodResponse(methodIdentifier);
    }

    /**
     * The payload's boolean turns a stream on by storing the identifier or off by clearing it;
     * process data is then updated and the original payload is echoed back as the response. Only
     * the three indexes in the switch are accepted; any other yields an errorResponse with
     * EVENTREG_UNKNOWNINDEX's code and leaves state unchanged.
     */
    @Override
    public void setEventStateRequest(ItemIdentifier eventIdentifier, ByteBuffer dataToWrite) throws Napi4Exception {
        final boolean enable = m_deserializer.init(dataToWrite).getBool();
        try {
            switch (eventIdentifier.getIndex()) {
                case 0x00010028: // ProcessData
                    m_processDataEventId = enable ? eventIdentifier : null;
                    break;

                case 0x00000110: // Device events, old format
                    m_oldDeviceEventId = enable ? eventIdentifier : null;
                    break;

                case 0x00000111: // Device events, new format
                    m_newDeviceEventId = enable ? eventIdentifier : null;
                    break;

                default:
                    throw new IoLinkError(NapiError.EVENTREG_UNKNOWNINDEX);
            }
            updatePollingState();
            m_client.setEventStateResponse(eventIdentifier, dataToWrite);
        } catch (IoLinkError e) {
            final int errorCode = e.getError().getErrorCode();
            if (LOG.isLoggable(Level.SEVERE)) {
                final String msg = MessageFormat.format("Error {0} setting event state for {1}.", errorCode, eventIdentifier);
                LOG.log(Level.SEVERE, msg, e);
            }
            m_client.errorResponse(errorCode);
        }
    }

    /**
     * Process data is enabled while at least one of the three event streams is on, device events
     * included, and disabled when all are off; the connection setter is called only when the
     * desired state differs from the current one.
     */
    private void updatePollingState() {
        final boolean enabled = m_processDataEventId != null
            || m_oldDeviceEventId != null
            || m_newDeviceEventId != null;
        if (m_connection.getInternalIIOLinkConnection().isProcessDataEnabled() != enabled) {
            m_connection.getInternalIIOLinkConnection().setProcessDataEnabled(enabled);
        }
    }

    @Override
    public void pollAsyncRequest() throws Napi4Exception {
        throw new IllegalStateException("NIY");
    }

    /**
     * Shows an info level log entry for an IO access to an IO-Link sensor.
     * @param var Variable or Method to log the access for.
     * @param ioAddr IO-Address which is getting accessed.
     * @param accessTypeDescription Description of the access type, e.g. "Read (IO-Link)"
     */
    private void logIOLinkIOInfo(final ItemIdentifier var, final int ioAddr, final String accessTypeDescription) {
        // Returning early skips building an extra ItemIdentifier when INFO is off.
        if (!LOG.isLoggable(Level.INFO)) {
            return;
        }
        final String name = var.getName();
        // The logged identifier carries the decoded IO-Link address instead of the encoded request
        // index, keeping the item's name when it has one.
        ItemIdentifier ioId = (name == null) ? ItemIdentifier.createInstance(ioAddr) : ItemIdentifier.createInstance(ioAddr, name);
        LOG.log(Level.INFO, "{0}: {1}", new Object[]{accessTypeDescription, ioId});
    }

    @Override
    public void connect(final IConnection connection, final INapi4Client client) {
        if (connection instanceof IOLinkConnection) {
            initialize(client, m_connection = (IOLinkConnection<?>) connection);
        } else {
            throw new IllegalArgumentException("You need to provide an IOLinkConnection");
        }
    }

    @Override
    public void disconnect() {
        terminate();
    }



    /**
     * Callbacks from the connection, installed by initialize and removed by terminate; each sends
     * to the client only when the matching event identifier is set, so disabled streams are
     * dropped here.
     */
    private class ConnectionListener implements IIoLinkConnectionListener {
        @Override
        public void onProcessData(byte[] data, int length) {
            if (m_processDataEventId != null) {
                // Only the first length bytes of data are sent, copied into a buffer of that size.
                final ByteBuffer buf = new ByteBuffer(length).append(data, 0, length);
                m_client.setEventRequest(m_processDataEventId, buf);
                LOG.log(Level.FINE, "sent ProcessData update.");
            }
        }

        @Override
        public void onEvent(EventInfo event) {
            // When both formats are enabled, the same event is sent twice, once under each
            // identifier.
            if (m_newDeviceEventId != null) {
                // Bit-packed event format
                final ByteBuffer buf;
                synchronized (m_serializer) {
                    // Packs mode (2 bits), type (2 bits), a constant false bit, instance (3 bits)
                    // and the event code (16 bits) into 24 bits, appended by appendAsXByte.
                    m_serializer.init().beginXByte();
                    m_serializer.addEnumX(2, event.getMode().toNative());
                    m_serializer.addEnumX(2, event.getType().toNative());
                    m_serializer.addBoolX(false);
                    m_serializer.addEnumX(3, event.getInstance().toNative());
                    m_serializer.addUIntX(16, event.getEventCode());
                    buf = m_serializer.appendAsXByte().getData();
                }
                m_client.setEventRequest(m_newDeviceEventId, buf);
                LOG.log(Level.FINE, "sent Event {0}.", event);
            }

            if (m_oldDeviceEventId != null) {
                final ByteBuffer buf;
                synchronized (m_serializer) {
                    // Uses one 8-bit enum each for mode, type and instance, followed by the event
                    // code as a UInt.
                    buf = m_serializer.init()
                        .appendEnum8((short) event.getMode().toNative())
                        .appendEnum8((short) event.getType().toNative())
                        .appendEnum8((short) event.getInstance().toNative())
                        .appendUInt(event.getEventCode())
                        .getData();
                }
                m_client.setEventRequest(m_oldDeviceEventId, buf);
                LOG.log(Level.FINE, "sent Event {0}.", event);
            }
        }

        @Override
        public void onConnectionLost() {
            // The exception is built here only to carry a stack trace to the client; through the
            // dispatcher the report is queued behind any replies already submitted.
            ConnectException e = new ConnectException("ConnectionLost");
            e.fillInStackTrace();
            m_client.reportCommunicationError("Connection Lost", e);
        }
    }


}
