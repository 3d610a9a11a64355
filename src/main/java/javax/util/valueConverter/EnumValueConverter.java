package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} enum
 * values.
 * <P>
 * The enum object supplied to {@link #toString(Object)} is {@link Enum#toString() toString()}ed to return a value.
 * {@link #parseString(String)} uses {@link Enum#valueOf(Class, String)}.
 * <p>
 * <b>Note:</b> {@link #initialize(Class)} sets the enum class for the value converter. An enumerated type uses a generic
 * {@link EnumValueConverter} that {@link #initialize(Class) initializes} the {@link #enumType enumerated type}
 * 
 * 
 * @see ValueConverter
 */
public class EnumValueConverter<T extends Enum<T>> implements ValueConverter<T> {
    /**
     * The type of the enum class.
     */
    private Class<T> enumType;

    /**
     * Create a new enumerated value converter.
     */
    public EnumValueConverter() {
    }

    /**
     * Create an enumerated value converter and initialize it to handle the specified type.
     * 
     * @param type
     * <BR>
     * <B>Preconditions:</B><UL>
     * <LI>reference {@code type} must not be {@code null}.</LI>
     * <LI>the {@code type} must be a enum.</LI>
     * </UL> <B>Postconditions:</B><UL>
     * <LI>the converter will handle {@code type}.</LI>
     * </UL>
     */
    public EnumValueConverter(Class<T> type) {
        initialize(type);
    }

    /**
     * Initialize the enumerated value converter to handle the specified type.
     * 
     * @param type
     * <BR>
     * <B>Preconditions:</B><UL>
     * <LI>reference {@code type} must not be {@code null}.</LI>
     * <LI>the {@code type} must be a enum.</LI>
     * </UL> <B>Postconditions:</B><UL>
     * <LI>the converter will handle {@code type}.</LI>
     * </UL>
     */
    public void initialize(Class<T> type) {
        // Nothing is validated here; parseString on a converter that was never initialized fails
        // with a NullPointerException from Enum.valueOf.
        this.enumType = type;
    }

    /**
     * Return the enum value specified using its name.
     * 
     * @see Enum#valueOf(Class, String)
     */
    @Override
    public T parseString(String enumValue) {
        // Matching is against the constant's declared name and is case sensitive; an unknown name
        // throws IllegalArgumentException.
        return Enum.valueOf(this.enumType, enumValue);
    }

    @Override
    public String toString(T value) {
        // Round trips hold only while the enum's toString returns the constant name, since
        // parseString matches names.
        return value.toString();
    }

}
