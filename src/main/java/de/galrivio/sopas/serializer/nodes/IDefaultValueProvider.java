package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

/**
 * Supplies the processed default value text of a type for the NodeFactory.
 */
public interface IDefaultValueProvider {

	String createProcessedDefaultValue(ITypeElement element) throws DAInvalidTypeException;
}
