package javax.util.valueConverter;

/**
 * Supplies the {@link ValueConverter} for a value type, or {@code null} if it has none.
 * 
 * @see ValueConverterManager
 */
public interface ValueConverterProvider {

    <ValueType> ValueConverter<?> getConverterFor(Class<ValueType> type);

}
