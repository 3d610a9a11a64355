package javax.util.valueConverter;

/**
 * The exception class for unsupported types encountered in value converters.
 * <P>
 * This exception is thrown when a {@link ValueConverterManager} is asked to work with a class it has no
 * {@link ValueConverter value converter} for.
 * 
 * 
 * @see ValueConverterException
 * @see ValueConverter
 * @see ValueConverterManager
 */
public class UnsupportedValueTypeException extends ValueConverterException {

    /**
     * The serialization version identifier for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see LocalizingException#LocalizingException(String)
     */
    public UnsupportedValueTypeException(String message) {
        super(message);
    }

    /**
     * @see LocalizingException#LocalizingException(String, Throwable)
     */
    public UnsupportedValueTypeException(String message, Throwable ex) {
        super(message, ex);
    }

    /**
     * @see LocalizingException#LocalizingException(Class, String, Object...)
     */
    public UnsupportedValueTypeException(Class<?> contextClazz, String resourceId, Object ... arguments) {
        // Subclasses ValueConverterException, so code catching that also catches unsupported-type
        // failures; the manager throws it with resource ids such as
        // "getConverterFor.UnsupportedType" and the requested class as argument.
        super(contextClazz, resourceId, arguments);
    }

    /**
     * @see LocalizingException#LocalizingException(Throwable, Class, String, Object...)
     */
    public UnsupportedValueTypeException(Throwable ex, Class<?> contextClazz, String resourceId, Object ... arguments) {
        super(ex, contextClazz, resourceId, arguments);
    }

    /**
     * @see LocalizingException#LocalizingException(Throwable)
     */
    public UnsupportedValueTypeException(Throwable ex) {
        super(ex);
    }
}
