/*
 * Describes an array as one child element type, a maximum length, a fixed-or-variable length flag,
 * a LengthBits setting and an optional string default. The builder requires the maximum length and
 * child type up front and starts from fixed length and LengthBits._16. Callers may override those
 * and the default value before build() wraps the property map in a new ArrayType.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;

public final class ArrayType extends TypeElement implements IArrayType {

  /**
   * Adds fixed length and 16 length bits on top of the TypeBase defaults; the builder setters
   * overwrite these keys.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
    properties.put("HasFixedLength", Boolean.TRUE);
    properties.put("LengthBits", LengthBits._16);
    return properties;
  }

  private ArrayType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public ITypeElement getChildType() {
    return (ITypeElement)getProperties().get("ChildType");
  }

  @Override
  public int getMaxLength() {
    // Unboxes the Integer stored by the Builder constructor, which is the only way to create an
    // ArrayType, so the key is always present.
    return (Integer)getProperties().get("MaxLength");
  }

  @Override
  public String getDefaultValue() {
    return (String)getProperties().get("DefaultValue");
  }

  @Override
  public boolean isFixedLength() {
    return (Boolean)getProperties().get("HasFixedLength");
  }

  @Override
  public LengthBits getLengthBits() {
    return (LengthBits)getProperties().get("LengthBits");
  }

  /**
   * Lets callers test for the array kind and narrow to IArrayType without instanceof; toArray()
   * returns this same object.
   */
  @Override
  public boolean isArray() {
    return true;
  }

  @Override
  public IArrayType toArray() {
    return this;
  }

  public static final class Builder extends TypeElement.Builder<ArrayType, Builder> {

    public Builder(final int maxLength, final ITypeElement childType) {
      super(ArrayType.createDefaultProperties());
      getProperties().put("ChildType", childType);
      getProperties().put("MaxLength", maxLength);
    }

    public Builder fixedLength(final boolean fixedLength) {
      getProperties().put("HasFixedLength", fixedLength);
      return this;
    }

    public Builder lengthBits(final LengthBits lengthBits) {
      getProperties().put("LengthBits", lengthBits);
      return this;
    }

    public Builder defaultValue(String defaultValue) {
      getProperties().put("DefaultValue", defaultValue);
      return this;
    }

    @Override
    public ArrayType build() {
      return new ArrayType(getProperties());
    }
  }
}
