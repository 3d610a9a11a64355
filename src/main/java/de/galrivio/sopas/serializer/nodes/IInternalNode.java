package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;

/**
 * Node view used inside this package; Cloneable lets the cache and the lazy nodes copy nodes via
 * clone().
 */
interface IInternalNode extends IDANode, Cloneable {
	/**
	 * @return a copy of this node.
	 */
	public Object clone();

	/**
	 * @return the listener support of this node.
	 */
	public NodeListenerSupport getListenerSupport();

	/**
	 * Sets the parent of this node.
	 * 
	 * @param parent
	 *            the new parent of this node
	 */
	public void setParent(IInternalNode parent);
}
