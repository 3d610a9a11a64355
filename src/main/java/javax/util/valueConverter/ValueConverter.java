package javax.util.valueConverter;

/**
 * Converts values of one type to and from their string form.
 * 
 * @see ValueConverterManager
 */
public interface ValueConverter<T> {

    /**
     * Parse the passed string into a value.
     * 
     * @throws ValueConverterException
     * <DIV CLASS="except">If the string does not denote a value of the type.</DIV>
     */
    T parseString(String value) throws ValueConverterException;

    /**
     * Return the string form of the passed value.
     */
    String toString(T value);

}
