package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} short
 * values.
 * <P>
 * The {@code Short} object supplied to {@link #toString(Object)} is {@link Short#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code Short} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class ShortValueConverter implements ValueConverter<Short> {

    @Override
    public Short parseString(String shortValue) {
        // Decimal with an optional sign in -32768 to 32767; "32768" throws NumberFormatException,
        // which the manager wraps.
        return new Short(shortValue);
    }

    @Override
    public String toString(Short value) {
        return value.toString();
    }

}
