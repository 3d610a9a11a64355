/*
 * Holds one signed 16-bit value of an XByte bit field as an XByteValue. Equality and the hash code
 * depend only on that value, and toString prints it in decimal.
 */
package de.galrivio.sopas.serializer.trafo;

final class IntXValue extends XByteValue {

  private short m_value;

  IntXValue(final short value) {
    m_value = value;
  }

  @Override
  public short getIntX() {
    return m_value;
  }

  @Override
  public String toString() {
    return new StringBuffer().append(getIntX()).toString();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof IntXValue)) {
      return false;
    }

    return getIntX() == ((IntXValue) obj).getIntX();
  }

  @Override
  public int hashCode() {
    return m_value;
  }

  @Override
  public boolean isIntX() {
    return true;
  }
}
