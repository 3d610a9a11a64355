/*
 * Turns a field's @PropertyDescription into localized label, description and short description
 * texts. Each public getter picks one nested key from the annotation and joins it to the property
 * key as "key.nested". It resolves that key through Localizer in the bundle named after the
 * base-name class, using the default locale. Every accessor first checks that the annotation is
 * present and throws IllegalArgumentException if it is not, before any bundle lookup.
 */
package javax.util.property;

import java.lang.reflect.Field;

import javax.util.Localizer;

public class PropertyDescriptionHelper {

    public static String getLabel(Field field) {
        String labelKey = getLabelKey(field);
        return getLocalizedString(field, labelKey);
    }

    /**
     * Example: field timeout in app.Settings with default attributes gives key "timeout.label",
     * looked up in bundle app.Settings. Localizer's no-argument overload returns that text without
     * MessageFormat processing.
     */
    private static String getLocalizedString(Field field, String nestedKey) {
        Class<?> baseNameClass = getBaseNameClass(field);
        String key = getKey(field);
        return Localizer.getLocalizedMessage(baseNameClass,
                String.format("%s.%s", key, nestedKey));
    }

    public static String getDescription(Field field) {
        String descriptionKey = getDescriptionKey(field);
        return getLocalizedString(field, descriptionKey);
    }

    private static String getDescriptionKey(Field field) {
        checkIfPropertyDescriptionIsPresent(field);

        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        return propertyDescriptionAnnotation.descriptionKey();
    }

    private static String getShortDescriptionKey(Field field) {
        checkIfPropertyDescriptionIsPresent(field);

        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        return propertyDescriptionAnnotation.shortDescriptionKey();
    }

    private static String getLabelKey(Field field) {
        checkIfPropertyDescriptionIsPresent(field);

        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        return propertyDescriptionAnnotation.labelKey();
    }

    private static void checkIfPropertyDescriptionIsPresent(Field field) {
        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        if (propertyDescriptionAnnotation == null) {
            throw new IllegalArgumentException(String.format(
                    "The field \"%s\" of \"%s\" does not declare \"%s\".",
                    field.getName(), field.getDeclaringClass(),
                    PropertyDescription.class));
        }
    }

    public static String getShortDescription(Field field) {
        String shortDescriptionKey = getShortDescriptionKey(field);
        return getLocalizedString(field, shortDescriptionKey);
    }

    private static String getKey(Field field) {
        checkIfPropertyDescriptionIsPresent(field);

        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        String key = propertyDescriptionAnnotation.key();
        // Annotation attributes cannot be null at runtime, so in practice only the empty default
        // triggers the field-name fallback.
        if (key == null || key.isEmpty()) {
            key = field.getName();
        }
        return key;
    }

    private static Class<?> getBaseNameClass(Field field) {
        checkIfPropertyDescriptionIsPresent(field);

        PropertyDescription propertyDescriptionAnnotation = field
                .getAnnotation(PropertyDescription.class);
        Class<?> baseNameClass = propertyDescriptionAnnotation
                .baseNameClass();
        // Class.class serves as the "not set" marker because an annotation attribute cannot
        // default to null.
        if (baseNameClass == null || baseNameClass.equals(Class.class)) {
            baseNameClass = field.getDeclaringClass();
        }
        return baseNameClass;
    }

}
