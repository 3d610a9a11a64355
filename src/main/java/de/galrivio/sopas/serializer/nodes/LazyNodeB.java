package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;

/**
 * A implementation of {@link LazyNode} which has a delegate filled from an
 * given template node.
 * <p>
 * Every notification of the internal set data will result in loosing the
 * internal template node.
 */
final class LazyNodeB extends LazyNode {
	private IInternalNode m_template;
	private final IInternalNode m_default;
	private NodeListener m_nodeListener;

	/**
	 * Constructs a new lazy node with the given template node.
	 * 
	 * @param template
	 *            the template to provide after creation time. All information
	 *            which is not stored by the template like enumeration values,
	 *            namespaces and other navigational information needs to be
	 *            provided separately.
	 */
	LazyNodeB(final IInternalNode template) {
		// No exception handler is given, so a creation failure is thrown to the caller.
		super(null);
		m_template = template;
		// unwrap nested lazy templates down to the innermost available template
		while (m_template instanceof LazyNodeB && ((LazyNodeB) m_template).hasTemplate()) {
			m_template = ((LazyNodeB) m_template).getTemplate();
		}
		// Keeps the innermost template even after m_template is dropped.
		m_default = m_template;
		m_nodeListener = null;
	}

	/**
	 * Creates the delegate node by cloning the template.
	 * 
	 * @return the delegate cloned from the template.
	 */
	@Override
	IInternalNode createDelegate() throws SerializerException, DAException {
		// The template is cloned, so changes to the delegate never reach the template. After a
		// change m_template is null, but by then the delegate already exists and this method is
		// not called again.
		final IInternalNode delegate = (IInternalNode) m_template.clone();
		m_nodeListener = new NodeListener();
		delegate.getListenerSupport().addListener(m_nodeListener);
		return delegate;
	}

	/**
	 * Clones the template given during construction.
	 * 
	 * @return the default used during construction time.
	 */
	@Override
	final IInternalNode createDefault() {
		return (IInternalNode) m_default.clone();
	}

	/**
	 * @return {@code true} if this node has any template set.
	 */
	boolean hasTemplate() {
		return m_template != null;
	}

	/**
	 * @return the template or {@code null}.
	 */
	IInternalNode getTemplate() {
		return m_template;
	}

	@Override
	protected void finalize() throws Throwable {
		cleanupListener();
	}

	private void cleanupListener() {
		if (m_nodeListener != null) {
			// m_nodeListener is non-null only after createDelegate, so getDelegate here returns
			// the existing delegate.
			getDelegate().getListenerSupport().removeListener(m_nodeListener);
			m_nodeListener = null;
		}
	}

	private final class NodeListener implements INodeListener {
		@Override
		public void valueChanged(final IInternalNode node) {
			// Once the template is dropped, hasTemplate is false. A LazyNodeB built later from
			// this node therefore keeps this node as its template instead of unwrapping past it,
			// and clones it through its delegate.
			m_template = null;
			cleanupListener();
		}
	}
}
