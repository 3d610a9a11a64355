/*
 * Static helpers that resolve a message key through a ResourceBundle and, in most overloads,
 * format it with MessageFormat. Class-based overloads use the class's loader and fully qualified
 * name as the bundle base name, so class app.Settings reads bundles such as
 * app/Settings.properties. Overloads without a Locale fall back to Locale.getDefault(). Every path
 * ends in ResourceBundle.getBundle and getString, so a missing bundle or key surfaces as
 * MissingResourceException from those calls.
 */
package javax.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class Localizer {

    /**
     * Private constructor that keeps the class from being instantiated outside itself.
     */
    private Localizer() {
        
    }

    /**
     * Resolves to the three-argument ClassLoader overload, which returns the raw bundle text
     * without MessageFormat processing.
     */
    public static String getLocalizedMessage(Class<?> classToResolve,
            String key) {
        return getLocalizedMessage(classToResolve.getClassLoader(),
                classToResolve.getName(), key);
    }

    public static String getLocalizedMessage(Class<?> classToResolve,
            String key, Object... args) {
        return getLocalizedMessage(classToResolve.getClassLoader(),
                classToResolve.getName(), key, args);
    }

    /**
     * No non-varargs ClassLoader/Locale overload exists, so this call reaches the varargs one with
     * an empty array, and the text still passes through MessageFormat.
     */
    public static String getLocalizedMessage(Locale locale,
            Class<?> classToResolve, String key) {
        return getLocalizedMessage(classToResolve.getClassLoader(), locale,
                classToResolve.getName(), key);
    }

    public static String getLocalizedMessage(Locale locale,
            Class<?> classToResolve, String key, Object... args) {
        return getLocalizedMessage(classToResolve.getClassLoader(), locale,
                classToResolve.getName(), key, args);
    }

    public static String getLocalizedMessage(ClassLoader classLoader,
            Locale locale, String baseNamePath, String key, Object... args) {
        ResourceBundle resourceBundle = getResourceBundle(classLoader, locale,
                baseNamePath);
        return getLocalizedMessage(resourceBundle, key, args);
    }

    /**
     * The bundle text always goes through MessageFormat, even with no arguments, so a literal
     * apostrophe or brace must be escaped; for example "{0} items" with argument 3 gives "3
     * items".
     */
    public static String getLocalizedMessage(ResourceBundle resourceBundle,
            String key, Object... args) {
        String s = resourceBundle.getString(key);
        return MessageFormat.format(s, args);
    }

    /**
     * Unlike the varargs overloads, returns the bundle string untouched, so quotes and braces stay
     * literal.
     */
    public static String getLocalizedMessage(ClassLoader classLoader,
            String baseNamePath, String key) {
        ResourceBundle resourceBundle = getResourceBundle(classLoader,
                baseNamePath);
        return resourceBundle.getString(key);
    }

    public static String getLocalizedMessage(ClassLoader classLoader,
            String baseNamePath, String key, Object... args) {
        ResourceBundle resourceBundle = getResourceBundle(classLoader,
                baseNamePath);
        return getLocalizedMessage(resourceBundle, key, args);
    }

    public static ResourceBundle getResourceBundle(ClassLoader classLoader,
            Locale locale, String baseNamePath) {
        return ResourceBundle.getBundle(baseNamePath, locale, classLoader);
    }

    public static ResourceBundle getResourceBundle(ClassLoader classLoader,
            String baseNamePath) {
        return getResourceBundle(classLoader, Locale.getDefault(), baseNamePath);
    }

    public static ResourceBundle getResourceBundle(Class<?> classToResolve) {
        return getResourceBundle(classToResolve.getClassLoader(),
                classToResolve.getName());
    }

    public static ResourceBundle getResourceBundle(Locale locale,
            Class<?> classToResolve) {
        return getResourceBundle(classToResolve.getClassLoader(), locale,
                classToResolve.getName());
    }

}
