package de.galrivio.sopas.serializer.trafo;

/**
 * Unsigned 8, 16, 32, or 64 bit integers.
 * 
 */
final class UIntXValue extends XByteValue {

    /**
     * The unsigned value is held in a Java int. No range check is made here.
     */
    private int m_value;

    /**
     * Creates a new instance.
     * 
     * @param value
     *            the value.
     */
    UIntXValue(int value) {
        m_value = value;
    }

    public int getUIntX() {
        return m_value;
    }

    public String toString() {
        return new StringBuffer().append(getUIntX()).toString();
    }

    /**
     * Equal only to another UIntXValue with the same int, never to other XByteValue kinds holding
     * the same number.
     */
    public boolean equals(Object obj) {
        return (obj instanceof UIntXValue) && getUIntX() == ((UIntXValue) obj).getUIntX();
    }

    /**
     * Returning the value itself keeps hashCode consistent with equals.
     */
    public int hashCode() {
        return m_value;
    }

    /**
     * Returns true.
     * 
     * @see de.galrivio.sopas.serializer.trafo.XByteValue#isUIntX()
     */
    public boolean isUIntX() {
        return true;
    }

}
