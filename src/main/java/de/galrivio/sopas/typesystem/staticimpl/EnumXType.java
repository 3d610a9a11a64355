/*
 * Named enumeration type with a caller-given width; the builder stores both on top of the EnumType
 * defaults, and build() runs preBuild(), so at least one choice is required.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IEnumXType;

import java.util.Map;

public final class EnumXType extends EnumType implements IEnumXType {

  private EnumXType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public int getWidth() {
    // Returns the width exactly as passed to the builder; no range is enforced here.
    return (Integer)getProperties().get("Width");
  }

  public static final class Builder extends EnumType.Builder<EnumXType, EnumXType.Builder> {

    public Builder(final String name, final int width) {
      super(EnumType.createDefaultProperties());
      getProperties().put("Name", name);
      getProperties().put("Width", width);
    }

    @Override
    public EnumXType build() {
      preBuild();
      return new EnumXType(getProperties());
    }
  }
}
