package de.galrivio.sopas.serializer.nodes;

/**
 * Told when the value of a node changes.
 */
interface INodeListener {

	void valueChanged(IInternalNode node);
}
