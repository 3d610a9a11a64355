package de.galrivio.sopas.utils.numberformats;

import de.galrivio.sopas.utils.Assert;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.StringCharacterIterator;

/**
 * <p>SopasHexFormat is used to format and parse hexadecimal numbers. The format-string is
 * parsed when the object is created, so the format cannot be changed afterwards.</p>
 * <p><u><b>Format String Grammar</b></u></p>
 * <code>
 * &lt;FormatString&gt; := &lt;prefix&gt; ['-'] ['#'*] ['0'*] &lt;postfix&gt;<br>
 * &lt;prefix&gt; := <i>text</i><br>
 * &lt;postfix&gt; := <i>text</i><br>
 * </code>
 * Text may be quoted with single quotes; two single quotes stand for one literal single quote.
 */
public class SopasHexFormat extends NumberFormat {
    
    private final static char QUOTE = '\'';
    
    private final String m_prefix;
    private final boolean m_signed;
    private final int m_maxDigits;
    private final int m_fixedZeroDigits;
    private final String m_postfix;
    
    /**
     * @param formatString the pure hex format string (see grammar).
     */
    public SopasHexFormat(final String formatString) {
        final StringCharacterIterator it = new StringCharacterIterator(formatString);
        // Prefix and postfix use the same reader; each is null, not "", when empty.
        m_prefix = readText(it);
        m_signed = readSigned(it);
        final String format = readFormat(it);
        final int maxDigits = format.length();
        // Allows 1 to 16 digits. An unsigned 16-digit value would need all 64 bits as a positive
        // number, which a long cannot hold.
        if (maxDigits < 1 || maxDigits > 16 || (!isSigned() && maxDigits == 16)) {
            throw new IllegalArgumentException(maxDigits + " characters wide " 
                    + (isSigned() ? "signed" : "") + " numbers are not supported.");
        }
        m_maxDigits = maxDigits;
        int fixedZeroDigits;
        // '#' placeholders always come before '0', so the zeros counted from the first '0' are the
        // fixed ones: "##00" gives 4 - 2 = 2.
        final int index = format.indexOf('0');
        if (index > -1) {
            fixedZeroDigits = m_maxDigits - index;
        } else {
            fixedZeroDigits = 0;
        }
        m_fixedZeroDigits = fixedZeroDigits;
        m_postfix = readText(it);
        // The postfix stops at an unquoted '#', '0' or '-', so such characters must be quoted or
        // the string is rejected here.
        if (it.current() != StringCharacterIterator.DONE) {
            throw new IllegalArgumentException("Illegal HexFormat String: \"" + formatString + "\"");
        }
    }
    
    public boolean isSigned() {
        return m_signed;
    }

    public int getMaxDigits() {
        return m_maxDigits;
    }

    public int getFixedZeroDigits() {
        return m_fixedZeroDigits;
    }
    
    public String getPrefix() {
        return m_prefix;
    }
    
    public String getPostfix() {
        return m_postfix;
    }

    /**
     * Read prefix or postfix text in form:<br />
     * "'...'"<br/>
     * "..."<br/>
     * Stops on {@link StringCharacterIterator#DONE} or if current character is
     * &quot;#&quot;, &quot;0&quot; or &quot;-&quot; outside of quotes.
     * 
     * @param it the iterator positioned at the start of the text
     * @return the text, or <code>null</code> if it is empty
     */
    private String readText(final StringCharacterIterator it) {
        boolean boolMore = true;
        boolean inQuote = false;
        char c = it.current();
        final StringBuilder sb = new StringBuilder();
        do {
            if (inQuote) {
                if (c == QUOTE) {
                    c = it.next();
                    if (c == QUOTE) {
                        sb.append(QUOTE);
                    } else {
                        inQuote = false;
                        // Steps back so that next() at the end of the loop lands on the character
                        // after the closing quote.
                        it.previous();
                    }
                } else if (c == StringCharacterIterator.DONE) {
                    throw new IllegalArgumentException("Premature end of input. "
                            + "Expected another single quote character.");
                } else {
                    sb.append(c);
                }
            } else {
                // An unquoted '-' ends the text, so a literal minus sign in the prefix must be
                // quoted.
                if (c == StringCharacterIterator.DONE || c == '#' 
                        || c == '0' || c == '-') {
                    boolMore = false;
                } else if (c == QUOTE) {
                    c = it.next();
                    if (c == QUOTE) {
                        sb.append(QUOTE);
                    } else {
                        inQuote = true;
                        // Steps back so that next() at the end of the loop lands on the first
                        // quoted character. A quote at the very end then fails as an unterminated
                        // quote.
                        it.previous();
                    }
                } else {
                    sb.append(c);
                }
            }
            if (boolMore) {
                c = it.next();
            }
        } while (boolMore);
        if (sb.length() > 0) {
            return sb.toString();
        }
        return null;
    }
    
    /**
     * @param it the iterator positioned after the prefix
     * @return <code>true</code> if a '-' was read.
     */
    private boolean readSigned(final StringCharacterIterator it) {
        boolean boolReturn = false;
        if (it.current() == '-') {
            boolReturn = true;
            it.next();
        }
        return boolReturn;
    }

    /**
     * @param iterator the iterator positioned at the digit placeholders
     * @return the number (without prefix and postfix) as string.
     */
    private String readFormat(final StringCharacterIterator iterator) {
        char currentChar = iterator.current();
        final StringBuilder sb = new StringBuilder();
        while (currentChar == '#') {
            sb.append(currentChar);
            currentChar = iterator.next();
        }
        while (currentChar == '0') {
            sb.append(currentChar);
            currentChar = iterator.next();
        }
        if (sb.length() == 0) {
            throw new IllegalArgumentException("The Hex-Format must contain at least"
                    + " one character.");
        }
        return sb.toString();
    }

    //////////////////////////////////////NumberFormat///////////////////////////////////////////////////    
    
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        // Only long values can be formatted.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        final long min;
        final long max;
        if (isSigned()) {
            // Two's complement bounds of the digit width: 2 digits give -128..127, and unsigned 2
            // digits give 0..255.
            min = -1l << (getMaxDigits() * 4 - 1);
            max = ~min;
        } else {
            min = 0;
            max = -1l >>> ((16 - getMaxDigits()) * 4);
        }
        if (number < min || number > max) {
            throw new IllegalArgumentException(number + " is out of range of an "
                                               + getMaxDigits() + "-Byte number.");
        }
        
        if (getPrefix() != null) {
            toAppendTo.append(getPrefix());
        }
        boolean boolFirstNumber = false;
        for (int i = getMaxDigits()-1; i >= 0; i--) {
            // Negative values print the two's complement nibbles of the width: -1 with 2 digits
            // gives "FF".
            final int dig = (int)((number >> (i * 4)) & 0xf);
            Assert.evalAssertion(dig < 16 && dig >= 0);
            // A leading zero is dropped only at positions from getFixedZeroDigits() upward. The
            // lowest digit is always printed, so 0 gives at least "0".
            if (!(!boolFirstNumber && dig == 0 && i != 0 && getFixedZeroDigits() <= i)) {
                boolFirstNumber = true;
                toAppendTo.append("0123456789ABCDEF".charAt(dig));
            }
        }
        if (getPostfix() != null) {
            toAppendTo.append(getPostfix());
        }
        return toAppendTo;
    }

    /**
     * Parse a string for a hex number.
     * 
     * @param hexString a string containing a hex number in the form: "..." (prefix) "0..." (integer) 
     * "..." (postfix).
     * @param pp the parse position; its index is advanced, or reset to 0 with an error index on failure.
     * @return the parsed number.
     */
    @Override
    public Number parse(final String hexString, final ParsePosition pp) {
        /* Skip the prefix if present:*/
        if (getPrefix() != null && hexString.startsWith(getPrefix(), pp.getIndex())) {
            // The prefix is optional and is matched at the current index.
            pp.setIndex(pp.getIndex() + getPrefix().length());
        }

        long number = 0;
        int consistentDigits = 0;
        int significantDigits = 0;
        boolean boolFirstNumber = false;
        boolean stop = false;
        while (pp.getIndex() < hexString.length() && !stop) {
            // Hex digits are matched without regard to case.
            final int dig = "0123456789ABCDEF".indexOf(Character.toUpperCase(hexString.charAt(
                                                    pp.getIndex())));
            if (dig != -1) {
                consistentDigits++;
                if (!boolFirstNumber && dig == 0) {
                    // leading zeros do not count as significant digits
                } else {
                    boolFirstNumber = true;
                    significantDigits++;
                }
                number <<= 4;
                number |= dig;
                // Only significant digits count toward the width, so any number of leading zeros
                // is accepted.
                if (significantDigits > getMaxDigits()) {
                    pp.setErrorIndex(pp.getIndex());
                    pp.setIndex(0);
                    stop = true;
                } else {
                    pp.setIndex(pp.getIndex() + 1);
                }
            } else {
                // A non-hex character after at least one digit ends the number, so a postfix can
                // follow. With no digits at all, the parse fails.
                if (consistentDigits == 0) {
                    pp.setErrorIndex(pp.getIndex());
                    pp.setIndex(0);
                }
                stop = true;
            }
        }
        /* Check for the MSBit. If 1 then expand as Sign-Bit: */
        if (isSigned()) {
            // Sign extension: with 2 digits, "FF" has bit 0x80 set, the upper nibbles are filled,
            // and the result is -1.
            final long MSBit = 1l << (getMaxDigits() * 4 -1);
            if ((number & MSBit) != 0) {
                for (int i = getMaxDigits(); i < 16; i++) {
                    number |= 0x000000000000000fl << (i * 4);
                }
            }
        }
        /* Skip the postfix if present:*/
        if (getPostfix() != null && hexString.startsWith(getPostfix(), pp.getIndex())) {
            pp.setIndex(pp.getIndex() + getPostfix().length());
        }
        /* If the position doesn't point at the end of the hexString set an error: */
        if (pp.getIndex() != hexString.length()) {
            pp.setErrorIndex(pp.getIndex());
            pp.setIndex(0); 
        }
        // A value is returned even on failure. Callers must check the error index, or an index of
        // 0 through NumberFormat.parse(String).
        return Long.valueOf(number);
    }
    
    //////////////////////////////////////////static//////////////////////////////////////////////////
    public static String toHexString(long data, int byteCount, boolean signed) {
        // Allows 1 to 8 bytes. An unsigned 8-byte value would not fit in a positive long.
        if (byteCount < 1 || byteCount > 8 || (!signed && byteCount == 8)) {
            throw new IllegalArgumentException(byteCount + " byte wide " 
                    + (signed ? "signed" : "") + " numbers are not supported.");
        }
        long min;
        long max;
        if (signed) {
            // For example, signed 1 byte gives -128..127, and unsigned 2 bytes give 0..65535.
            min = -1l << (byteCount * 8 - 1);
            max = ~min;
        } else {
            min = 0;
            max = -1l >>> ((8 - byteCount) * 8);
        }
        if (data < min || data > max) {
            throw new IllegalArgumentException(data + " is out of range of an " + byteCount + "-Byte number.");
        }
        
        final StringBuilder sb = new StringBuilder("0x");
        boolean boolFirstNumber = false;
        // Two hex digits per byte, without leading zeros. The last digit is always printed: 0
        // gives "0x0", and signed -1 in one byte gives "0xFF".
        for (int i = 2 * byteCount - 1; i >= 0; i--) {
            final int dig = (int)((data >> (i * 4)) & 0xf);
            Assert.evalAssertion(dig < 16 && dig >= 0);
            if (!(!boolFirstNumber && dig == 0 && i != 0)) {
                boolFirstNumber = true;
                sb.append("0123456789ABCDEF".charAt(dig));
            }
        }
        return sb.toString();
    }
    
    public static long parseHexString(final String dataString, int byteCount, boolean signed) {
        if (byteCount < 1 || byteCount > 8 || (!signed && byteCount == 8)) {
            throw new IllegalArgumentException(byteCount + " byte wide " 
                    + (signed ? "signed" : "") + " numbers are not supported.");
        }
        
        // Upper-casing lets both "0x" and lower-case digits through.
        String s = dataString.toUpperCase();
        if (s.startsWith("0X")) {
            s = s.substring(2);
        }
        // Leading zeros are stripped so they do not count against the width. "0x0000" is left
        // empty and yields 0.
        while (s.startsWith("0")) {
            s = s.substring(1);
        }
        final int digCount = s.length();
        if (digCount > 2 * byteCount) {
            throw new IllegalArgumentException("'" + dataString + "' doesn't fit into "
            		+ byteCount + " Bytes. ");
        }
        long result = 0;
        for (int i = 0; i < digCount; i++) {
            char c = s.charAt(i);
            int dig = "0123456789ABCDEF".indexOf(c);
            if (dig == -1) {
                // Any other character, including a sign, is rejected.
                throw new NumberFormatException("'" + c + "' is not a valid hex literal.");
            }
            result <<= 4;
            result |= dig;
        }
        if (signed) {
            // Sign extension by whole bytes: one signed byte "FF" gives -1.
            final long MSBit = 1l << (byteCount * 8 -1);
            if ((result & MSBit) != 0) {
                for (int i = byteCount; i < 8; i++) {
                    result |= 0x00000000000000ffl << (i * 8);
                }
            }
        }
        return result;
    }
}
