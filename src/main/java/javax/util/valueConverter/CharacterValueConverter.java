package javax.util.valueConverter;

/**
 * The {@link ValueConverter} that {@link #parseString(String) parses} and {@link #toString(Object) unparses} character
 * values.
 * <P>
 * A character value is a string of one symbol from the character set.
 * 
 * 
 * @see ValueConverter
 */
public class CharacterValueConverter implements ValueConverter<Character> {

    /**
     * Parse the passed character value.
     * 
     * @throws ValueConverterException
     * <DIV CLASS="except">If there is not exactly one character.</DIV>
     * @see ValueConverter#parseString(String)
     */
    @Override
    public Character parseString(String value) throws ValueConverterException {
        // Only strings that are not exactly one character long are rejected here; an input such as "ab" throws
        // rather than being cut to its first character.
        if (value.length() != 1) {
            throw new ValueConverterException(ValueConverterManager.class, "parseString.tooManyCharacters", value);
        }
        return value.charAt(0);
    }

    @Override
    public String toString(Character value) {
        return value.toString();
    }
}
