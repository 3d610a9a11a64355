/*
 * Abstract integer number type whose default, minimum and maximum are held as Byte values. The
 * builder's typed setters write those three keys and return the concrete builder type for
 * chaining, and the getters read them back as Number.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.INumberType;

import java.util.Map;

public abstract class ByteType extends IntegerNumberType implements INumberType {

  ByteType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public final Number getDefaultValue() {
    return (Byte)getProperties().get("DefaultValue");
  }

  @Override
  public final Number getMaxValue() {
    return (Byte)getProperties().get("MaxValue");
  }

  @Override
  public final Number getMinValue() {
    return (Byte)getProperties().get("MinValue");
  }

  public static abstract class Builder<P extends ByteType, B extends ByteType.Builder<?, ?>>
      extends IntegerNumberType.Builder<ByteType, Builder<?, ?>> {

    Builder(final Map<String, ? super Object> properties) {
      super(properties);
    }

    @SuppressWarnings("unchecked")
    public final B defaultValue(final byte defaultValue) {
      getProperties().put("DefaultValue", defaultValue);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    public final B minValue(final byte minValue) {
      getProperties().put("MinValue", minValue);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    public final B maxValue(final byte maxValue) {
      getProperties().put("MaxValue", maxValue);
      return (B)this;
    }
  }
}
