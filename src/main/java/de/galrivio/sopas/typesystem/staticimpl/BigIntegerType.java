/*
 * Abstract integer number type whose default, minimum and maximum are held as BigInteger values
 * under "DefaultValue", "MinValue" and "MaxValue". Its builder adds typed setters for these three
 * keys and returns the concrete builder type B for chaining. Concrete subclasses supply the
 * starting properties and build().
 */
package de.galrivio.sopas.typesystem.staticimpl;

import java.math.BigInteger;
import java.util.Map;

public abstract class BigIntegerType extends IntegerNumberType {

  BigIntegerType(final Map<String, ? super Object> properties) {
    super(properties);
  }

  @Override
  public final Number getDefaultValue() {
    // Returned as Number so callers can treat every integer width alike; a key that holds null
    // comes back as null.
    return (BigInteger)getProperties().get("DefaultValue");
  }

  @Override
  public final Number getMaxValue() {
    return (BigInteger)getProperties().get("MaxValue");
  }

  @Override
  public final Number getMinValue() {
    return (BigInteger)getProperties().get("MinValue");
  }

  public static abstract class Builder<P extends BigIntegerType, B extends Builder<?, ?>>
      extends IntegerNumberType.Builder<BigIntegerType, Builder<?, ?>> {

    Builder(final Map<String, ? super Object> properties) {
      super(properties);
    }

    @SuppressWarnings("unchecked")
    public final B defaultValue(final BigInteger defaultValue) {
      getProperties().put("DefaultValue", defaultValue);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    public final B minValue(final BigInteger minValue) {
      getProperties().put("MinValue", minValue);
      return (B)this;
    }

    @SuppressWarnings("unchecked")
    public final B maxValue(final BigInteger maxValue) {
      getProperties().put("MaxValue", maxValue);
      return (B)this;
    }
  }
}
