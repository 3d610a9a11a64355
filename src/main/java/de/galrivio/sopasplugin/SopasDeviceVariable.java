package de.galrivio.sopasplugin;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAArrayAttributes;
import de.galrivio.sopas.device.api.IDABooleanAttributes;
import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDANumberAttributes;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SopasDeviceVariable class is a simple extension to the Cid equivalent, in order to provide seamless
 * access to the underlying node.
 * Additional information relevant for the cascade plugin are number of gaps and the name and index as found
 * in the TVariable.
 *
 */
public class SopasDeviceVariable implements IDANode
{
	/**
	 * Most IDANode methods delegate straight to this node.
	 */
	private final IDANode node;
	private final String name;
	private final ITypeElement element;
	private final SopasSerializationHelper helper;
	private final TVariable tVariable;

	public SopasDeviceVariable(IDANode node, String name, ITypeElement element, TVariable
			tVariable, SopasSerializationHelper helper)
	{
		this.node = node;
		this.name = name;
		this.element = element;
		this.helper = helper;
		this.tVariable = tVariable;
	}

	/**
	 * This is the name which was given in the SOPAS command (data section) directly. E.g. VAR_0003_0001
	 *
	 * @return name
	 */
	public String getInnerName()
	{
		return name;
	}

	/**
	 * Returns the variables index<br>
	 * This is the index which was used in the SOPAS command (data section) directly.
	 *
	 * @return index
	 */
	public int getInnerIndex()
	{
		// Worked example: SVIdx "10", getName() "Foo", inner name "Foo_0002" gives 12. A null
		// SVIdx counts as 0. Digits that don't parse throw NumberFormatException.
		String svidx = getSVIdx();
		int index = 0;
		if (svidx != null)
		{
			index = Integer.parseInt(svidx);
		}
		if (!name.equals(getName()))
		{
			// vector element names end with a four hex digit offset
			index += Integer.parseInt(name.substring(name.length() - 4), 16);
		}
		return index;
	}

	public IDANode getNode()
	{
		return node;
	}

	/*
	 *
	 * API Implementation
	 *
	 */

	/**
	 * Convert the node to JSON.
	 *
	 * @return JSON object representing the node.
	 * @throws DAException              abstraction layer error
	 */
	public JSONObject toJSON() throws DAException, JSONException
	{
		// Arrays and structs come back nested under the name; only that inner object is returned.
		if (node.isArray() || node.isStruct())
		{
			// remove the first name.
			return SopasJsonSerializer.toJson(node, name).getJSONObject(name);
		}
		// Basic types are returned exactly as the serializer produces them, without unwrapping.
		return SopasJsonSerializer.toJson(node, name);
	}

	/**
	 * Convert the JSON for the node to the node value.
	 *
	 * @param json the JSON representation of the node
	 * @throws DAException abstraction layer error
	 */
	public void fromJSON(JSONObject json) throws DAException, JSONException
	{
		SopasJsonSerializer.fromJSON(json, node);
	}

	/**
	 * This function will return the serialized bytes array for the node
	 *
	 * @return serialized data for the node
	 * @throws SerializerException Error converting the node.
	 */
	public byte[] toBytes() throws SerializerException
	{
		// Despite its name, the helper's deserialize is what turns the node's value into bytes
		// here.
		return helper.deserialize(node, element);
	}

	/**
	 * This function will return the serialized bytes array for the node
	 * In contrast to {@link #toBytes()}, the result is padded with 0 up to
	 * the generated size including gaps.
	 *
	 * @return serialized data for the node
	 * @throws SerializerException Error converting the node.
	 */
	public byte[] toBytesPadded() throws SerializerException
	{
		// Example: 6 serialized bytes and a generated size of 8 give an 8-byte array ending in two
		// zero bytes. The size must not be below the serialized length, or arraycopy throws.
		byte[] bytes = toBytes();
		int size = getGeneratedSizeWithGaps();
		// When the sizes already match, the array from toBytes is returned as is, with no copy.
		if (size == bytes.length)
		{
			return bytes;
		}
		final byte[] paddedBytes = new byte[size];
		System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);
		return paddedBytes;
	}

	/**
	 * Writes the given bytes into the underlying node.
	 *
	 * @param data The content which should be serialized into the variable.
	 * @throws SerializerException In case of an invalid argument for the underlying structure.
	 */
	public void fromBytes(byte[] data) throws SerializerException
	{
		// The helper's serialize writes the given bytes into the node, the opposite direction to
		// toBytes.
		helper.serialize(node, element, data);
	}

	/**
	 * Obtain attributes for the array.
	 *
	 * @return the attributes for the array.
	 * @throws DAInvalidTypeException the node is not an array
	 */
	public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException
	{
		return node.getArrayAttributes();
	}

	/**
	 * Obtain the current length of the array.
	 *
	 * @return length
	 * @throws DAInvalidTypeException the node is not an array
	 */
	public int getArrayLength() throws DAInvalidTypeException
	{
		return node.getArrayLength();
	}

	/**
	 * Set the array length.
	 *
	 * @param length the new length of the array
	 * @throws DAInvalidTypeException the node is not an array
	 * @throws DAInvalidValueException The length for the array is not valid.
	 */
	public void setArrayLength(int length) throws DAInvalidValueException, DAInvalidTypeException
	{
		node.setArrayLength(length);
	}

	/**
	 * @return the stored boolean value
	 * @throws DAInvalidTypeException Node is not a Boolean
	 */
	public boolean getBoolean() throws DAInvalidTypeException
	{
		return node.getBoolean();
	}

	/**
	 * Obtain attributes of a boolean.
	 *
	 * @return attributes
	 * @throws DAInvalidTypeException the node is not a boolean
	 */
	public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException
	{
		return node.getBooleanAttributes();
	}

	/**
	 * @param name Name of the child (must be in a supported format)
	 * @return the child with that name.
	 * @throws DAInvalidPathException a child with the given name does not exist.
	 * @throws DAInvalidTypeException the node is not a folder.
	 */
	public IDANode getChild(String name) throws DAInvalidPathException, DAInvalidTypeException
	{
		return node.getChild(name);
	}

	/**
	 * @param path The names of the children.
	 * @return the node.
	 * @throws DAInvalidPathException Invalid path.
	 * @throws DAInvalidTypeException The category of node contains no children
	 */
	public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException
	{
		return node.getChild(path);
	}

	/**
	 * @return All children of the node at once.
	 * @throws DAInvalidTypeException The category of node contains no children
	 */
	public List<IDANode> getChildren() throws DAInvalidTypeException
	{
		return node.getChildren();
	}

	/**
	 * @return a IDAChoice object which fits to the node
	 * @throws DAInvalidTypeException Node is not of type choice
	 */
	public IDAChoice getChoice() throws DAInvalidTypeException
	{
		return node.getChoice();
	}

	/**
	 * Obtain the choices attributes.
	 *
	 * @return attributes
	 * @throws DAInvalidTypeException the node is not a choice
	 */
	public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException
	{
		return node.getChoiceAttributes();
	}

	/**
	 * @return the name of the node
	 */
	public String getName()
	{
		// Comes from the TVariable, unlike getInnerName, which for vector elements carries the
		// four-digit suffix.
		return tVariable.getName();
	}

	/**
	 * @return returns a number of the node.
	 * @throws DAInvalidTypeException Node is not a number
	 */
	public Number getNumber() throws DAInvalidTypeException
	{
		return node.getNumber();
	}

	/**
	 * Obtain attributes of a number node
	 *
	 * @return attributes
	 * @throws DAInvalidTypeException the node is not a number
	 */
	public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException
	{
		return node.getNumberAttributes();
	}

	/**
	 * @return the parents node
	 */
	public IDANode getParent()
	{
		return node.getParent();
	}

	/**
	 * @return Complete path of the node.
	 */
	public String[] getPath()
	{
		return node.getPath();
	}

	/**
	 * @return the string associated with the node
	 * @throws DAInvalidTypeException Node is not a string.
	 */
	public String getString() throws DAInvalidTypeException
	{
		return node.getString();
	}

	/**
	 * Returns this string directly converted into bytes.
	 *
	 * @return String as byte array (no conversion)
	 * @throws DAInvalidTypeException Node is not a string.
	 */
	public byte[] getStringAsBytes() throws DAInvalidTypeException
	{
		return node.getStringAsBytes();
	}

	/**
	 * Obtain attributes of a string.
	 *
	 * @return attributes
	 * @throws DAInvalidTypeException the node is not a string
	 */
	public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException
	{
		return node.getStringAttributes();
	}

	/**
	 * @return the stored value of this node. Maybe a boolean/number/string object.
	 * @throws DAInvalidTypeException Node is not a basic type.
	 */
	public Object getValue() throws DAInvalidTypeException
	{
		return node.getValue();
	}

	/**
	 * Set the passed value to this node. Maybe a boolean/number/string object.
	 * @param value the value to store into this node
	 * @throws DAInvalidTypeException The node is not a basic type.
	 * @throws DAInvalidValueException The given value is outside of parameter ranges
	 */
	public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException
	{
		node.setValue(value);
	}

	/**
	 * @return True if this is a array of nodes. No assumption is possible on
	 * the content of the array itself.
	 *
	 */
	public boolean isArray()
	{
		return node.isArray();
	}

	/**
	 * @return True if the node is a basic type.
	 */
	public boolean isBasicType()
	{
		return node.isBasicType();
	}

	/**
	 * @return true if the node is a boolean.
	 */
	public boolean isBoolean()
	{
		return node.isBoolean();
	}

	/**
	 * Set the passed boolean to this node
	 *
	 * @param value the value to store into this node as {@link Boolean}
	 * @throws DAInvalidTypeException The node is not a basic type.
	 */
	public void setBoolean(boolean value) throws DAInvalidTypeException
	{
		node.setBoolean(value);
	}

	/**
	 * @return true if the node is a choice.
	 */
	public boolean isChoice()
	{
		return node.isChoice();
	}

	/**
	 * Set the passed IDAChoice object to this node
	 *
	 * @param value the value to store into this node as {@link IDAChoice}
	 * @throws DAInvalidTypeException The node is not a choice.
	 * @throws DAInvalidValueException The given value is outside of parameter ranges
	 */
	public void setChoice(IDAChoice value)
		throws DAInvalidTypeException, DAInvalidValueException
	{
		node.setChoice(value);
	}

	/**
	 * @return true if the node is a number.
	 */
	public boolean isNumber()
	{
		return node.isNumber();
	}

	/**
	 * Set the passed Number to this node
	 *
	 * @param value the value to store into this node as {@link Number}
	 * @throws DAInvalidTypeException The node is not a basic type.
	 * @throws DAInvalidValueException The given value is outside of parameter ranges
	 */
	public void setNumber(Number value) throws
			DAInvalidTypeException, DAInvalidValueException
	{
		node.setNumber(value);
	}

	/**
	 * @return true if the node is a string.
	 */
	public boolean isString()
	{
		return node.isString();
	}

	/**
	 * Set the passed string to this node
	 *
	 * @param value the value to store into this node as {@link String}
	 * @throws DAInvalidTypeException The node is not of a basic type.
	 * @throws DAInvalidValueException The given value is outside of parameter ranges
	 */
	public void setString(String value) throws DAInvalidTypeException, DAInvalidValueException
	{
		node.setString(value);
	}

	/**
	 * @return true if the node is a struct.
	 */
	public boolean isStruct()
	{
		return node.isStruct();
	}

	/**
	 * Get the SVIdx attribute of the tVariable tag.
	 *
	 * @return SVIdx
	 */
	public String getSVIdx()
	{
		// May be null; getInnerIndex then uses 0.
		return tVariable.getSVIdx();
	}

	/**
	 * Calculate the generated size of an ITypeElement structure
	 *
	 * @return the size (incl. gaps)
	 */
	public int getGeneratedSizeWithGaps()
	{
		// Computed from the type element on every call; the result is not cached.
		return SopasSerializationHelper.processITypeElement(this.element);
	}

	@Override
	public String toString()
	{
		return node.toString();
	}
}
