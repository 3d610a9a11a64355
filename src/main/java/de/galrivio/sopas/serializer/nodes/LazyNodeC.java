package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * A implementation of {@link LazyNode} which has a delegate created using an
 * internal node factory.
 */
class LazyNodeC extends LazyNode {

	private final IInternalNodeFactory m_nodeFactory;
	private final ITypeElement m_type;
	private String m_defaultValue;

	/**
	 * Creates a new lazy node instance.
	 * 
	 * @param type
	 *            the type of the node.
	 * @param internalNodeFactory
	 *            the node factory to create the delegate node.
	 * @param defaultValue
	 *            the default value of the node.
	 * @param exceptionHandler
	 *            the handler to use for all exceptions catched during creation
	 *            and deserialization.
	 */
	LazyNodeC(final ITypeElement type, final IInternalNodeFactory internalNodeFactory, final String defaultValue,
			final ILazyNodeExceptionHandler exceptionHandler) {
		super(exceptionHandler);
		m_nodeFactory = internalNodeFactory;
		m_type = type;
		m_defaultValue = defaultValue;
	}

	/**
	 * Creates the delegate node, using the node factory given during
	 * creation.
	 * 
	 * @return the created delegate.
	 */
	@Override
	IInternalNode createDelegate() throws SerializerException, DAException {
		// Created with no parent and no name, so the delegate is a root node.
		return m_nodeFactory.createNodeInternal(m_type, null, null, m_defaultValue);
	}

	/**
	 * Creates a default delegate, using the same node factory as given
	 * during creation and falling back to a node without default value.
	 * 
	 * @return the default delegate.
	 */
	@Override
	final IInternalNode createDefault() {
		try {
			// Tries the same call as createDelegate first. If that fails, it retries without a
			// default value, and if that fails too it throws IllegalArgumentException, because
			// this method declares no checked exceptions.
			return m_nodeFactory.createNodeInternal(m_type, null, null, m_defaultValue);
		} catch (DAException e) {
			try {
				return m_nodeFactory.createNodeInternal(m_type, null, null, null);
			} catch (DAException e1) {
				throw new IllegalArgumentException("Can't create default node for given type: " + m_type);
			}
		}
	}

	/**
	 * @return the type of the node.
	 */
	ITypeElement getType() {
		return m_type;
	}
}
