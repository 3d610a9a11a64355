/*
 * Plain boolean type with nothing beyond the BoolType default value, which starts as false; its
 * builder needs no arguments.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBooleanType;

import java.util.Map;

public final class BooleanType extends BoolType implements IBooleanType {

  /**
   * Puts the same false default as BoolType.createDefaultProperties() on top of the TypeBase
   * defaults.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    properties.put("DefaultValue", Boolean.FALSE);
    return properties;
  }

  private BooleanType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends BoolType.Builder<BooleanType, BooleanType.Builder> {

    public Builder() {
      super(BooleanType.createDefaultProperties());
    }

    @Override
    public BooleanType build() {
      return new BooleanType(getProperties());
    }
  }
}
