/*
 * Exception whose text can come from a resource bundle. When it is built with a base-name class
 * and key, getMessage and getLocalizedMessage resolve the key through Localizer at call time in
 * the default locale. Otherwise both return the plain message passed in.
 */
package javax.util;

public class LocalizingException extends Exception {

    private static final long serialVersionUID = 1L;

    private Object[] optionalArguments;

    private Class<?> baseNameClass;

    private String key;

    public LocalizingException(String message) {
        super(message);
    }

    public LocalizingException(Throwable e) {
        initCause(e);
    }

    public LocalizingException(String message, Throwable e) {
        super(message);
        initCause(e);
    }

    public LocalizingException(Class<?> baseNameClass, String key,
            Object... optionalArguments) {
        this((String) null);
        this.baseNameClass = baseNameClass;
        this.key = key;
        this.optionalArguments = optionalArguments;
    }

    public LocalizingException(Throwable e, Class<?> baseNameClass, String key,
            Object... optionalArguments) {
        // The delegated constructor leaves the cause unset, so initCause may be called once here.
        this(baseNameClass, key, optionalArguments);
        initCause(e);
    }

    /**
     * getMessage calls getLocalizedMessage only when baseNameClass is non-null, and the reverse
     * call happens only when it is null, so the two overrides never recurse endlessly.
     */
    @Override
    public String getMessage() {
        String s = super.getMessage();
        if (baseNameClass != null) {
            s = getLocalizedMessage();
        }
        return s;
    }

    @Override
    public String getLocalizedMessage() {
        String s = null;
        Class<?> baseNameClass = this.baseNameClass;
        if (baseNameClass == null) {
            s = getMessage();
        } else {
            s = Localizer.getLocalizedMessage(baseNameClass, key,
                    optionalArguments);
        }
        return s;
    }

}
