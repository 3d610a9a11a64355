package javax.util.valueConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The manager of value converters for the package.
 * <P>
 * Value converters are obtained from a list of providers. The convert functions request the appropriate converter from
 * the list of providers. If one can be found, it does the work. Apps can use the convert functions without concern for
 * the particular value converter.
 * <P>
 * When there is an exception thrown by a value converter, the convert function intercepts and throws its own exception,
 * {@link ValueConverterException}.
 * 
 * 
 * @see ValueConverterProvider
 * @see ValueConverter
 */
@SuppressWarnings("rawtypes")
public final class ValueConverterManager {

    /**
     * The list of providers for value converters.
     */
    @SuppressWarnings("unchecked")
    private static final List<ValueConverterProvider> providers = new ArrayList<ValueConverterProvider>();
    static {
        // The default provider is registered first and lookup takes the first non-null converter,
        // so later providers cannot override the basic types, only add others.
        addValueConverterProvider(new DefaultValueConverterProvider());
    }

    /**
     * Add a value converter provider to the list of providers.
     * 
     * @param provider
     * <BR>
     * <B> Preconditions:</B><UL>
     * <LI> reference {@code provider} must not be {@code null}.</LI>
     * <LI> {@code provider} must not have already been added to the list of providers.</LI>
     * </UL>
     */
    public static void addValueConverterProvider(ValueConverterProvider provider) {
        // contains uses equals, so an equal but distinct provider also counts as a duplicate.
        if (providers.contains(provider)) {
            throw new IllegalArgumentException("Providers can not be added twice.");
        }
        providers.add(provider);
    }

    /**
     * Remove a value converter provider to the list of providers.
     * 
     * @param provider
     * <BR>
     * <B> Preconditions:</B><UL>
     * <LI> reference {@code provider} must not be {@code null}.</LI>
     * <LI> {@code provider} must have already been added to the list of providers.</LI>
     * </UL>
     */
    public static void removeValueConverterProvider(ValueConverterProvider provider) {
        // Removes the first equal entry; there is at most one, since add rejects duplicates.
        if (!providers.contains(provider)) {
            throw new IllegalArgumentException("Provider not found.");
        }
        providers.remove(provider);
    }

    /**
     * Convert the passed string into the native value.
     * 
     * @throws ValueConverterException
     * <DIV CLASS="except"> If there is no value converter for the value type.</DIV>
     * <DIV CLASS="except"> If there is an exception parsing the string into the native value.</DIV>
     */
    @SuppressWarnings("unchecked")
    public static <ValueType extends Object> ValueType convertToNativeValue(Class<ValueType> valueType, String value)
                    throws ValueConverterException
    {
        // getConverterFor throws when no provider answers, so valueType must be a supported or
        // enum class to get past here.
        final ValueConverter converter = getConverterFor(valueType);
        if (converter == null) {
            throw new UnsupportedValueTypeException(ValueConverterManager.class, "convertToNativeValue.UnsupportedType", valueType);
        }
        try {
            // Any failure, including NumberFormatException and the converters' own
            // ValueConverterException, is wrapped once more with the type and input as arguments.
            return (ValueType) converter.parseString(value);
        } catch (Exception ex) {
            throw new ValueConverterException(ex, ValueConverterManager.class, "convertToNativeValue.Exception", valueType, value);
        }
    }

    /**
     * Get the converter for the value.
     * 
     * @throws UnsupportedValueTypeException
     * <DIV CLASS="except"> If there is no value converter for the value type.</DIV>
     */
    @SuppressWarnings("unchecked")
    private static <ValueType extends Object> ValueConverter<?> getConverterFor(Class<ValueType> valueType)
                    throws UnsupportedValueTypeException
    {
        ValueConverter converter = null;
        // Providers are tried in insertion order; the first non-null converter wins.
        for (ValueConverterProvider provider : providers) {
            converter = provider.getConverterFor(valueType);
            if (converter != null) {
                break;
            }
        }
        if (converter == null) {
            throw new UnsupportedValueTypeException(ValueConverterManager.class, "getConverterFor.UnsupportedType", valueType);
        }
        return converter;
    }

    /**
     * Convert the passed value to a string.
     * 
     * @throws ValueConverterException
     * <DIV CLASS="except">If the value is not of a supported type. </DIV>
     */
    public static String convertToStringValue(Object value) throws ValueConverterException {
        // Lookup uses the runtime class, so primitives arrive boxed and resolve to wrapper
        // entries. A null value fails in getClass() before the try block and is not wrapped.
        final ValueConverter converter = getConverterFor(value.getClass());
        try {
            return converter.toString(value);
        } catch (Exception ex) {
            throw new ValueConverterException(ex, ValueConverterManager.class, "convertToStringValue.Exception", value.getClass(), value);
        }
    }

    /**
     * Return {@code true} if {@code provider} has been added as a value converter provider.
     */
    public static boolean hasValueConverterProvider(ValueConverterProvider provider) {
        return providers.contains(provider);
    }

}
