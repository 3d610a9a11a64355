/*
 * Runs one device method described by an IMethodInType over the context's transaction pool. invoke
 * checks the connection and the device's user level, serializes the arguments, works out response
 * and execution timeouts, and runs an invoke-method transaction whose single result becomes a
 * node. The method state is RUNNING for the duration of the call and NOT_RUNNING afterwards, and
 * listeners hear of it through fireStateChanged only when the state really changes. createArgs and
 * createResult build default-valued nodes from the same type description, and getIdentifier
 * produces the identifier the transaction is addressed by.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAMethod;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;

class MethodImpl extends DAMethod {
    /**
     * Response timeout for asynchronous methods when no timeout provider overrides it.
     */
    private static final int DEFAULT_RESPONSE_TIMEOUT = 2000;
    /**
     * Lower bound for the execution timeout; a description value or provider value can only raise
     * it.
     */
    private static final int DEFAULT_EXECUTION_TIMEOUT = 5000;
    /**
     * Shared empty struct used for argument and result nodes of methods with no parameter or no
     * return value.
     */
    private static final IStructType EMPTY_TYPE = new StructType.Builder().build();

    private final IMethodInType     m_methodType;
    private final IDADevice         m_device;
    private final IDeviceContext    m_context;
    /**
     * Volatile so that getMethodState sees changes made by the invoking thread without locking.
     */
    private volatile DAMethodState  m_methodState;

    MethodImpl(final IMethodInType method, final IDADevice device, final IDeviceContext context) {
        m_methodType = method;
        m_device     = device;
        m_context    = context;
        m_methodState = DAMethodState.NOT_RUNNING;
    }

    @SuppressWarnings("unchecked")
    @Override
    public IDANode invoke(final IDANode args) throws DAException {
        // Set before the checks so that the finally block resets the state even when a check
        // throws.
        setMethodState(DAMethodState.RUNNING);
        try {
            final ITransactionPool tPool = m_context.getTransactionPool();

            // A missing transaction pool is treated as a disconnected device.
            if(tPool == null) {
                throw new DAConnectionException("Disconnected.");
            }

            // check for permissions
            if (!hasInvocationPermissions()) {
                throw new DAAccessException();
            }

            IDANode rResult;

            // pack the method parameter
            ByteBuffer methodInputData = new ByteBuffer();
            // A method without parameters sends the empty buffer as its input.
            if (m_methodType.hasParameter()) {
                try {
                    m_context.getSerializer().serialize(args, methodInputData, m_methodType.getParameter().getStruct());
                } catch(SerializerException e) {
                    throw new DAInvalidTypeException(e);
                }
            }
            // Example: the default is 5000, and a description value of 3000 gives max 5000; a
            // provider returning 8000 then raises it to 8000, while one returning 4000 leaves
            // 5000.
            int executionTimeout  = DEFAULT_EXECUTION_TIMEOUT;
            if(m_methodType.hasExecutionTimeout()) {
                executionTimeout = Math.max(DEFAULT_EXECUTION_TIMEOUT, m_methodType.getExecutionTimeout());
            }
            if(m_context.getTimeoutProvider() != null) {
                executionTimeout = Math.max(executionTimeout, m_context.getTimeoutProvider().getMethodExecutionTimeout(m_device, getName(), m_context.getNodeFactory().unmodifiableNode(args), executionTimeout));
            }
            // Synchronous methods wait as long for the response as for execution. Asynchronous
            // ones use 2000 or the provider's value, which is not bounded by max and may be lower
            // or higher.
            int responseTimeout = executionTimeout;
            if(m_methodType.isAsynchronous()) {
                responseTimeout = DEFAULT_RESPONSE_TIMEOUT;
                if(m_context.getTimeoutProvider() != null) {
                    responseTimeout = m_context.getTimeoutProvider().getMethodResponseTimeout(m_device, getName(), m_context.getNodeFactory().unmodifiableNode(args), responseTimeout);
                }
            }
            // execute method invocation transaction
            List invResultList = tPool.getInvokeMethodTransaction(getMethodIdentifier(),
                                                                  methodInputData,
                                                                  responseTimeout,
                                                                  executionTimeout,
                                                                  Util.needsLogin(m_device, getUserLevel(), this), false).execute();

            // Only a list that Util.isValid accepts with one expected entry is decoded, and its
            // first entry is read as a RegularResult.
            if(Util.isValid(invResultList, 1)) {
                // unpack result of invocation transaction
                ByteBuffer methodOutputData = new ByteBuffer();
                try {
                    if (m_methodType.hasReturnValue()) {
                        ((RegularResult) invResultList.get(0)).getDataInto(methodOutputData);
                        rResult = m_context.getNodeFactory().createNode(m_methodType.getReturnValue().getStruct(), methodOutputData, m_context.getSerializer());
                    } else {
                        // Even a method without a return value yields a node, built from the empty
                        // struct and the response data.
                        rResult = m_context.getNodeFactory().createNode(EMPTY_TYPE, methodOutputData, m_context.getSerializer());
                    }
                } catch(SerializerException e) {
                    throw new DAInvalidTypeException(e);
                }
            } else if(m_methodType.getMethodType() == IMethodInType.MethodType.DEVICE_RESET) {
                // return special result in case of device reset: create empty result
                rResult = createResult();
            } else {
                // Any other invalid result is turned into the exception built by
                // Util.buildException.
                throw Util.buildException(invResultList);
            }
            // return method result
            return rResult;
        } finally {
            setMethodState(DAMethodState.NOT_RUNNING);
        }
    }

    @Override
    public IDANode createArgs() {
        try {
            if(m_methodType.hasParameter()) {
                return m_context.getNodeFactory().createNode(m_methodType.getParameter().getStruct(), m_methodType.getParameter().getDefaultValue());
            } else {
                return m_context.getNodeFactory().createNode(EMPTY_TYPE);
            }
        } catch(DAException de) {
            throw new IllegalStateException(de);
        }
    }

    @Override
    public IDANode createResult() {
        try {
            if(m_methodType.hasReturnValue()) {
                return m_context.getNodeFactory().createNode(m_methodType.getReturnValue().getStruct(),m_methodType.getReturnValue().getDefaultValue());
            } else {
                return m_context.getNodeFactory().createNode(EMPTY_TYPE);
            }
        } catch(DAException de) {
            throw new IllegalStateException(de);
        }
    }

    @Override
    public String getName() {
        return m_methodType.getName();
    }

    int getIndex() {
        return m_methodType.getMethodIndex();
    }

    @Override
    public DAUserLevel getUserLevel() {
        // The required level comes from the invocation access reference, the same value
        // hasInvocationPermissions checks against.
        return DAUserLevel.fromInteger(m_methodType.getInvocationAccessRef());
    }

    /**
     * The communication name falls back to the plain name, and index -1 means a name-only
     * identifier. Example: name "x" with index 5 gives createInstance(5, "x"), with -1 gives
     * createInstance("x"); only when both names are null is the index used alone.
     */
    final ItemIdentifier getIdentifier(final int index) {
        String commName = m_methodType.getCommunicationName();
        if(commName == null) {
            commName = m_methodType.getName();
        }

        final ItemIdentifier result;
        if (commName != null) {
            if (index == -1) {
                result = ItemIdentifier.createInstance(commName);
            } else {
                result = ItemIdentifier.createInstance(index, commName);
            }
        }
        else {
            result = ItemIdentifier.createInstance(index);
        }
        return result;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void interrupt() throws DAException {
        throw new RuntimeException("Not implemented yet");
    }

    @Override
    public DAMethodState getMethodState() {
        return m_methodState;
    }

    private void setMethodState(final DAMethodState newState) {
        // Skips the listener notification when the state does not change.
        if(m_methodState.equals(newState)) {
            return;
        }
        m_methodState = newState;
        fireStateChanged(m_methodState);
    }

    private ItemIdentifier getMethodIdentifier() {
        return getIdentifier(m_methodType.getMethodIndex());
    }

    private boolean hasInvocationPermissions() {
        // The call is allowed when the device's current user level compares equal to or above the
        // method's required level.
        final int compare = m_device.getUserLevel().compareTo(DAUserLevel.fromInteger(m_methodType.getInvocationAccessRef()));

        // compare access rights between device and method invocation
        return compare >= 0;
    }

    @Override
    public String toString() {
        return getName();
    }
}
