/*
 * 16-bit integer type stored with Short values: a default of 0 and limits Short.MIN_VALUE to
 * Short.MAX_VALUE, that is -32768 to 32767; the builder needs no arguments.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntType;

import java.util.Map;

public final class IntType extends ShortType implements IIntType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();

    // The (short) cast is needed because Short.valueOf has no int overload.
    properties.put("DefaultValue", Short.valueOf((short)0));
    properties.put("MinValue", Short.valueOf(Short.MIN_VALUE));
    properties.put("MaxValue", Short.valueOf(Short.MAX_VALUE));

    return properties;
  }

  private IntType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends ShortType.Builder<IntType, IntType.Builder> {

    public Builder() {
      super(IntType.createDefaultProperties());
    }

    @Override
    public IntType build() {
      return new IntType(getProperties());
    }
  }
}
