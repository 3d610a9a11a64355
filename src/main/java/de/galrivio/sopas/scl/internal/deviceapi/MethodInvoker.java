package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ErrorResult;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs invoke-method transactions on a transaction sequence and turns the single expected result
 * into a node, using pooled buffers.
 */
final class MethodInvoker {
    private final static Logger LOG = Logger.getLogger(MethodInvoker.class.getName());
    /**
     * One buffer pool shared by all instances.
     */
    private final static RecycleBin     RECYCLE_BIN = RecycleBin.getInstance(0);

    private final ISerializer   m_serializer;
    private final ITransactionSequence m_transactionSequence;
    private final INodeFactory m_nodeFactory;

    MethodInvoker(final ISerializer serializer, final ITransactionSequence transactionSequence) {
        this(serializer, transactionSequence, new NodeFactory());
    }

    MethodInvoker(final ISerializer serializer, final ITransactionSequence transactionSequence, final INodeFactory nodeFactory) {
        m_serializer = serializer;
        m_transactionSequence = transactionSequence;
        m_nodeFactory = nodeFactory;
    }

    /**
     * invoke
     *
     * @param index               index
     * @param method              method
     * @param args                args
     * @param responseTimeout     responseTimeout
     * @param executionTimeout    executionTimeout
     * @param doLogin             doLogin
     *
     * @return IDANode result of method invocation
     *
     * @throws SerializerException error during serialization
     * @throws ConnectException    error during transaction execution
     */
    IDANode invoke(final ItemIdentifier index, final IMethodInType method, final IDANode args, final int responseTimeout, final int executionTimeout, final boolean doLogin) throws SerializerException, ConnectException {
        // create a pooled buffer:
        final ByteBuffer inputBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
        final List<? extends TransactionResult> invTransResultList;
        try {
            // Without a parameter, args is not serialized and the pooled buffer is sent as obtained.
            if(method.hasParameter()) {
                final IStructType paramType = method.getParameter().getStruct();  // store this type for serializer's typesafety
                m_serializer.serialize(args, inputBuffer, paramType);
            }

            // execute the method invocation transaction:
            invTransResultList = m_transactionSequence.executeInvokeMethodTransaction(index, inputBuffer, responseTimeout, executionTimeout, doLogin);
        } finally {
            RECYCLE_BIN.putObject(inputBuffer);
        }

        // check for exceptional behavior of the transaction:
        final IDANode result;
        // Result count decides the outcome: 0 means the transaction was interrupted and raises
        // ConnectException, 1 is the normal case, more fails an assertion.
        switch(invTransResultList.size()) {
            case 0:
                // communication cancelled
                throw new ConnectException("The transaction has been interrupted.");

            case 1:
                // normal communication behavior -- get the transaction result
                final TransactionResult tResult = invTransResultList.get(0);

                // ensure correct association of position vector and response ref:
                Assert.evalAssertion(index.matches(tResult.getItemIdentifier()), "Method index of result is not equal to the index of the called method.");

                // check for type of result and cast to super interface, since the operations returning the data will ensure at run-time, that
                // the instance passed in has the right sub type
                switch(tResult.getType()) {
                    // Type 1 is a regular result carrying the return data.
                    case TransactionResult.TYPE_REGULAR:
                        // regular result
                        result = handleRegularResult(tResult, method, index);
                        break;
                    // Type 2 is an error result; the caller gets null and the cause is not passed
                    // on.
                    case TransactionResult.TYPE_ERROR:
                        // error result: no value is returned
                        ((ErrorResult) tResult).getCause();
                        result = null;
                        break;
                    // Any other type is logged as SEVERE and aborts with RuntimeException.
                    default:
                        LOG.log(Level.SEVERE, "{0} is an unknown TransactionResult type!", tResult.getType());
                        throw new RuntimeException();
                }
                break;

            default:
                // result is null here in case evalAssertion returns instead of throwing.
                result = null;
                Assert.evalAssertion(false, "Unexpected number of transaction results: "+invTransResultList.size());
                break;
        }

        return result;
    }

    /**
     *
     * @param tResult result of invoke method transaction
     * @return IDANode result of method invocation
     */
    private IDANode handleRegularResult(final TransactionResult tResult, final IMethodInType method, final ItemIdentifier index) {
        // The buffer goes back to the pool in finally, whether deserializing succeeds or fails.
        final ByteBuffer returnValueBuffer = (ByteBuffer) RECYCLE_BIN.getObject();
        try {

            //
            // transaction succeeded regularly
            // need to cast to super interface, since the operations returning the data will ensure at run-time, that
            // the instance passed in has the right sub type
            final RegularResult ppResult = (RegularResult) tResult;
            ppResult.getDataInto(returnValueBuffer);

            final IDANode result;
            // are there return values?
            if (method.hasReturnValue()) {
                // The return value's default value is passed to node creation along with the
                // received data.
                result = m_nodeFactory.createNode(method.getReturnValue().getStruct(), returnValueBuffer, m_serializer, method.getReturnValue().getDefaultValue());
            } else {
                result = m_nodeFactory.createVoidNode();
            }
            return result;
        } catch(Exception xcption) {
            LOG.log(Level.WARNING, "Error deserializing the method return value for "+index, xcption);
            return null;
        } finally {
            RECYCLE_BIN.putObject(returnValueBuffer);
        }
    }
}
