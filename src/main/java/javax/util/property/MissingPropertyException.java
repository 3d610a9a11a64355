/*
 * Subtype of PropertyException that PropertyPersistenceManager throws when a required property has
 * neither a provider value nor a default. Its constructors only forward to the matching
 * PropertyException ones, so its messages localize the same way.
 */
package javax.util.property;

public class MissingPropertyException extends PropertyException {

    private static final long serialVersionUID = 1L;

    public MissingPropertyException(String message) {
        super(message);
    }

    public MissingPropertyException(String message, Throwable cause) {
        super(message, cause);
    }

    public MissingPropertyException(Class<?> baseNameClass, String key,
            Object... optionalArguments) {
        super(baseNameClass, key, optionalArguments);
    }

    public MissingPropertyException(Throwable cause, Class<?> baseNameClass,
            String key, Object... optionalArguments) {
        super(cause, baseNameClass, key, optionalArguments);
    }

    public MissingPropertyException(Throwable cause) {
        super(cause);
    }

}
