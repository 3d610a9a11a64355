/*
 * Raised when a provider's backing store fails, for example by PreferencesPropertyProvider in
 * flush or keys. It subclasses PropertyException, so methods declaring only PropertyException
 * still let it propagate.
 */
package javax.util.property;

public class PropertyProviderException extends PropertyException {

    private static final long serialVersionUID = 1L;

    public PropertyProviderException(String message) {
        super(message);
    }

    public PropertyProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertyProviderException(Class<?> baseNameClass, String key,
            Object... optionalArguments) {
        super(baseNameClass, key, optionalArguments);
    }

    public PropertyProviderException(Throwable cause, Class<?> baseNameClass,
            String key, Object... optionalArguments) {
        super(cause, baseNameClass, key, optionalArguments);
    }

    public PropertyProviderException(Throwable cause) {
        super(cause);
    }

}
