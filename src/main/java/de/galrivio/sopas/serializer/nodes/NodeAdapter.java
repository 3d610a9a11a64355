/*
 * Base class for tree nodes. It stores the parent link and name, builds a node's path by walking
 * up through the parents, and gives each typed accessor a default that throws
 * DAInvalidTypeException, so a subclass overrides only what its kind of value supports. toString,
 * equals and hashCode branch on the is* flags to compare the values of basic nodes or the child
 * lists of arrays and structs. The root constructor creates one NodeListenerSupport, and
 * getListenerSupport defers to the parent whenever there is one. The static checkType and
 * checkBoxing decide whether a value may be stored for a given class.
 */
package de.galrivio.sopas.serializer.nodes;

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

import java.math.BigInteger;
import java.util.List;

/** 
 * Superclass for all node classes.
 * 
 */
abstract class NodeAdapter implements IInternalNode {
	/**
	 * Shared by every root node; a zero-length array has no elements to change, so one instance
	 * serves them all.
	 */
	private static final String[] EMPTY_PATH = new String[0];
	private static final String SEPARATOR = Character.toString('/');

	/**
	 * Null only for a root; setParent may replace it later.
	 */
	private IInternalNode m_parent;
	private final String m_name;

	/**
	 * Set for a root and by setParent; a node with a parent ignores it and asks the parent
	 * instead.
	 */
	private NodeListenerSupport m_listenerSupport;
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent of the created node; must not be <code>null</code>.
	 * @param name
	 *            name of the node; must not be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException
	 *             if parent or name is <code>null</code>.
	 */
	NodeAdapter(IInternalNode parent, /* not null */String name) {
		if( parent == null || name == null) {
			throw new IllegalArgumentException();
		} 
			
		m_parent = parent;
		m_name = name;
		// A child starts without its own support; getListenerSupport resolves it through the
		// parent.
		m_listenerSupport = null;
	}

	/**
	 * Constructor for the root node.
	 */
	NodeAdapter() {
		m_parent = null;
		// A root has no name, so getPath never includes it.
		m_name = null;
		m_listenerSupport = new NodeListenerSupport();
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String[] getPath() {
		// Recurses to the root, then appends this name: root -> "a" -> "b" yields ["a", "b"], and
		// each level allocates a new array one longer than its parent's.
		IInternalNode parent = m_parent;
		if( parent == null ) {
			return EMPTY_PATH;
		}

		String[] path = parent.getPath();
		String[] enlarged = new String[path.length + 1];
		System.arraycopy(path, 0, enlarged, 0, path.length);
		enlarged[enlarged.length - 1] = m_name;
		return enlarged;
	}

	@Override
	public IDANode getParent() {
		return m_parent;
	}

	@Override
	public IDANode getChild(String name) throws DAInvalidPathException, DAInvalidTypeException {
		// The accessors below all throw DAInvalidTypeException by default; a subclass overrides
		// the ones that fit its kind of value, so calling getBoolean on a number node fails
		// instead of returning a made-up value.
		throw new DAInvalidTypeException();
	}

	@Override
	public IDANode getChild(String[] path) throws DAInvalidPathException, DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public List<IDANode> getChildren() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public boolean isStruct() {
		// The is* flags default to false; subclasses such as NumberNode return true for the kinds
		// they represent, and toString, equals and hashCode branch on them.
		return false;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public boolean isBasicType() {
		return false;
	}

	@Override
	public boolean isString() {
		return false;
	}

	@Override
	public boolean isNumber() {
		return false;
	}

	@Override
	public boolean isBoolean() {
		return false;
	}

	@Override
	public boolean isChoice() {
		return false;
	}

	@Override
	public Object getValue() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public void setValue(Object val) throws DAInvalidTypeException, DAInvalidValueException {
		throw new DAInvalidTypeException();
	}
	
	@Override
	public boolean getBoolean() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public void setBoolean(boolean bln) throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDABooleanAttributes getBooleanAttributes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public void setNumber(Number number) throws DAInvalidTypeException, DAInvalidValueException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDANumberAttributes getNumberAttributes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public String getString() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}
	
	@Override
	public byte[] getStringAsBytes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}
	
	@Override
	public void setString(String val) throws DAInvalidTypeException, DAInvalidValueException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDAChoice getChoice() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public void setChoice(IDAChoice choice) throws DAInvalidTypeException, DAInvalidValueException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDAChoiceAttributes getChoiceAttributes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public void setArrayLength(int newLength) throws DAInvalidValueException, DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public int getArrayLength() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public IDAArrayAttributes getArrayAttributes() throws DAInvalidTypeException {
		throw new DAInvalidTypeException();
	}

	@Override
	public final String toString() {
		// Strings are quoted, basic types print their value, and arrays and structs print their
		// child list; any other node falls back to Object's identity text. Checked DAExceptions
		// are rethrown unchecked because toString cannot declare them.
		try {
			if( isString() ) {
				return "\"" + getString() + "\"";
			} else if( isBasicType() ) {
				return getValue().toString();
			} else if( isArray() || isStruct() ) {
				return getChildren().toString();
			} else {
				return super.toString();
			}
		} catch (DAException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if( other == this ) {
			return true;
		} 
		
		if( other == null || !(other instanceof IDANode) ) {
			return false;
		}

		try {
			IDANode cmp = (IDANode) other;
			// Only like kinds are compared. Two basic nodes compare by value equality, so a Long 5
			// and an Integer 5 are not equal. Two arrays, or two structs, compare by their child
			// lists. Any other pairing returns false.
			if( this.isBasicType() && cmp.isBasicType() ) {
				return getValue().equals(cmp.getValue());
			} else if( (isArray() && cmp.isArray()) || (isStruct() && cmp.isStruct())) {
				return getChildren().equals(cmp.getChildren());
			}		
		} catch( DAInvalidTypeException ex ) {
			throw new IllegalStateException(ex);
		}
		
		return false;
	}

	@Override
	public final int hashCode() {
		try {
			// Follows the same branches as equals, so equal nodes share a hash code; nodes of any
			// other kind use identity hashing.
			if( isBasicType() ) {
				return getValue().hashCode();
			} else if( isStruct() || isArray() ) {
				return getChildren().hashCode();
			} 
			
			return super.hashCode(); 
		} catch( DAInvalidTypeException ex ) {
			throw new IllegalStateException(ex);
		}
	}
	
	@Override
	public final NodeListenerSupport getListenerSupport() {
		// Delegates up the chain, so a child reports the support of the topmost node above it, and
		// a change anywhere in a tree reaches the same listeners.
		IInternalNode parent = m_parent;
		if( parent != null ) {
			return parent.getListenerSupport();
		} 
		
		return m_listenerSupport;
	}
	
	@Override
	public Object clone() {
		try {
			// Object.clone copies fields shallowly, so the copy keeps the same parent and name.
			NodeAdapter copy = (NodeAdapter)super.clone();
			if( m_parent != null ) {
				// A child copy resolves its support through the parent, so its own field is
				// cleared.
				copy.m_listenerSupport = null;
			} else {
				// A root copy gets a new support pre-filled with the original's listeners, so
				// later registrations on one do not reach the other.
				copy.m_listenerSupport = new NodeListenerSupport(copy.m_listenerSupport);
			}
				
			return copy;
		} catch( CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Set the parent of this node; must not be <code>null</code>.
	 */	
	@Override
	public void setParent(IInternalNode parent) {
		m_parent = parent;
		// Caches the new parent's support; a null parent would throw NullPointerException here.
		m_listenerSupport = parent.getListenerSupport();
	}

	/**
	 * Check if the <code>val</code> is of the correct type.
	 * <code>val</code> must not be <code>null</code>.
	 * 
	 * Method is package-protected.
	 * 
	 * @param type
	 *            Either Boolean.class, String.class,...
	 * @param val
	 *            non-null data value
	 * @throws DAInvalidTypeException
	 *             if val does not have the expected type
	 */
	static final void checkType(Class<? extends Object> type, Object val) throws DAInvalidTypeException {
		// Numbers are checked by value range through checkBoxing. Any other value must be exactly
		// of class type, so a subclass instance is rejected, and a null val fails at getClass.
		if( Number.class.isAssignableFrom(type) && (val instanceof Number) ) {
			checkBoxing((Class) type, (Number)val);
		} else if( !val.getClass().equals(type) ) {
			throw new DAInvalidTypeException(val.getClass().getName() + ", expected " + type.getName());
		}
	}

	/**
	 * Checks if the value fits into the numberClass. Throws an exception if not.
	 *  
	 * @param targetClass The class in which the value should be boxed in.
	 * @param val The value which should be boxed. 
	 * 
	 * @return The unchanged value of parameter val.
	 *   
	 * @throws DAInvalidTypeException
	 */
	static final Number checkBoxing( Class<? extends Number> targetClass, Number val ) throws DAInvalidTypeException {
		// Float and Double targets demand a value of that exact class; other targets are checked
		// by value.
		if( !(targetClass == Float.class || targetClass == float.class) ) {
			 
			if( targetClass == Double.class || targetClass == double.class ) {
				
				if( val.getClass() != Double.class && val.getClass() != double.class ) {
					throw new DAInvalidTypeException(val.getClass().getName() + ", expected " + targetClass.getName());
				}
			 
			} else if( val.getClass() == BigInteger.class ) {
				
				// A BigInteger value is only accepted for a BigInteger target
				if( targetClass != BigInteger.class ) {
					throw new DAInvalidTypeException( val.getClass().getName() + ", expected " + targetClass.getName() +
					". Automatic boxing did not work, because the value is out of the range of the target class (" + targetClass + ")."
					);
				}
			 
			} else if( targetClass == byte.class || targetClass == Byte.class ) {
				
				if( val.getClass() != byte.class && val.getClass() != Byte.class ) {

					// Any other Number is accepted if its long value fits: an Integer 100 passes
					// for a Byte target, and 200 throws. longValue drops fractions, so a Double
					// 3.7 is checked as 3 here.
					long iVal = val.longValue();
					if( iVal < Byte.MIN_VALUE || iVal > Byte.MAX_VALUE ) {
						throw new DAInvalidTypeException( val.getClass().getName() + ", expected " + targetClass.getName() + 
							". Automatic boxing did not work, because the value is out of the range of the target class (" + targetClass + ")."
						);
					}
				}
				 
			} else if( targetClass == short.class || targetClass == Short.class ) {

				if( val.getClass() != short.class && val.getClass() != Short.class ) {

					long iVal = val.longValue();
					if( iVal < Short.MIN_VALUE || iVal > Short.MAX_VALUE ) {
						throw new DAInvalidTypeException( val.getClass().getName() + ", expected " + targetClass.getName() + 
							". Automatic boxing did not work, because the value is out of the range of the target class (" + targetClass + ")."
						);
					}
				}
				
			} else if( targetClass == int.class || targetClass == Integer.class ) {

				if( val.getClass() != int.class && val.getClass() != Integer.class ) {

					long iVal = val.longValue();
					if( iVal < Integer.MIN_VALUE || iVal > Integer.MAX_VALUE ) {
						throw new DAInvalidTypeException( val.getClass().getName() + ", expected " + targetClass.getName() + 
							". Automatic boxing did not work, because the value is out of the range of the target class (" + targetClass + ")."
						);
					}
				}
			 
			} else if( targetClass == long.class || targetClass == Long.class ) {

				// Accept any value

			} else {
				// Any other target class, such as BigInteger with a non-BigInteger value, is
				// rejected.
				throw new DAInvalidTypeException(val.getClass().getName() + ", expected " + targetClass.getName());
			}
		} else {
			if( val.getClass() != Float.class && val.getClass() != float.class ) {
				throw new DAInvalidTypeException(val.getClass().getName() + ", expected " + targetClass.getName());
			}
		}
		
		// The value is returned as given; nothing is converted to the target class.
		return val;
	}
	
	static final String[] resolvePath(String path) {
		// String.split treats the separator as a regex and drops trailing empty strings: "a/b"
		// gives ["a", "b"], while "/a" gives ["", "a"].
		return path.split(SEPARATOR);
	}
}
