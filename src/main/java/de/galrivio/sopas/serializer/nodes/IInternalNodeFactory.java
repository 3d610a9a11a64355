package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * The node factory as the lazy nodes use it to build their delegates.
 */
interface IInternalNodeFactory extends INodeFactory {

	IInternalNode createNodeInternal(ITypeElement element, IInternalNode parent, String name, String defaultValue)
			throws DAInvalidTypeException, DAInvalidValueException;
}
