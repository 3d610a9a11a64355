/*
 * Builds ready-to-run transaction objects for the synchronous communication layer. Every getter
 * constructs a new transaction around the same order factory, lock manager and message queue,
 * calls its initialize method with the caller's arguments, and returns it; nothing is cached or
 * reused between calls. Only write, invoke-method and sequence transactions also receive the
 * access-mode helper, which they pass to their login step. Single transactions created here pass
 * true as their synchronization flag, so each execution takes the lock itself.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Factory implementation for transaction classes. See {@link ITransactionPool} for a detailed
 * description of this class.
 */
public final class TransactionPool implements ITransactionPool {

	/**
	 * The four collaborators are handed unchanged to every transaction built here. None is checked
	 * for null in this class, but WriteVariablesTransaction and TransactionSequence assert that
	 * the access-mode helper is non-null in their constructors.
	 */
	private final IOrderFactory m_orderFactory;
	private final ILockManager m_lockManager;
	private final IMessageQueue m_messageQueue;
	private final IAccessModeHelper m_accessModeHelper;

	/**
	 * Creates the factory. The given instances are shared by all transactions created by this factory.
	 * 
	 * @param orderFactory
	 *            Order factory
	 * @param lockManager
	 *            Lock manager
	 * @param messageQueue
	 *            Message queue
	 * @param accessModeHelper
	 *            user defined credentials
	 */
	public TransactionPool(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue,
	    IAccessModeHelper accessModeHelper) {
		m_orderFactory = orderFactory;
		m_lockManager = lockManager;
		m_messageQueue = messageQueue;
		m_accessModeHelper = accessModeHelper;
	}

	@Override
	public ITransaction getReadVariablesTransaction(ItemIdentifier[] itemIdentifiers, int timeout) {
		final ReadVariablesTransaction rVarTAction = new ReadVariablesTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// The trailing true is the synchronization flag; TransactionSequence passes false instead
		// because the sequence already holds the lock.
		rVarTAction.initialize(itemIdentifiers, timeout, true);
		return rVarTAction;
	}

	@Override
	public ITransaction getWriteVariablesTransaction(ItemIdentifier[] itemIdentifiers, ByteBuffer[] data, int timeout,
	    boolean passwordRequired) {
		final WriteVariablesTransaction wVarTAction = new WriteVariablesTransaction(m_orderFactory, m_lockManager, m_messageQueue,
		    m_accessModeHelper);
		// WriteVariablesTransaction asserts a non-empty identifier array, one data buffer per
		// identifier and a timeout above zero. For example, two identifiers with one buffer fails
		// the assertion. The data is copied into recycled buffers, so the caller's buffers are not
		// kept. With passwordRequired true, execute logs in before the writes and logs out
		// afterwards, while holding the lock.
		wVarTAction.initialize(itemIdentifiers, data, timeout, passwordRequired, true);
		return wVarTAction;
	}

	@Override
	public ITransaction getInvokeMethodTransaction(ItemIdentifier methodIdentifier, ByteBuffer arguments, int responseTimeout,
	    int executionTimeout, boolean passwordRequired, boolean deleteOnTermination) {
		final InvokeMethodTransaction invokeMethodAction = new InvokeMethodTransaction(m_orderFactory, m_lockManager, m_messageQueue,
		    m_accessModeHelper);
		// Argument five is passwordRequired and argument six is the synchronization flag, fixed to
		// true here and false inside a sequence.
		invokeMethodAction.initialize(methodIdentifier, arguments, responseTimeout, executionTimeout,
		    passwordRequired, true, deleteOnTermination);
		return invokeMethodAction;
	}

	@Override
	public ITransaction getTerminateMethodTransaction(ItemIdentifier methodIdentifier, int timeout) {
		final TerminateMethodTransaction terminateMethodAction = new TerminateMethodTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		terminateMethodAction.initialize(methodIdentifier, timeout);
		return terminateMethodAction;
	}

	@Override
	public ITransaction getSetEventStateTransaction(ItemIdentifier[] eventIndices, ByteBuffer eventMask, int timeout) {
		final SetEventStateTransaction setEventStateAction = new SetEventStateTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		setEventStateAction.initialize(eventIndices, eventMask, timeout);
		return setEventStateAction;
	}
	
	@Override
	public ITransaction getReceiveEventsTransaction() {
		final ReceiveEventsTransaction receiveEventsAction = new ReceiveEventsTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		receiveEventsAction.initialize();
		return receiveEventsAction;
	}

	@Override
	public ITransaction getAsyncPollingTransaction(int timeout, int maxLoopCount, int pollingPeriod) {
		final AsyncPollingTransaction asyncPollingAction = new AsyncPollingTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		asyncPollingAction.initialize(timeout, maxLoopCount, pollingPeriod);
		return asyncPollingAction;
	}

	@Override
	public ITransactionSequence getTransactionSequence(int timeout, boolean passwordRequired) {
		final TransactionSequence transactionSequence = new TransactionSequence(m_orderFactory, m_lockManager, m_messageQueue,
		    m_accessModeHelper);
		// A negative timeout makes every sequence call throw IllegalStateException, because the
		// sequence treats any value below zero as uninitialized. Callers must call beginSequence
		// before running transactions in the sequence and endSequence afterwards. beginSequence
		// acquires the lock and, if required, logs in. endSequence logs out and always releases
		// the lock.
		transactionSequence.initialize(timeout, passwordRequired);
		return transactionSequence;
	}

	@Override
	public ITransaction getRemoteScanTransaction(int timeout, int interfaceNumber) {
		RemoteScanTransaction remoteScan = new RemoteScanTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		remoteScan.initialize(timeout, interfaceNumber);
		return remoteScan;
	}

	@Override
	public ITransaction getDXTransaction(int timeout, int interfaceNumber) {
		DXTransaction dxTransaction = new DXTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		dxTransaction.initialize(timeout, interfaceNumber);
		return dxTransaction;
	}

	@Override
	public ITransaction getJoinNetworkTransaction(ByteBuffer action, int timeout) {
		JoinNetworkTransaction joinNetworkTransaction = new JoinNetworkTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// Here the timeout comes first and the action second, the reverse of this method's
		// parameters.
		joinNetworkTransaction.initialize(timeout, action);
		return joinNetworkTransaction;

	}

	@Override
	public ITransaction getRemoteFindMeTransaction(int timeout, int interfaceAddress, byte[] macAddress, int signalDuration) {
		RemoteFindMeTransaction remoteFindMeTransaction = new RemoteFindMeTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// The MAC address comes first and the timeout last, an order different from this method's
		// parameters.
		remoteFindMeTransaction.initialize(macAddress, interfaceAddress, signalDuration, timeout);
		return remoteFindMeTransaction;
	}

	@Override
	public ITransaction getRemoteSetNetworkAddressTransaction(int timeout, int interfaceNumber, byte[] remoteAddress,
	    byte[] newIPAddress, byte[] newSubnetMask, byte[] newGateway, boolean DHCPState) {
		RemoteSetNetworkAddressTransaction remoteSetNetAddress = new RemoteSetNetworkAddressTransaction(m_orderFactory, m_lockManager, m_messageQueue);
		// The remote address comes first here, ahead of interfaceNumber, unlike in this method's
		// signature.
		remoteSetNetAddress.initialize(remoteAddress, interfaceNumber, newIPAddress, newSubnetMask, newGateway,
		    DHCPState, timeout);
		return remoteSetNetAddress;
	}

}
