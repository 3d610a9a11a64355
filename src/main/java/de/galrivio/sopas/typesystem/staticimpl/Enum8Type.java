/*
 * Enumeration type with a default of 0 unless set; build() runs preBuild(), which rejects an empty
 * choice list and freezes it.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnum8Type;

import java.util.Map;

public final class Enum8Type extends EnumType implements IEnum8Type {

  private Enum8Type(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends EnumType.Builder<Enum8Type, Enum8Type.Builder> {

    public Builder() {
      super(EnumType.createDefaultProperties());
    }

    @Override
    public Enum8Type build() {
      preBuild();
      return new Enum8Type(getProperties());
    }
  }
}
