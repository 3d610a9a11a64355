/*
 * One named choice with an integer value, as added through the enum builders' choice(); both are
 * fixed by the builder constructor, and build() only wraps the map.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IChoiceType;

import java.util.Map;

public final class ChoiceType extends TypeBase implements IChoiceType {

  private ChoiceType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public int getValue() {
    // Unboxes the Integer autoboxed from the builder's int argument, so it is never null here.
    return (Integer)getProperties().get("Value");
  }

  public static final class Builder extends TypeBase.Builder<ChoiceType, ChoiceType.Builder> {

    public Builder(final String name, final int value) {
      super(TypeBase.createDefaultProperties());
      getProperties().put("Name", name);
      getProperties().put("Value", value);
    }

    @Override
    public ChoiceType build() {
      return new ChoiceType(getProperties());
    }
  }
}
