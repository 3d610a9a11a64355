/*
 * Parses a token string into an optional default value, written in square brackets, and an ordered
 * list of values, and writes the same structure back as a brace-delimited list such as {[0],1,2}.
 * getValueFor returns the value at an index and falls back to the default past the end of the
 * list. It also unwraps quoted string tokens after replacing characters the target charset cannot
 * encode.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.utils.StringWrapper;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

final class Tokens {
    private final static char DEFVAL_BEGIN = '[';
    private final static char DEFVAL_END = ']';
    final static char TOKEN_BEGIN = '{';
    final static char TOKEN_END = '}';
    final static char TOKEN_DELIMITER = ',';
    final static char STRING_BEGIN = '"';
    final static char STRING_END = '"';

    private final static Logger LOG = Logger.getLogger(Tokens.class.getName());

    /**
     * Not final because setDefaultValue can replace the default after parsing.
     */
    private String m_defVal;
    private final List<String> m_values;

    private Tokens(final String p_defVal, final List<String> p_values) {
        super();
        this.m_defVal = p_defVal;
        this.m_values = p_values;
    }

    static Tokens parse(final String p_token) {
        try {
            final DataTokenizer tokens = new DataTokenizer(p_token);
            final List<String> buffer = new ArrayList<String>();
            String defVal = null;
            String token;
            while ((token = tokens.nextToken()) != null) {
                // Empty tokens carry no value and are skipped.
                if (token.isEmpty()) {
                    continue;
                }
                if (token.charAt(0) == DEFVAL_BEGIN) {
                    // A bracketed default is allowed only as the first non-empty token and only
                    // once: [0] then 1 parses, 1 then [0] throws.
                    if (!buffer.isEmpty() || defVal != null) {
                        throw new IllegalArgumentException("Unexpected token \"" + token + "\"");
                    }
                    defVal = unwrap(token, DEFVAL_BEGIN, DEFVAL_END);
                } else {
                    buffer.add(token);
                }
            }
            // The value list is fixed after parsing; only the default can change later.
            return new Tokens(defVal, Collections.unmodifiableList(buffer));
        } catch (final ParseException e) {
            // Tokenizer parse errors leave this method as unchecked exceptions.
            throw new IllegalArgumentException(e);
        }
    }

    int getValueCount() {
        return this.m_values.size();
    }

    boolean hasDefaultValue() {
        return this.m_defVal != null;
    }

    String getDefaultValue() {
        return this.m_defVal;
    }

    void setDefaultValue(final String p_defVal) {
        this.m_defVal = p_defVal;
    }

    String getValueFor(final int p_index) {
        // With values a and b and default d, index 1 gives b and index 5 gives d; without a
        // default, index 5 gives null.
        return p_index < this.getValueCount() ? this.m_values.get(p_index) : (this.hasDefaultValue() ? this.m_defVal : null);
    }

    @Override
    public String toString() {
        return toString(this);
    }

    static String toString(final Tokens p_tokens) {
        // Default 0 with values 1 and 2 gives {[0],1,2}; no default with value 1 gives {1};
        // nothing at all gives {}. A delimiter precedes the first value only when a default was
        // written.
        final StringBuffer result = new StringBuffer("{");
        if (p_tokens.getDefaultValue() != null) {
            result.append(DEFVAL_BEGIN).append(p_tokens.getDefaultValue()).append(DEFVAL_END);
        }
        for (int i = 0; i < p_tokens.getValueCount(); i++) {
            if (i > 0 || p_tokens.hasDefaultValue()) {
                result.append(TOKEN_DELIMITER);
            }
            result.append(p_tokens.getValueFor(i));
        }
        result.append(TOKEN_END);

        return result.toString();
    }

    static String unwrapString(final String p_token, final Charset p_charset) {
        try {
            // StringWrapper.unwrap is tried first; if it rejects the text with a ParseException,
            // the fallback strips one leading and one trailing double quote instead.
            return StringWrapper.unwrap(cleanupStringValue(p_token, p_charset));
        } catch (final ParseException e) {
            return unwrap(cleanupStringValue(p_token, p_charset), STRING_BEGIN, STRING_END);
        }
    }

    private static String unwrap(final String p_token, final char p_begin, final char p_end) {
        // The first and last characters must be the given delimiters, so "[5]" unwrapped with
        // brackets gives "5" while "[5" throws.
        if (p_begin != p_token.charAt(0) || p_end != p_token.charAt(p_token.length() - 1)) {
            throw new IllegalArgumentException("Unexpected character in token: \"" + p_token + "\"");
        }
        return p_token.substring(1, p_token.length() - 1);
    }

    public static boolean containsTokens(final String p_token) {
        // Only the first and last characters are tested: "{a}" gives true, "{a" gives false.
        return p_token.charAt(0) == '{' && p_token.charAt(p_token.length() - 1) == '}';
    }

    private static String cleanupStringValue(final String p_value, final Charset p_charset) {
        // A null charset means ISO-8859-15.
        final Charset charset = p_charset == null ? Charset.forName("ISO-8859-15") : p_charset;
        final CharsetEncoder encoder = charset.newEncoder();
        synchronized (encoder) {
            // Null passes through unchanged; otherwise each char the encoder rejects becomes an
            // underscore, keeping the length, and a warning is logged once for the whole string.
            if (p_value != null && !encoder.canEncode(p_value)) {
                LOG.warning("The string value <" + p_value + "> contains illegal characters");
                final StringBuffer result = new StringBuffer(p_value);
                for (int i = 0; i < p_value.length(); i++) {
                    if (!encoder.canEncode(p_value.charAt(i))) {
                        result.setCharAt(i, '_');
                    }
                }
                return result.toString();
            }
            return p_value;
        }
    }
}
