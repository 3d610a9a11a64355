/*
 * Converts text to and from a double-quoted literal with backslash escapes. wrap adds the quotes
 * and escapes quotes, apostrophes, backslashes and the control characters b, f, n, r and t. Any
 * other ISO control character becomes a three-digit octal escape. unwrap skips leading whitespace,
 * requires an opening quote and decodes up to the first unescaped closing quote. Both methods walk
 * their input with a CharacterIterator until it returns DONE.
 */
package de.galrivio.sopas.utils;

import java.text.CharacterIterator;
import java.text.ParseException;
import java.text.StringCharacterIterator;

public class StringWrapper {

    private static final char ESC_CHAR = '\\';
    private static final char QUOTE_CHAR = '"';

    /**
     * The result always starts and ends with a quote, and each input character becomes one or more
     * output characters; for example, a tab becomes backslash t.
     */
    public static String wrap(String s) {
        CharacterIterator it = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        sb.append(QUOTE_CHAR);

        for (char ch = it.current(); ch != CharacterIterator.DONE; ch = it.next()) {
            switch (ch) {
            case '"':
                sb.append(ESC_CHAR).append(QUOTE_CHAR);
                break;

            case '\'':
                sb.append(ESC_CHAR).append('\'');
                break;

            case '\\':
                sb.append(ESC_CHAR).append(ESC_CHAR);
                break;

            case '\n':
                sb.append(ESC_CHAR).append('n');
                break;

            case '\r':
                sb.append(ESC_CHAR).append('r');
                break;

            case '\t':
                sb.append(ESC_CHAR).append('t');
                break;

            case '\f':
                sb.append(ESC_CHAR).append('f');
                break;

            case '\b':
                sb.append(ESC_CHAR).append('b');
                break;

            default:
                // Control characters without a named escape, in 0x00-0x1f and 0x7f-0x9f, get a
                // backslash and an octal code; unwrap reads these back, allowing up to three
                // digits after a leading 0-3.
                if (Character.isISOControl(ch)) {
                    if ((ch < 0x00) || (ch > 0x0ff)) {
                        System.out.println("Character value " + ch + " is out of supported bounds!");
                    }
                    sb.append(ESC_CHAR);

                    // control characters are written as three-digit octal escapes
                    String octal = Integer.toString(ch, 8);
                    // Pads the code to three digits with leading zeros: 0x01 gives "1" and is
                    // written as 001, while 0x7f gives "177", which needs no padding.
                    for (int i = octal.length(); i < 3; i++) {
                        sb.append('0');
                    }
                    sb.append(octal);
                } else {
                    sb.append(ch);
                }
            }
        }
        sb.append(QUOTE_CHAR);
        return sb.toString();
    }

    /**
     * Only the first quoted literal counts, and any text after its closing quote is ignored. A
     * missing opening or closing quote raises ParseException carrying the iterator index.
     */
    public static String unwrap(String s) throws ParseException {

        CharacterIterator it = new StringCharacterIterator(s);
        StringBuffer sb = new StringBuffer();
        char ch = it.current();
        while (Character.isWhitespace(ch)) {
            ch = it.next();
        }
        if (ch == CharacterIterator.DONE) {
            throw new ParseException("No quoted string in ''" + s + "''", it.getIndex());
        }
        if (ch != QUOTE_CHAR) {
            throw new ParseException("''" + s + "'' doesn't start with quotes!", it.getIndex());
        }
        // every branch advances the iterator itself
        ch = it.next();
        while (ch != CharacterIterator.DONE) {
            switch (ch) {
            case QUOTE_CHAR:
                return sb.toString();

            case ESC_CHAR:
                // A backslash at the very end yields DONE here, which is no octal digit, so it
                // ends in the illegal-escape error.
                ch = it.next();
                switch (ch) {
                case 'b':
                    sb.append('\b');
                    ch = it.next();
                    break;

                case 'f':
                    sb.append('\f');
                    ch = it.next();
                    break;

                case 'n':
                    sb.append('\n');
                    ch = it.next();
                    break;

                case 'r':
                    sb.append('\r');
                    ch = it.next();
                    break;

                case 't':
                    sb.append('\t');
                    ch = it.next();
                    break;

                case QUOTE_CHAR:
                    sb.append('"');
                    ch = it.next();
                    break;

                case '\'':
                    sb.append('\'');
                    ch = it.next();
                    break;

                case ESC_CHAR:
                    sb.append(ESC_CHAR);
                    ch = it.next();
                    break;

                default:
                    String octStr = "01234567";
                    if (octStr.indexOf(ch) < 0) {
                        throw new ParseException("Illegal escape sequence ''" + ESC_CHAR + ch + "''", it.getIndex());
                    }
                    // A leading digit 0-3 allows three digits and any other digit two, which keeps
                    // the value at most octal 377 (255). For example, "101" gives 'A', while "477"
                    // reads only "47" (39) and leaves the final 7 as plain text.
                    int max = (("0123".indexOf(ch) >= 0) ? 3 : 2);
                    StringBuffer value = new StringBuffer();
                    // Stops at the first non-octal character without consuming it, so the outer
                    // loop handles it next, whether it is a quote or ordinary text.
                    while ((octStr.indexOf(ch) >= 0) && (value.length() < max)) {
                        value.append(ch);
                        ch = it.next();
                    }
                    sb.append((char) Integer.parseInt(value.toString(), 8));
                }
                break;

            default:
                sb.append(ch);
                ch = it.next();
                break;
            }
        }
        // Reached only when the input ends before a closing quote.
        throw new ParseException("unterminated string", it.getIndex());
    }

}
