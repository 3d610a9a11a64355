package de.galrivio.sopas.device.api;

import java.util.List;

/**
 * Interface for tree-structured data values of the DATA-IO protocol. 
 */
public interface IDANode {
	/** Path separator character for use in a String. */
	public static final char PATH_SEPARATOR_CHAR = '/';

	/**
	 * @return the name of the node 
	 */
	public String getName();

	/**
	 * @return <code>true</code> if the node is a value struct, <code>false</code> otherwise.
	 */
	public boolean isStruct();
	
	/**
	 * @return <code>true</code> if the node is a basic type value (<code>false</code> otherwise).
	 */
	public boolean isBasicType();
	
	/**
	 * @return <code>true</code> if this node is a string, <code>false</code> otherwise.
	 */
	public boolean isString();

	/**
	 * @return <code>true</code> if this node is a number, <code>false</code> otherwise.
	 */
	public boolean isNumber();
	
	/**
	 * @return <code>true</code> if this node is a boolean, <code>false</code> otherwise.
	 */
	public boolean isBoolean();

	/**
	 * @return <code>true</code> if the node is a choice, <code>false</code> otherwise.
	 */
	public boolean isChoice();
	
	/**
	 * @return <code>true</code> if the node is an array, <code>false</code> otherwise.
	 */
	public boolean isArray();

	/**
	 * Returns the path of the node consisting of the path to
	 * its parent node, which is recursively computed up to
	 * the root node, plus the name of the node itself.
	 * 
	 * @return path to the node in string array field.
	 */
	public String[] getPath();
	
	/**
	 * Returns a reference to the parent node or <code>null</code> if the
	 * node itself is a root node (i.e. it has no parent).
	 * 
	 * @return parent node or <code>null</code>
	 */
	public IDANode getParent();

	/**
	 * @return the value of this node, which might be {@link String}, {@link Number}, 
	 *         {@link Boolean} or {@link IDAChoice}
	 * @throws DAInvalidTypeException if this node is not a basic type value
	 */
	public Object getValue() throws DAInvalidTypeException;

	/**
	 * @return the value of this node interpreted as a {@link String}. 
	 * 
	 * @throws DAInvalidTypeException if this node is not a string - value
	 */
	public String getString() throws DAInvalidTypeException;
	
	/** 
	 * @return the string value of this node as bytes.
	 * @throws DAInvalidTypeException if the data does not represent a string value.
	 */
	public byte[] getStringAsBytes() throws DAInvalidTypeException;
	
	/**
	 * @return the value of this node interpreted as a {@link Number}. 
	 * 
	 * @throws DAInvalidTypeException if this node is not a number
	 */
	public Number getNumber() throws DAInvalidTypeException;
	
	/**
	 * @return the value of this node interpreted as a {@link Boolean}.
	 * 
	 * @throws DAInvalidTypeException if this node is not a boolean variable 
	 */
	public boolean getBoolean() throws DAInvalidTypeException;
	
	/**
	 * @return the value of this node interpreted as {@link IDAChoice}.
	 * 
	 * @throws DAInvalidTypeException if this node is not a choice
	 */
	public IDAChoice getChoice() throws DAInvalidTypeException;

	/**
	 * @return number of elements contained in the array.
	 *  
	 * @throws DAInvalidTypeException if this node is not an array
	 */
	public int getArrayLength() throws DAInvalidTypeException;

	/**
	 * Returns a {@link IDANode} of the supplied <code>path</code> relative to this node.  
	 * 
	 * @param path to get relative to this node.
	 * @throws DAInvalidPathException if there is no child node with the given <code>path</code>
	 * @throws DAInvalidTypeException if the actual node is no struct value
	 */
	public IDANode getChild(String path) throws DAInvalidPathException, DAInvalidTypeException;

	/**
	 * Returns a {@link IDANode} of the supplied <code>path</code> relative to this node.
	 * The path array contains a relative path starting 
	 * at this node and ending at the target node.
	 * 
	 * e.g.:
	 * This node has three children with name "child1" to "child3"
	 * In turn each of these children has again three children with names "subchild1" to 
	 * "subchild3". 
	 * 
	 * The path to the node with name "subchild1" would be defined as:
	 * <pre>
	 *   String[] path = new String[] {"child1", "subchild1"};
	 * </pre>
	 * 
	 * @param path to get relative to this node.
	 * 
	 * @return the node which is located relative to this node.
	 * 
	 * @throws DAInvalidPathException if there is no child node with the given <code>path</code>
	 * @throws DAInvalidTypeException if the actual node in the path is no struct value
	 */
	public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException;
	
	/**
	 * Returns a {@link List} of {@link IDANode} for all current children.
	 * 
	 * @return a list of all children of this node.
	 * 
	 * @throws DAInvalidTypeException if there is no list of children, because this node is just some basic type.
	 */
	public List<IDANode> getChildren() throws DAInvalidTypeException;
	
	/**
	 * Sets a new value to this {@link IDANode}.
	 * 
	 * @param value new value of this {@link IDANode}.
	 * @throws DAInvalidValueException if the new value is not valid for this node.
	 * @throws DAInvalidTypeException if this type can not be matched to the whether {@link String}, {@link Boolean},
	 *     {@link Number} or {@link IDAChoice}.
	 */
	public void setValue(Object value) throws DAInvalidTypeException,
			DAInvalidValueException;
			
	/**
	 * Sets a new string to this {@link IDANode}.
	 * 
	 * @param str the new value of this {@link IDANode}.
	 * @throws DAInvalidValueException if the new value is not valid for this node.
	 * @throws DAInvalidTypeException if this node is not a string node.
	 */
	public void setString(String str)
			throws DAInvalidTypeException, DAInvalidValueException;

	/**
	 * Sets a new number to this {@link IDANode}.
	 * 
	 * @param number the new value of this {@link IDANode}.
	 * @throws DAInvalidValueException if the new value is not valid for this node.
	 * @throws DAInvalidTypeException if this node is not a number node.
	 */
	public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException; 
			
	/**
	 * Sets a new value to this {@link IDANode} boolean.
	 * 
	 * @param value the new value of this {@link IDANode}.
	 * @throws DAInvalidTypeException if this node is not a boolean node.
	 */
	public void setBoolean(boolean value) throws DAInvalidTypeException;
			
	/**
	 * Sets a new value to this {@link IDANode}.
	 * 
	 * @param choice the new value as choice.
	 * @throws DAInvalidValueException if the new value is not valid for this node.
	 * @throws DAInvalidTypeException if this node is not a choice node.
	 */
	public void setChoice(IDAChoice choice) throws DAInvalidTypeException,
			DAInvalidValueException;
	
	/**
	 * Sets a new length to this {@link IDANode}. This is only valid 
	 * for array values.
	 * 
	 * @param length new array length to be set.
	 * @throws DAInvalidValueException if the new <code>length</code> is not valid for this array.
	 * @throws DAInvalidTypeException if this action is applied to a non array node.
	 */
	public void setArrayLength(int length) throws DAInvalidTypeException,
			DAInvalidValueException;

	/**
	 * Returns a number attributes for this node.
	 * 
	 * @return number attributes of this node.
	 * @throws DAInvalidTypeException if this node is no number node.
	 */
	public IDANumberAttributes getNumberAttributes()
			throws DAInvalidTypeException;

	/**
	 * Returns a enum attributes for this node.
	 * 
	 * @return enum attributes of this node.
	 * @throws DAInvalidTypeException if this node is no enum node.
	 */
	public IDAChoiceAttributes getChoiceAttributes()
			throws DAInvalidTypeException;

	/**
	 * Returns an array attributes for this node.
	 * 
	 * @return array attributes of this node.
	 * @throws DAInvalidTypeException if this node is no array node.
	 */
	public IDAArrayAttributes getArrayAttributes()
			throws DAInvalidTypeException;

	/**
	 * Returns a string attributes for this node.
	 * 
	 * @return string attributes of this node.
	 * @throws DAInvalidTypeException if this node is not a string node.
	 */
	public IDAStringAttributes getStringAttributes()
			throws DAInvalidTypeException;

	/**
	 * Returns the boolean attributes for this node, in the same way as the number, choice, array
	 * and string variants above. The declared DAInvalidTypeException is the signal that this node
	 * does not carry boolean attributes; callers can check isBoolean() first to avoid relying on
	 * the exception.
	 */
	public IDABooleanAttributes getBooleanAttributes()
			throws DAInvalidTypeException;

}
