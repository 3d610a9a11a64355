package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A implementation of {@link LazyNode} which has a delegate created from two
 * information.<br>
 * First, a bytebuffer containing the cola description for that specific
 * delegate.<br>
 * Second, a type element from which the node factory creates the node with all
 * other metadata.
 */
final class LazyNodeA extends LazyNodeC {

	/**
	 * Holds the bytes in their serialized form until the delegate first reports a value change.
	 * After that it is null, and equality falls back to comparing delegates.
	 */
	private ByteBuffer m_bytes;
	private final ISerializer m_serializer;

	/**
	 * Creates a new lazy node instance.
	 * 
	 * @param type
	 *            the type of the node.
	 * @param bytes
	 *            the bytes to deserialize,
	 * @param serializer
	 *            the serializer to use for deserialization.
	 * @param nodeFactory
	 *            the node factory to create the delegate node.
	 * @param defaultValue
	 *            the default value of the node.
	 * @param exceptionHandler
	 *            the handler to use for all exceptions catched during creation
	 *            and deserialization.
	 */
	LazyNodeA(final ITypeElement type, final ByteBuffer bytes, final ISerializer serializer,
			final IInternalNodeFactory nodeFactory, final String defaultValue,
			final ILazyNodeExceptionHandler exceptionHandler) {
		super(type, nodeFactory, defaultValue, exceptionHandler);
		m_bytes = new ByteBuffer().append(bytes);
		m_serializer = serializer;
	}

	/**
	 * Creates the delegate node, deserializing the bytebuffer.
	 * 
	 * @return the delegate containing the deserialized data.
	 */
	@Override
	protected IInternalNode createDelegate() throws SerializerException, DAException {
		final IInternalNode node = super.createDelegate();
		// The listener is added only after deserialization, so values filled in by the serializer
		// do not discard the bytes; only later changes do.
		m_serializer.deserialize(m_bytes, node, getType());
		node.getListenerSupport().addListener(new NodeListener());
		return node;
	}

	/**
	 * @return {@code true} if this node still holds its original bytes.
	 */
	final boolean hasBytes() {
		return m_bytes != null;
	}

	/**
	 * @return the original bytes or {@code null}. If {@link #hasBytes()}
	 *         returns {@code false}, {@code null} is returned.
	 */
	final ByteBuffer getBytes() {
		return m_bytes;
	}

	/**
	 * Returns the serializer.
	 * 
	 * @return the serializer.
	 */
	final ISerializer getSerializer() {
		return m_serializer;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If both nodes are lazy nodes of this type, still hold their bytes and have
	 * equal types, they are equal exactly if their bytes are equal. In any other
	 * case the comparison of {@link LazyNode#equals(Object)} is used.
	 */
	@Override
	public final boolean equals(Object other) {
		if (other instanceof LazyNodeA) {
			LazyNodeA a = (LazyNodeA) other;
			// Two nodes of the same type that still hold their bytes are compared byte by byte, so
			// neither has to deserialize a delegate.
			if (hasBytes() && a.hasBytes() && getType().equals(a.getType())) {
				return getBytes().equals(a.getBytes());
			}
		}
		return super.equals(other);
	}

	private final class NodeListener implements INodeListener {
		@Override
		public void valueChanged(final IInternalNode node) {
			// Any change permanently drops the bytes, since the delegate no longer matches them.
			m_bytes = null;
		}
	}
}
