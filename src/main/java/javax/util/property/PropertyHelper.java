/*
 * Reflection helpers that PropertyPersistenceManager uses to find @Property fields, read and write
 * them whatever their access modifiers, and derive each field's key and default. A target that is
 * a Class selects its static fields, and any other object selects its instance fields. Only fields
 * declared directly on that class are considered, not inherited ones.
 */
package javax.util.property;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

public final class PropertyHelper {

    private PropertyHelper() {

    }

    public static List<Field> listPropertyFields(Object target) {

        List<Field> result = new LinkedList<Field>();

        Class<?> targetClass = null;

        // A Class target selects its static fields, any other target its instance fields
        boolean staticAccess = target instanceof Class<?>;
        if (staticAccess) {
            targetClass = (Class<?>) target;
        } else {
            targetClass = target.getClass();
        }

        Field[] fields = targetClass.getDeclaredFields();

        for (Field field : fields) {
            Property propertyAnnotation = field
                    .getAnnotation(Property.class);
            int modifiers = field.getModifiers();
            // The XOR is false exactly when the field's staticness equals staticAccess, that is a
            // static field with a Class target or an instance field with an object target.
            boolean match = (Modifier.isStatic(modifiers) ^ staticAccess) == false;
            if (propertyAnnotation != null && match) {
                result.add(field);
            }
        }

        return result;
    }

    public static void setFieldValue(Field field, Object target, Object value)
            throws PropertyException {
        try {
            boolean accessible = field.isAccessible();
            // Access is opened for the write and the previous flag restored afterwards. The error
            // key used here is looked up in PropertyPersistenceManager's bundle, with the field
            // name as argument.
            field.setAccessible(true);
            field.set(target, value);
            field.setAccessible(accessible);
        } catch (IllegalAccessException e) {
            Object[] args = new Object[] { field.getName() };
            throw new PropertyException(e,
                    PropertyPersistenceManager.class,
                    "initialize.IllegalAccessException", args);
        }
    }

    public static Object getFieldValue(Field field, Object target)
            throws PropertyException {
        Object value = null;

        try {
            boolean accessible = field.isAccessible();
            field.setAccessible(true);
            value = field.get(target);
            field.setAccessible(accessible);
        } catch (IllegalAccessException e) {
            Object[] args = new Object[] { field.getName() };
            throw new PropertyException(e,
                    PropertyPersistenceManager.class,
                    "initialize.IllegalAccessException", args);
        }
        return value;
    }

    public static String getPropertyKey(Field field, Property propertyAnnotation) {
        String result = propertyAnnotation.key();
        // Example: an empty key on field timeout of class app.Settings becomes
        // "app.Settings.timeout", so same-named fields in different classes get different keys.
        if (result.length() == 0) {
            result = String.format("%s.%s", field.getDeclaringClass()
                    .getName(), field.getName());
        }
        return result;
    }

    public static String  getPropertyKey(Field field) {
        Property propertyAnnotation = field.getAnnotation(Property.class);
        return PropertyHelper.getPropertyKey(field,
                propertyAnnotation);
    }

    public static String getPropertyDefaultValue(Field field) {
        String result = null;
        Property propertyAnnotation = field.getAnnotation(Property.class);
        if(propertyAnnotation != null){
            result = propertyAnnotation.defaultValue();
        }
        return result;
    }
}
