/*
 * Named signed integer type of a caller-given bit width, stored with Short values. The builder
 * starts from the full short range, then narrows MinValue and MaxValue to the two's-complement
 * range of that width.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IIntXType;

import java.util.Map;

public final class IntXType extends ShortType implements IIntXType {

  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();

    properties.put("DefaultValue", Short.valueOf((short)0));
    properties.put("MinValue", Short.valueOf(Short.MIN_VALUE));
    properties.put("MaxValue", Short.valueOf(Short.MAX_VALUE));

    return properties;
  }

  @Override
  public String getName() {
    return (String)getProperties().get("Name");
  }

  @Override
  public int getWidth() {
    // Returns the width as given; the limits were derived from it once, in the builder.
    return (Integer)getProperties().get("Width");
  }

  private IntXType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  public static final class Builder extends ShortType.Builder<IntXType, IntXType.Builder> {

    public Builder(final String name, final int width) {
      super(IntXType.createDefaultProperties());

      getProperties().put("Name", name);
      getProperties().put("Width", width);

      // For width 8: 1 << 7 = 128, so MaxValue is 127 and MinValue is -128; width 16 gives 32767
      // and -32768.
      final int twoHighestValue = 1 << (width - 1);
      getProperties().put("MaxValue", Short.valueOf((short)(twoHighestValue - 1)));
      getProperties().put("MinValue", Short.valueOf((short)(-1 * twoHighestValue)));
    }

    @Override
    public IntXType build() {
      return new IntXType(getProperties());
    }
  }
}
