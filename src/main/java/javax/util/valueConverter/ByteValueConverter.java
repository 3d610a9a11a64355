package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} byte
 * values.
 * <P>
 * The {@code Byte} object supplied to {@link #toString(Object)} is {@link Byte#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code Byte} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class ByteValueConverter implements ValueConverter<Byte> {

    @Override
    public Byte parseString(String byteValue) {
        // Accepts an optional sign and decimal digits only; values outside -128 to 127, such as
        // "128", throw NumberFormatException.
        return new Byte(byteValue);
    }

    @Override
    public String toString(Byte value) {
        return value.toString();
    }

}
