package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.util.List;

/**
 * An implementation of {@link IDANode} which delegates all calls to a lazy
 * initialized delegate or a default delegate in case of an exception.
 * <p>
 * In case an exception during delegation creation occurs a default delegate will
 * be initialized.
 * 
 */
abstract class LazyNode implements IInternalNode, IDelegator {

	/**
	 * Stays null until the first forwarded call. It is then set once, either by createDelegate or
	 * by createDefault after a failure.
	 */
	private IInternalNode m_delegate;
	/**
	 * When null, every creation failure reaches the caller as a LazyNodeException.
	 */
	private final ILazyNodeExceptionHandler m_exceptionHandler;

	/**
	 * Constructs a new lazy node with the given exception handler.
	 * 
	 * @param exceptionHandler
	 *            the exception handler for common exceptions. Set to
	 *            {@code null} to not ignore any exception.
	 */
	LazyNode(final ILazyNodeExceptionHandler exceptionHandler) {
		m_delegate = null;
		m_exceptionHandler = exceptionHandler;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getArrayAttributes()
	 */
	@Override
	public final IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
		// Every forwarding method first forces the delegate, so any of them may throw the
		// unchecked LazyNodeException.
		ensureDelegateAvailable();
		return m_delegate.getArrayAttributes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getArrayLength()
	 */
	@Override
	public final int getArrayLength() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getArrayLength();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getBoolean()
	 */
	@Override
	public final boolean getBoolean() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getBoolean();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getBooleanAttributes()
	 */
	@Override
	public final IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getBooleanAttributes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getChild(String)
	 */
	@Override
	public final IDANode getChild(final String name) throws DAInvalidPathException, DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getChild(name);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getChild(String[])
	 */
	@Override
	public final IDANode getChild(final String[] path) throws DAInvalidPathException, DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getChild(path);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getChildren()
	 */
	@Override
	public final List<IDANode> getChildren() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getChildren();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getChoice()
	 */
	@Override
	public final IDAChoice getChoice() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getChoice();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getChoiceAttributes()
	 */
	@Override
	public final IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getChoiceAttributes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getName()
	 */
	@Override
	public final String getName() {
		// Even plain accessors such as getName force creation of the delegate, including any
		// deserialization it needs.
		ensureDelegateAvailable();
		return m_delegate.getName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getNumber()
	 */
	@Override
	public final Number getNumber() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getNumber();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getNumberAttributes()
	 */
	@Override
	public final IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getNumberAttributes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getParent()
	 */
	@Override
	public final IDANode getParent() {
		ensureDelegateAvailable();
		return m_delegate.getParent();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getPath()
	 */
	@Override
	public final String[] getPath() {
		ensureDelegateAvailable();
		return m_delegate.getPath();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getString()
	 */
	@Override
	public final String getString() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getStringAsBytes()
	 */
	@Override
	public final byte[] getStringAsBytes() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getStringAsBytes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getStringAttributes()
	 */
	@Override
	public final IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getStringAttributes();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#getValue()
	 */
	@Override
	public final Object getValue() throws DAInvalidTypeException {
		ensureDelegateAvailable();
		return m_delegate.getValue();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isArray()
	 */
	@Override
	public final boolean isArray() {
		ensureDelegateAvailable();
		return m_delegate.isArray();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isBasicType()
	 */
	@Override
	public final boolean isBasicType() {
		ensureDelegateAvailable();
		return m_delegate.isBasicType();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isBoolean()
	 */
	@Override
	public final boolean isBoolean() {
		ensureDelegateAvailable();
		return m_delegate.isBoolean();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isChoice()
	 */
	@Override
	public final boolean isChoice() {
		ensureDelegateAvailable();
		return m_delegate.isChoice();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isNumber()
	 */
	@Override
	public final boolean isNumber() {
		ensureDelegateAvailable();
		return m_delegate.isNumber();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isString()
	 */
	@Override
	public final boolean isString() {
		ensureDelegateAvailable();
		return m_delegate.isString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#isStruct()
	 */
	@Override
	public final boolean isStruct() {
		ensureDelegateAvailable();
		return m_delegate.isStruct();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setArrayLength(int)
	 */
	@Override
	public final void setArrayLength(final int length) throws DAInvalidValueException, DAInvalidTypeException {
		ensureDelegateAvailable();
		m_delegate.setArrayLength(length);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setBoolean(boolean)
	 */
	@Override
	public final void setBoolean(final boolean value) throws DAInvalidTypeException {
		ensureDelegateAvailable();
		m_delegate.setBoolean(value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setChoice(IDAChoice)
	 */
	@Override
	public final void setChoice(final IDAChoice value) throws DAInvalidTypeException, DAInvalidValueException {
		ensureDelegateAvailable();
		m_delegate.setChoice(value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setNumber(Number)
	 */
	@Override
	public final void setNumber(final Number value) throws DAInvalidTypeException, DAInvalidValueException {
		ensureDelegateAvailable();
		m_delegate.setNumber(value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setString(String)
	 */
	@Override
	public final void setString(final String value) throws DAInvalidTypeException, DAInvalidValueException {
		ensureDelegateAvailable();
		m_delegate.setString(value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IDANode#setValue(Object)
	 */
	@Override
	public final void setValue(final Object value) throws DAInvalidTypeException, DAInvalidValueException {
		ensureDelegateAvailable();
		m_delegate.setValue(value);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IInternalNode#clone()
	 */
	@Override
	public Object clone() {
		// Returns a clone of the delegate, so a clone is never lazy. Unlike the other forwarders,
		// subclasses may override this method.
		ensureDelegateAvailable();
		return m_delegate.clone();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IInternalNode#getListenerSupport()
	 */
	@Override
	public final NodeListenerSupport getListenerSupport() {
		ensureDelegateAvailable();
		return m_delegate.getListenerSupport();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see IInternalNode#setParent(IInternalNode)
	 */
	@Override
	public final void setParent(final IInternalNode parent) {
		// The parent cannot be changed. Delegates built by LazyNodeC are created without a parent.
		throw new UnsupportedOperationException();
	}

	/**
	 * Compares this lazy node with a given node.
	 * <p>
	 * The delegate, which is created if necessary, is used for comparison,
	 * regardless of the given node's type (lazy or resource node).
	 * <p>
	 * A lazy node is never equal to {@code null} or to an object that is not an
	 * {@link IDANode}.
	 * 
	 * @param other
	 *            the node to compare this node with.
	 * 
	 * @return {@code true} if the given object is this node or the delegate of
	 *         this node is equal with the given node, {@code false} in any
	 *         other case.
	 * 
	 * @implNote Subclasses should call this method at last to ensure the
	 *           described equality contract.
	 */
	@Override
	public boolean equals(Object other) {
		// Identity and type checks come first, so comparing with null or a non-node never creates
		// a delegate.
		if (other == this) {
			return true;
		} else if (other == null || !(other instanceof IDANode)) {
			return false;
		}
		ensureDelegateAvailable();
		// The delegate is compared with the other object as given; when that object is itself a
		// LazyNode, the delegate's equals decides how it is handled.
		return m_delegate.equals(other);
	}

	/**
	 * Calls the {@code hashCode()} method of the delegate. Default
	 * implementation does so, as it guarantees the {@code hashCode()}
	 * contract assuming the {@code equals(Object)} method is implemented
	 * correctly.
	 * 
	 * {@inheritDoc}
	 * 
	 * @implNote Subclasses should override this method only if it guarantees
	 *           the {@code hashCode()} contract for the {@code equals(Object)}
	 *           method.
	 */
	@Override
	public final int hashCode() {
		// Forces the delegate, so using a lazy node as a hash key, for example as a cache-key
		// parent, creates it.
		ensureDelegateAvailable();
		return m_delegate.hashCode();
	}

	/**
	 * Calls the {@code toString()} method of the delegate and prefixes the
	 * result with "[L]".
	 */
	@Override
	public final String toString() {
		ensureDelegateAvailable();
		// getDelegate repeats the check above, which does nothing once a delegate exists.
		return "[L] " + getDelegate().toString();
	}

	/**
	 * Ensures that a valid delegate is available after this method call. Does
	 * nothing if a delegate already exists.
	 * 
	 * @throws LazyNodeException
	 *             if an exception during delegate creation occurs and either no
	 *             {@code ILazyNodeExceptionHandler} is defined or this handler
	 *             rethrows the exception.
	 */
	final synchronized void ensureDelegateAvailable() {
		// Synchronized so that concurrent first calls create only one delegate.
		if (m_delegate == null) {
			try {
				// Only SerializerException and DAException are wrapped. Other runtime exceptions
				// pass through unchanged, leave m_delegate null, and the next call tries again.
				m_delegate = createDelegate();
			} catch (SerializerException e) {
				handle(new LazyNodeException(e));
			} catch (DAException e) {
				handle(new LazyNodeException(e));
			}
		}
	}

	/**
	 * If an exception handler has been defined optimistically handles the given
	 * exception and otherwise rethrows it.
	 * 
	 * @param e
	 *            the exception to handle.
	 * @throws LazyNodeException
	 *             if no handler is defined or if the handler rethrows the
	 *             exception.
	 */
	private void handle(final LazyNodeException e) throws LazyNodeException {
		// Without a handler, m_delegate stays null, so every later call retries creation and may
		// throw again.
		if (m_exceptionHandler == null) {
			throw e;
		}
		// The default is installed before the handler runs, so even if the handler rethrows, later
		// calls use the default delegate.
		m_delegate = createDefault();
		m_exceptionHandler.handle(e);
	}

	/**
	 * Gets the delegate which will be created if it does not exist.
	 * 
	 * @return the delegate contained in this lazy node.
	 */
	@Override
	public final IInternalNode getDelegate() {
		ensureDelegateAvailable();
		return m_delegate;
	}

	/**
	 * Indicates whether a delegate is set, regardless of its validity.
	 * 
	 * @return {@code true} if a delegate is set, {@code false} in any other
	 *         case.
	 */
	final boolean hasDelegate() {
		// Only reads the field and never triggers creation.
		return m_delegate != null;
	}

	/**
	 * @return the default node to use in case of an exceptions.
	 */
	abstract IInternalNode createDefault();

	/**
	 * Creates the actual delegate to forward all uncatched calls of this lazy
	 * node to.
	 * 
	 * @return the delegate.
	 * 
	 * @throws SerializerException
	 *             if the serializer fails while building the delegate.
	 * @throws DAException
	 *             if any other exception occurs.
	 */
	abstract IInternalNode createDelegate() throws SerializerException, DAException;
}
