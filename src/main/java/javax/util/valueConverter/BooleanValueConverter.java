package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} boolean
 * values.
 * <P>
 * The {@code Boolean} object supplied to {@link #toString(Object)} is {@link Boolean#toString() toString()}ed to return
 * a value. {@link #parseString(String)} wraps its input in a {@code Boolean} constructor. The {@code Boolean}
 * constructor is case insensitive; as far as the value converter is concerned, the value {@code fAlse} results in
 * {@code false} being returned; there can be no round trip calls for fAlse.
 * 
 * 
 * @see ValueConverter
 */
public class BooleanValueConverter implements ValueConverter<Boolean> {
    /**
     * Parse the passed value into a {@code Boolean} value.
     * <P>
     * {@inheritDoc}
     * @throws ValueConverterException
     * <DIV CLASS="except">If the value is neither {@code true} nor {@code false}, ignoring case.</DIV>
     */
    @Override
    public Boolean parseString(String value) throws ValueConverterException {
        // The constructor yields true only for "true" in any case and false for everything else,
        // including null, so the result alone cannot reject bad input.
        final Boolean booleanValue = new Boolean(value);
        // Comparing back against the input rejects anything but true or false ignoring case; for
        // example "yes" becomes false, prints as "false" and throws.
        if (!booleanValue.toString().equalsIgnoreCase(value)) {
            throw new ValueConverterException(
                            ValueConverterManager.class,
                            "parseString.invalidBooleanValue",
                            value);
        }
        return booleanValue;
    }

    /**
     * Return the boolean value as a string.
     * 
     * @see Boolean#toString()
     */
    @Override
    public String toString(Boolean value) {
        return value.toString();
    }
}
