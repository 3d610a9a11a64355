package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IStringType;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This class represents the base definition of basic string types. It is
 * possible to define the allowed character range depending on the range of a
 * certain character set.
 */
public final class StringType extends TypeBase implements IStringType
{
    /**
     * MaxLength is always replaced by the Builder constructor's argument.
     */
    static Map<String, ? super Object> createDefaultProperties()
    {
        final Map<String, ? super Object> properties = TypeBase.createDefaultProperties();
        properties.put("DefaultValue", "");
        properties.put("MaxLength", 0);
        // Strings are fixed length unless fixedLength(false) is called.
        properties.put("HasFixedLength", true);
        properties.put("LengthBits", IArrayType.LengthBits._16);
        // ISO-8859-15 is not among the charsets every Java platform must support. On a runtime
        // without it, Charset.forName throws UnsupportedCharsetException, so every
        // StringType.Builder construction would fail there.
        properties.put("Encoding", Charset.forName("ISO-8859-15"));
        return properties;
    }

    private StringType(final Map<String, ? super Object> properties)
    {
        super(properties);
    }

    @Override
    public String getDefaultValue()
    {
        return (String)getProperties().get("DefaultValue");
    }

    @Override
    public int getMaxLength()
    {
        return (Integer)getProperties().get("MaxLength");
    }

    @Override
    public boolean hasFixedLength()
    {
        return (Boolean)getProperties().get("HasFixedLength");
    }

    @Override
    public IArrayType.LengthBits getLengthBits()
    {
        return (IArrayType.LengthBits)getProperties().get("LengthBits");
    }

    @Override
    public Charset getEncoding()
    {
        return (Charset)getProperties().get("Encoding");
    }

    /**
     * Builder for the StringType.
     * <p>
     * The following properties have default values:
     * <ul>
     * <li>defaultValue: "" (empty String)</li>
     * <li>hasFixedLength: <b>true</b></li>
     * <li>lengthBits: LengthBits._16</li>
     * <li>encoding: ISO-8859-15 (ISO-Latin-9)</li>
     * </ul>
     * </p>
     */
    public static final class Builder extends TypeBase.Builder<StringType, Builder>
    {
        /**
         * maxLength is stored unchecked, including 0 or a negative value.
         */
        public Builder(final int maxLength)
        {
            super(StringType.createDefaultProperties());

            getProperties().put("MaxLength", maxLength);
        }

        /**
         * Sets the default value for this object.
         *
         * @param defaultValue default value
         * @return this builder, for easy command chaining
         */
        public final Builder defaultValue(final String defaultValue)
        {
            getProperties().put("DefaultValue", defaultValue);

            return this;
        }

        /**
         * Flags this object's contained string as fixed length.
         *
         * @param hasFixedLength has fixed length?
         * @return this builder, for easy command chaining
         */
        public final Builder fixedLength(final boolean hasFixedLength)
        {
            getProperties().put("HasFixedLength", hasFixedLength);

            return this;
        }

        /**
         * Sets the number of bits that hold the current string's length.
         *
         * @param lengthBits string length value size inside of binary data
         * @return this builder, for easy command chaining
         */
        public Builder lengthBits(final IArrayType.LengthBits lengthBits)
        {
            getProperties().put("LengthBits", lengthBits);

            return this;
        }

        /**
         * Sets the encoding of this string type. Default value: ISO-8859-15 (ISO-Latin-9)
         *
         * @param encoding encoding to use when transposing this object to a string representation
         * @return this builder, for easy command chaining
         */
        public Builder encoding(final Charset encoding)
        {
            // Replaces the ISO-8859-15 default. Null is stored as given and returned by
            // getEncoding.
            getProperties().put("Encoding", encoding);

            return this;
        }

        @Override
        public StringType build()
        {
            return new StringType(getProperties());
        }
    }
}
