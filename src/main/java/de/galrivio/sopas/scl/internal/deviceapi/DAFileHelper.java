/*
 * Performs file transfer with a device by invoking its open, read, write and close file methods as
 * remote method calls. The constructor resolves each method's index on the device and builds a
 * matching type description. Each operation then fills a parameter node, serializes it into a
 * pooled buffer and runs it through the caller's transaction sequence. The single result is turned
 * back into a node whose State is checked. The mode and segment size form the open or closed
 * state: openFile must come first, a read or write must match the opened mode, and closeFile
 * clears both, so a helper holds one open file at a time.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.serializer.nodes.ArrayOfByteNodeHelper;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The central class for all file operations.
 */
@SuppressWarnings("synthetic-access")
final class DAFileHelper implements IDAFileHelper {

    /**
     * Upper bound on the element count of the Data arrays in the read and write descriptions; the
     * arrays are variable length, so shorter transfers fit.
     */
    private static final int      MAX_TRANSFER_BUFFER      = 16384; //bytes
    static final String ARG_NAME                 = "Name";               //$NON-NLS-1$
    static final String ARG_MODE                 = "Mode";               //$NON-NLS-1$
    static final String ARG_FILE_HANDLE          = "FileHandle";         //$NON-NLS-1$
    static final String ARG_SEQUENCE_NUMBER      = "SequenceNumber";     //$NON-NLS-1$
    static final String ARG_DATA                 = "Data";               //$NON-NLS-1$
    static final String ARG_STATE                = "State";              //$NON-NLS-1$
    /**
     * Each method is looked up first under this prefix plus its plain name, for example
     * GenOpenFile, and again under the plain name when that lookup gives null.
     */
    static final String MTH_PREFIX               = "Gen";                //$NON-NLS-1$
    static final String MTH_OPEN_FILE            = "OpenFile";           //$NON-NLS-1$
    static final String MTH_CLOSE_FILE           = "CloseFile";          //$NON-NLS-1$
    static final String MTH_READ_FILE            = "ReadFile";           //$NON-NLS-1$
    static final String MTH_WRITE_FILE           = "WriteFile";          //$NON-NLS-1$
    private static final Logger   LOG                      = Logger.getLogger(DAFileHelper.class.getName());
    /**
     * Shared pool of ByteBuffer objects; every operation takes one and hands it back in a finally
     * block, so a failed transfer still returns it.
     */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

    private final INodeFactory    m_nodeFactory             = new NodeFactory();
    private final IDADevice       m_device;
    private final IDeviceContext  m_deviceContext;
    private final String          m_fileName;
    /**
     * Null while no file is open; set by openFile and cleared by a failed open or by closeFile.
     * readFromFile and writeToFile compare against it.
     */
    private Mode                  m_mode;
    /**
     * Holds -1 while closed and is taken from the device info during openFile; writeToFile uses it
     * as the upper bound of one chunk.
     */
    private int                   m_segmentSize;
    /**
     * Device-side indices of the four file methods, fixed at construction; they key both the item
     * identifiers and the method descriptions.
     */
    private final int             m_mthOpenIndex;
    private final int             m_mthCloseIndex;
    private final int             m_mthReadIndex;
    private final int             m_mthWriteIndex;
    /**
     * These method descriptions are built by the constructor from this helper's own method
     * indices.
     */
    private ItemIdentifier ms_openFileIdentifier;
    /**
     * The parameter and return layouts must match what the device sends and expects, because
     * evaluateMethodResult rebuilds result nodes from these return structs.
     */
    private IMethodInType ms_openFile;
    private ItemIdentifier ms_closeFileIdentifier;
    private IMethodInType ms_closeFile;
    private IMethodInType ms_readFile;
    private ItemIdentifier ms_readFileIdentifier;
    private IMethodInType ms_writeFile;
    private ItemIdentifier ms_writeFileIdentifier;
    /**
     * Milliseconds; written into every method description and handed to the timeout provider as
     * its default for both the response and the execution timeout.
     */
    private static final int DEFAULT_EXECUTION_TIMEOUT = 5000; //ms

    DAFileHelper(final IDADevice device, final IDeviceContext deviceContext, final String fileName) {
        m_device = device;
        m_deviceContext = deviceContext;
        m_fileName = fileName;
        m_mode = null;
        m_segmentSize = -1;
        IDAMethod m = device.getMethod(MTH_PREFIX + MTH_OPEN_FILE);
        if (null == m) {
            m = device.getMethod(MTH_OPEN_FILE);
        }
        // Only these two method types expose an index; anything else, including null from both
        // lookups since null fails instanceof, takes the fixed fallback index below.
        if (m instanceof MethodImpl) {
            final MethodImpl methodImpl = (MethodImpl)m;
            m_mthOpenIndex = methodImpl.getIndex();
        } else if (m instanceof MethodWrapper) {
            final MethodWrapper methodWrapper = (MethodWrapper)m;
            m_mthOpenIndex = methodWrapper.getIndex();
        } else {
            m_mthOpenIndex = 10; //conservative fallback
        }
        // The identifier carries the plain name, while the type description below uses the
        // prefixed one.
        ms_openFileIdentifier = ItemIdentifier.createInstance(m_mthOpenIndex, MTH_OPEN_FILE);
        // Open takes Name (a variable-length string of up to 256 characters) and Mode (up to 5
        // characters) and returns State together with the numeric FileHandle.
        ms_openFile =
            new MethodInType.Builder(MTH_PREFIX + MTH_OPEN_FILE, m_mthOpenIndex).asynchronous(false).executionTimeout(DEFAULT_EXECUTION_TIMEOUT).parameter(
                new ParameterType.Builder(new StructType.Builder()
                                             .element(new BasicTypeType.Builder(new StringType.Builder(256).defaultValue("").fixedLength(false).build()) //$NON-NLS-1$
                                                         .name(ARG_NAME)
                                                         .build())
                                             .element(new BasicTypeType.Builder(new StringType.Builder(5).defaultValue("").fixedLength(false).build()) //$NON-NLS-1$
                                                         .name(ARG_MODE)
                                                         .build())
                                             .build())
                    .build()
            ).returnValue(
                new ReturnValueType.Builder(new StructType.Builder()
                                               .element(new BasicTypeType.Builder(new IntType.Builder().defaultValue((short)0).build())
                                                           .name(ARG_STATE)
                                                           .build())
                                               .element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build())
                                                           .name(ARG_FILE_HANDLE)
                                                           .build())
                                               .build()).build()
            ).build();
        // Close repeats the same lookup and fallback pattern; it takes only the file handle and
        // returns State.
        m = device.getMethod(MTH_PREFIX + MTH_CLOSE_FILE);
        if (null == m) {
            m = device.getMethod(MTH_CLOSE_FILE);
        }
        if (m instanceof MethodImpl) {
            final MethodImpl methodImpl = (MethodImpl)m;
            m_mthCloseIndex = methodImpl.getIndex();
        } else if (m instanceof MethodWrapper) {
            final MethodWrapper methodWrapper = (MethodWrapper)m;
            m_mthCloseIndex = methodWrapper.getIndex();
        } else {
            m_mthCloseIndex = 11; //conservative fallback
        }
        ms_closeFileIdentifier = ItemIdentifier.createInstance(m_mthCloseIndex, MTH_CLOSE_FILE);
        ms_closeFile =
            new MethodInType.Builder(MTH_PREFIX + MTH_CLOSE_FILE, m_mthCloseIndex).asynchronous(false).executionTimeout(DEFAULT_EXECUTION_TIMEOUT)
                .parameter(new ParameterType.Builder(new StructType.Builder()
                                                        .element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build()).name(ARG_FILE_HANDLE).build())
                                                        .build())
                               .build()
                          ).returnValue(
                              new ReturnValueType.Builder(new StructType.Builder()
                                                             .element(new BasicTypeType.Builder(new IntType.Builder().defaultValue((short)0).build()).name(ARG_STATE).build())
                                                             .build())
                                  .build()
                          ).build();
        // Read takes the handle and a sequence number and returns State plus a Data array of up to
        // MAX_TRANSFER_BUFFER signed bytes.
        m = device.getMethod(MTH_PREFIX + MTH_READ_FILE);
        if (null == m) {
            m = device.getMethod(MTH_READ_FILE);
        }
        if (m instanceof MethodImpl) {
            final MethodImpl methodImpl = (MethodImpl)m;
            m_mthReadIndex = methodImpl.getIndex();
        } else if (m instanceof MethodWrapper) {
            final MethodWrapper methodWrapper = (MethodWrapper)m;
            m_mthReadIndex = methodWrapper.getIndex();
        } else {
            m_mthReadIndex = 13; //conservative fallback
        }
        ms_readFileIdentifier = ItemIdentifier.createInstance(m_mthReadIndex, MTH_READ_FILE);
        ms_readFile =
            new MethodInType.Builder(MTH_PREFIX + MTH_READ_FILE, m_mthReadIndex).asynchronous(false).executionTimeout(DEFAULT_EXECUTION_TIMEOUT).parameter(
                new ParameterType.Builder(new StructType.Builder()
                                             .element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build()).name(ARG_FILE_HANDLE).build())
                                             .element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build()).name(ARG_SEQUENCE_NUMBER).build())
                                             .build())
                    .build()
            ).returnValue(
                new ReturnValueType.Builder(new StructType.Builder()
                                               .element(new BasicTypeType.Builder(new IntType.Builder().defaultValue((short)0).build()).name(ARG_STATE).build())
                                               .element(new ArrayType.Builder(MAX_TRANSFER_BUFFER,
                                                            new BasicTypeType.Builder(new SIntType.Builder().defaultValue((byte)0).build()).build())
                                                            .fixedLength(false)
                                                            .name(ARG_DATA)
                                                            .build()
                                               )
                                               .build()
                ).build()
            ).build();
        // Write sends handle, Data and sequence number in that struct order, which fixes the
        // serialized layout, and returns only State.
        m = device.getMethod(MTH_PREFIX + MTH_WRITE_FILE);
        if (null == m) {
            m = device.getMethod(MTH_WRITE_FILE);
        }
        if (m instanceof MethodImpl) {
            final MethodImpl methodImpl = (MethodImpl)m;
            m_mthWriteIndex = methodImpl.getIndex();
        } else if (m instanceof MethodWrapper) {
            final MethodWrapper methodWrapper = (MethodWrapper)m;
            m_mthWriteIndex = methodWrapper.getIndex();
        } else {
            m_mthWriteIndex = 14; //conservative fallback
        }
        ms_writeFile =
            new MethodInType.Builder(MTH_PREFIX + MTH_WRITE_FILE, m_mthWriteIndex).asynchronous(false).executionTimeout(DEFAULT_EXECUTION_TIMEOUT).parameter(
                new ParameterType.Builder(
                    new StructType.Builder().element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build()).name(ARG_FILE_HANDLE).build())
                        .element(
                            new ArrayType.Builder(MAX_TRANSFER_BUFFER,
                                new BasicTypeType.Builder(new SIntType.Builder().defaultValue((byte)0).build()).build())
                                .fixedLength(false)
                                .name(ARG_DATA)
                                .build()
                        ).element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0l).build()).name(ARG_SEQUENCE_NUMBER).build())
                        .build()
                ).build()
            ).returnValue(
                new ReturnValueType.Builder(
                    new StructType.Builder()
                        .element(new BasicTypeType.Builder(new IntType.Builder().defaultValue((short)0).build()).name(ARG_STATE).build())
                        .build()
                ).build()
            ).build();
        ms_writeFileIdentifier = ItemIdentifier.createInstance(m_mthWriteIndex, MTH_WRITE_FILE);
    }

    @Override
    public long openFile(final Mode mode, final ITransactionSequence transactionSequence) throws DAException {
        // Rejects a second open on the same helper until closeFile has run, whatever mode the
        // first open used.
        if (null != m_mode) {
            throw new DAException("File is aready open [Mode: " + m_mode + "].");
        }
        // The mode is set before the transaction so the outer catch can undo it: any DAException
        // raised afterwards, including a failed open, leaves the helper closed again.
        m_mode = mode;
        try {
            final IDANode openFileInNode = m_nodeFactory.createNode(ms_openFile.getParameter().getStruct());
            openFileInNode.getChild(ARG_NAME).setString(m_fileName);
            // Only READ is sent as "r"; every other value is sent as "w".
            openFileInNode.getChild(ARG_MODE).setString(Mode.READ == m_mode ? "r" : "w");//$NON-NLS-1$
            long fh = -1;
            final RecycleBin recycleBin = RECYCLE_BIN;
            ByteBuffer byteBuffer = (ByteBuffer)recycleBin.getObject();
            try {
                // The segment size is refreshed from the device info on each open, before the
                // request is serialized.
                m_segmentSize = m_deviceContext.getDeviceInfo().getSegmentSize().getValue();
                m_deviceContext.getSerializer().serialize(openFileInNode, byteBuffer, ms_openFile.getParameter().getStruct());
                final int responseTimeout = getResponseTimeout( ms_openFile, openFileInNode);
                final int executionTimeout = getExecutionTimeout(ms_openFile, openFileInNode);
                final List<? extends TransactionResult> results =
                    transactionSequence.executeInvokeMethodTransaction(ms_openFileIdentifier, byteBuffer, responseTimeout, executionTimeout, true);
                final IDANode outNode =
                    evaluateMethodResult(results, ms_openFileIdentifier, ms_openFile);
                // evaluateMethodResult gives null for an error result or for a return value that
                // could not be decoded; both end here as a DAException, which resets the mode.
                if (null == outNode) {
                    throw new DAException("Can't open file " + m_fileName + "."); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // The handle is read before the State check, so a negative State still throws and
                // the handle is dropped.
                fh = outNode.getChild(ARG_FILE_HANDLE).getNumber().longValue();
                checkState(outNode);
            } catch (final SerializerException serEx) {
                LOG.severe("Exception during serialization: " + serEx.getMessage()); //$NON-NLS-1$
                // Serializer failures are logged and rethrown as an invalid type error.
                throw new DAInvalidTypeException(serEx.getMessage());
            } catch (final NumberFormatException numberFormatException) {
                LOG.severe("Number Format Exception during serialization: " + numberFormatException.getMessage()); //$NON-NLS-1$
                throw new DAException(numberFormatException.getMessage());
            } finally {
                // Returned to the pool on success and failure alike; the local is nulled so it
                // cannot be touched after release.
                recycleBin.putObject(byteBuffer);
                byteBuffer = null;
            }
            return fh;
        } catch (final DAException ex) {
            // on failure reset the mode and rethrow
            m_mode = null;
            throw ex;
        }
    }

    @SuppressWarnings("object-identity")
    @Override
    public void readFromFile(final long fileHandle, final ByteBuffer byteBuffer, final long seqNo, final ITransactionSequence transactionSequence) throws DAException {
        // The caller's buffer receives the segment by appending, so bytes already in it stay in
        // front.
        if (null == byteBuffer) {
            throw new NullPointerException();
        }
        // Also fails when no file is open, because m_mode is then null.
        if (Mode.READ != m_mode) {
            throw new DAException("File is not open for read operation. Current mode is " + m_mode);
        }
        final IDANode readFileInNode = m_nodeFactory.createNode(ms_readFile.getParameter().getStruct());
        readFileInNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        // The sequence number is sent as given; the caller counts it, as DAFileInputStream does
        // from 0 upward.
        readFileInNode.getChild(ARG_SEQUENCE_NUMBER).setNumber(seqNo);
        ByteBuffer bb = (ByteBuffer)RECYCLE_BIN.getObject();
        try {
            m_deviceContext.getSerializer().serialize(readFileInNode, bb, ms_readFile.getParameter().getStruct());
            final int responseTimeout = getResponseTimeout( ms_readFile, readFileInNode);
            final int executionTimeout = getExecutionTimeout(ms_readFile, readFileInNode);
            final List<? extends TransactionResult> results =
                transactionSequence.executeInvokeMethodTransaction(ms_readFileIdentifier, bb, responseTimeout, executionTimeout, true);
            final IDANode outNode =
                evaluateMethodResult(results, ms_readFileIdentifier, ms_readFile);
            checkState(outNode);
            final IDANode node = outNode.getChild(ARG_DATA);
            // Data is variable length, so this count is the number of bytes the device returned
            // for this segment, which callers compare with the segment size to detect the end of
            // the file.
            final int arraySize = node.getArrayLength();
            for (int i = 0; i < arraySize; i++) {
                // Array children are addressed by their index as a string. Each SInt element
                // becomes one byte: a stored -3 gives shortValue -3, masking gives 253 (0xFD), and
                // the byte cast yields -3 again.
                byteBuffer.append((byte)(node.getChild(Integer.toString(i)).getNumber().shortValue() & 0xFF));
            }
        } catch (final SerializerException serEx) {
            LOG.severe("Exception during serialization: " + serEx.getMessage()); //$NON-NLS-1$
            throw new DAInvalidTypeException(serEx.getMessage());
        } finally {
            RECYCLE_BIN.putObject(bb);
            bb = null;
        }
    }
    /**
     * Asks the device context's timeout provider when one exists, passing the device, the method
     * name and the argument node along with DEFAULT_EXECUTION_TIMEOUT as default; without a
     * provider the default is returned directly.
     */
    private int getResponseTimeout(final IMethodInType methodInType, final IDANode argument) {
        if (m_deviceContext.getTimeoutProvider() != null) {
            return m_deviceContext.getTimeoutProvider().getMethodResponseTimeout(m_device, methodInType.getName(), argument, DEFAULT_EXECUTION_TIMEOUT);
        } else {
            return DEFAULT_EXECUTION_TIMEOUT;
        }
    }
    /**
     * Same lookup as getResponseTimeout, but for the execution timeout.
     */
    private int getExecutionTimeout(final IMethodInType methodInType, final IDANode argument) {
        if (m_deviceContext.getTimeoutProvider() != null) {
            return m_deviceContext.getTimeoutProvider().getMethodExecutionTimeout(m_device, methodInType.getName(), argument, DEFAULT_EXECUTION_TIMEOUT);
        } else {
            return DEFAULT_EXECUTION_TIMEOUT;
        }
    }
    @Override
    public void writeToFile(final long fileHandle, final ByteBuffer byteBuffer, final long seqNo, final ITransactionSequence transactionSequence) throws DAException {
        if (null == byteBuffer) {
            throw new NullPointerException("Bytes cannot be null!"); //$NON-NLS-1$
        }
        // A chunk must hold from 1 to segment-size bytes; with a segment size of 1000, sizes 1 to
        // 1000 pass. While no file is open the segment size is -1, so every non-empty buffer fails
        // here with IllegalArgumentException before the mode check is reached.
        if (0 == byteBuffer.getSize() || byteBuffer.getSize() > getSegmentSize()) {
            throw new IllegalArgumentException(
                "Size of bytes to write (" + byteBuffer.getSize() + " bytes) cannot be 0 or greater than the segment size (" + getSegmentSize() + ")."); //$NON-NLS-1$
        }
        // Only a file opened in WRITE mode accepts data.
        if (Mode.WRITE != m_mode) {
            throw new DAException("File is not open for write operation. Current mode is: " + m_mode);
        }
        final IDANode methodInNode = m_nodeFactory.createNode(ms_writeFile.getParameter().getStruct());
        methodInNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        methodInNode.getChild(ARG_SEQUENCE_NUMBER).setNumber(seqNo);
        final IDANode inNode = methodInNode.getChild(ARG_DATA);
        final ArrayOfByteNodeHelper helper = new ArrayOfByteNodeHelper();
        // The caller's bytes are copied into the Data array node; the caller's buffer itself is
        // not put into the pool.
        helper.copyToNode(byteBuffer, inNode);
        final RecycleBin recycleBin = RECYCLE_BIN;
        ByteBuffer bb = (ByteBuffer)recycleBin.getObject();
        try {
            // Timeouts are computed from the node before it is serialized; both steps only read
            // the node, so their order has no effect.
            final int responseTimeout = getResponseTimeout( ms_writeFile, methodInNode);
            final int executionTimeout = getExecutionTimeout(ms_writeFile, methodInNode);
            m_deviceContext.getSerializer().serialize(methodInNode, bb, ms_writeFile.getParameter().getStruct());
            final List<? extends TransactionResult> results = transactionSequence.executeInvokeMethodTransaction(ms_writeFileIdentifier, bb, responseTimeout, executionTimeout, true);
            final IDANode outNode = evaluateMethodResult(results, ms_writeFileIdentifier, ms_writeFile);
            checkState(outNode);
        } catch (final SerializerException serEx) {
            // A serializer failure here is rethrown without being logged.
            throw new DAInvalidTypeException(serEx.getMessage());
        } finally {
            recycleBin.putObject(bb);
            bb = null;
        }
    }

    @Override
    public void closeFile(final long fileHandle, final ITransactionSequence transactionSequence) throws DAException {
        // Only checks that some file is open; the given handle is not compared with the one
        // openFile returned.
        if (null == m_mode) {
            throw new DAException("File with handle " + fileHandle + " is not opened.");
        }
        final IDANode closeFileInNode = m_nodeFactory.createNode(ms_closeFile.getParameter().getStruct());
        closeFileInNode.getChild(ARG_FILE_HANDLE).setNumber(fileHandle);
        final RecycleBin recycleBin = RECYCLE_BIN;
        ByteBuffer bb = (ByteBuffer)recycleBin.getObject();
        try {
            m_deviceContext.getSerializer().serialize(closeFileInNode, bb, ms_closeFile.getParameter().getStruct());
            final int responseTimeout = getResponseTimeout( ms_closeFile, closeFileInNode);
            final int executionTimeout = getExecutionTimeout(ms_closeFile, closeFileInNode);
            final List<? extends TransactionResult> results = transactionSequence.executeInvokeMethodTransaction(ms_closeFileIdentifier, bb, responseTimeout, executionTimeout, true);
            final IDANode outNode = evaluateMethodResult(results, ms_closeFileIdentifier, ms_closeFile);
            checkState(outNode);
        } catch (final SerializerException serEx) {
            LOG.severe("Exception during serialization: " + serEx.getMessage()); //$NON-NLS-1$
            throw new DAInvalidTypeException(serEx.getMessage());
        } finally {
            // The pool buffer is returned and the open state cleared in finally, so even a failed
            // close leaves the helper ready for a new openFile.
            recycleBin.putObject(bb);
            bb = null;
            m_mode = null;
            m_segmentSize = -1;
        }
    }

    @Override
    public boolean hasWritePermissions() {
        // True when the device's current user level ranks at or above the level attached to this
        // file, by the levels' own compareTo ordering.
        return m_device.getUserLevel().compareTo(m_device.getFile(m_fileName).getUserLevel()) >= 0;
    }

    void checkState(final IDANode node) throws DAException {
        // A negative State is treated as failure, while zero and positive values pass; State -1,
        // for example, raises an invalid value error naming the file.
        final int state = node.getChild(ARG_STATE).getNumber().intValue();
        if (state < 0) {
            throw new DAInvalidValueException("Can't access file " + m_fileName + ". State = " + state); //$NON-NLS-1$
        }
    }

    @Override
    public int getSegmentSize() throws DAException {
        // -1 unless a file is open.
        return m_segmentSize;
    }

    /**
     * Evaluates a method result. Handles sucessful and alarming outcome of a method call. Writes appr. messages to the logfile in case of an alarming
     * outcome.
     * 
     * @param transactionResults
     *            The method result.
     * @param methodId
     *            The index of the method that was called.
     * @param method
     *            The type of the method that was called.
     * @return The method's return value or <code>null</code> if the method call resulted in an error.
     */
    private IDANode evaluateMethodResult(final List<? extends TransactionResult> transactionResults, final ItemIdentifier methodId, final IMethodInType method)
            throws DAConnectionException {
        final int nTs = transactionResults.size();
        // No result means the transaction sequence was cut off, which is reported as a connection
        // error.
        if (0 == nTs) {
            throw new DAConnectionException("The transaction has been interrupted.");
        } else if (1 != nTs) {
            // More than one result is flagged through the assertion helper; if that call returns,
            // control falls through to the final null.
            Assert.evalAssertion(false, "Unexpected number of transaction results: " + nTs); //$NON-NLS-1$
        } else {
            final TransactionResult result = transactionResults.get(0);
            // Checks that the reply belongs to the invoked method by matching its item identifier.
            Assert.evalAssertion(methodId.matches(result.getItemIdentifier()), "Method index of result is not equal to the index of the called method."); //$NON-NLS-1$

            switch (result.getType()) {
            case TransactionResult.TYPE_REGULAR: // regular result
                IDANode outNode;
                final RecycleBin recycleBin = RECYCLE_BIN;
                ByteBuffer byteBuffer = (ByteBuffer)recycleBin.getObject();
                try {
                    final RegularResult rr = (RegularResult)result;
                    // The reply payload is copied into a pooled buffer and decoded against the
                    // method's return struct, with the serializer and the return value's default
                    // passed along.
                    rr.getDataInto(byteBuffer);
                    if (method.hasReturnValue()) {
                        outNode =
                            m_nodeFactory.createNode(method.getReturnValue().getStruct(), byteBuffer, m_deviceContext.getSerializer(),
                                method.getReturnValue().getDefaultValue());
                    } else {
                        // Methods without a return value yield a void node instead of null.
                        outNode = m_nodeFactory.createVoidNode();
                    }
                    return outNode;
                } catch (final Exception ex) {
                    LOG.log(Level.WARNING, "Error deserializing the method return value for " + methodId, ex); //$NON-NLS-1$
                } finally {
                    recycleBin.putObject(byteBuffer);
                    byteBuffer = null;
                }
                // a result that could not be deserialized ends in a null return
                break;
            case TransactionResult.TYPE_ERROR: // error result
                final ErrorResult err = (ErrorResult)result;
                // Device-reported errors are logged with their cause and yield null.
                LOG.log(Level.WARNING, "Method call resulted in an error: " + methodId, err.getCause()); //$NON-NLS-1$
                break;
            default:
                LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", new Object[] {
                    result.getType()
                });
                // Unknown result types abort with an unchecked exception, which passes through the
                // DAException handlers of the callers.
                throw new RuntimeException();
            }
        }
        return null;
    }

}
