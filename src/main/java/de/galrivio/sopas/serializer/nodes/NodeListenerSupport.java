/*
 * Listener registry for node value changes. The copy constructor seeds a new registry with
 * another's listeners, and valueChanged passes the changed node to each listener in array order.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Util for NodeListener implementation.
 * 
 */
final class NodeListenerSupport extends ListenerSupport<INodeListener> {
	NodeListenerSupport() {
		// Nothing to do.
	}

	NodeListenerSupport(NodeListenerSupport toClone) {
		// Used by NodeAdapter.clone so a cloned root starts with the same listeners.
		for (Object next : toClone.getListenerArray()) {
			addListener((INodeListener)next);
		}
	}

	/**
	 * Notify each registered listener.
	 */
	public void valueChanged(IInternalNode node) {
		int size = getListenerArray().length;
		if( size == 0 ) {
			// No listeners to notify
		} else if( size == 1 ) {
			valueChanged0(node, (INodeListener)getListenerArray()[0]);
		} else {
			for (int i=0; i<getListenerArray().length; i++) {
				valueChanged0(node, (INodeListener)getListenerArray()[i]);
			}
		}
	}
	
	private void valueChanged0(IInternalNode node, INodeListener listener) {
		listener.valueChanged(node);
	}
}
