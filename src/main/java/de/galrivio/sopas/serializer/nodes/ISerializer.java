package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for all classes implementing an (de)serializer for the creation of
 * cola code and fill it's binary content to the nodes.
 */
public interface ISerializer {
	/**
	 * Serializes the given node/element to the provided buffer.
	 * 
	 * @param node
	 *            The data to serialize.
	 * @param buffer
	 *            The buffer to append the data to.
	 * @param element
	 *            The original messagedefinition.
	 * 
	 * @throws SerializerException
	 *             in case the serialization failed, because there was
	 *             inconsistent or invalid data contained in the tree structure.
	 *             In such a case the colacode which was created till then is no
	 *             valid one (in most cases the produced cola code will be
	 *             broken, means not easy parsable, in some cases it could be
	 *             parsed, but with unknown data only).
	 */
	void serialize(final IDANode node, final ByteBuffer buffer, final ITypeElement element) throws SerializerException;

	/**
	 * Deserializes a node from the given binary data.
	 * 
	 * @param buffer
	 *            The compact binary data now to convert into a node instance.
	 * @param root
	 *            The provided node instance to fill the parent container
	 *            object's data members with actual values.
	 * @param element
	 *            The original messagedefinition.
	 * 
	 * @throws SerializerException
	 *             in case the given ByteBuffer and ITypeElement mismatch.
	 */
	void deserialize(final ByteBuffer buffer, final IDANode root, final ITypeElement element) throws SerializerException;
}
