/*
 * Binds @Property fields to a PropertyProvider in both directions. initialize reads each field's
 * key from the provider, falls back to the annotation default, converts the string to the field
 * type with ValueConverterManager and writes it reflectively. store reads each field, converts it
 * to a string, writes it to the provider and flushes once per target. The initializeFrom and
 * storeTo wrappers put a stream, Preferences node or the system properties behind a provider and
 * delegate. Targets are handled in order, and the first failure stops the run, leaving values
 * already written in place.
 */
package javax.util.property;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.util.valueConverter.ValueConverterException;
import javax.util.valueConverter.ValueConverterManager;

public final class PropertyPersistenceManager {

    public static void initialize(PropertyProvider propertyProvider,
            Object... targets) throws PropertyException,
            PropertyProviderException {
        // Each element, including a Class for static fields, goes through the single-target
        // overload; an array passed as targets is spread here rather than treated as one target.
        for (Object target : targets) {
            initialize(propertyProvider, target);
        }
    }

    
    public static void initialize(PropertyProvider propertyProvider, Object target)
            throws PropertyException, PropertyProviderException {
        List<Field> fields = PropertyHelper.listPropertyFields(target);

        for (Field field : fields) {
            Property propertyAnnotation = field.getAnnotation(Property.class);
            String value = getPropertyValue(field, propertyAnnotation,
                    propertyProvider);

            try {
                // A conversion failure is rethrown as a PropertyException with a null message and
                // the converter exception as cause; fields already set stay set.
                Object convertedValue = ValueConverterManager
                        .convertToNativeValue(field.getType(), value);
                PropertyHelper.setFieldValue(field, target, convertedValue);
            } catch (ValueConverterException e) {
                throw new PropertyException(e);
            }
        }

    }

    public static void initializeFromInputStream(InputStream inputStream,
            Object... targets) throws PropertyException {
        Properties properties = new Properties();
        try {
            // The stream is read but not closed here, so closing it is left to the caller.
            properties.load(inputStream);
        } catch (IOException e) {
            throw new PropertyException(e,
                    PropertyPersistenceManager.class,
                    "initializeFromInputStream.IOException");
        }
        PropertyProvider propertyProvider = new PropertiesPropertyProvider(
                properties);
        initialize(propertyProvider, targets);
    }

    public static void initializeFromPreferences(Preferences preferences,
            Object... targets) throws PropertyException,
            PropertyProviderException {
        PropertyProvider propertyProvider = new PreferencesPropertyProvider(
                preferences);
        initialize(propertyProvider, targets);
    }

    public static void initializeFromSystemProperties(Object... targets)
            throws PropertyException {
        // Reads live JVM system properties, so a launch option -Dapp.Settings.timeout=30 feeds
        // field timeout of app.Settings when its key is left empty.
        PropertyProvider propertyProvider = new PropertiesPropertyProvider(
                System.getProperties());
        initialize(propertyProvider, targets);
    }

    public static void initializeFromXMLProperties(InputStream inputStream,
            Object... targets) throws PropertyException {
        Properties properties = new Properties();
        try {
            properties.loadFromXML(inputStream);
        } catch (IOException e) {
            throw new PropertyException(e,
                    PropertyPersistenceManager.class,
                    "initializeFromXMLProperties.IOException");
        }
        PropertyProvider propertyProvider = new PropertiesPropertyProvider(
                properties);
        initialize(propertyProvider, targets);
    }

    private static String getPropertyValue(Field field,
            Property propertyAnnotation, PropertyProvider propertyProvider)
																	throws PropertyException {
        String propertyKey = PropertyHelper.getPropertyKey(field,
                propertyAnnotation);

        // A key that is present with an empty string value is used as is; only an absent key falls
        // back to the default.
        String value = propertyProvider.getProperty(propertyKey);
        if (value == null) {
            // an empty default value marks the property as required
            value = propertyAnnotation.defaultValue();
            // Hence "" can never act as a default. With defaultValue "30" the string "30" goes on
            // to conversion; otherwise the key is reported through the
            // getValue.MissingRequiredProperty bundle entry.
            if (value.length() == 0) {
                Object[] args = new Object[] { propertyKey };
                throw new MissingPropertyException(
                        PropertyPersistenceManager.class,
                        "getValue.MissingRequiredProperty",
                        args);
            }
        }
        return value;
    }

    public static void store(PropertyProvider propertyProvider,
            Object... targets) throws PropertyException,
            PropertyProviderException {
        for (Object target : targets) {
            store(propertyProvider, target);
        }
    }

    public static void store(PropertyProvider propertyProvider, Object target)
            throws PropertyException, PropertyProviderException {
        List<Field> fields = PropertyHelper.listPropertyFields(target);

        for (Field field : fields) {

            Property propertyAnnotation = field.getAnnotation(Property.class);

            Object value = PropertyHelper.getFieldValue(field, target);
            // A null field aborts the store with a key-based PropertyException naming the field,
            // since it has no string form. Earlier fields of this target are already in the
            // provider but have not been flushed.
            if (value == null) {
                Object[] args = new Object[] { field.getName() };
                throw new PropertyException(
                        PropertyPersistenceManager.class,
                        "illegalValue.null", args);
            }

            String propertyKey = PropertyHelper.getPropertyKey(field,
                    propertyAnnotation);
            String propertyValue;
            try {
                propertyValue = ValueConverterManager.convertToStringValue(value);
                propertyProvider.setProperty(propertyKey, propertyValue);
            } catch (ValueConverterException e) {
                throw new PropertyException(e);
            }
        }

        // Flush runs once after all fields of this target. For PreferencesPropertyProvider it
        // pushes the node to its backing store; for PropertiesPropertyProvider it does nothing.
        propertyProvider.flush();
    }

    public static void storeToXMLProperties(
            PropertyProvider propertyProvider, OutputStream outputStream,
            Object... targets) throws PropertyException {
        // Stores into the given provider first, then copies every key the provider lists into a
        // fresh Properties for XML output, including keys not bound to any target field.
        store(propertyProvider, targets);

        Properties properties = new Properties();
        for (String key : propertyProvider.keys()) {
            String property = propertyProvider.getProperty(key);
            properties.put(key, property);
        }
        try {
            // Null means the XML document gets no comment; the stream is flushed but left open.
            properties.storeToXML(outputStream, null);
            outputStream.flush();
        } catch (IOException e) {
            throw new PropertyException(e,
                    PropertyPersistenceManager.class,
                    "storeToXMLProperties.ioException");
        }
    }

    public static void storeToSystemProperties(Object... targets)
            throws PropertyException {
        PropertyProvider propertyProvider = new PropertiesPropertyProvider(
                System.getProperties());
        store(propertyProvider, targets);
    }

    public static void storeToPreferences(Preferences preferences,
            Object... targets) throws PropertyException {
        PropertyProvider propertyProvider = new PreferencesPropertyProvider(
                preferences);
        store(propertyProvider, targets);
    }

}
