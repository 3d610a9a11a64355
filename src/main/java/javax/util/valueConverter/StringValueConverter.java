package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} string
 * values.
 * <P>
 * The {@code String} object supplied to {@link #toString(Object)} is {@link String#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code String} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class StringValueConverter implements ValueConverter<String> {

    @Override
    public String parseString(String value) {
        // Returns a distinct copy equal to the input; a null input throws NullPointerException.
        return new String(value);
    }

    /**
     * Return the passed {@code String}.
     * 
     * @return the passed {@code String}
     * @see String#toString()
     */
    @Override
    public String toString(String value) {
        return value.toString();
    }

}
