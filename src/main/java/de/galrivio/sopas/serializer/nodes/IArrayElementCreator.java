package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Creates the elements a flexible array grows by.
 */
interface IArrayElementCreator {

	/**
	 * @param parent the array node the element belongs to.
	 * @param index the index of the new element.
	 * @return the new element with its default value.
	 */
	IDANode createNewElement(IDANode parent, int index) throws DAInvalidTypeException, DAInvalidValueException;
}
