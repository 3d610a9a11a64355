package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} float
 * values.
 * <P>
 * The {@code Float} object supplied to {@link #toString(Object)} is {@link Float#toString() toString()}ed to return a
 * value. {@link #parseString(String)} wraps its input in a {@code Float} constructor.
 * 
 * 
 * @see ValueConverter
 */
public class FloatValueConverter implements ValueConverter<Float> {

    @Override
    public Float parseString(String floatValue) {
        // Same syntax as Double; values beyond float range become Infinity rather than failing,
        // e.g. "1e39".
        return new Float(floatValue);
    }

    @Override
    public String toString(Float value) {
        return value.toString();
    }

}
