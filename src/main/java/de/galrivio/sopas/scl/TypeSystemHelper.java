/*
 * Converts device-access nodes to and from CoLa-B byte arrays, optionally narrowed to a
 * sub-element by a slash-separated path. Both public methods resolve a non-empty path twice, side
 * by side: getSopasTypeElement walks the type definition to find the matching type, and
 * IDANode.getChild picks the matching data node. They then choose a little-endian or default
 * CoLa-B transformer from the byte order, wrap it in a Serializer, and move the data through a
 * ByteBuffer. No state is kept between calls.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

public class TypeSystemHelper {

	/**
	 * Walks the type tree one path segment at a time. A struct segment selects the element with
	 * exactly that name. An array uses up the segment without reading it and descends into its
	 * child type. A basic type ends the walk and is returned as is. For example, "a/3/b" picks
	 * struct element a, skips 3 to reach a's child type, then picks element b. An unmatched name
	 * or any other kind of type yields null.
	 */
	private static Object getSopasTypeElement(ITypeElement p_typeRoot, String p_path) 
	{

		Object retVal = p_typeRoot;
		// A null or empty path ends the recursion and returns the current element.
		if (p_path != null && !p_path.isEmpty())
		{
			ITypeElement subType = null;
			
			String subPath, routePath;
			int delimiterIndex = p_path.indexOf("/");
			if (delimiterIndex != -1)
			{
				subPath = p_path.substring(0, delimiterIndex);
				routePath = p_path.substring(delimiterIndex + 1);
			}
			else
			{
				subPath = p_path;
				routePath = null;
			}
			
			if (!(p_typeRoot instanceof IBasicTypeType))
			{
				if (p_typeRoot instanceof IStructType)
				{
					IStructType structType = (IStructType) p_typeRoot;
					for (ITypeElement variable : structType.getElements())
					{
						if (variable.getName().equals(subPath))
						{
							subType = variable;
							break;
						}
					}
					// If no element matched, subType is null and this call returns null.
					retVal = getSopasTypeElement(subType, routePath);
				}
				else if (p_typeRoot instanceof IArrayType)
				{
					retVal = getSopasTypeElement(((IArrayType)p_typeRoot).getChildType(), routePath);
				}
				else
				{
					retVal = null;
					p_typeRoot = null;
				}
			}
			
		}
		
		return retVal;
	}

	public static byte[] serializeToColaB(IDANode p_candidate, ITypeElement p_root, ByteOrder p_byteOrder, String p_path) throws DAInvalidPathException, DAInvalidTypeException, SerializerException
	{
		// Check for path
		if (p_path != null && !p_path.isEmpty())
		{
			// Path given
			Object sopasTypeElement = getSopasTypeElement(p_root, p_path);
			// When the path does not resolve to a type element, the full root type is kept while
			// the candidate still moves to the child node.
			if (sopasTypeElement instanceof ITypeElement)
			{
				p_root = (ITypeElement) sopasTypeElement;
			}
			
			// Get sub node
			p_candidate = p_candidate.getChild(p_path);
		}
		
		TransformerFactory transformerFactory = new TransformerFactory();
		IByteArrayTransformer serializerTransformer = p_byteOrder.equals(ByteOrder.LITTLE_ENDIAN) ? 
				transformerFactory.createLittleEndianColaBTransformer() 
				: transformerFactory.createColaBTransformer();
	
		// Create serializer
		ISerializer serializer = new Serializer(serializerTransformer);

		// Serialize
		ByteBuffer buffer = new ByteBuffer();
		serializer.serialize(p_candidate, buffer, p_root );
		
		// Sized to the buffer's content, so the returned array holds only the serialized bytes.
		byte[] bytes = new byte[buffer.getSize()];
		buffer.copyInto(bytes, 0, 0, buffer.getSize());
		return bytes;
	}
	
	public static IDANode deserializeFromColaB(byte[] p_input, IDANode p_candidate, ITypeElement p_root, ByteOrder p_byteOrder, String p_path) throws SerializerException, DAInvalidPathException, DAInvalidTypeException
	{
		// Check for path
		if (p_path != null && !p_path.isEmpty())
		{
			// Path given
			Object sopasTypeElement = getSopasTypeElement(p_root, p_path);
			if (sopasTypeElement instanceof ITypeElement)
			{
				p_root = (ITypeElement)sopasTypeElement;
			}
			
			// Get sub node
			p_candidate = p_candidate.getChild(p_path);
		}
		
		TransformerFactory transformerFactory = new TransformerFactory();
		IByteArrayTransformer serializerTransformer = p_byteOrder.equals(ByteOrder.LITTLE_ENDIAN) ? 
				transformerFactory.createLittleEndianColaBTransformer() 
				: transformerFactory.createColaBTransformer();
		
		// Create serializer
		ISerializer serializer = new Serializer(serializerTransformer);

		// Create input byte buffer
		ByteBuffer buffer = new ByteBuffer();
		
		buffer.append(p_input);
		
		// Deserialize byte array
		serializer.deserialize(buffer, p_candidate, p_root);
		
		// Return the changed node
		return p_candidate;
	}
}
