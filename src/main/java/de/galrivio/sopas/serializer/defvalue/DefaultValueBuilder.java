/*
 * Builds the default-value text for a type tree. The public buildDefVal entry points hand off to
 * the buildDefValImpl overloads. Arrays, structs and x-byte containers become brace-delimited
 * lists of their children's defaults. Basic and x-byte leaves resolve any explicit default through
 * DefaultValueReader, with fallbacks when parsing fails. All recursion shares the
 * m_bAreAllDefaultsNull flag: each entry point sets it, any branch that finds a non-implicit
 * default clears it, and the entry point returns an empty string if it is still set. Because the
 * flag is instance state, overlapping builds on one builder would overwrite each other's result.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXContType;

/**
 * This is a builder for the default value of a {@link ITypeElement}.
 */
public class DefaultValueBuilder
{

    /**
     * Shared across the whole recursion of one build. The public methods reset it to true, and
     * leaf branches set it to false when they see a default that differs from the type's implicit
     * one.
     */
    private boolean m_bAreAllDefaultsNull = true;
    /**
     * When false, explicit string defaults are always read as classic unquoted text. When true,
     * they are first parsed as written, and the classic reading is used only if that parse throws.
     */
    private final boolean m_useAdvancedStrings;

    /**
     * Never null after construction, because the constructor substitutes DefaultMessageCallback.
     */
    private IMessageCallback m_messageCallback;

    /**
     * Uses only the two boolean fields and ignores the callback, matching equals. The constants
     * 1231 and 1237 are the values Boolean.hashCode gives for true and false.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (m_bAreAllDefaultsNull ? 1231 : 1237);
        result = prime * result + (m_useAdvancedStrings ? 1231 : 1237);
        return result;
    }


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals a plain
        // DefaultValueBuilder.
        if (getClass() != obj.getClass())
            return false;

        DefaultValueBuilder other = (DefaultValueBuilder) obj;

        // Both flags must match. The callback is not compared, so builders that differ only in
        // their callback are equal.
        if (m_bAreAllDefaultsNull != other.m_bAreAllDefaultsNull)
            return false;
        if (m_useAdvancedStrings != other.m_useAdvancedStrings)
            return false;
        return true;
    }

    /**
     *
     * @param messageCallback
     *            may be <code>null</code> in which case a default callback is used that only prints errors.
     */
    public DefaultValueBuilder(boolean useAdvancedStrings, IMessageCallback messageCallback)
    {
        m_useAdvancedStrings = useAdvancedStrings;
        // A null callback is replaced here, so info() can call m_messageCallback without a null
        // check.
        m_messageCallback = messageCallback != null ? messageCallback : new DefaultMessageCallback();
    }

    public DefaultValueBuilder(boolean useAdvancedStrings)
    {
        this(useAdvancedStrings, null);
    }

    private void info(String string)
    {
        m_messageCallback.info(string);
    }

    /**
     *
     * @return (basic-/array-/struct-) defaults which is empty when all defaults are considered as null, as the COLA-B data class anyway initializes default values
     *
     * @param element
     *            the type to build the default for
     *
     * @throws ParseException
     *             if a default does not match the type
     */
    public String buildDefVal(ITypeElement element) throws ParseException
    {
        // The reset is required because the flag still holds whatever the previous build left.
        // Without it, one earlier explicit default would make every later result non-empty.
        m_bAreAllDefaultsNull = true;

        String defaults = buildDefValImpl(element);

        // An empty result means every visited leaf kept its implicit default. Otherwise the full
        // text is returned, including the implicit parts.
        return m_bAreAllDefaultsNull ? "" : defaults;
    }

    /**
     *
     * @return (basic-) defaults which is empty when all defaults are considered as null, as the COLA-B data class anyway initializes default values
     *
     * @param element
     *            the type to build the default for
     *
     * @throws ParseException
     *             if a default does not match the type
     */
    public String buildDefVal(IBasicTypeElement element) throws ParseException
    {
        m_bAreAllDefaultsNull = true;

        String defaults = buildDefValImpl(element);

        return m_bAreAllDefaultsNull ? "" : defaults;
    }

    /**
     *
     * @return (basic-) defaults which is empty when all defaults are considered as null, as the COLA-B data class anyway initializes default values
     *
     * @param element
     *            the type to build the default for
     *
     * @throws ParseException
     *             if a default does not match the type
     */
    public String buildDefVal(final IXByteElement element) throws ParseException
    {
        m_bAreAllDefaultsNull = true;

        String defaults = buildDefValImpl(element);

        return m_bAreAllDefaultsNull ? "" : defaults;
    }

    String buildDefValImpl(ITypeElement element) throws ParseException
    {
        final String defaultValue;

        // Checks run in the order array, struct, basic type. An element matching none of them
        // raises ParseException rather than yielding a value.
        if (element.isArray())
        {
            defaultValue = buildDefValImpl(element.toArray());
        }
        else
            if (element.isStruct())
            {
                defaultValue = buildDefValImpl(element.toStruct());
            }
            else
                if (element.isBasicType())
                {
                    // Unwraps the element to its basic type and dispatches to the
                    // IBasicTypeElement overload, which does the actual value resolution.
                    defaultValue = buildDefValImpl(element.toBasicType().getType());
                }
                else
                {
                    throw new ParseException("Unknown Type: " + element);
                }

        return defaultValue;
    }

    String buildDefValImpl(IArrayType type) throws ParseException
    {
        final IArrayType arrayType = type.toArray();
        final String explicitDefault = arrayType.getDefaultValue();
        // The child default is computed even when an explicit array default wins below. Its
        // recursion can therefore still clear the shared flag.
        final String elementDefault = buildDefValImpl(arrayType.getChildType());

        final String defVal;

        // An explicit array default takes precedence over any generated text and always clears the
        // flag. It is converted by the overload that receives this builder.
        if (explicitDefault != null)
        {
            m_bAreAllDefaultsNull = false;

            defVal = DefaultValueReader.convertDefaultValue(this, explicitDefault, arrayType);
        }
        else
            if (arrayType.isFixedLength())
            {
                // A fixed-length array gets one generated entry per slot up to its maximum length.
                final int size = arrayType.getMaxLength();

                // The bracketed first entry holds the element default, and the slot values follow.
                // For example, size 3 with element default 0 gives {[0],0,0,0}, and size 0 gives
                // {[0]}.
                final StringBuffer sb = new StringBuffer("{[");

                sb.append(elementDefault).append(']');

                if (size > 0)
                {
                    sb.append(',');

                    for (int i = 0; i < size; i++)
                    {
                        sb.append(elementDefault);
                        if (i < size - 1)
                        {
                            sb.append(',');
                        }
                    }
                }

                sb.append("}");

                defVal = sb.toString();
            }
            else
            {
                // A variable-length array carries only the bracketed element default, for example
                // {[0]}, with no slot values.
                defVal = "{[" + elementDefault + "]}";
            }

        return defVal;
    }

    String buildDefValImpl(IStructType type) throws ParseException
    {
        final StringBuffer sb = new StringBuffer();
        sb.append('{');

        for (ITypeElement child : type.getElements())
        {
            // The buffer starts as "{", so a length above 1 means an earlier child was written and
            // needs a separator. For example, children giving 0 and False produce {0,False}.
            if (sb.length() > 1)
            {
                sb.append(',');
            }

            sb.append(buildDefValImpl(child));
        }

        sb.append('}');

        return sb.toString();
    }

    String buildDefValImpl(IBasicTypeElement element) throws ParseException
    {
        String defVal;

        if (element instanceof IBoolType)
        {
            IBoolType boolType = (IBoolType) element;
            String defaultValue = String.valueOf(TypeUtils.getDefaultValue(boolType));
            final String explicitDefaultValue;
            Boolean defaultVal = boolType.getDefaultValue();
            if (defaultVal != null)
            {
                explicitDefaultValue = String.valueOf(defaultVal);
            }
            else
            {
                explicitDefaultValue = null;
            }

            // An explicit bool default is converted through DefaultValueReader. Without one, the
            // implicit default from TypeUtils is used unchanged.
            if (explicitDefaultValue != null && !explicitDefaultValue.isEmpty())
            {
                defVal = DefaultValueReader.convertDefaultValue(explicitDefaultValue, element);
            }
            else
            {
                defVal = defaultValue;
            }

            // The flag is cleared only if the final text differs from the implicit text. An
            // explicit default equal to the implicit one therefore still counts as implicit.
            if (!defaultValue.equals(defVal))
            {
                m_bAreAllDefaultsNull = false;
            }

        }
        else
            if (element instanceof IEnumType)
            {
                IEnumType enumType = (IEnumType) element;

                String defaultValue = String.valueOf(TypeUtils.getDefaultValue(enumType));

                String explicitDefaultValue = String.valueOf(enumType.getDefaultValue());

                if (explicitDefaultValue != null && !explicitDefaultValue.isEmpty())
                {
                    // Up to three attempts are made: the text as written, then the same text
                    // wrapped in double quotes, then the value of the first choice. For example,
                    // an unquoted Red is retried as "Red".
                    try
                    {
                        defVal = DefaultValueReader.convertDefaultValue(explicitDefaultValue, element);
                    }
                    catch (ParseException pe)
                    {
                        /* Some default values can't be parsed because of missing quotation marks. */
                        try
                        {
                            defVal = DefaultValueReader.convertDefaultValue('"' + explicitDefaultValue + '"', element);
                        }
                        catch (ParseException e)
                        {
                            // use first possible value
                            defVal = String.valueOf(enumType.getChoices().get(0).getValue());
                        }
                    }
                }
                else
                {
                    defVal = defaultValue;
                }

                if (!defaultValue.equals(defVal))
                {
                    m_bAreAllDefaultsNull = false;
                }

            }
            else
                if (element instanceof INumberType)
                {
                    INumberType numberType = (INumberType) element;

                    String defaultValue = String.valueOf(TypeUtils.getDefaultValue(numberType));
                    String explicitDefaultValue = String.valueOf(numberType.getDefaultValue());

                    if (explicitDefaultValue != null && !explicitDefaultValue.isEmpty())
                    {
                        // If the explicit number default cannot be parsed, the type's minimum
                        // value is converted instead. A ParseException from that second conversion
                        // is not caught and propagates to the caller.
                        try
                        {
                            defVal = DefaultValueReader.convertDefaultValue(explicitDefaultValue, element);
                        }
                        catch (ParseException e)
                        {
                            // use min value as fallback
                            defVal = DefaultValueReader.convertDefaultValue(String.valueOf(numberType.getMinValue()), element);
                        }
                    }
                    else
                    {
                        defVal = defaultValue;
                    }

                    if (!defaultValue.equals(defVal))
                    {
                        m_bAreAllDefaultsNull = false;
                    }

                }
                else
                    if (element instanceof IStringType)
                    {
                        IStringType stringType = (IStringType) element;

                        // Starts from the wrapped implicit string default. When no explicit
                        // default exists, the result equals the comparison value at the end and
                        // the flag stays set.
                        String defaultValue = TypeUtils.getDefaultValue(stringType);
                        defVal = StringHelper.wrapString(defaultValue);
                        String explicitDefaultValue = stringType.getDefaultValue();

                        if (explicitDefaultValue != null && !explicitDefaultValue.isEmpty())
                        {
                            // In classic mode the explicit text is first rebuilt by
                            // interpretAsClassicStringDefault and only then converted.
                            if (!m_useAdvancedStrings)
                            {
                                defVal = DefaultValueReader
                                                .convertDefaultValue(interpretAsClassicStringDefault(stringType, explicitDefaultValue),
                                                                element);
                            }
                            else
                            {
                                // In advanced mode any exception from the direct parse is reported
                                // through the info callback, and the classic reading is tried
                                // instead. An exception from that retry propagates.
                                try
                                {
                                    defVal = DefaultValueReader.convertDefaultValue(explicitDefaultValue, element);
                                }
                                catch (Exception e)
                                {
                                    info("Advanced String defaults: error parsing '" + explicitDefaultValue + "' (" + e.getMessage()
                                                    + "). Falling back to Classical Defaults.");
                                    defVal = DefaultValueReader.convertDefaultValue(
                                                    interpretAsClassicStringDefault(stringType, explicitDefaultValue), element);
                                }
                            }
                        }

                        if (!StringHelper.wrapString(defaultValue).equals(defVal))
                        {
                            m_bAreAllDefaultsNull = false;
                        }

                    }
                    else
                        if (element instanceof IAbstractXByteType)
                        {
                            // X-byte types list their children through the IXByteElement overload.
                            // This branch itself never touches the flag; the children clear it
                            // when they carry explicit defaults.
                            IAbstractXByteType type = (IAbstractXByteType) element;

                            final StringBuffer sb = new StringBuffer();
                            sb.append('{');

                            for (IXByteElement child : type.getElements())
                            {
                                if (sb.length() > 1)
                                {
                                    sb.append(',');
                                }

                                sb.append(buildDefValImpl(child));
                            }

                            sb.append('}');

                            defVal = sb.toString();
                        }
                        else
                            if (element instanceof IXContType)
                            {
                                IXContType type = (IXContType) element;

                                final StringBuffer sb = new StringBuffer();
                                sb.append('{');

                                for (IXByteElement child : type.getElements())
                                {
                                    if (sb.length() > 1)
                                    {
                                        sb.append(',');
                                    }

                                    sb.append(buildDefValImpl(child));
                                }

                                sb.append('}');

                                defVal = sb.toString();
                            }
                            else
                            {
                                // Any basic element not handled above raises ParseException.
                                throw new ParseException("Invalid BasicTypeElement: " + element);
                            }

        return defVal;
    }

    String buildDefValImpl(IXByteElement element) throws ParseException
    {
        final String expDefValAsString;

        // Only bool, number and enum elements are accepted, and anything else raises
        // IllegalArgumentException. String.valueOf never returns null, so only the bool branch can
        // leave the text null.
        if (element instanceof IBoolType)
        {
            /* TODO: this seems to be the only one which can result in null. Try to avoid */
            IBoolType t = (IBoolType) element;

            Boolean defaultVal = t.getDefaultValue();

            expDefValAsString = defaultVal != null ? String.valueOf(defaultVal) : null;
        }
        else if (element instanceof INumberType)
        {
            INumberType t = (INumberType) element;

            expDefValAsString = String.valueOf(t.getDefaultValue());
        }
        else if (element instanceof IEnumType)
        {
            IEnumType t = (IEnumType) element;

            expDefValAsString = String.valueOf(t.getDefaultValue());
        }
        else
        {
            throw new IllegalArgumentException("Type " + element + " is an unknown IXByteElement.");
        }

        String defVal;

        // Unlike the basic-type overload, any non-null explicit default clears the flag, even when
        // it equals the implicit value.
        if (expDefValAsString != null)
        {
            // Enum x-types retry with the text wrapped in double quotes when the first conversion
            // throws a RuntimeException.
            if (element instanceof IEnumXType)
            {
                try
                {
                    defVal = DefaultValueReader.convertDefaultValue(expDefValAsString, element);
                }
                catch (RuntimeException pe)
                {
                    /* Some default values can't be parsed because of missing quotation marks. */
                    defVal = DefaultValueReader.convertDefaultValue('"' + expDefValAsString + '"', element);
                }
            }
            else
            {
                defVal = DefaultValueReader.convertDefaultValue(expDefValAsString, element);
            }

            m_bAreAllDefaultsNull = false;
        }
        else
        {
            // With no explicit default, bool x-types yield False and all others yield 0. The flag
            // is left unchanged in this case.
            defVal = element instanceof IBoolXType ? "False" : "0";
        }

        return defVal;
    }

    /**
     * Interprets the given defaultValue as a classic (COLA|B) String default, that is and ASCII string without quotation marks around.
     *
     * @param s
     *            the {@link IStringType} character/string to be used.
     */
    private String interpretAsClassicStringDefault(IStringType s, String defaultValue)
    {
        final String untypedDefault;

        final String inner = StringHelper.wrapString(defaultValue);

        // A variable-length string gets its raw length prefixed in braces. For example, abc
        // becomes {3,…} followed by the wrapped text. A fixed-length string uses only the wrapped
        // text.
        if (!s.hasFixedLength())
        {
            untypedDefault = "{" + defaultValue.length() + ',' + inner + '}';
        }
        else
        {
            untypedDefault = inner;
        }

        return untypedDefault;
    }

    /**
     * A callback interface.
     */
    public static interface IMessageCallback
    {

        void warning(String string);

        void info(String string);

        void error(String string);
    }

    /**
     * Default implementation which ignores warnings and infos and prints errors.
     */
    private static class DefaultMessageCallback implements IMessageCallback
    {
        public void warning(String string)
        {
            // no op
        }

        public void info(String string)
        {
            // no op
        }

        public void error(String string)
        {
            // Only errors produce output; they go to standard error with an "Error: " prefix.
            System.err.println("Error: " + string);
        }
    }
}
