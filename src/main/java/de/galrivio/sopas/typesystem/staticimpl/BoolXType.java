/*
 * Named boolean type with a fixed width of 1; the builder takes the name, starts from the BoolType
 * defaults with a default of false, and build() wraps the map.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBoolXType;

import java.util.Map;

public final class BoolXType extends BoolType implements IBoolXType {

  /**
   * A constant rather than a stored property, so no builder call can change it.
   */
  private static final int WIDTH = 1;

  private BoolXType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public int getWidth() {
    return BoolXType.WIDTH;
  }

  public static final class Builder extends BoolType.Builder<BoolXType, BoolXType.Builder> {

    public Builder(final String name) {
      super(BoolType.createDefaultProperties());
      getProperties().put("Name", name);
    }

    @Override
    public BoolXType build() {
      return new BoolXType(getProperties());
    }
  }
}
