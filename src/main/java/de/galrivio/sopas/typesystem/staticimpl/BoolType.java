/*
 * Abstract boolean type whose only own property is a default value, false unless the builder sets
 * otherwise. createDefaultProperties() seeds that default on top of the TypeBase ones, and the
 * builder's defaultValue() overwrites it and returns the concrete builder type for chaining.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBoolType;

import java.util.Map;

public abstract class BoolType extends TypeBase implements IBoolType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    properties.put("DefaultValue", Boolean.FALSE);
    return properties;
  }

  BoolType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public final boolean getDefaultValue() {
    // Unboxing needs a non-null entry; starting from createDefaultProperties() and setting only
    // through the primitive defaultValue() keeps it non-null.
    return (Boolean)getProperties().get("DefaultValue");
  }

  public static abstract class Builder<P extends BoolType, B extends BoolType.Builder<?, ?>>
      extends TypeBase.Builder<BoolType, BoolType.Builder<?, ?>> {

    Builder(final Map<String, ? super Object> properties) {
      super(properties);
    }

    @SuppressWarnings("unchecked")
    public final B defaultValue(final boolean defaultValue) {
      getProperties().put("DefaultValue", defaultValue);
      return (B)this;
    }
  }
}
