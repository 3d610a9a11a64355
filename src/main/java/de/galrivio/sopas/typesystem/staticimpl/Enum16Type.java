/*
 * Enumeration type with a default of 0 unless set; build() runs preBuild(), which rejects an empty
 * choice list and freezes it.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnum16Type;

import java.util.Map;

public final class Enum16Type extends EnumType implements IEnum16Type {

  private Enum16Type(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends EnumType.Builder<Enum16Type, Builder> {

    public Builder() {
      super(EnumType.createDefaultProperties());
    }

    @Override
    public Enum16Type build() {
      preBuild();
      return new Enum16Type(getProperties());
    }
  }
}
