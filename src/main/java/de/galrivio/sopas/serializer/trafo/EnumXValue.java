package de.galrivio.sopas.serializer.trafo;

/**
 * Holds one EnumX field. Equality and hash code depend only on the choice value.
 */
final class EnumXValue extends XByteValue {

  private final int m_value;

  EnumXValue(final int value) {
    m_value = value;
  }

  @Override
  public int getEnumX() {
    return m_value;
  }

  @Override
  public String toString() {
    return String.valueOf(m_value);
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof EnumXValue && m_value == ((EnumXValue) obj).m_value;
  }

  @Override
  public int hashCode() {
    return m_value;
  }

  @Override
  public boolean isEnumX() {
    return true;
  }
}
