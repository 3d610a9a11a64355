/*
 * 32-bit integer type whose builder starts from a default of 0 and limits Integer.MIN_VALUE to
 * Integer.MAX_VALUE, that is -2147483648 to 2147483647.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IDIntType;

import java.util.Map;

public final class DIntType extends IntegerType implements IDIntType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    // Values are boxed as Integer, unlike the Short values that IntType and IntXType store.
    properties.put("DefaultValue", Integer.valueOf(0));
    properties.put("MinValue", Integer.valueOf(Integer.MIN_VALUE));
    properties.put("MaxValue", Integer.valueOf(Integer.MAX_VALUE));
    return properties;
  }

  private DIntType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends IntegerType.Builder<DIntType, DIntType.Builder> {

    public Builder() {
      super(DIntType.createDefaultProperties());
    }

    @Override
    public DIntType build() {
      return new DIntType(getProperties());
    }
  }
}
