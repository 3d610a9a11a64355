package de.galrivio.sopas.serializer.nodes;

/**
 * The node of a void value (a method without result, an event without parameter). It has no
 * name, no parent and no value: it is of no kind, and every typed accessor of NodeAdapter throws
 * DAInvalidTypeException.
 */
final class VoidNode extends NodeAdapter {

	VoidNode() {
		super();
	}
}
