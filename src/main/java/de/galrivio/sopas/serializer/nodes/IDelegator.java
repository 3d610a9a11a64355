package de.galrivio.sopas.serializer.nodes;

/**
 * A node that hands all calls on to another node.
 */
interface IDelegator {

	IInternalNode getDelegate();
}
