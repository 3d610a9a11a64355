/*
 * Wraps a single IBasicTypeElement as a type element: the builder stores it under "Type" on top of
 * the TypeElement defaults, and getType() reads it back.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;

import java.util.Map;

public final class BasicTypeType extends TypeElement implements IBasicTypeType {

  private BasicTypeType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public IBasicTypeElement getType() {
    return (IBasicTypeElement)getProperties().get("Type");
  }

  /**
   * Reports true and narrows to itself, so callers can branch on the element kind without
   * instanceof.
   */
  @Override
  public boolean isBasicType() {
    return true;
  }

  @Override
  public IBasicTypeType toBasicType() {
    return this;
  }

  public static final class Builder extends TypeElement.Builder<BasicTypeType, Builder> {

    public Builder(final IBasicTypeElement type) {
      super(TypeElement.createDefaultProperties());
      getProperties().put("Type", type);
    }

    @Override
    public BasicTypeType build() {
      return new BasicTypeType(getProperties());
    }
  }
}
