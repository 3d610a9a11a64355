package javax.util.valueConverter;

import javax.util.LocalizingException;

/**
 * The exception class thrown by value converters.
 * <P>
 * This exception is thrown when an error occurs during {@link ValueConverter#parseString(String)} or
 * {@link ValueConverter#toString(Object)}.
 * 
 * 
 * @see ValueConverter
 */
public class ValueConverterException extends LocalizingException {
    /**
     * The serialization version identifier for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @see LocalizingException#LocalizingException(String)
     */
    public ValueConverterException(String message) {
        super(message);
    }

    /**
     * @see LocalizingException#LocalizingException(String, Throwable)
     */
    public ValueConverterException(String message, Throwable ex) {
        super(message, ex);
    }

    /**
     * @see LocalizingException#LocalizingException(Class, String, Object...)
     */
    public ValueConverterException(Class<?> contextClazz, String resourceId, Object ... arguments) {
        // The converters and the manager pass ValueConverterManager.class as the context class, so
        // their resource ids, such as "parseString.invalidURLValue", share that one context.
        super(contextClazz, resourceId, arguments);
    }

    /**
     * @see LocalizingException#LocalizingException(Throwable, Class, String, Object...)
     */
    public ValueConverterException(Throwable ex, Class<?> contextClazz, String resourceId, Object ... arguments) {
        // Used when wrapping a cause, such as a MalformedURLException, so the original failure
        // stays attached.
        super(ex, contextClazz, resourceId, arguments);
    }

    /**
     * @see LocalizingException#LocalizingException(Throwable)
     */
    public ValueConverterException(Throwable ex) {
        super(ex);
    }

}
