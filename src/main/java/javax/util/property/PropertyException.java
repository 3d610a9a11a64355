/*
 * Checked base exception for the property package. It adds no state and only forwards to
 * LocalizingException, so a key-based instance resolves its message from the given class's bundle.
 * PropertyProviderException and MissingPropertyException extend it, so catching it covers both.
 */
package javax.util.property;

import javax.util.LocalizingException;

public class PropertyException extends LocalizingException {

    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }

    public PropertyException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertyException(Class<?> baseNameClass, String key,
            Object... optionalArguments) {
        super(baseNameClass, key, optionalArguments);
    }

    public PropertyException(Throwable cause, Class<?> baseNameClass,
            String key, Object... optionalArguments) {
        super(cause, baseNameClass, key, optionalArguments);
    }

    public PropertyException(Throwable cause) {
        super(cause);
    }

}
