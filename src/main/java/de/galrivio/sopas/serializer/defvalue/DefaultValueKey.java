/*
 * Serves as a hash map key that pairs a default-value text with a type object. Types are matched
 * by runtime class, not identity, and number types also by their maximum and minimum values. Two
 * distinct type objects of the same class and range therefore map to one entry. hashCode folds in
 * the same parts that equals compares, so equal keys always hash alike.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

/**
 * A {@link HashMap}-key for default values
 */
final class DefaultValueKey {
  private Object m_type;
  private String m_input;

  public DefaultValueKey(String input, Object type) {
    m_type = type;
    m_input = input;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
    result = prime * result + ((m_type == null) ? 0 : m_type.getClass().hashCode());

    // The number bounds are added to the hash so that types with different ranges usually fall
    // into different buckets.
    if (m_type instanceof INumberType) {
      INumberType numberType = (INumberType) m_type;
      result = prime * result + numberType.getMaxValue().hashCode();
      result = prime * result + numberType.getMinValue().hashCode();
    }
    return result;
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    DefaultValueKey other = (DefaultValueKey) obj;
    if (m_input == null) {
      if (other.m_input != null)
        return false;
    } else if (!m_input.equals(other.m_input))
      return false;
    if (m_type == null) {
      if (other.m_type != null)
        return false;
    } else if (m_type.getClass() != other.m_type.getClass())
      return false;
    // corner case: number types also compare their min and max values.
    else if (m_type instanceof INumberType) {
      INumberType thisNumberType = (INumberType) m_type;
      INumberType thatNumberType = (INumberType) other.m_type;

      if (!thisNumberType.getMaxValue().equals(thatNumberType.getMaxValue())) {
        return false;
      } else if (!thisNumberType.getMinValue().equals(thatNumberType.getMinValue())) {
        return false;
      }
    }
    return true;
  }



}
