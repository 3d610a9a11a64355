/*
 * Works like DefaultValueKey, but also compares the DefaultValueBuilder through its equals, which
 * checks the builder's two boolean flags. The builder is left out of hashCode. Keys that differ
 * only in their builder therefore share a hash code and are told apart only by equals. The input
 * text and the type, compared by runtime class plus min and max bounds for number types, decide
 * the hash.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

final class DefaultValueKeyWithBuilder {
  private Object m_type;
  private String m_input;
  private DefaultValueBuilder m_builder;

  public DefaultValueKeyWithBuilder(DefaultValueBuilder builder, String input, Object type) {
    m_type = type;
    m_input = input;
    m_builder = builder;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
    result = prime * result + ((m_type == null) ? 0 : m_type.getClass().hashCode());

    // The bounds are hashed so that number types with different ranges tend to land in different
    // buckets.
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

    DefaultValueKeyWithBuilder other = (DefaultValueKeyWithBuilder) obj;

    if (m_input == null ? other.m_input != null : !m_input.equals(other.m_input)) {
      return false;
    }

    // A null builder only matches another null builder. Otherwise builder equality depends on the
    // builder's flags at the time of the comparison.
    if (m_builder == null) {
      if (other.m_builder != null)
        return false;
    } else if (!m_builder.equals(other.m_builder))
      return false;

    if (m_type == null) {
      if (other.m_type != null)
        return false;
    } else if (!m_type.getClass().equals(other.m_type.getClass()))
      return false;
    // corner case: number types also compare their min and max values.
    else if (m_type instanceof INumberType) {
      INumberType thisNumberType = (INumberType) m_type;
      INumberType thatNumberType = (INumberType) other.m_type;

      // Max and min are compared with equals, so two bounds must be equal objects, not the same
      // instance.
      if (!thisNumberType.getMaxValue().equals(thatNumberType.getMaxValue())) {
        return false;
      } else if (!thisNumberType.getMinValue().equals(thatNumberType.getMinValue())) {
        return false;
      }
    }

    return true;
  }
}
