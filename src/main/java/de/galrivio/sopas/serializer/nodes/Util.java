/*
 * Static helper that strips delegating wrappers from a node, recursing through nested wrappers to
 * the innermost non-delegating node.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;

final class Util {

	private Util() {
		super();
	}

	static IDANode resolveDelegate(final IDANode p_candidate) {
		return p_candidate instanceof IDelegator ? Util.resolveDelegate(((IDelegator) p_candidate).getDelegate()) : p_candidate;
	}

}
