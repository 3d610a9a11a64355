/*
 * Splits one brace-wrapped list such as {1,"a,b",{2,3}} into its element texts, one per nextToken
 * call. Parse state and read position live in fields, so each call continues where the last one
 * stopped. The call that reaches the closing brace returns the last element and drops the input,
 * and every call after that returns null. Commas and semicolons end an element only at the top
 * level, so quoted text and nested braces stay whole. If the data ends before the closing brace,
 * the call throws a ParseException whose message names the state it was in.
 */
package de.galrivio.sopas.serializer.nodes;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class DataTokenizer {

  private static final Logger LOG = Logger.getLogger(DataTokenizer.class.getName());

  private static final int PARSE_START = 0;
  private static final int PARSE_NORMAL = 1;
  private static final int PARSE_STRING = 2;
  private static final int PARSE_STRUCT = 3;
  // the state when one token has been returned but there are no further tokens
  private static final int PARSE_DONE = 4;

  private static final char[] DELIM = {',', ';'};
  private static final char[] WHITESPACE = {' ', '\t'};

  private static final char QUOTE_CHAR = '\"';
  private static final char OPEN_BRACKET = '{';
  private static final char CLOSE_BRACKET = '}';

  private String m_data;
  /**
   * After a delimiter the state stays PARSE_NORMAL, so the next call starts inside the list.
   */
  private int m_state = PARSE_START;
  /**
   * Count of characters consumed so far; each call starts its token here, and it is the position
   * given to a ParseException.
   */
  private int m_offset = 0;

  DataTokenizer(final String data) throws ParseException {
    m_data = data;
  }

  String nextToken() throws ParseException {
    // tail marks where the token starts; head walks ahead of it.
    int tail = m_offset;
    if (m_data == null) {
      return null;
    }
    // These can be local because a call only returns from PARSE_NORMAL, so a string or a nested
    // struct never spans two calls.
    boolean escaped = false;
    int braceCount = 0;
    for (int head = tail; head < m_data.length(); head++) {
      char c = m_data.charAt(head);
      // The offset advances before the state is handled, so on return it already points past the
      // delimiter.
      m_offset++;
      switch (m_state) {
        case PARSE_START:
          // The opening brace is not part of the first token: for {5,6}, tail moves from 0 to 1.
          if (c == OPEN_BRACKET) {
            tail++;
            m_state = PARSE_NORMAL;
          }
          break;
        case PARSE_NORMAL:
          if (c == QUOTE_CHAR) {
            m_state = PARSE_STRING;
          }
          if (c == OPEN_BRACKET) {
            m_state = PARSE_STRUCT;
            braceCount++; // count the opening brace of the nested struct
          }
          // The closing brace ends the last token, and the finally drops the input after token has
          // read it, so later calls return null; for {} this returns one empty token.
          if (c == CLOSE_BRACKET) {
            m_state = PARSE_DONE;
            try {
              return token(tail, head);
            } finally {
              m_data = null;
            }
          }
          // The delimiter is left out: for {5,6} the first call returns substring(1, 2), which is
          // "5", and leaves m_offset at 3.
          if (isDelim(c)) {
            return token(tail, head);
          }
          // Each leading blank or tab moves the token start one place. For "{ 5}" this gives the
          // token "5".
          if (!isWhitespace(c) || tail != head) {
            break;
          }
          tail++;
          break;
        case PARSE_STRING:
          // A quote after an unescaped backslash does not end the string, so "a\"b" stays one
          // token.
          if (!escaped && c == QUOTE_CHAR) {
            m_state = PARSE_NORMAL;
          }
          if (!escaped && c == '\\') {
            escaped = true;
          } else {
            escaped = false;
          }
          break;
        case PARSE_STRUCT:
          // Nested braces are counted, so only the brace that matches the struct's opening one
          // goes back to PARSE_NORMAL; for {{1,{2}},3} the first token is {1,{2}}.
          if (c == OPEN_BRACKET) {
            braceCount++;
          }
          if (c == CLOSE_BRACKET) {
            braceCount--;
          }
          if (braceCount == 0) { //TODO: quotes in structs?
            m_state = PARSE_NORMAL;
          }
          break;
        case PARSE_DONE:
          return null;
        default:
          LOG.log(Level.SEVERE, "Illegal ParserState: {0}", m_state);
          throw new ParseException("Illegal ParserState", m_offset);
      }
    }
    // Running out of characters means the closing brace never came: for "{1,2" the first call
    // returns "1", and the second ends in PARSE_NORMAL with "closing bracket not found" at offset
    // 4.
    try {
      switch (m_state) {
        case PARSE_START:
          throw new ParseException("opening bracket not found", m_offset);
        case PARSE_NORMAL:
          throw new ParseException("closing bracket not found", m_offset);
        case PARSE_STRING:
          throw new ParseException("string not terminated", m_offset);
        case PARSE_STRUCT:
          throw new ParseException("struct not complete", m_offset);
        default:
          throw new ParseException("unexpected end of data", m_offset);
      }
    } catch (ParseException ex) {
      LOG.log(Level.WARNING, ex.getMessage());
      throw ex;
    }
  }

  // Blanks and tabs between the token text and its delimiter are not part of the token. For
  // "{5 ,6}" the first token is "5".
  private String token(final int tail, int head) {
    while (head > tail && isWhitespace(m_data.charAt(head - 1))) {
      head--;
    }
    return m_data.substring(tail, head);
  }

  private static boolean isDelim(final char c) {
    return (c == DELIM[0]) || (c == DELIM[1]);
  }

  private static boolean isWhitespace(final char c) {
    return (c == WHITESPACE[0]) || (c == WHITESPACE[1]);
  }
}
