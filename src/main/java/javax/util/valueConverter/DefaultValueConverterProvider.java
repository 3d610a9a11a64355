package javax.util.valueConverter;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

/**
 * The default implementation of a {@link ValueConverterProvider}.
 * <P>
 * The {@link DefaultValueConverterProvider} is a provider that handles the conversion to and from string for all basic
 * Java types. That is,
 * <P>
 * <table>
 * <tr>
 * <td>{@link String}</td>
 * <td>{@link StringValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code int}, {@link Integer}</td>
 * <td>{@link IntegerValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code boolean}, {@link Boolean}</td>
 * <td>{@link BooleanValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code long}, {@link Long}</td>
 * <td>{@link LongValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code float}, {@link Float}</td>
 * <td>{@link FloatValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code double}, {@link Double}</td>
 * <td>{@link DoubleValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code byte}, {@link Byte}</td>
 * <td>{@link ByteValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code short}, {@link Short}</td>
 * <td>{@link ShortValueConverter#parseString(String)}</td>
 * </tr>
 * <tr>
 * <td>{@code char}, {@link Character}</td>
 * <td>{@link CharacterValueConverter#parseString(String)}</td>
 * </tr>
 * </table>
 * <br>
 * This {@link ValueConverterProvider} also handles the {@link Class} type to convert between name lookup and class, an
 * URL and a string, a File and a string, a color and a string and a font and a string.
 * 
 * 
 * @see ValueConverterProvider
 */
public class DefaultValueConverterProvider implements ValueConverterProvider {

    /**
     * An array of the default classes types supported by this provider.
     */
    private static final Class<?> defaultTypes[] = { String.class, int.class, boolean.class, long.class, float.class,
                    double.class, byte.class, short.class, char.class, Integer.class, Boolean.class, Long.class,
                    Float.class, Double.class, Byte.class, Short.class, Character.class, Class.class, URL.class,
                    File.class, Color.class, Font.class };

    /**
     * An array of the default value converters corresponding to the each {@code defaultType}.
     * 
     * @see #defaultTypes
     */
    private static final ValueConverter<?> defaultTypesConverters[] = { new StringValueConverter(),
                    new IntegerValueConverter(), new BooleanValueConverter(), new LongValueConverter(),
                    new FloatValueConverter(), new DoubleValueConverter(), new ByteValueConverter(),
                    new ShortValueConverter(), new CharacterValueConverter(), new IntegerValueConverter(),
                    new BooleanValueConverter(), new LongValueConverter(), new FloatValueConverter(),
                    new DoubleValueConverter(), new ByteValueConverter(), new ShortValueConverter(),
                    new CharacterValueConverter(), new ClassValueConverter(), new URLValueConverter(),
                    new FileValueConverter(), new ColorValueConverter(), new FontValueConverter() };

    /**
     * The map of supported types and their corresponding value converters.
     */
    private static final HashMap<Class<?>, ValueConverter<?>> supportedTypesMap;
    static {
        // A map containing the supported types and their converters.
        supportedTypesMap = new HashMap<Class<?>, ValueConverter<?>>(defaultTypes.length);

        // Populate the hash map.
        int i = 0;
        // The two arrays are parallel: defaultTypes[i] maps to defaultTypesConverters[i], so an
        // entry added to one must go at the same index in the other. The loop runs over
        // defaultTypes.length, so a shorter converter array fails class initialization with an
        // index error.
        while (i < defaultTypes.length) {
            // Primitive and wrapper classes are distinct keys, so int.class and Integer.class each
            // need an entry. Lookup is by exact class, so a subclass of File, for example, is not
            // found.
            supportedTypesMap.put(defaultTypes[i], defaultTypesConverters[i]);
            ++i;
        }
    }

    /**
     * {@inheritDoc}
     * <P>
     * Only the supported basic type converters are returned.
     */
    @SuppressWarnings({ "unchecked" })
    @Override
    public <ValueType> ValueConverter<?> getConverterFor(Class<ValueType> type) {
        // Any enum class gets a fresh EnumValueConverter bound to it on every call, since enums
        // cannot be listed ahead of time; other types absent from the map yield null, letting the
        // caller try another provider.
        // An enumerated type uses a value converter with a method for initialization set to the enumerated class.
        return type.isEnum() ? new EnumValueConverter(type) : supportedTypesMap.get(type);
    }

}
