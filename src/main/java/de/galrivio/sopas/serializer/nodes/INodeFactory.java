package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for all factories which create CoLa2 node instances.
 */
public interface INodeFactory {
	/**
	 * Here you can create a CoLa2 based Client Node for transferring sensor
	 * parameters [cola] --> [client].
	 * 
	 * @param typeElement
	 *            Definition for this node content.
	 * @return A fully-linked and remote-capable node.
	 * @throws DAException
	 *             if the given type element is <code>null</code>.
	 */
	IDANode createNode(ITypeElement typeElement) throws DAException;

	/**
	 * Here you can create a CoLa2 based Client Node for buffered transfer of
	 * sensor parameters [cola] <--> [client].
	 * 
	 * @param typeElement
	 *            Definition for this node content.
	 * @param serializer
	 *            This is the serializer responsible for CoLa code production.
	 *            May be <code>null</code>, which
	 *            means your changes to this node are not written back to the
	 *            remote device automatically. Instead the modified data is send
	 *            as part of the SetParameterData Packet.
	 * @param byteBuffer
	 *            ByteBuffer containing the to be deserialized cola data. May be
	 *            null, if the default values from the ITypeElement are to be
	 *            used. This ByteBuffer will not be used by the node
	 *            implementation. Therefore, the caller must not modify the
	 *            buffer container (array and indices) afterwards.
	 * @return A fully-linked and remote-capable node.
	 * @throws DAException
	 *             if the given type element is <code>null</code>.
	 * @throws SerializerException
	 *             if the given ByteBuffer does not match the given type element
	 *             definition.
	 */
	IDANode createNode(ITypeElement typeElement, ByteBuffer byteBuffer, ISerializer serializer) throws DAException,
			SerializerException;

	/**
	 * Here you can create a CoLa2 based Client Node for buffered transfer of
	 * sensor parameters [cola] <--> [client].
	 * 
	 * @param typeElement
	 *            Definition for this node content.
	 * @param byteBuffer
	 *            ByteBuffer containing the to be deserialized cola data. May be
	 *            null, if the default values from the ITypeElement are to be
	 *            used. This ByteBuffer will not be used by the node
	 *            implementation. Therefore, the caller must not modify the
	 *            buffer container (array and indices) afterwards.
	 * @param serializer
	 *            This is the serializer responsible for CoLa code production.
	 *            May be null, which means your changes to this node are not
	 *            written back to the remote device automatically. Instead the
	 *            modified data is send as part of the SetParameterData Packet.
	 * @param defNamespace
	 *            Define the value of a given CoLa2 typeElement's
	 *            <code>defaultns</code> attribute. Child nodes with
	 *            <code>namespace</code> attribute unequal to this value will be
	 *            automatically prefixed with
	 *            <code>namespace + "."<code /> in the CoLa2 description output of ServiceDiscovery,
	 *            <code>null</code> value will not be added at all.
	 * @return A fully-linked and remote-capable node.
	 * @throws DAException
	 *             if the given type element is <code>null</code>.
	 * @throws SerializerException
	 *             if the given ByteBuffer does not match the given type element
	 *             definition.
	 */
	IDANode createNode(ITypeElement typeElement, ByteBuffer byteBuffer, ISerializer serializer, String defNamespace)
			throws DAException, SerializerException;

	/**
	 * This node will behave like an ReadOnlyNode until one property is set or a
	 * sub Node is requested. If the filled serializer also performs lazy
	 * parsing, this node behaves like an complete read-only node.
	 * 
	 * @param exceptionHandler
	 *            This handler is called, if the lazy node could not be created
	 *            correctly using the given parameters.
	 * 
	 * @see #createNode(ITypeElement, ByteBuffer, ISerializer, String)
	 */
	IDANode createNode(ITypeElement typeElement, ByteBuffer byteBuffer, ISerializer serializer, String defNamespace,
			ILazyNodeExceptionHandler exceptionHandler) throws DAException, SerializerException;

	/**
	 * This node will behave like an ReadOnlyNode until one property is set or a
	 * sub Node is requested. If the filled serializer also performs lazy
	 * parsing, this node behaves like an complete read-only node.
	 * 
	 * @param exceptionHandler
	 *            This handler is called, if the lazy node could not be created
	 *            correctly using the given parameters.
	 * 
	 * @see #createNode(ITypeElement, ByteBuffer, ISerializer, String)
	 */
	IDANode createNode(ITypeElement typeElement, ByteBuffer byteBuffer, ISerializer serializer,
			ILazyNodeExceptionHandler exceptionHandler) throws DAException, SerializerException;

	/**
	 * Creates a node based on the given type element interface providing the
	 * default values for the node.
	 * 
	 * @param typeElement
	 *            Definition for this node content.
	 * @param defNamespace
	 *            Define the value of a given CoLa2 typeElement's
	 *            <code>defaultns</code> attribute. Child nodes with
	 *            <code>namespace</code> attribute unequal to this value will be
	 *            automatically prefixed with
	 *            <code>namespace + "."<code /> in the CoLa2 description output of ServiceDiscovery,
	 *            <code>null</code> value will not be added at all.
	 * @return A fully-linked and remote-capable node with default node values.
	 */
	IDANode createNode(ITypeElement typeElement, String defNamespace) throws DAException;

	/**
	 * Creates a node from the given node.
	 * 
	 * @param node
	 *            the resource node to create a new node from.
	 * @return the newly created node.
	 */
	IDANode createNode(IDANode node);

	/**
	 * Here you can create a CoLa2 based Client Node for transferring void
	 * command information [client] --> [cola].
	 * 
	 * @return A fully-linked and remote-capable VoidNode.
	 */
	IDANode createVoidNode();

	/**
	 * Creates a deep clone of the provided {@code IDANode} instance.
	 * 
	 * @param node
	 *            The node which is to cloned.
	 * 
	 * @return A deep clone of the given node instance.
	 */
	IDANode cloneNode(IDANode node);

	/**
	 * @param node
	 *            the node to 'unmodifiable wrap'.
	 * @return 
	 * 				an unmodifiable "view" of the given node. Calls to method
	 *         which could modify the state of the given node are unsupported.
	 *         Equality and hash code are still forwarded to the given node.
	 */
	IDANode unmodifiableNode(IDANode node);

	/**
	 * @param node
	 *            the node to make modifiable.
	 * @return a modifiable "view" of the given node. Calls to methods which
	 *         could modify the state of the given node will trigger copy on
	 *         write behavior.
	 */
	IDANode makeModifiable(IDANode node);
}
