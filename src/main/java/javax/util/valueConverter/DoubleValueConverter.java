package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} double
 * values.
 * <P>
 * The {@code Double} object supplied to {@link #toString(Object)} is {@link Double#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code Double} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class DoubleValueConverter implements ValueConverter<Double> {

    @Override
    public Double parseString(String doubleValue) {
        // Accepts surrounding whitespace, "NaN", "Infinity", hex floating literals and a trailing
        // d or f; other text throws NumberFormatException.
        return new Double(doubleValue);
    }

    @Override
    public String toString(Double value) {
        return value.toString();
    }

}
