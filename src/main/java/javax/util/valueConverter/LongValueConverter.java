package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} long
 * values.
 * <P>
 * The {@code Long} object supplied to {@link #toString(Object)} is {@link Long#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code Long} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class LongValueConverter implements ValueConverter<Long> {

    @Override
    public Long parseString(String longValue) {
        // Decimal with an optional sign; values past 9223372036854775807 or a trailing L throw
        // NumberFormatException.
        return new Long(longValue);
    }

    @Override
    public String toString(Long value) {
        return value.toString();
    }

}
