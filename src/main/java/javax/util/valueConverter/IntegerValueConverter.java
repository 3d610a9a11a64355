package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} integer
 * values.
 * <P>
 * The {@code Integer} object supplied to {@link #toString(Object)} is {@link Integer#toString() toString()}ed to return
 * a value. {@link #parseString(String)} wraps its input in a {@code Integer} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class IntegerValueConverter implements ValueConverter<Integer> {

    @Override
    public Integer parseString(String integerValue) {
        // Decimal digits with an optional sign only, no whitespace or hex; "2147483648" exceeds
        // the range and throws NumberFormatException.
        return new Integer(integerValue);
    }

    @Override
    public String toString(Integer value) {
        return value.toString();
    }

}
