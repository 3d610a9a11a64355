/*
 * Converts the textual default value of a type definition into a normalized string. It does this
 * with a recursive-descent parser that looks one symbol ahead over tokens from Scanner. Each
 * static convertDefaultValue overload first checks a shared cache keyed by type and input text. On
 * a miss it builds a fresh reader, calls the read method for its kind of type and stores the
 * result. readAnyType dispatches to readArray, readStruct or readBasicType, which recurse into
 * nested elements, and all of them pull tokens through peek, readSymbol and readNext; numeric and
 * enum values are range-checked, and every failure surfaces as a ParseException.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IAbstractXByteType;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance parses one input once: currentSymbol is never cleared, so a reader cannot be
 * rewound or reused for another text.
 */
public final class DefaultValueReader {

    /**
     * Built with default builder settings and used only for their min and max bounds: DINT_TYPE
     * bounds resolved enum values, and UINT_TYPE bounds integer codes given where a character is
     * expected.
     */
    private static final DIntType DINT_TYPE = new DIntType.Builder().build();
    private static final UIntType UINT_TYPE = new UIntType.Builder().build();
        
    private static final Logger LOG = Logger.getLogger(DefaultValueReader.class.getName());

    /**
     * Shared by every reader and every overload, so text parsed once for a given type is returned
     * on later calls without parsing it again.
     */
    private static DefaultValueCache cache = DefaultValueCache.getInstance();
    private Scanner scanner;
    /**
     * One-symbol lookahead that is null until the first peek and afterwards always holds the next
     * unconsumed symbol.
     */
    private Symbol currentSymbol;
    /**
     * Read only by readArray to render the child's default. The overloads for basic types, number
     * types and XByte elements pass null because their parse paths never reach readArray.
     */
    private final DefaultValueBuilder defValBuilder;

    /**
     * Entry point for any element kind. The builder must be non-null whenever the type contains an
     * array, since readArray calls it for the child default.
     */
    public static String convertDefaultValue(DefaultValueBuilder defValB, String defVal, ITypeElement parent) throws ParseException {
        // A hit returns the stored string without creating a scanner, and only successful parses
        // are stored, because a ParseException skips addDefaultToCache.
        String cachedDefVal = cache.getCachedDefault(parent, defVal);
        if (cachedDefVal != null) {
            return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(defValB, new StringReader(defVal));
        String result = reader.readAnyType(parent);
        cache.addDefaultToCache(parent, defVal, result);
        return result;
    }

    /**
     * Same cache-then-parse pattern as the ITypeElement overload, but parsing starts directly at
     * readArray, so the input must use array syntax.
     */
    public static String convertDefaultValue(DefaultValueBuilder defValB, String defVal, IArrayType array) throws ParseException {
        String cachedDefVal = cache.getCachedDefault(array, defVal);
        if (cachedDefVal != null) {
            return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(defValB, new StringReader(defVal));
        String result = reader.readArray(array);
        cache.addDefaultToCache(array, defVal, result);
        return result;
    }

    public static String convertDefaultValue(DefaultValueBuilder defValB, String defVal, IStructType struct) throws ParseException {
        String cachedDefVal = cache.getCachedDefault(struct, defVal);
        if (cachedDefVal != null) {
            return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(defValB, new StringReader(defVal));
        String result = reader.readStruct(struct);
        cache.addDefaultToCache(struct, defVal, result);
        return result;
    }

    public static String convertDefaultValue(String defVal, IXByteElement xElement) throws ParseException {
        String cachedDefVal = cache.getCachedDefault(xElement, defVal);
        if (cachedDefVal != null) {
            return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(null, new StringReader(defVal));
        String result = reader.readXByteElement(xElement);
        cache.addDefaultToCache(xElement, defVal, result);
        return result;
    }

    public static String convertDefaultValue(String defVal, IBasicTypeElement bte) throws ParseException {
        String cachedDefVal = cache.getCachedDefault(bte, defVal);
        if (cachedDefVal != null) {
           return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(null, new StringReader(defVal));
        String result = reader.readBasicType(bte);
        cache.addDefaultToCache(bte, defVal, result);
        return result;
    }

    public static String convertDefaultValue(String defVal, INumberType nType) throws ParseException {
        String cachedDefVal = cache.getCachedDefault(nType, defVal);
        if (cachedDefVal != null) {
           return cachedDefVal;
        }
        DefaultValueReader reader = new DefaultValueReader(null, new StringReader(defVal));
        String result = reader.readNumberType(nType);
        cache.addDefaultToCache(nType, defVal, result);
        return result;
    }

    /**
     * Either constructor only wraps the source in a Scanner, and no symbol is read until the first
     * peek.
     */
    public DefaultValueReader(DefaultValueBuilder defValB, InputStream is) {
        this.defValBuilder = defValB;
        scanner = new Scanner(is);
    }

    public DefaultValueReader(DefaultValueBuilder defValB, Reader reader) {
        this.defValBuilder = defValB;
        scanner = new Scanner(reader);
    }

    /**
     * Inclusive check through TypeUtils.compare that fails when min exceeds the value or the value
     * exceeds max, so values equal to a bound pass. For example, bounds [0..255] accept 255 but
     * reject 256 with "The value 256 is not within the allowed range of [0..255]."
     */
    void checkTypeRange(INumberType numType, Number result) throws ParseException {
        boolean undershot = TypeUtils.compare(numType.getMinValue(), result) > 0;
        boolean overshot = TypeUtils.compare(numType.getMaxValue(), result) < 0;
        
        if (undershot || overshot) {
            String msg = "The value " + result + " is not within the allowed range of [" + numType.getMinValue() + ".."
                    + numType.getMaxValue() + "].";
            throw new ParseException(msg);
        }
    }

    /**
     * Consumes the lookahead only when it has the expected type; otherwise the symbol stays
     * current and the error names just that one expected type.
     */
    private Symbol readSymbol(int type) throws ParseException {
        Symbol symbol = peek();

        if (symbol.getType() == type) {
            readNext();
            return symbol;
        } else {
            throw createUnexpectedSymbolError(null, type);
        }
    }

    private Symbol peek() throws ParseException {
        if (currentSymbol == null) {
            readNext();
        }

        return currentSymbol;
    }

    /**
     * Once EOF is current, later calls leave it in place, so repeated peeks at the end of input
     * keep returning EOF without asking the scanner again; I/O failures are logged and rethrown as
     * ParseException.
     */
    private void readNext() throws ParseException {
        if (currentSymbol == null || currentSymbol.getType() != ISymbols.EOF) {
            try {
                currentSymbol = scanner.nextSymbol();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, "Error reading the next symbol.", ex);
                throw new ParseException("Error reading the next symbol.", ex);
            }
        }
    }

    /**
     * Accepts a character literal or an integer code. The integer is range-checked against
     * UINT_TYPE before the narrowing cast, so a code outside that range fails rather than
     * wrapping.
     */
    private char readChar() throws ParseException {
        Character c;
        switch (peek().getType()) {
            case ISymbols.CHAR:
                Symbol charSym = readSymbol(ISymbols.CHAR);
                c = charSym.getValue() != null ? (Character) charSym.getValue() : null;
                break;

            case ISymbols.INTEGER: {
                Long l = readLong();
                checkTypeRange(UINT_TYPE, l);

                c = new Character((char) l.longValue());
                break;
            }

            default:
                throw createUnexpectedSymbolError("char", ISymbols.CHAR, ISymbols.INTEGER);
        }

        checkRetVal(c, "char");
        return c;
    }

    /**
     * Renders an array as its child default in brackets followed by the parsed elements. For
     * example, a fixed array of length 3 given the tokens LBRACE 1 2 3 RBRACE becomes {[d],1,2,3},
     * where d is what defValBuilder returns for the child.
     */
    private String readArray(IArrayType parent) throws ParseException {
        int i = 0;
        long actLength;
        ITypeElement child = parent.getChildType();

        // A non-fixed array adds an outer brace pair that carries its actual length first, giving
        // the tokens LBRACE n LBRACE elements RBRACE RBRACE. A fixed array has only the inner
        // pair, with exactly getMaxLength elements.
        boolean isAdaptiveArray = !parent.isFixedLength();
        int definedLength = parent.getMaxLength();

        StringBuffer buf = new StringBuffer("{[");

        if (isAdaptiveArray) {
            readSymbol(ISymbols.LBRACE);
            Long l = readLong();
            // The length must lie in 0..getMaxLength, and a length of 0 yields {[d]} with no
            // trailing comma.
            checkLength(l, 0, definedLength);
            actLength = l;
        } else {
            actLength = definedLength;
        }

        // prefix with the child type's default value in brackets
        readSymbol(ISymbols.LBRACE);
        buf.append(defValBuilder.buildDefValImpl(child)).append("]");
        if (actLength > 0) {
            buf.append(',');
        }

        // Reads exactly actLength elements. Too few makes the element read hit RBRACE and fail,
        // and too many makes the closing readSymbol fail.
        for (; i < actLength; i++) {
            buf.append(readAnyType(child));

            if (i + 1 < actLength) {
                buf.append(',');
            }
        }
        readSymbol(ISymbols.RBRACE);
        buf.append('}');

        if (isAdaptiveArray) {
            readSymbol(ISymbols.RBRACE);
        }
        return buf.toString();
    }

    /**
     * Both XByte-like kinds share readXByteType, which tells them apart itself, and any other
     * basic type is rejected.
     */
    private String readBasicType(IBasicTypeElement type) throws ParseException {
        if (type instanceof IStringType) {
            return readString((IStringType) type);
        } else if (type instanceof IBoolType) {
            return String.valueOf(readBoolean());
        } else if (type instanceof INumberType) {
            return readNumberType((INumberType) type);
        } else if (type instanceof IEnumType) {
            return readEnumType((IEnumType) type);
        } else if (type instanceof IAbstractXByteType) {
            return readXByteType(type);
        } else if (type instanceof IXContType) {
            return readXByteType(type);
        } else {
            throw new ParseException("Unknown BasicType " + type);
        }
    }

    /**
     * Reads one value per declared element in order and joins them with commas. The length test
     * works because buf already holds the opening brace, so the first element gets no comma and an
     * empty struct yields {}.
     */
    private String readStruct(IStructType struct) throws ParseException {
        StringBuffer buf = new StringBuffer();

        readSymbol(ISymbols.LBRACE);
        buf.append('{');
        for (ITypeElement element : struct.getElements()) {
            if (buf.length() > 1) {
                buf.append(',');
            }
            buf.append(readAnyType(element));
        }
        readSymbol(ISymbols.RBRACE);
        return buf.append('}').toString();
    }

    /**
     * Basic types are unwrapped to their IBasicTypeElement before dispatch, while arrays and
     * structs are passed in their converted forms.
     */
    private String readAnyType(ITypeElement type) throws ParseException {
        if (type.isArray()) {
            return readArray(type.toArray());
        } else if (type.isBasicType()) {
            return readBasicType(type.toBasicType().getType());
        } else if (type.isStruct()) {
            return readStruct(type.toStruct());
        } else {
            throw new ParseException("The given Type is no ComplexType.");
        }
    }

    /**
     * Accepts either a string literal or a brace-enclosed byte list. An adaptive string is
     * wrapped, like an adaptive array, in an outer brace pair carrying its length.
     */
    private String readString(IStringType parent) throws ParseException {
        String val;
        boolean isAdaptiveArray = !parent.hasFixedLength();

        int definedLength = parent.getMaxLength();
        int actLength;

        if (isAdaptiveArray) {
            readSymbol(ISymbols.LBRACE);
            Long l = readLong();
            checkLength(l, 0, definedLength);
            actLength = l.intValue();
        } else {
            actLength = definedLength;
        }

        // check for ByteString or String
        switch (peek().getType()) {
            // A fixed-length byte list is decoded with the platform default charset and cut at the
            // first NUL, so trailing zero bytes after the text are dropped.
            case ISymbols.LBRACE:
                byte[] buf = readByteArray();
                if (!isAdaptiveArray) {
                    val = new String(buf);
                    // cut off at the first NUL character
                    int nulIndex = val.indexOf(0);
                    if (nulIndex >= 0) {
                        val = val.substring(0, nulIndex);
                    }
                } else {
                    // Adaptive byte lists are cut to the declared length and any extra bytes are
                    // ignored. Fewer bytes than that length are rejected.
                    if (buf.length < actLength) {
                        throw new ParseException(String.format("String has too few bytes: should be %d but is %d",
                                actLength, buf.length));
                    }
                    val = new String(buf, 0, actLength);
                }
                break;

            // A literal is taken as is: the adaptive length read above is not compared with it,
            // and only the getMaxLength check below applies.
            case ISymbols.STRING:
                val = (String) readSymbol(ISymbols.STRING).getValue();
                break;

            default:
                throw createUnexpectedSymbolError("String", ISymbols.STRING, ISymbols.LBRACE);
        }

        if (isAdaptiveArray) {
            readSymbol(ISymbols.RBRACE);
        }

        checkRetVal(val, "string");
        // The limit is checked on the decoded char count, for literals and byte lists alike.
        if (val.length() > parent.getMaxLength()) {
            throw new ParseException(String.format("String is too long: should be <= %d but is %d",
                    parent.getMaxLength(), val.length()));
        }
        return StringHelper.wrapString(val);
    }

    /**
     * Coerces several token kinds to boolean. String and identifier text goes through
     * Boolean.valueOf, so only "true" in any letter case gives true and "yes" gives false.
     * Integers and characters are true when nonzero, so 2 is true and 0 is false, and each
     * conversion is logged.
     */
    private boolean readBoolean() throws ParseException {
        Boolean val;
        switch (peek().getType()) {
            case ISymbols.BOOLEAN:
                val = (Boolean) readSymbol(ISymbols.BOOLEAN).getValue();
                break;

            case ISymbols.STRING: {
                String s = (String) readSymbol(ISymbols.STRING).getValue();
                val = s != null ? Boolean.valueOf(s) : null;
                if (val != null) {
                    LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[]{s, val});
                }
                break;
            }

            case ISymbols.IDENTIFIER: {
                String s = (String) readSymbol(ISymbols.IDENTIFIER).getValue();
                val = s != null ? Boolean.valueOf(s) : null;
                if (val != null) {
                    LOG.log(Level.WARNING, "Converted String {0} to boolean: {1}", new Object[]{s, val});
                }
                break;
            }

            case ISymbols.INTEGER: {
                Long l = readLong();
                val = !l.equals(0L) ? Boolean.TRUE : Boolean.FALSE;
                LOG.log(Level.INFO, "Converted Long {0} to boolean: {1}", new Object[]{l, val});
                break;
            }

            case ISymbols.CHAR: {
                char c = readChar();
                val = c != '\0' ? Boolean.TRUE : Boolean.FALSE;
                LOG.log(Level.INFO, "Converted Char 0x{0} to boolean: {1}", new Object[]{Integer.toHexString(c), val});

                break;
            }

            default:
                throw createUnexpectedSymbolError("boolean", ISymbols.BOOLEAN, ISymbols.INTEGER,
                        ISymbols.CHAR, ISymbols.STRING);
        }

        checkRetVal(val, "boolean");
        return val;
    }

    /**
     * Picks how to read by type. IULIntType reads a BigInteger because its values can exceed long,
     * real types read a double, and every other number type reads a long. TypeUtils converts the
     * value to the target type before the range check, so the check sees the value that is
     * emitted.
     */
    private String readNumberType(INumberType type) throws ParseException {
        String result;

        if (type instanceof IULIntType) {
            BigInteger bigInteger = readBigInt();
            checkTypeRange(type, bigInteger);

            result = String.valueOf(bigInteger);
        } else if (type instanceof IRealType || type instanceof ILRealType) {
            Number d = TypeUtils.convertToType(readDouble(), type);
            checkTypeRange(type, d);

            result = String.valueOf(d);
        } else {
            Number l = TypeUtils.convertToType(readLong(), type);
            checkTypeRange(type, l);

            result = String.valueOf(l);
        }

        return result;
    }

    /**
     * An integer literal outside long's range is rejected before any range check.
     */
    private long readLong() throws ParseException {
        Long l;
        switch (peek().getType()) {
            case ISymbols.INTEGER: {
                BigInteger big = (BigInteger) readSymbol(ISymbols.INTEGER).getValue();
                // -2^63 has bitLength 63 and passes, while 2^63 has bitLength 64 and is rejected.
                if (big.bitLength() > 63) {
                    throw new ParseException("The value " + big + " is not within the range of long.");
                }
                l = big.longValue();
                break;
            }

            // A character yields its code, for example A gives 65.
            case ISymbols.CHAR:
                char c = readChar();
                l = new Long((long) c);
                break;

            // Any other symbol yields 0 only when scanner.yylength() is 0, and that symbol is left
            // unconsumed; otherwise it is an error.
            default: {
                if (scanner.yylength() != 0) {
                    throw createUnexpectedSymbolError("long", ISymbols.INTEGER, ISymbols.CHAR);
                }
                return 0;
            }
        }

        checkRetVal(l, "long");
        return l.longValue();
    }

    /**
     * Unlike readLong, no size limit is applied here, so the range check in readNumberType is the
     * only bound.
     */
    BigInteger readBigInt() throws ParseException {
        BigInteger bigInt;
        switch (peek().getType()) {
            case ISymbols.INTEGER:
                bigInt = (BigInteger) readSymbol(ISymbols.INTEGER).getValue();
                break;

            case ISymbols.CHAR:
                char c = readChar();
                bigInt = BigInteger.valueOf(c);
                break;

            default: {
                if (scanner.yylength() != 0) {
                    throw createUnexpectedSymbolError("bigInteger", ISymbols.INTEGER, ISymbols.CHAR);
                }
                return BigInteger.valueOf(0);
            }
        }

        checkRetVal(bigInt, "bigInteger");
        return bigInt;
    }

    /**
     * Integers are converted through BigInteger.doubleValue, so values beyond 2^53 may lose
     * precision and very large ones become infinity before the range check.
     */
    private double readDouble() throws ParseException {
        Double d;
        switch (peek().getType()) {
            case ISymbols.FLOAT: {
                Double nextDouble = (Double) readSymbol(ISymbols.FLOAT).getValue();
                d = nextDouble != null ? nextDouble : null;
                break;
            }

            case ISymbols.INTEGER: {
                Double l = ((BigInteger) readSymbol(ISymbols.INTEGER).getValue()).doubleValue();
                d = l != null ? new Double(l.doubleValue()) : null;
                break;
            }

            case ISymbols.CHAR: {
                Character c = (Character) readSymbol(ISymbols.CHAR).getValue();
                d = c != null ? new Double(c.charValue()) : null;
                break;
            }

            default:
                throw createUnexpectedSymbolError("double", ISymbols.FLOAT, ISymbols.INTEGER, ISymbols.CHAR);
        }

        checkRetVal(d, "double");
        return d;
    }

    /**
     * Maps a name or a number to a choice's value and always emits the numeric value. Names match
     * choice names ignoring case, and numbers must equal a declared value exactly. For example,
     * with choices On=1 and Off=0, "ON" gives "1", while 5 matches no choice and fails.
     */
    private String readEnumType(IEnumType type) throws ParseException {
        Integer val;
        switch (peek().getType()) {
            case ISymbols.IDENTIFIER: {
                String nextString = (String) readSymbol(ISymbols.IDENTIFIER).getValue();
                val = nextString != null ? resolveChoiceByName(type, nextString) : null;
                break;
            }

            case ISymbols.STRING: {
                String text = (String) readSymbol(ISymbols.STRING).getValue();
                val = text != null ? resolveChoiceByName(type, text) : null;
                break;
            }

            case ISymbols.INTEGER:
                val = resolveChoiceByPreAllocation(type, readLong());
                break;

            case ISymbols.CHAR:
                val = resolveChoiceByPreAllocation(type, readChar());
                break;

            default:
                throw createUnexpectedSymbolError("enum", ISymbols.INTEGER, ISymbols.CHAR, ISymbols.STRING, ISymbols.IDENTIFIER);
        }

        // Null here means no choice matched, whether the lookup was by name or by value.
        if (val == null) {
            throw new ParseException("PreAllocation must not be null! EnumType: " + type);
        }

        checkTypeRange(DINT_TYPE, val);
        checkRetVal(val, "enum");

        return String.valueOf(val);
    }

    /**
     * Serves only as validation: the number comes back unchanged when some choice declares it, and
     * null otherwise.
     */
    private Integer resolveChoiceByPreAllocation(IEnumType type, long preAllocationValue) {
        for (IChoiceType choice : type.getChoices()) {
            if (choice.getValue() == preAllocationValue) {
                return choice.getValue();
            }
        }

        return null;
    }

    /**
     * The first case-insensitive match wins, so choices whose names differ only in case resolve to
     * the earlier one.
     */
    private Integer resolveChoiceByName(IEnumType type, String name) {
        for (IChoiceType choice : type.getChoices()) {
            if (name.equalsIgnoreCase(choice.getName())) {
                return choice.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the raw bytes of a bitset and requires exactly the count from getBitsetSize. It then
     * decodes them element by element through EnhancedXByteArrayInputStream into {v1,v2,...}.
     */
    private String readXByteType(Object bitsetType) throws ParseException {
        byte[] bytes;
        int bitsetSize = getBitsetSize(bitsetType);

        switch (peek().getType()) {
            case ISymbols.LBRACE:
                bytes = readByteArray();
                break;

            case ISymbols.INTEGER:
                // A single integer is allowed only for one-byte bitsets. It goes through readChar,
                // so it is range-checked against UINT_TYPE and then keeps only its low 8 bits; for
                // example, 300 (0x12C) becomes 0x2C, which is 44.
                if (bitsetSize == 1) {
                    bytes = new byte[]{(byte) (long) readChar()};
                } else {
                    LOG.log(Level.SEVERE, "Bitsets longer than one byte must be initialized with a byte-array.");
                    throw new ParseException("Bitsets longer than one byte must be initialized with a byte-array.");
                }
                break;

            default:
                if (bitsetType instanceof IXContType) {
                    throw createUnexpectedSymbolError("XCont", ISymbols.LBRACE, ISymbols.INTEGER);
                } else if (bitsetType instanceof IAbstractXByteType) {
                    throw createUnexpectedSymbolError("XByte", ISymbols.LBRACE, ISymbols.INTEGER);
                } else {
                    bytes = null;
                }
        }

        // The count must match exactly; for example, a two-byte word given three bytes fails with
        // "The bitset size is 3 but should be 2."
        if (bytes == null || bytes.length != bitsetSize) {
            String msg = MessageFormat.format("The bitset size is {0} but should be {1}.",
                    bytes != null ? bytes.length : 0, bitsetSize);
            LOG.log(Level.SEVERE, msg);
            throw new ParseException(msg);
        }

        StringBuffer buf = new StringBuffer();
        EnhancedXByteArrayInputStream byteIn = null;

        try {
            byteIn = new EnhancedXByteArrayInputStream();
            byteIn.replaceBuffer(bytes, 0);

            buf.append('{');
            List<IXByteElement> elems = Collections.<IXByteElement>emptyList();

            if (bitsetType instanceof IXContType) {
                elems = ((IXContType) bitsetType).getElements();
            } else if (bitsetType instanceof IAbstractXByteType) {
                elems = ((IAbstractXByteType) bitsetType).getElements();
            }

            // Elements are decoded in declared order, each consuming its bit width. Booleans take
            // one bit, enums and unsigned integers are read unsigned, and signed integers are
            // sign-extended.
            for (IXByteElement xElem : elems) {
                if (buf.length() > 1) {
                    buf.append(',');
                }

                if (xElem instanceof IBoolXType) {
                    buf.append(String.valueOf(byteIn.readBool()));
                } else if (xElem instanceof IEnumXType) {
                    buf.append(String.valueOf(byteIn.readUnsigned(xElem.getWidth())));
                } else if (xElem instanceof IIntXType) {
                    buf.append(String.valueOf(byteIn.readSigned(xElem.getWidth())));
                } else if (xElem instanceof IUIntXType) {
                    buf.append(String.valueOf(byteIn.readUnsigned(xElem.getWidth())));
                }
            }

            buf.append('}');
        } finally {
            if (byteIn != null) {
                try {
                    byteIn.close();
                } catch (IOException e) {
                }
            }
        }
        return buf.toString();
    }

    /**
     * Fixed types map to 1, 2, 4 or 8 bytes. An IXByteType sums its element bit widths and rounds
     * up to whole bytes; for example, widths 3, 4 and 2 give (9+7)/8 = 2 bytes, and no elements
     * give 0.
     */
    private int getBitsetSize(Object bitsetType) throws ParseException {
        if (bitsetType instanceof IByteType) {
            return 1;
        } else if (bitsetType instanceof IWordType) {
            return 2;
        } else if (bitsetType instanceof IDWordType) {
            return 4;
        } else if (bitsetType instanceof ILWordType) {
            return 8;
        } else if (bitsetType instanceof IXByteType) {
            IXByteType elemType = (IXByteType) bitsetType;

            int bitWidth = 0;
            for (IXByteElement child : elemType.getElements()) {
                bitWidth += child.getWidth();
            }
            bitWidth += 7;

            return bitWidth / 8;
        } else if (bitsetType instanceof ISContType) {
            return 1;
        } else if (bitsetType instanceof IContType) {
            return 2;
        } else if (bitsetType instanceof IDContType) {
            return 4;
        } else if (bitsetType instanceof ILContType) {
            return 8;
        } else {
            String msg = MessageFormat.format("Invalid Bitset type {0}.", bitsetType);
            LOG.log(Level.SEVERE, msg);
            throw new ParseException(msg);
        }
    }

    /**
     * Numeric elements are read as a plain long with no width or range check. Element kinds other
     * than bool, enum and number yield an empty string without consuming a token.
     */
    private String readXByteElement(IXByteElement type) throws ParseException {
        if (type instanceof IBoolXType) {
            return String.valueOf(readBoolean());
        } else if (type instanceof IEnumXType) {
            return readEnumType((IEnumType) type);
        } else if (type instanceof INumberType) {
            return String.valueOf(readLong());
        } else {
            return "";
        }
    }

    /**
     * Reads characters until a right brace. Each goes through readChar, so EOF or any other token
     * inside the braces ends the loop with an error, and {} yields an empty array rather than
     * null.
     */
    private byte[] readByteArray() throws ParseException {
        readSymbol(ISymbols.LBRACE);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        while (peek().getType() != ISymbols.RBRACE) {
            // The cast to byte keeps the low 8 bits of each code.
            buf.write((byte) readChar());
        }

        byte[] result = buf.toByteArray();
        readSymbol(ISymbols.RBRACE);

        checkRetVal(result, "bytearray");
        return result;
    }

    /**
     * Accepts 0 through maxLength inclusive; minLength only appears in the message, and both
     * callers pass 0.
     */
    private void checkLength(long length, long minLength, long maxLength) throws ParseException {
        if (length < 0 || length > maxLength) {
            String msg = MessageFormat.format("String/Array Length {0} is not within the allowed range of [{1}..{2}].",
                    length, minLength, maxLength);
            LOG.log(Level.SEVERE, msg);
            throw new ParseException(msg);
        }
    }

    /**
     * Shared null guard for parsed values, logging before it throws.
     */
    private void checkRetVal(Object ret, String type) throws ParseException {
        if (ret == null) {
            String msg = MessageFormat.format("Could not convert the parsed value to {0}.", type);

            LOG.log(Level.SEVERE, msg);
            throw new ParseException(msg);
        }
    }

    /**
     * Builds the exception but does not throw it, so callers write throw
     * createUnexpectedSymbolError(...). The message lists the expected symbol names and the
     * current lookahead, which peek may first have to read from the scanner.
     */
    private ParseException createUnexpectedSymbolError(String elemType, int... expected) throws ParseException {
        StringBuilder buf = new StringBuilder();

        buf.append('[');
        for (int i = 0; i < expected.length; i++) {
            buf.append(Symbol.getSymbolName(expected[i]));

            if (i + 1 < expected.length) {
                buf.append(',');
            }
        }
        buf.append(']');

        String msg;
        if (elemType != null) {
            msg = MessageFormat.format("Error while parsing {2}: Expected symbols: {0}, but got [{1}]", buf, peek(), elemType);
        } else {
            msg = MessageFormat.format("Expected symbols: {0}, but got [{1}]", buf, peek());
        }

        return new ParseException(msg);
    }
}
