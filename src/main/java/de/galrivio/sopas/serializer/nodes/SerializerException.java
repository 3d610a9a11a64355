/*
 * Checked exception from the nodes package that keeps the node path and a transformer context
 * alongside the cause, and prints both in toString.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.serializer.trafo.TransformerContext;

/**
 * This class helps to identify exception within the <code>nodes</code>-package.
 * 
 */
public final class SerializerException extends Exception {
	private final TransformerContext m_context;
	private final String m_path;
	
	@SuppressWarnings("hiding")
	SerializerException( TransformerContext context, String path, Throwable cause ) {
		super(cause);
		// Stores context.clone(), so context must not be null.
		m_context = (TransformerContext) context.clone();
		m_path = path;
	}

	public TransformerContext getContext() {
		return m_context;
	}
	
	public String getPath() {
		return m_path;
	}
	
	@Override
	public String toString() {
		return super.toString() + " [" + m_path + " / " + m_context + "]";
	}
}
