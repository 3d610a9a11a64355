package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class for storing the context information when transforming to bytes and back.
 * A transformer can provide the information if a primitive value is expected.
 * 
 */
public final class TransformerContext implements Cloneable {

    /** The context is not set. */
    private static final int VALUE_SELECTOR_UNDEFINED = -1;

    /** The value selector for boolean. */
    private static final int VALUE_SELECTOR_BOOLEAN = 0;

    /** The value selector for a string. */
    private static final int VALUE_SELECTOR_STRING = 1;

    /** The value selector for a choice. */
    private static final int VALUE_SELECTOR_CHOICE = 2;

    /** The value selector for byte. */
    private static final int VALUE_SELECTOR_BYTE = 3;

    /** The value selector for short. */
    private static final int VALUE_SELECTOR_SHORT = 4;

    /** The value selector for int. */
    private static final int VALUE_SELECTOR_INT = 5;

    /** The value selector for long. */
    private static final int VALUE_SELECTOR_LONG = 6;
    
    /** The value selector for BigInteger. */
    private static final int VALUE_SELECTOR_BIG_INTEGER = 7;

    /** The value selector for float. */
    private static final int VALUE_SELECTOR_FLOAT = 8;
    
    /** The value selector for double. */
    private static final int VALUE_SELECTOR_DOUBLE = 9;
    
    /** The value selector for list of X byte values. */
    private static final int VALUE_SELECTOR_XBYTE = 10;

    /** The value of the transformation. */
    private boolean m_booleanValue;

    /** The value of the transformation. */
    private float m_floatValue;

    /** The value of the transformation. */
    private double m_doubleValue;

    /** The value of the transformation. */
    private int m_choiceValue;

    /** The value of the transformation. */
    private int m_intValue;

    /** The value of the transformation. */
    private long m_longValue;
    
    /** The value of the transformation. */
    private BigInteger m_bigIntegerValue;

    /** The value of the transformation. */
    private short m_shortValue;

    /** The value of the transformation. */
    private byte m_byteValue;

    /** The position inside the serialized data. */
    private int m_pos;

    /** The serialized data. */
    private ByteBuffer m_buffer;

    /** The value of the transformation. */
    private String m_stringValue;

    /**
     * Set only by setStringValueAsBytes, and preferred over m_stringValue by
     * getStringValueAsBytes. setStringValue clears it; reset does not. After
     * setStringValueAsBytes alone, getStringValue returns whatever m_stringValue held before,
     * possibly null.
     */
    private byte [] m_stringBytes;

    /** The type of the transformation. */
    private IBasicTypeElement m_type;

    /** The selector indicating which value field is set. */
    private int m_valueSelector;

    /** The list of X byte values. */
    private List<? extends XByteValue> m_xbyteValue;

    /**
     * Constructs a new instance, initializing the selector with
     * VALUE_SELECTOR_UNDEFINED.
     */
    public TransformerContext() {
        // A new context starts with no type, position 0, no buffer and no value, so every value
        // getter throws until a setter runs.
        reset();
    }

    /**
     * Resets all fields to default values.
     * 
     */
    public void reset() {
        // Value fields keep their old contents. They are unreachable, because every value getter
        // checks the selector, which is now undefined.
        m_type = null;
        m_pos = 0;
        m_buffer = null;
        m_valueSelector = VALUE_SELECTOR_UNDEFINED;
    }

    /**
     * Sets the type of the transformation.
     * 
     * @param type
     *            the type.
     */
    public final void setType(final IBasicTypeElement type) {
        // null is rejected here, so only reset can make getType return null again.
        Objects.requireNonNull(type);
        m_type = type;
    }

    /**
     * Returns the type of the transformation.
     * 
     * @return the type.
     */
    public final IBasicTypeElement getType() {
        return m_type;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return <code>true</code> or <code>false</code>.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public boolean getBooleanValue() {
        // Only one value kind is valid at a time. Each setter switches m_valueSelector to its own
        // kind, so an earlier value of another kind becomes unreadable.
        if (!hasBooleanValue()) {
            throw new IllegalStateException();
        }
        return m_booleanValue;
    }

    /**
     * Sets the boolean value.
     * 
     * @param value
     *            the boolean value to set.
     */
    public void setBooleanValue(final boolean value) {
        m_booleanValue = value;
        m_valueSelector = VALUE_SELECTOR_BOOLEAN;
    }

    /**
     * Returns <code>true</code> if this context has a boolean value.
     * 
     * @return <code>true</code> if the context contains a boolean.
     */
    public boolean hasBooleanValue() {
        return m_valueSelector == VALUE_SELECTOR_BOOLEAN;
    }

    /**
     * The value of the transformation. Use only the property of the aprropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the byte value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public byte getByteValue() {
        if (!hasByteValue()) {
            throw new IllegalStateException();
        }
        return m_byteValue;
    }

    /**
     * Sets the byte value.
     * 
     * @param value
     *            the byte value to set.
     */
    public void setByteValue(final byte value) {
        m_byteValue = value;
        m_valueSelector = VALUE_SELECTOR_BYTE;
    }

    /**
     * Returns <code>true</code> if this context has a byte value.
     * 
     * @return <code>true</code> if context has a byte value.
     */
    public boolean hasByteValue() {
        return m_valueSelector == VALUE_SELECTOR_BYTE;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the short value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public short getShortValue() {
        if (!hasShortValue()) {
            throw new IllegalStateException();
        }
        return m_shortValue;
    }

    /**
     * Sets the short value.
     * 
     * @param value
     *            the short value to set.
     */
    public void setShortValue(final short value) {
        m_shortValue = value;
        m_valueSelector = VALUE_SELECTOR_SHORT;
    }

    /**
     * Returns <code>true</code> if this context has a short value.
     * 
     * @return <code>true</code> if context has a short value.
     */
    public boolean hasShortValue() {
        return m_valueSelector == VALUE_SELECTOR_SHORT;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the integer value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public int getIntValue() {
        if (!hasIntValue()) {
            throw new IllegalStateException();
        }
        return m_intValue;
    }

    /**
     * Sets the integer value.
     * 
     * @param value
     *            the integer value to set.
     */
    public void setIntValue(final int value) {
        m_intValue = value;
        m_valueSelector = VALUE_SELECTOR_INT;
    }

    /**
     * Returns <code>true</code> if this context has an integer value.
     * 
     * @return <code>true</code> if context has an integer value.
     */
    public boolean hasIntValue() {
        return m_valueSelector == VALUE_SELECTOR_INT;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the long value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public long getLongValue() {
        // Compares the selector directly. This has the same effect as hasLongValue.
        if (m_valueSelector != VALUE_SELECTOR_LONG) {
            throw new IllegalStateException();
        }
        return m_longValue;
    }

    /**
     * Sets the long value.
     * 
     * @param value
     *            the long value to set.
     */
    public void setLongValue(final long value) {
        m_longValue = value;
        m_valueSelector = VALUE_SELECTOR_LONG;
    }

    /**
     * Returns <code>true</code> if this context has a long value.
     * 
     * @return <code>true</code> if context has a long value.
     */
    public boolean hasLongValue() {
        return m_valueSelector == VALUE_SELECTOR_LONG;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the big integer value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public BigInteger getBigIntegerValue() {
        if (m_valueSelector != VALUE_SELECTOR_BIG_INTEGER) {
            throw new IllegalStateException();
        }
        return m_bigIntegerValue;
    }

    /**
     * Sets the big integer value.
     * 
     * @param value
     *            the big integer value to set.
     */
    public void setBigIntegerValue(final BigInteger value) {
        // Unlike the string and buffer setters, null is accepted here and returned as is.
        m_bigIntegerValue = value;
        m_valueSelector = VALUE_SELECTOR_BIG_INTEGER;
    }

    /**
     * Returns <code>true</code> if this context has a big integer value.
     * 
     * @return <code>true</code> if context has a big integer value.
     */
    public boolean hasBigIntegerValue() {
        return m_valueSelector == VALUE_SELECTOR_BIG_INTEGER;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the float value.
     * @throws IllegalStateException
     *             if the context was initialized for some other primitive value.
     */
    public float getFloatValue() {
        if (m_valueSelector != VALUE_SELECTOR_FLOAT) {
            throw new IllegalStateException();
        }
        return m_floatValue;
    }

    /**
     * Sets the float value.
     * 
     * @param value
     *            the float value to set.
     */
    public void setFloatValue(final float value) {
        m_floatValue = value;
        m_valueSelector = VALUE_SELECTOR_FLOAT;
    }

    /**
     * Returns <code>true</code> if this context has a float value.
     * 
     * @return <code>true</code> if context has a float value.
     */
    public boolean hasFloatValue() {
        return m_valueSelector == VALUE_SELECTOR_FLOAT;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the double value.
     * @throws IllegalStateException
     *             if the context was initialized for some other primitive value.
     */
    public double getDoubleValue() {
        if (m_valueSelector != VALUE_SELECTOR_DOUBLE) {
            throw new IllegalStateException();
        }
        return m_doubleValue;
    }

    /**
     * Sets the double value.
     * 
     * @param value
     *            the double value to set.
     */
    public void setDoubleValue(final double value) {
        m_doubleValue = value;
        m_valueSelector = VALUE_SELECTOR_DOUBLE;
    }

    /**
     * Returns <code>true</code> if this context has an double value.
     * 
     * @return <code>true</code> if context has an double value.
     */
    public boolean hasDoubleValue() {
        return m_valueSelector == VALUE_SELECTOR_DOUBLE;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the string value.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public String getStringValue() {
        if (!hasStringValue()) {
            throw new IllegalStateException();
        }
        return m_stringValue;
    }

    /**
     * Gets the current string value as bytes. If bytes were set explicitly,
     * those are returned; otherwise the string is encoded with the encoding of
     * the string type, or with the default charset when the type is no string type.
     * @return byte[] displaying the bytes of the current string value
     */
    public byte [] getStringValueAsBytes() {
        if (!hasStringValue()) {
            throw new IllegalStateException();
        }
        return (m_stringBytes != null) ? m_stringBytes
                : (m_type instanceof IStringType) ? m_stringValue.getBytes(((IStringType) m_type).getEncoding())
                : m_stringValue.getBytes();
    }

    /**
     * Sets the string value.
     * 
     * @param value
     *            the string value to set.
     */
    public void setStringValue(final String value) {
        // null is rejected, so getStringValue never returns null after this setter.
        Objects.requireNonNull(value);
        m_stringValue = value;
        m_stringBytes = null;
        m_valueSelector = VALUE_SELECTOR_STRING;
    }

    /**
     * Sets the string value as the bytes that represent it, so that it is
     * returned exactly as delivered.
     * 
     * @param value
     *            the bytes that represent the string value to set.
     */
    public void setStringValueAsBytes(final byte [] value) {
        Objects.requireNonNull(value);
        m_stringBytes = value;
        m_valueSelector = VALUE_SELECTOR_STRING;
    }

    /**
     * Returns <code>true</code> if this context has a string value.
     * 
     * @return <code>true</code> if context has a string value.
     */
    public boolean hasStringValue() {
        return m_valueSelector == VALUE_SELECTOR_STRING;
    }

    /**
     * The value of the transformation. A choice is treated as a primitive type, where the if of the choice is the 
     * value of its primitive type. If you have to iterate over choice elements you have to call this method. 
     * 
     * @return the choice value.
     * @throws IllegalStateException
     *             if the context was initialized to have a different value than a choice value.
     */
    public int getChoiceValue() {
        if (!hasChoiceValue()) {
            throw new IllegalStateException();
        }
        return m_choiceValue;
    }

    /**
     * Sets the choice value.
     * 
     * @param value
     *            the choice value to set.
     */
    public void setChoiceValue(final int value) {
        m_choiceValue = value;
        m_valueSelector = VALUE_SELECTOR_CHOICE;
    }

    /**
     * Returns <code>true</code> if this context has a choice value.
     * 
     * @return <code>true</code> if context has a choice value.
     */
    public boolean hasChoiceValue() {
        return m_valueSelector == VALUE_SELECTOR_CHOICE;
    }

    /**
     * The value of the transformation. Use only the property of the appropriate
     * scalar type that was initialized in this or some parent context
     * before.
     * 
     * @return the list of X byte values.
     * @throws IllegalStateException
     *             if the context was initialized for a different primitive
     *             value.
     */
    public List<? extends XByteValue> getXByteValue() {
        if (!hasXByteValue()) {
            throw new IllegalStateException();
        }
        return m_xbyteValue;
    }

    /**
     * Sets the list of X byte values.
     * 
     * @param value
     *            the list of X byte values.
     */
    public void setXByteValue(final List<? extends XByteValue> value) {
        // The list is stored without copying, and null is accepted. Changes the caller makes to
        // the list show up here; clone is what makes an independent copy.
        m_xbyteValue = value;
        m_valueSelector = VALUE_SELECTOR_XBYTE;
    }

    /**
     * Returns <code>true</code> if this context has a list of X byte values.
     * 
     * @return <code>true</code> if context has a list of X byte values.
     */
    public boolean hasXByteValue() {
        return m_valueSelector == VALUE_SELECTOR_XBYTE;
    }

    /**
     * Returns the position inside the serialized data.
     * 
     * @return the position.
     */
    public int getPos() {
        return m_pos;
    }

    /**
     * Sets the position inside the serialized data.
     * 
     * @param pos
     *            the position.
     */
    public void setPos(final int pos) {
        // Any int is accepted. Bounds are checked only when the buffer is read.
        m_pos = pos;
    }

    /**
     * Returns the serialized buffer.
     * 
     * @return buffer the buffer.
     */
    public final ByteBuffer getBuffer() {
        return m_buffer;
    }

    /**
     * Sets the serialized buffer.
     * 
     * @param buffer
     *            the buffer.
     */
    public final void setBuffer(ByteBuffer buffer) {
        // null is rejected, so reset is the only way to drop the buffer.
        Objects.requireNonNull(buffer);
        this.m_buffer = buffer;
    }

    /**
     * A printable representation of this context.
     * 
     * @return a string representation.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pos = ").append(getPos()).append("; ");
        sb.append("buf = ").append(getBuffer()).append("; ");
        // getValue never throws, so toString works in any state, including right after reset.
        sb.append("value = ").append(getValue()).append("; ");
        sb.append("type = ").append(getType());
        return sb.toString();
    }

    /**
     * Returns the primitive value.
     * 
     * @return the primitive value or "[undefined]" if no primitive value is stored.
     */
    private Object getValue() {
        switch (m_valueSelector) {
        case VALUE_SELECTOR_BOOLEAN:
            return m_booleanValue;
        case VALUE_SELECTOR_BYTE:
            return m_byteValue;
        case VALUE_SELECTOR_SHORT:
            return m_shortValue;
        case VALUE_SELECTOR_INT:
            return m_intValue;
        case VALUE_SELECTOR_LONG:
            return m_longValue;
        case VALUE_SELECTOR_BIG_INTEGER:
            return m_bigIntegerValue;
        case VALUE_SELECTOR_FLOAT:
            return m_floatValue;
        case VALUE_SELECTOR_DOUBLE:
            return m_doubleValue;
        case VALUE_SELECTOR_STRING:
            return m_stringValue;
        case VALUE_SELECTOR_CHOICE:
            return m_choiceValue;
        case VALUE_SELECTOR_XBYTE:
            return m_xbyteValue;
        default:
            return "[undefined]";
        }
    }

    /**
     * Returns a clone of the context where modifications of the clone have no
     * effect on the original context and vice versa. Modifications of any other
     * data objects than those containers and String objects, however, may yield
     * inconsistent data.
     *
     * @return a clone of the context.
     */
    public Object clone() {
        try {
            // super.clone copies all fields shallowly. The type, String and BigInteger values are
            // shared as they are.
            TransformerContext clone = (TransformerContext) super.clone();
            if (m_buffer != null) {
                // The buffer is copied so that appends on the clone do not reach the original.
                clone.setBuffer(new ByteBuffer().append(this.m_buffer));
            }
            if (m_xbyteValue != null) {
                clone.m_xbyteValue = new ArrayList<XByteValue>(this.m_xbyteValue);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot occur, since this class implements Cloneable. It is wrapped as unchecked to
            // keep clone free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

}
