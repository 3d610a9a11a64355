/*
 * Parses textual values into typed Java values for the type system. The static parse methods first
 * consult a shared cache; on a miss they build a reader over the text, read the value and store
 * it. A reader pulls symbols from a Scanner with a one-symbol lookahead held in m_symbol. Each
 * read method peeks to choose a branch and then consumes through readSymbol. Numbers are
 * range-checked with TypeUtils.isValid, and symbol, length or null-result problems surface as
 * ParseException. The lookahead is mutable per instance and the constructor binds one text, so a
 * reader serves a single input.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.ULIntType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Value Reader Used to parse values from an input string with respect to a given type.
 */
public final class ValueReader
{
    private static final Logger LOG;
    /**
     * Type whose bounds limit the integer codes readChar accepts before casting them to char.
     */
    private static final UIntType UINT_TYPE;
    /**
     * Shared cache that every static parse method reads first and writes after a successful parse.
     */
    private static ValueReaderCache ms_cache;
    static {
        LOG = Logger.getLogger(ValueReader.class.getName());
        UINT_TYPE = new UIntType.Builder().build();
        ms_cache = ValueReaderCache.getInstance();
    }

    /**
     * One-symbol lookahead. It is null before the first peek, then holds the current unconsumed
     * symbol, and stays at EOF once EOF is reached.
     */
    private Symbol m_symbol;
    /**
     * Tokenizer over the input text. Its yylength tells empty input apart from an unexpected
     * symbol in readLong and readBigInt.
     */
    private Scanner m_s;

    /**
     * A cache hit skips both parsing and range checking. On a miss, the value is stored only after
     * readNumber returns, so failing text is never cached and throws again on each call.
     */
    public static Number parseNumber(final String value, final INumberType type)
            throws ParseException
    {
        Number ret = ms_cache.getNumberFromCache(value, type);
        if(ret != null) {
            return ret;
        }
        ValueReader r = new ValueReader(value);
        ret = r.readNumber(type);
        ms_cache.addNumberToCache(value, type, ret);
        return ret;
    }

    /**
     * No type range applies here. The text is read as an INTEGER or CHAR symbol, and empty input
     * reads as 0.
     */
    public static Number parseBigInteger(final String value)
            throws ParseException
    {
        Number ret = ms_cache.getBigIntFromCache(value);
        if(ret != null) {
            return ret;
        }
        ValueReader r = new ValueReader(value);
        ret = r.readBigInt();
        ms_cache.addBigIntToCache(value, (BigInteger) ret);
        return ret;
    }

    /**
     * Integers outside the long range are rejected by readLong. Caching works as in parseNumber.
     */
    public static Number parseLong(final String value) throws ParseException
    {
        Long ret = ms_cache.getLongFromCache(value);
        if(ret != null) {
            return ret;
        }
        ValueReader r = new ValueReader(value);
        ret = r.readLong();
        ms_cache.addLongToCache(value, ret);
        return ret;
    }

    /**
     * Accepts FLOAT, INTEGER or CHAR symbols. Unlike parseLong, empty input is an error here.
     */
    public static Number parseDouble(final String value) throws ParseException
    {
        Double ret = ms_cache.getDoubleFromCache(value);
        if(ret != null) {
            return ret;
        }
        ValueReader r = new ValueReader(value);
        ret = r.readDouble();
        ms_cache.addDoubleToCache(value, ret);
        return ret;
    }

    /**
     * First tries the text in value syntax, either a string literal or a brace form. If that
     * throws, the raw text is wrapped by StringHelper.wrapString and read again; a ParseException
     * from that second attempt propagates.
     */
    public static String parseString(final String value, final IStringType type)
            throws ParseException
    {
        try {
            String ret = ms_cache.getStringFromCache(value, type);
            if(ret != null) {
                return ret;
            }
            ValueReader r = new ValueReader(value);
            ret = r.readString(type);
            ms_cache.addStringToCache(value, type, ret);
            return ret;
        } catch(final ParseException e) {
            // retry with the value wrapped as a string
            String wrappedValue = StringHelper.wrapString(value);
            if(!type.hasFixedLength()) {
                // Variable-length types need the {len,string} form, so "abc" becomes {3,...} using
                // the unwrapped length. A text longer than getMaxLength therefore still fails in
                // readString.
                wrappedValue = String.format("{%d,%s}", value.length(), wrappedValue);
            }
            ValueReader r = new ValueReader(wrappedValue);
            String ret = r.readString(type);
            // Caching under the original text means the next call for it hits the cache and skips
            // the retry.
            ms_cache.addStringToCache(value, type, ret);
            return ret;
        }
    }

    /**
     * Resolves a choice by number or name. A ParseException from the first read propagates; only a
     * null result triggers the retry as a quoted literal. For example, "42" with no choice valued
     * 42 is retried as the string "42" and matched by name.
     */
    public static IChoiceType parseChoice(final String value, final IEnumType type)
            throws ParseException
    {
        IChoiceType ret = ms_cache.getChoiceFromCache(value, type);
        if(ret != null) {
            return ret;
        }

        ValueReader r = new ValueReader(value);
        ret = r.readChoice(type);

        if(ret == null) {
            // try to convert value in string literal as last fallback
            final String v = String.format("\"%s\"", value);
            r = new ValueReader(v);
            ret = r.readChoice(type);
        }
        // Still null after the retry means no choice matched; this throws rather than caching
        // null.
        checkRetVal(ret, "enum");
        ms_cache.addChoiceToCache(value, type, ret);
        return ret;
    }

    /**
     * Only wraps the text; no symbol is read until the first peek.
     */
    public ValueReader(final String value)
    {
        final Reader reader = new StringReader(value);
        m_s = new Scanner(reader);
    }

    /**
     * The message reports the type's configured bounds, for example "The value 25 is not within
     * the allowed range of [10..20]."
     */
    private void checkTypeRange(final INumberType type, final Number v)
            throws ParseException
    {
        if(!TypeUtils.isValid(v, type)) {
            throw new ParseException(String.format(
                    "The value %s is not within the allowed range of [%s..%s].",
                    v, type.getMinValue(), type.getMaxValue()));
        }
    }

    /**
     * On a mismatch nothing is consumed, and the error names the expected symbol and the one
     * actually found.
     */
    public Symbol readSymbol(final int expectedSymbol) throws ParseException
    {
        Symbol symbol = peek();
        if(symbol.getType() != expectedSymbol) {
            throw createUnexpectedSymbolError(null, expectedSymbol);
        }
        readNext();
        return symbol;
    }

    /**
     * Reads the first symbol lazily. Repeated calls return the same symbol until readSymbol
     * advances.
     */
    public Symbol peek() throws ParseException
    {
        if(m_symbol == null) {
            readNext();
        }
        return m_symbol;
    }

    /**
     * Once EOF is the lookahead, the scanner is no longer called, so further peeks keep returning
     * EOF.
     */
    private void readNext() throws ParseException
    {
        // the EOF symbol ends the input
        if(m_symbol == null
                || m_symbol.getType() != ISymbols.EOF) {
            try {
                m_symbol = m_s.nextSymbol();
            } catch(final IOException e) {
                String message = "Error reading the next symbol.";
                LOG.log(Level.SEVERE, message, e);
                // Scanner IO failures are logged and rethrown as ParseException with the cause
                // kept.
                throw new ParseException(message, e);
            }
        }
    }

    /**
     * Fixed-length types accept a bare STRING literal or a braced byte list. Variable-length types
     * require an outer {len ... } with len between 0 and getMaxLength. Byte lists are decoded with
     * the platform default charset.
     */
    public String readString(final IStringType type) throws ParseException
    {
        boolean variableLength = !type.hasFixedLength();
        int slen = type.getMaxLength();

        if(variableLength) {
            readSymbol(ISymbols.LBRACE);
            final long l = readLong();
            checkLength(l, 0, slen);
            slen = (int) l; // valid, as it is validated above
        }

        String s;
        switch(peek().getType()) {
        case ISymbols.STRING:
            s = (String) readSymbol(ISymbols.STRING).getValue();
            break;
        case ISymbols.LBRACE:
            final byte[] b = readByteArray();
            if(variableLength) {
                // If fewer than slen bytes were read, a ParseException is thrown.
                checkLength(slen, 0, b.length);
                // Takes exactly slen bytes and drops any extra ones: length 2 with bytes 72, 105,
                // 33 gives "Hi".
                s = new String(b, 0, slen);
            } else {
                s = new String(b);
                // A zero byte acts as a terminator for fixed-length strings: bytes 65, 66, 0, 67
                // read as "AB".
                int i = s.indexOf(0);
                if(i >= 0) {
                    s = s.substring(0, i);
                }
            }
            break;
        default:
            throw createUnexpectedSymbolError("String", ISymbols.STRING, ISymbols.LBRACE);
        }
        if(variableLength) {
            // The closing brace of the {len ... } form is consumed only for variable-length
            // strings.
            readSymbol(ISymbols.RBRACE);
        }
        checkRetVal(s, "string");
        return s;
    }

    /**
     * BOOLEAN symbols are taken as is. INTEGER and CHAR mean true when non-zero, so 2 gives true.
     * STRING and IDENTIFIER go through Boolean.valueOf, so only "true" in any case is true and
     * "yes" gives false. Each conversion is logged.
     */
    public boolean readBoolean(final IBoolType type) throws ParseException
    {
        Boolean ret = null;
        String s;
        char c;
        long l;
        switch(peek().getType()) {
        case ISymbols.BOOLEAN:
            ret = (Boolean) readSymbol(ISymbols.BOOLEAN).getValue();
            break;
        case ISymbols.INTEGER:
            l = readLong();
            ret = l != 0;
            LOG
                    .log(Level.INFO, "Converted Long {0} to boolean: {1}", new Object[] {
                            new Long(l), ret });
            break;
        case ISymbols.CHAR:
            c = readChar();
            ret = c != 0;
            LOG.log(Level.INFO, "Converted Char 0x{0} to boolean: {1}", new Object[] {
                    Integer.toHexString(c), ret });
            break;
        case ISymbols.STRING:
            s = (String) readSymbol(ISymbols.STRING).getValue();
            if(s != null) {
                ret = Boolean.valueOf(s);
                LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] {
                        s, ret });
            }
            break;
        case ISymbols.IDENTIFIER:
            s = (String) readSymbol(ISymbols.IDENTIFIER).getValue();
            if(s != null) {
                ret = Boolean.valueOf(s);
                LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[] {
                        s, ret });
            }
            break;
        default:
            throw createUnexpectedSymbolError("boolean", ISymbols.BOOLEAN, ISymbols.INTEGER, ISymbols.CHAR, ISymbols.STRING);
        }
        checkRetVal(ret, "boolean");
        return ret;
    }

    /**
     * Three paths. IULIntType reads a BigInteger and checks it unchanged. Real types read a
     * double, convert it and check the converted value. Other types read a long and check it
     * before narrowing, so for a type with max 127 the value 300 is rejected before byteValue
     * could wrap it to 44.
     */
    public Number readNumber(final INumberType type) throws ParseException
    {
        Number ret;
        if(type instanceof IULIntType) {
            BigInteger bi = readBigInt();
            checkTypeRange(type, bi);
            ret = bi;
        } else if(type instanceof IRealType
                || type instanceof ILRealType) {
            Number d = readDouble();
            ret = TypeUtils.convertToType(d, type);
            checkTypeRange(type, ret);
        } else {
            final long l = readLong();
            checkTypeRange(type, l);
            ret = TypeUtils.convertToType(l, type);
        }
        return ret;
    }

    /**
     * Accepts a CHAR literal or an INTEGER code. The code must lie within UINT_TYPE's bounds
     * before the cast, so 65 gives 'A'.
     */
    private char readChar() throws ParseException
    {
        Character ret = null;
        switch(peek().getType()) {
        case ISymbols.CHAR:
            ret = (Character) readSymbol(ISymbols.CHAR).getValue();
            if(ret == null) {
                ret = null;
            }
            ;
            break;
        case ISymbols.INTEGER:
            final long l = readLong();
            checkTypeRange(UINT_TYPE, l);
            ret = (char) l;
            break;
        default:
            throw createUnexpectedSymbolError("char", ISymbols.CHAR, ISymbols.INTEGER);
        }
        checkRetVal(ret, "char");
        return ret;
    }

    /**
     * INTEGER symbols carry BigInteger values, so no size limit applies here, and a CHAR becomes
     * its code. Any other symbol with a zero-length scanner match counts as empty input and reads
     * as 0; otherwise an unexpected-symbol error is thrown.
     */
    private BigInteger readBigInt() throws ParseException
    {
        BigInteger ret = null;
        switch(peek().getType()) {
        case ISymbols.INTEGER:
            ret = (BigInteger) readSymbol(ISymbols.INTEGER).getValue();
            break;
        case ISymbols.CHAR:
            ret = BigInteger.valueOf(readChar());
            break;
        default:
            if(m_s.yylength() != 0) {
                throw createUnexpectedSymbolError("bigInteger", ISymbols.INTEGER, ISymbols.CHAR);
            }
            ret = BigInteger.valueOf(0);
            break;
        }
        checkRetVal(ret, "bigInteger");
        return ret;
    }

    private long readLong() throws ParseException
    {
        // A temporary ULIntType bounded to the long range lets checkTypeRange reject integers that
        // longValue would silently wrap. 9223372036854775808 fails instead of turning into
        // Long.MIN_VALUE.
        final ULIntType tmpType = new ULIntType.Builder()
                .minValue(BigInteger.valueOf(Long.MIN_VALUE)).maxValue(
                        BigInteger.valueOf(Long.MAX_VALUE)).build();
        Long ret = null;
        switch(peek().getType()) {
        case ISymbols.INTEGER:
            final BigInteger bi = (BigInteger) readSymbol(ISymbols.INTEGER)
                    .getValue();
            checkTypeRange(tmpType, bi);
            ret = bi.longValue();
            break;
        case ISymbols.CHAR:
            // A char code never exceeds 65535, so it always fits a long without a range check.
            final char ch = readChar();
            ret = new Long(ch);
            break;
        default:
            if(m_s.yylength() != 0) {
                throw createUnexpectedSymbolError("long", ISymbols.INTEGER, ISymbols.CHAR);
            }
            // Empty input reads as 0, matching readBigInt.
            ret = 0L;
            break;
        }
        checkRetVal(ret, "long");
        return ret;
    }

    /**
     * Integer symbols convert to the nearest double. Char symbols convert to their
     * code value.
     */
    private double readDouble() throws ParseException
    {
        // There is no empty-input default here: any other symbol, end of input included, throws.
        Double ret = null;
        switch(peek().getType()) {
        case ISymbols.FLOAT:
            ret = (Double) readSymbol(ISymbols.FLOAT).getValue();
            if(ret == null) {
                ret = null;
            }
            break;
        case ISymbols.INTEGER:
            // Large integers lose precision: 2^53 + 1 becomes 2^53, and values beyond the double
            // range become Infinity.
            final Double l = ((BigInteger) readSymbol(ISymbols.INTEGER).getValue()).doubleValue();
            if(l != null) {
                ret = new Double(l.doubleValue());
            } else {
                ret = null;
            }
            break;
        case ISymbols.CHAR:
            final Character ch = (Character) readSymbol(ISymbols.CHAR).getValue();
            if(ch != null) {
                ret = new Double(ch.charValue());
            } else {
                ret = null;
            }
            break;
        default:
            throw createUnexpectedSymbolError("double", ISymbols.FLOAT, ISymbols.INTEGER, ISymbols.CHAR);
        }
        checkRetVal(ret, "double");
        return ret;
    }

    /**
     * Integers and chars match a choice by its value, so 'A' matches value 65. Strings and
     * identifiers match by name, ignoring case. A null result means no match, and callers must
     * handle it as parseChoice does.
     */
    public IChoiceType readChoice(final IEnumType type) throws ParseException
    {
        IChoiceType ret = null;
        String s;
        switch(peek().getType()) {
        case ISymbols.INTEGER:
            ret = resolveChoiceByPreAllocation(type, readLong());
            break;
        case ISymbols.CHAR:
            ret = resolveChoiceByPreAllocation(type, readChar());
            break;
        case ISymbols.STRING:
            s = (String) readSymbol(ISymbols.STRING).getValue();
            if(s != null) {
                ret = resolveChoiceByName(type, s);
            }
            break;
        case ISymbols.IDENTIFIER:
            s = (String) readSymbol(ISymbols.IDENTIFIER).getValue();
            if(s != null) {
                ret = resolveChoiceByName(type, s);
            }
            break;
        default:
            throw createUnexpectedSymbolError("enum", ISymbols.INTEGER, ISymbols.CHAR, ISymbols.STRING, ISymbols.IDENTIFIER);
        }
        return ret;
    }

    /**
     * Returns the first choice, in iteration order, whose value equals l, so with duplicate values
     * the first one wins; returns null if none matches.
     */
    private IChoiceType resolveChoiceByPreAllocation(final IEnumType type,
            final long l)
    {
        for(IChoiceType choice : type.getChoices()) {
            if(choice.getValue() == l) {
                return choice;
            }
        }
        return null;
    }

    /**
     * equalsIgnoreCase lets "RED" match a choice named "red". The first match wins, and a choice
     * with a null name never matches.
     */
    private IChoiceType resolveChoiceByName(final IEnumType type,
            final String name)
    {
        for(IChoiceType choice : type.getChoices()) {
            if(name.equalsIgnoreCase(choice.getName())) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Reads char or integer items until the closing brace, casting each to byte so only the low 8
     * bits are kept: 300 becomes 44. End of input before the brace fails in readChar, since EOF is
     * neither CHAR nor INTEGER.
     */
    private byte[] readByteArray() throws ParseException
    {
        readSymbol(ISymbols.LBRACE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while(peek().getType() != ISymbols.RBRACE) {
            char c = readChar();
            out.write((byte) c);
        }
        byte[] ret = out.toByteArray();
        readSymbol(ISymbols.RBRACE);
        checkRetVal(ret, "bytearray");
        return ret;
    }

    /**
     * Rejects lengths below zero or above max, so 5 with max 4 fails. The problem is logged at
     * SEVERE before the exception is thrown.
     */
    private void checkLength(final long length, final long min, final long max)
            throws ParseException
    {
        if(length < 0
                || length > max) {
            String messageTemplate = "String/Array Length "
                    + "{0} is not within the allowed range of [{1}..{2}].";
            String message = MessageFormat.format(messageTemplate, length, min, max);
            LOG.log(Level.SEVERE, message);
            throw new ParseException(message);
        }
    }

    /**
     * Shared null guard: turns a missing value into a logged ParseException that names the target
     * kind.
     */
    private static void checkRetVal(final Object ret, final String type)
            throws ParseException
    {
        if(ret == null) {
            String message = MessageFormat.format(
                    "Could not convert the parsed value to {0}.", type);
            LOG.log(Level.SEVERE, message);
            throw new ParseException(message);
        }
    }

    /**
     * Builds the error but does not throw it; callers throw the returned exception. It peeks the
     * lookahead to report what was actually found and lists the expected symbol names in brackets,
     * separated by commas. When oper is given, the {2} placeholder adds the parsing context.
     */
    private ParseException createUnexpectedSymbolError(final String oper,
            final int... symbols) throws ParseException
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for(int i = 0; i < symbols.length; i++) {
            sb.append(Symbol.getSymbolName(symbols[i]));
            if(i + 1 < symbols.length) {
                sb.append(',');
            }
        }
        sb.append(']');
        String messageTemplate;
        if(oper != null) {
            messageTemplate = "Error while parsing {2}: "
                    + "Expected symbols: {0}, but got [{1}]";
        } else {
            messageTemplate = "Expected symbols: {0}, but got [{1}]";
        }
        String message = MessageFormat
                .format(messageTemplate, sb, peek(), oper);
        return new ParseException(message);
    }
}
