/*
 * Holds one string value under the rules of its string attributes: at most the maximum length,
 * encodable in the attribute charset and free of NUL characters. Both constructors install the
 * attribute default and run the same checks, turning a DAInvalidValueException into an
 * IllegalArgumentException so an invalid default fails construction. setString checks, stores,
 * drops any raw byte override and notifies listeners. setStringBytes installs raw bytes that
 * getStringAsBytes returns in place of the encoded string until the next setString.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.serializer.trafo.Constants;

import java.nio.charset.CharsetEncoder;

final class StringNode extends NodeAdapter {

	//====================================================================================
	// FIELDS 
	//====================================================================================
	
	CharsetEncoder      m_encoder = Constants.DEFAULT_CHARSET.newEncoder();

	private String                m_value;
	private final IDAStringAttributes  m_attributes;
	
	//====================================================================================
	// INITIALISATION
	//====================================================================================
	

	StringNode(final IDAStringAttributes dastringattributes, final IInternalNode p_parent, final String p_name) {	
		super(p_parent,p_name);
		// The encoder must be built before validate runs below, since validate encodes with it.
		this.m_encoder = dastringattributes.getCharset().newEncoder();
		this.m_attributes = dastringattributes;
		// The value is stored before validation; if validation fails the constructor throws and
		// the object is never handed out.
		this.m_value = dastringattributes.getDefaultValue();
		try {
			this.validate(dastringattributes.getDefaultValue());
		this.checkLength(dastringattributes.getDefaultValue());
		} catch (final DAInvalidValueException e) {
			 // Constructors do not declare the checked DA exceptions, so an invalid default
			 // surfaces as an unchecked exception wrapping the original.
			 throw new IllegalArgumentException(e);
		}
	}

	StringNode(final IDAStringAttributes dastringattributes) {
		this.m_encoder = dastringattributes.getCharset().newEncoder();
		this.m_attributes = dastringattributes;
		this.m_value = dastringattributes.getDefaultValue();
		try {
			this.validate(dastringattributes.getDefaultValue());
		this.checkLength(dastringattributes.getDefaultValue());
		} catch (final DAInvalidValueException e) {
			 throw new IllegalArgumentException(e);
		}
	}
	
	//====================================================================================
	// IDANODE IMPLEMENTATION
	//====================================================================================

	@Override
	public String getString() {
		return this.m_value;
	}
	@Override
	public byte[] getStringAsBytes() {
		// Bytes given through setStringBytes are returned in preference to m_value. Otherwise the
		// bytes come from getBytes() with the attribute charset.
		return this.m_valueAsBytes != null ? this.m_valueAsBytes : this.m_value.getBytes(this.m_attributes.getCharset());
	}

	@Override
	public void setString(final String p_value) throws DAInvalidTypeException, DAInvalidValueException {
		// Length is checked before encoding; the value is assigned only after both checks pass, so
		// a rejected string leaves the old value and fires no event.
		this.checkLength(p_value);
		this.validate(p_value);
		this.m_value = p_value;
		// Clearing the raw bytes makes getStringAsBytes follow the new string instead of bytes set
		// for an earlier value.
		this.m_valueAsBytes = null;
		this.getListenerSupport().valueChanged(this);
	}
    private byte[] m_valueAsBytes;
	/**
	 * The bytes are stored without validation or listener notification and m_value is left
	 * unchanged, so getString and getStringAsBytes can disagree until setString is called.
	 */
	public void setStringBytes(final byte[] valueAsBytes) {
		this.m_valueAsBytes = valueAsBytes;
	}
	
	//====================================================================================
	// GENERIC ATTRIBUTE AND VALUE ACCESS
	//====================================================================================
	
	@Override
	public Object getValue() throws DAInvalidTypeException {
		return this.getString();
	}
	@Override
	public void setValue(final Object p_value) throws DAInvalidTypeException, DAInvalidValueException {
		// Non-strings are rejected by checkType before the cast; valid strings take the same path
		// as setString.
		this.checkType(String.class, p_value);
		this.setString((String)p_value);
	}
	
	@Override
	public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
		return this.m_attributes;
	}
	
	//====================================================================================
	// ACCESS PREDICATES
	//====================================================================================
	
	@Override
	public boolean isBasicType() {
		return true;
	}
	@Override
	public boolean isString() {
		return true;
	}
	
	//====================================================================================
	// INTERNAL
	//====================================================================================
	
    private void validate(final String a_str) throws DAInvalidValueException {
        // A CharsetEncoder is not safe for concurrent use, and this one is kept in a field, so
        // both checks run while holding its lock.
        synchronized(this.m_encoder) {
        	if (!this.m_encoder.canEncode(a_str)) {
        		throw new DAInvalidValueException("Invalid string encoding");
        	}
        	// NUL characters are refused even when the charset can encode them, with the same
        	// message as an encoding failure.
        	if (a_str.indexOf('\0') >= 0) {
        		throw new DAInvalidValueException("Invalid string encoding");
        	}
        }
    }
    
    private void checkLength(final String p_value) throws DAInvalidValueException {
        // Length counts Java chars, not encoded bytes: with a maximum of 4, "abcd" passes and
        // "abcde" fails.
        if (p_value.length() > this.m_attributes.getMaxLength()) {
                throw new DAInvalidValueException("Invalid string length");

        }
    }

}
