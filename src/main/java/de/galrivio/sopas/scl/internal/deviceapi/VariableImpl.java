package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.DAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;
import de.galrivio.sopas.scl.internal.refresh.IRefreshConsumer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Collections;
import java.util.List;

/**
 * Default implementation of {@link de.galrivio.sopas.device.api.IDAVariable}.
 * 
 *
 */
final class VariableImpl extends DAVariable implements IRefreshConsumer {

    /**
     * Default timeout for reading and writing variables.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    /** Error message if write not allowed due to local condition. */
    private static final String ERR_LOCAL_CONDITION_FAILED = "Local condition failed.";
    /** Error message if write not allowed due to write condition. */
    private static final String ERR_WRITE_CONDITION_FAILED = "Write condition failed.";

    /**
     * The device to which this variable belongs
     */
    private final IDADevice m_device;
    /**
     * Given context for the device.
     */
    private final IDeviceContext m_context;
    /**
     * Variable type for the underlying variable.
     */
    private final IVariableType m_variableType;

    /**
     * Local condition. Might be <code>null</code>, if not given for variable.
     */
    private ISCLCondition m_localCondition;

    /**
     * Write condition. Might be <code>null</code>, if not given for variable.
     */
    private ISCLCondition m_writeCondition;

    /**
     * Create a new variableImpl.
     * 
     * @param variableType
     *            The variable type to encapsulate.
     * @param device
     *            The host device.
     * @param context
     *            The context of the device in which the variable is registered.
     * @param refreshInstructionListener
     *            Listener forwarded to the refresh calculator.
     */
    VariableImpl(final IVariableType variableType, final IDADevice device,
	    final IDeviceContext context,
	    IDARefreshInstructionListener refreshInstructionListener) {
	m_device = device;
	m_context = context;
	m_variableType = variableType;
	m_localCondition = null;
	m_writeCondition = null;

	// The listener is attached during construction, so refresh instructions are forwarded from the
	// start.
	getRefreshCalculator().addRefreshInstructionListener(
		refreshInstructionListener);
    }

    /**
     * Read a variable as byte array.
     * 
     * @return The bytes representing the value in the original encoding.
     * @throws DAException
     *             if the read operation fails.
     */
    public byte[] readAsBytes() throws DAException {
	ByteBuffer buffer = readInternal();

	// Copies into an array of exactly the read size.
	byte[] bytes = new byte[buffer.getSize()];
	buffer.copyInto(bytes, 0, 0, buffer.getSize());
	return bytes;
    }

    /** {@inheritDoc} */
    public IDANode read() throws DAException {
	ByteBuffer buffer = readInternal();

	try {
	    IDANode node;
	    // A declared default value is passed to the node factory together with the raw data.
	    if (this.getVariableType().hasDefaultValue()) {
		node = this.getContext().getNodeFactory().createNode(
			this.getVariableType().getType(), buffer,
			this.getContext().getSerializer(),
			this.getVariableType().getDefaultValue());
	    } else {
		node = this.getContext().getNodeFactory().createNode(
			this.getVariableType().getType(), buffer,
			this.getContext().getSerializer());
	    }

	    // Listeners are notified only when the context enables it, and only after a successful
	    // decode.
	    if (m_context.getFireValueChange()) {
		fireValueChanged(node);
	    }

	    return node;
	} catch (SerializerException e) {
	    // Decoding failures are reported as DAInvalidTypeException.
	    throw new DAInvalidTypeException(e);
	}
    }

    /**
     * Internal read of the raw value of the variable.
     * 
     * @return A buffer with the data.
     * @throws DAException
     *             if the read operation fails.
     */
    private ByteBuffer readInternal() throws DAConnectionException, DAException {
	final ITransactionPool pool = getContext().getTransactionPool();

	// A null pool means the device is disconnected.
	if (pool == null) {
	    throw new DAConnectionException("Disconnected.");
	}

	// The timeout provider is optional. DEFAULT_TIMEOUT of 2000 ms is used without one and is
	// passed to it as a fallback.
	final int timeout = getContext().getTimeoutProvider() != null ? getContext()
		.getTimeoutProvider().getReadVariableTimeout(this.getDevice(),
			this.getName(), DEFAULT_TIMEOUT) : DEFAULT_TIMEOUT;

	// assumption: single variable returned
	List resultList = pool
		.getReadVariablesTransaction(
			new ItemIdentifier[] { getVariableIdentifier() },
			timeout).execute();

	// The cast below relies on this check. Failed results are turned into an exception by
	// Util.buildException.
	if (!Util.isValid(resultList, 1)) {
	    throw Util.buildException(resultList);
	}

	final RegularResult result = (RegularResult) resultList.get(0);
	final ByteBuffer resultBuffer = new ByteBuffer();
	result.getDataInto(resultBuffer);

	return resultBuffer;
    }

    /** {@inheritDoc} */
    @Override
    public void write(IDANode value) throws DAException {
	// local condition
	evaluateCondition(m_localCondition, value, ERR_LOCAL_CONDITION_FAILED);

	// write condition
	evaluateCondition(m_writeCondition, value, ERR_WRITE_CONDITION_FAILED);

	// User level in information and local storage need to match
	if (!hasWritePermissions()) {
	    // Checked after both conditions, so an invalid value is reported as
	    // DAInvalidValueException even without permission. Nothing is serialized or sent on any of
	    // these failures.
	    throw new DAAccessException();
	}
	final ByteBuffer buffer = new ByteBuffer();
	try {
	    // Serialization happens before the pool check, so type errors surface even while
	    // disconnected.
	    getContext().getSerializer().serialize(value, buffer,
		    getVariableType().getType());
	} catch (SerializerException e) {
	    throw new DAInvalidTypeException(e);
	}

	// Send value
	final ITransactionPool pool = getContext().getTransactionPool();

	if (pool == null) {
	    throw new DAConnectionException("Disconnected.");
	}

	// The write timeout may depend on the value being written. It falls back to 2000 ms without a
	// provider.
	final int timeout = getContext().getTimeoutProvider() != null ? getContext()
		.getTimeoutProvider().getWriteVariableTimeout(this.getDevice(),
			this.getName(),
			getContext().getNodeFactory().unmodifiableNode(value),
			DEFAULT_TIMEOUT) : DEFAULT_TIMEOUT;

	// Util.needsLogin decides from the device and this variable's user level whether the
	// transaction needs a login.
	final List resultList = pool
		.getWriteVariablesTransaction(
			new ItemIdentifier[] { getVariableIdentifier() },
			new ByteBuffer[] { buffer }, timeout,
			Util.needsLogin(getDevice(), this.getUserLevel())).execute();

	if (!Util.isValid(resultList, 1)) {
	    throw Util.buildException(resultList);
	}

	// Listeners are notified only after the device accepted the write.
	if (m_context.getFireValueChange()) {
	    fireValueChanged(value);
	}
    }

    /** {@inheritDoc} */
    @Override
    public boolean isWritable() {
	// Check write permissions
	if (hasWritePermissions()) {
	    // Check write conditions
	    final boolean writeConditionChecked = m_writeCondition == null
		    || m_writeCondition.evaluate(Collections
			    .<String, IDANode> emptyMap());
	    // There is no candidate value here, so the write condition is evaluated against an empty
	    // map. write() passes the variable name mapped to the new value.
	    return writeConditionChecked;
	} else {
	    return false;
	}
    }

    /**
     * Setter.
     * 
     * @param localCondition
     *            The local condition to set.
     */
    void setLocalCondition(ISCLCondition localCondition) {
	m_localCondition = localCondition;
    }

    /**
     * Setter.
     * 
     * @param writeCondition
     *            The write condition to set.
     */
    void setWriteCondition(ISCLCondition writeCondition) {
	m_writeCondition = writeCondition;
    }

    /**
     * Evaluate an {@link ISCLCondition} against a value for this implementation
     * of a variable.
     * 
     * @param condition
     *            The condition to evaluate.
     * @param value
     *            The value to evaluate against.
     * @param message
     *            The message in the exception.
     * @throws DAInvalidValueException
     *             If the evaluation of the condition fails.
     */
    private void evaluateCondition(final ISCLCondition condition,
	    final IDANode value, final String message)
	    throws DAInvalidValueException {
	// Check condition if any
	if (condition != null) {
	    // A null condition always passes. Otherwise the condition sees a single entry keyed by
	    // this variable's name.
	    final boolean conditionChecked = condition
		    .evaluate(Collections.singletonMap(getName(), value));

	    // Error if validation failed
	    if (!conditionChecked) {
		// The condition's name is appended, as in "Write condition failed. (name)".
		final String finalMessage = message + " ("
			+ condition.getName() + ")";
		throw new DAInvalidValueException(finalMessage);
	    }
	}
    }

    /** @return If write permissions, considering user levels, exist. */
    private boolean hasWritePermissions() {
	// User level in information and local storage need to match
	return getDevice().getUserLevel().compareTo(this.getUserLevel()) >= 0
		&& IVariableType.RWDirection.BIDIRECTIONAL.equals(getVariableType()
			.getRWDirection());
    }

    /** @return The associated {@link ItemIdentifier}. */
    ItemIdentifier getVariableIdentifier() {
	return getIdentifier(getVariableType().getVariableIndex());
    }

    /** @return The context for the variable. */
    private final IDeviceContext getContext() {
	return m_context;
    }

    /**
     * Getter.
     * 
     * @return The variable type associated with this variable impl.
     */
    final IVariableType getVariableType() {
	return m_variableType;
    }

    /** {@inheritDoc} */
    public final DAUserLevel getVisibilityUserLevel() {
	return DAUserLevel.fromInteger(getVariableType().getViewAccessRef());
    }

    /** {@inheritDoc} */
    public final boolean isEventProvided() {
	return getVariableType().getProvideEvent() != IVariableType.EventType.NO_EVENT;
    }

    /** {@inheritDoc} */
    public final DAUserLevel getUserLevel() {
	// OUTPUT variables are always READONLY, regardless of their write access reference.
	return getVariableType().getRWDirection()
		.equals(IVariableType.RWDirection.OUTPUT) ? DAUserLevel.READONLY
		: DAUserLevel.fromInteger(getVariableType().getWriteAccessRef());
    }

    /** {@inheritDoc} */
    public final IDADevice getDevice() {
	return m_device;
    }

    /** {@inheritDoc} */
    public final ItemIdentifier getEventIdentifier() {
	return getIdentifier(getVariableType().getEventIndex());
    }

    /**
     * @param index The index of the item, <code>-1</code> for none.
     * @return The identifier built from the communication name or name and the index.
     */
    final ItemIdentifier getIdentifier(int index) {
	// The communication name takes precedence over the plain name.
	String name = m_variableType.getCommunicationName();
	if (name == null) {
	    name = m_variableType.getName();
	}

	final ItemIdentifier itemIdentifier;
	if (name != null) {
	    // Index -1 means none, so the identifier is built from the name alone. Without any name
	    // the index alone is used, even -1.
	    if (index == -1) {
		itemIdentifier = ItemIdentifier.createInstance(name);
	    } else {
		itemIdentifier = ItemIdentifier.createInstance(index, name);
	    }
	} else {
	    itemIdentifier = ItemIdentifier.createInstance(index);
	}
	return itemIdentifier;
    }

    /** {@inheritDoc} */
    public final void consumeRefreshValue(final IDANode value) {
	// Refreshed values always notify listeners, unlike read() and write(), which check
	// getFireValueChange().
	fireValueChanged(value);
    }

    /** {@inheritDoc} */
    public final ITypeElement getTypeElement() {
	return getVariableType().getType();
    }

    /** {@inheritDoc} */
    public String getDefaultValue() {
	return getVariableType().getDefaultValue();
    }

    /** {@inheritDoc} */
    public IDANode createValue() {
	try {
	    if (getVariableType().hasDefaultValue()) {
		return this.getContext().getNodeFactory().createNode(
			this.getTypeElement(),
			getVariableType().getDefaultValue());
	    } else {
		return this.getContext().getNodeFactory().createNode(
			this.getTypeElement());
	    }
	} catch (DAException e) {
	    // createValue declares no checked exception, so the failure is wrapped in an unchecked
	    // one.
	    throw new IllegalStateException(
		  "Can't create default value for variable " + this.getName()
		    , e);
	}
    }

    /** {@inheritDoc} */
    public final String getName() {
	return getVariableType().getName();
    }

    /** {@inheritDoc} */
    public String toString() {
	return getName();
    }

    /** {@inheritDoc} */
    public final boolean isAvailable() {
	return true;
    }

    /** {@inheritDoc} */
    public final boolean isConsistent() {
	return true;
    }

    /** {@inheritDoc} */
    public final boolean isModified() {
	return false;
    }

    /** {@inheritDoc} */
    public final boolean isReplayActive() {
	return false;
    }

    /** {@inheritDoc} */
    public final boolean isSynchron() {
	return true;
    }

}
