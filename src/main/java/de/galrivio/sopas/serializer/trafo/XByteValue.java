package de.galrivio.sopas.serializer.trafo;

/**
 * Provides a value that can be serialized to 8, 16, 32, or 64 bits.
 * 
 */
public abstract class XByteValue {

    /**
     * Constructs a new instance.
     */
    XByteValue() {
    }

    /**
     * Creates a new XByteValue with a boolean value.
     * 
     * @param value
     *            the boolean value.
     * @return the boolean value.
     */
    public static final XByteValue createBoolX(boolean value) {
        // The two boolean values are shared instances, so no object is allocated per call.
        return value ? BoolXValue.TRUE_INSTANCE : BoolXValue.FALSE_INSTANCE;
    }

    /**
     * Creates a new XByteValue with an enum value.
     * 
     * @param value
     *            the enum value.
     * @return the enum value.
     */
    public static final XByteValue createEnumX(int value) {
        return new EnumXValue(value);
    }

    /**
     * Creates a new XByteValue with an 8, 16, 32, or 64 bit int value.
     * 
     * @param value
     *            the value
     * @return the int value.
     */
    public static final XByteValue createIntX(short value) {
        return new IntXValue(value);
    }

    /**
     * Creates a new XByteValue with an unsigned 8, 16, 32, or 64 bit int value.
     * 
     * @param value
     *            the value
     * @return the unsigned int value.
     */
    public static final XByteValue createUIntX(int value) {
        return new UIntXValue(value);
    }

    /**
     * Gets this XByteValue's boolean value. The default implementation throws
     * an exception.
     * 
     * @return the boolean value.
     */
    public boolean getBoolX() {
        // Each subclass overrides only its own getter and is-method. Every other getter throws, so
        // callers test the is-method first.
        throw new IllegalStateException();
    }

    /**
     * Gets this XByteValue's enum value. The default implementation throws an
     * exception.
     * 
     * @return the enum value.
     */
    public int getEnumX() {
        throw new IllegalStateException();
    }

    /**
     * Gets this XByteValue's 8, 16, 32, or 64 bit int value. The default
     * implementation throws an exception.
     * 
     * @return the int value.
     */
    public short getIntX() {
        throw new IllegalStateException();
    }

    /**
     * Gets this XByteValue's unsigned 8, 16, 32, or 64 bit int value. The
     * default implementation throws an exception.
     * 
     * @return the unsigned int value.
     */
    public int getUIntX() {
        throw new IllegalStateException();
    }

    /**
     * Returns <code>true</code> if the XByteValue is a boolean. The default
     * implementation returns <code>false</code>.
     * 
     * @return <code>true</code> if the XByteValue is a boolean.
     */
    public boolean isBoolX() {
        return false;
    }

    /**
     * Returns <code>true</code> if the XByteValue is an enum. The default
     * implementation returns <code>false</code>.
     * 
     * @return <code>true</code> if the XByteValue is an enum.
     */
    public boolean isEnumX() {
        return false;
    }

    /**
     * Returns <code>true</code> if the XByteValue is an integer. The default
     * implementation returns <code>false</code>.
     * 
     * @return <code>true</code> if the XByteValue is an integer.
     */
    public boolean isIntX() {
        return false;
    }

    /**
     * Returns <code>true</code> if the XByteValue is an unsigned integer. The
     * default implementation returns <code>false</code>.
     * 
     * @return <code>true</code> if the XByteValue is an unsigned integer.
     */
    public boolean isUIntX() {
        return false;
    }

}
